// Replacement for the mask view of MagicShow's fork, written from the app's callers: shows the picture through a shape.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its picture whole, or, with a mask shape set, only where the shape is opaque: the shape
 * picture's alpha is fitted (kept in proportion, centred) into the view and everything outside it
 * is transparent.
 */
public class MaskShapeView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint clearPaint = new Paint();
    private Bitmap mask;

    public MaskShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** null shows the picture without a mask. */
    public void setMaskShape(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(w / mask.getWidth(), h / mask.getHeight());
        float mw = mask.getWidth() * scale, mh = mask.getHeight() * scale;
        float left = getPaddingLeft() + (w - mw) / 2, top = getPaddingTop() + (h - mh) / 2;
        canvas.drawBitmap(mask, null, new RectF(left, top, left + mw, top + mh), maskPaint);
        // outside the fitted shape nothing of the picture stays
        canvas.drawRect(0, 0, getWidth(), top, clearPaint);
        canvas.drawRect(0, top + mh, getWidth(), getHeight(), clearPaint);
        canvas.drawRect(0, top, left, top + mh, clearPaint);
        canvas.drawRect(left + mw, top, getWidth(), top + mh, clearPaint);
        canvas.restoreToCount(save);
    }
}
