/*
 * Assigns ImageActivity's three @BindView fields by looking up their ids under the given root
 * view. findRequiredViewAsType throws if a view is absent or has another type. unbind() resets
 * nothing, so the fields keep their views.
 */
package com.bramerel.edit.lthree.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramerel.edit.lthree.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ImageActivity_ViewBinding implements Unbinder {
    public ImageActivity_ViewBinding(ImageActivity imageActivity, View view) {
        imageActivity.list1 = Utils.findRequiredViewAsType(view, R.id.list, "field 'list1'", RecyclerView.class);
        imageActivity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        imageActivity.bannerView = Utils.findRequiredViewAsType(view, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
