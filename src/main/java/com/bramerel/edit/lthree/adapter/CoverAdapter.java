/*
 * Shows each drawable resource id of the list as the image of an item_cover row.
 */
package com.bramerel.edit.lthree.adapter;

import com.bramerel.edit.lthree.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The cover pictures of the video topics.
 */
public class CoverAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public CoverAdapter(List<Integer> data) {
        super(R.layout.item_cover, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer cover) {
        // Each item is already a resource id, so it is set directly rather than loaded through
        // Glide.
        holder.setImageResource(R.id.iv_item, cover);
    }
}
