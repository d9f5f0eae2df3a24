/*
 * Shows each picked MediaModel by loading its path into the iv_item view of an item_image2 row
 * with Glide. convert binds only the picture. Nothing here listens for clicks on the remove
 * button, so the code that uses this adapter has to register that.
 */
package com.bramerel.edit.lthree.adapter;

import android.widget.ImageView;

import com.bramerel.edit.lthree.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;

/**
 * The picked pictures, each with a remove button (child view iv_item2).
 */
public class ImageAdapter2 extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public ImageAdapter2() {
        super(R.layout.item_image2);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel model) {
        Glide.with(getContext()).load(model.getPath()).into((ImageView) holder.getView(R.id.iv_item));
    }
}
