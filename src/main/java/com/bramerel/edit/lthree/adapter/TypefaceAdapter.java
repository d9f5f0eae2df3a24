package com.bramerel.edit.lthree.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.bramerel.edit.lthree.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * The typefaces for text, each shown as a sample; one is checked.
 */
public class TypefaceAdapter extends BaseQuickAdapter<Typeface, BaseViewHolder> {
    /**
     * The first typeface is checked from the start.
     */
    private int checkedPosition = 0;

    public TypefaceAdapter() {
        super(R.layout.item_typeface);
    }

    /**
     * Checks the item; returns false when it was already the checked one.
     */
    public boolean checkItem(int position) {
        // A tap on the checked item changes nothing, and the caller is told so.
        if (position == checkedPosition) {
            return false;
        }
        checkedPosition = position;
        notifyDataSetChanged();
        return true;
    }

    // 选中与该字体相同的项
    public void checkTypeface(Typeface typeface) {
        // indexOf gives -1 for a typeface not in the list; then no row is highlighted.
        checkedPosition = getData().indexOf(typeface);
        notifyDataSetChanged();
    }

    /**
     * The checked typeface, or null (the default one) while the list is not loaded yet.
     */
    public Typeface getCheckedTypeface() {
        return getItemOrNull(checkedPosition);
    }

    @Override
    protected void convert(BaseViewHolder holder, Typeface typeface) {
        TextView textView = holder.getView(R.id.tv_item);
        textView.setTypeface(typeface);
        // The checked row gets white text on the highlight color, the others dark text on light
        // gray.
        boolean checked = getItemPosition(typeface) == checkedPosition;
        textView.setTextColor(checked ? Color.WHITE : Color.parseColor("#333333"));
        textView.setBackgroundColor(checked ? Color.parseColor("#EC9FEB") : Color.parseColor("#F2F2F2"));
    }
}
