package com.bramerel.edit.lthree.adapter;

import android.widget.ImageView;

import com.bramerel.edit.lthree.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Full-screen pages of pictures given by path.
 */
public class PreviewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public PreviewAdapter() {
        super(R.layout.item_preview);
    }

    @Override
    protected void convert(BaseViewHolder holder, String path) {
        Glide.with(getContext()).load(path).into((ImageView) holder.getView(R.id.iv_item));
    }
}
