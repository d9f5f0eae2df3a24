/*
 * Connects Tab2Frament to its inflated layout. It looks up six required views by id, stores the
 * img1 button in the fragment's field, and gives each of the six views a ButterKnife debouncing
 * click listener that forwards the clicked view to the fragment's onClick. That way, all six
 * buttons reach the one switch in onClick.
 */
package com.bramerel.edit.lthree.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.edit.lthree.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class Tab2Frament_ViewBinding implements Unbinder {

    public Tab2Frament_ViewBinding(final Tab2Frament target, View source) {
        // findRequiredView throws if the layout lacks this id. The text argument names the field
        // and method in that error message.
        View view = Utils.findRequiredView(source, R.id.img1, "field 'img1' and method 'onClick'");
        // img1 is both stored as a field and given a click listener, so castView also checks its
        // type.
        target.img1 = Utils.castView(view, R.id.img1, "field 'img1'", QMUIAlphaImageButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The remaining five views are looked up only to attach listeners, and no fragment field
        // holds them.
        view = Utils.findRequiredView(source, R.id.img2, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img3, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img4, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.make, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.space, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

    }

    /**
     * Unbinding does nothing, so the img1 field and all six listeners stay in place.
     */
    @Override
    public void unbind() {
    }
}
