/*
 * Lists the mask shapes from StickerModel.getMaskShapeModel with their icons and tints the
 * background of the row at selectedPosition. Setting a new position redraws every row, so the old
 * highlight is cleared as the new one appears.
 */
package com.bramerel.edit.lthree.adapter;

import android.graphics.Color;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.StickerModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * The mask shapes; the selected one is highlighted.
 */
public class MaskAdapter extends BaseQuickAdapter<StickerModel, BaseViewHolder> {
    // -1 表示未选择
    private int selectedPosition = -1;

    public MaskAdapter() {
        super(R.layout.item_mask, StickerModel.getMaskShapeModel());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * No check is made. -1 or a position past the end simply matches no row, so no row is
     * highlighted.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, StickerModel model) {
        holder.setImageResource(R.id.iv_item, model.getIcon());
        // The row's index is found by looking up the model in the data and comparing it with
        // selectedPosition. Every other row gets a transparent background, so a reused row loses
        // an old highlight.
        holder.setBackgroundColor(R.id.iv_item,
                getItemPosition(model) == selectedPosition ? Color.parseColor("#EC9FEB") : Color.TRANSPARENT);
    }
}
