/*
 * Shows tab titles in item_tab rows. The row at selectedPosition is bold and dark, and the others
 * are regular and grey. The first tab starts selected.
 */
package com.bramerel.edit.lthree.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.bramerel.edit.lthree.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A row of tab labels; the selected one is bold and dark.
 */
public class TabAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int selectedPosition = 0;

    public TabAdapter(List<String> data) {
        super(R.layout.item_tab, data);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every row, so the previously selected tab goes back to grey in the same pass.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, String title) {
        TextView textView = holder.getView(R.id.tv_item);
        textView.setText(title);
        // The index is found by looking up the title in the list, e.g. titles A, B, C with
        // selectedPosition 1 make only B bold. Both colour and typeface are set for each row
        // because recycled rows keep the old style.
        boolean selected = getItemPosition(title) == selectedPosition;
        textView.setTextColor(selected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
        textView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
