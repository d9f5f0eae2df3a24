/*
 * Loads each string of the list into the iv_item view of an item_image row with Glide, whether it
 * is a file path or a web address. The constructor without arguments starts with no data, so the
 * list can be set later.
 */
package com.bramerel.edit.lthree.adapter;

import android.widget.ImageView;

import com.bramerel.edit.lthree.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A grid of pictures given by path or address.
 */
public class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ImageAdapter() {
        super(R.layout.item_image);
    }

    public ImageAdapter(List<String> data) {
        super(R.layout.item_image, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String path) {
        Glide.with(getContext()).load(path).into((ImageView) holder.getView(R.id.iv_item));
    }
}
