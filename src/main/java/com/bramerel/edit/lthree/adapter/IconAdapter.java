package com.bramerel.edit.lthree.adapter;

import com.bramerel.edit.lthree.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

/**
 * A row of tool icons; a tap on the icon button is reported as a child click of qib_item.
 */
public class IconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    // 图标之间的间距，单位dp
    private int itemPadding;

    /**
     * itemPadding starts at 0, so icons touch until setItemPadding is called.
     */
    public IconAdapter(List<Integer> data) {
        super(R.layout.item_icon, data);
    }

    /**
     * The value is in dp; every row is rebound so the new spacing applies at once.
     */
    public void setItemPadding(int padding) {
        itemPadding = padding;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer icon) {
        holder.setImageResource(R.id.qib_item, icon);
        // Half on each side, so neighbouring icons are the whole padding apart.
        int half = QMUIDisplayHelper.dp2px(getContext(), itemPadding) / 2;
        // For example, 16 dp at density 2.0 gives 32 px, so 16 px on each side; an odd pixel count
        // loses one pixel.
        holder.itemView.setPadding(half, 0, half, 0);
    }
}
