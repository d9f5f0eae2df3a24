package com.bramerel.edit.lthree.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.c;

import com.bramerel.edit.lthree.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Looks up list1, tabList and topBar and assigns them to the fragment's fields.
 */
public class VideoFrament_ViewBinding implements Unbinder {
  public VideoFrament_ViewBinding(VideoFrament videoFrament, View view) {
    // Each lookup must match an id in fragment_video and the field names in VideoFrament.
    videoFrament.list1 = c.c(view, R.id.list1, "field 'list1'", RecyclerView.class);
    videoFrament.tabList = c.c(view, R.id.tabList, "field 'tabList'", RecyclerView.class);
    videoFrament.topBar = c.c(view, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
  }
}
