/*
 * Connects VideoFrament to its layout by finding the video list, the cover list and the top bar by
 * id, checking each view's type and storing it in the matching field. Any missing view makes the
 * lookup throw.
 */
package com.bramerel.edit.lthree.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramerel.edit.lthree.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class VideoFrament_ViewBinding implements Unbinder {
  public VideoFrament_ViewBinding(VideoFrament videoFrament, View view) {
    videoFrament.list1 = Utils.findRequiredViewAsType(view, R.id.list1, "field 'list1'", RecyclerView.class);
    videoFrament.tabList = Utils.findRequiredViewAsType(view, R.id.tabList, "field 'tabList'", RecyclerView.class);
    videoFrament.topBar = Utils.findRequiredViewAsType(view, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
  }

  /**
   * Does nothing, so all three fields stay set after unbinding.
   */
  @Override
  public void unbind() {
  }
}
