/*
 * Connects TypeFragment to its layout by finding the list1 RecyclerView by id and checking its
 * type; a missing view throws. unbind does nothing, so the field stays set.
 */
package com.bramerel.edit.lthree.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramerel.edit.lthree.R;

public class TypeFragment_ViewBinding implements Unbinder {

    public TypeFragment_ViewBinding(TypeFragment typeFragment, View view) {
        typeFragment.list1 = Utils.findRequiredViewAsType(view, R.id.list1, "field 'list1'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
