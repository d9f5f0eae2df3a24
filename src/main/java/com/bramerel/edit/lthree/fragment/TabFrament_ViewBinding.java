/*
 * Connects TabFrament to its layout by finding the tab list and the pager by id, checking their
 * types and storing them in the fragment's fields. A missing view makes the lookup throw. unbind
 * leaves both fields set.
 */
package com.bramerel.edit.lthree.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramerel.edit.lthree.R;
import com.qmuiteam.qmui.widget.QMUIViewPager;

public class TabFrament_ViewBinding implements Unbinder {

    public TabFrament_ViewBinding(TabFrament tabFrament, View view) {
        tabFrament.btnList = Utils.findRequiredViewAsType(view, R.id.tabList, "field 'btnList'", RecyclerView.class);
        tabFrament.pager = Utils.findRequiredViewAsType(view, R.id.pager, "field 'pager'", QMUIViewPager.class);
    }

    @Override
    public void unbind() {
    }
}
