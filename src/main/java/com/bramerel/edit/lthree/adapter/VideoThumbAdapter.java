/*
 * Binds each VideoModel to an item_video_thumb row: its title into tv_title and its img, loaded
 * with Glide, into iv_item. The binding matches VideoListAdapter, so only the layout places the
 * title below the cover.
 */
package com.bramerel.edit.lthree.adapter;

import android.widget.ImageView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.VideoModel;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A grid of videos: cover above, title below.
 */
public class VideoThumbAdapter extends BaseQuickAdapter<VideoModel, BaseViewHolder> {

    public VideoThumbAdapter(List<VideoModel> data) {
        super(R.layout.item_video_thumb, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoModel model) {
        holder.setText(R.id.tv_title, model.title);
        Glide.with(getContext()).load(model.img).into((ImageView) holder.getView(R.id.iv_item));
    }
}
