/*
 * Adds grid spacing between RecyclerView items. It splits the horizontal gap across columns by
 * adapter position and gives every row after the first a top offset.
 */
package com.bramerel.edit.lthree.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private int topMargin;

    public GridSpacingDecoration(int spanCount, int topMargin, int spacing) {
        this.spanCount = spanCount;
        this.topMargin = topMargin;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(view) % this.spanCount;
        // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 0/20, 10/10 and
        // 20/0, so each column gives up the same 20 pixels in all.
        outRect.left = (this.spacing * column) / this.spanCount;
        outRect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
        if (parent.getChildAdapterPosition(view) >= this.spanCount) {
            outRect.top = this.topMargin;
        }
    }
}
