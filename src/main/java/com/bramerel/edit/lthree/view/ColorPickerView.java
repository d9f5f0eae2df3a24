/*
 * Custom view that draws a rounded gradient bar with a circular thumb and turns the touch position
 * into a colour. The thumb's place is kept as a fraction from 0 to 1; touches update it through
 * moveThumb, which redraws and reports the colour to the listener, and getColor blends the two
 * neighbouring entries of colors. The bar's rectangle and gradient shader are rebuilt in
 * onSizeChanged, since both depend on the view's size.
 */
package com.bramerel.edit.lthree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar: the colours run evenly from left to right, and dragging the thumb
 * picks the colour under it.
 */
public class ColorPickerView extends View {

    /**
     * Start and stop bracket a drag; onColorChanged fires for the down event and every move in
     * between.
     */
    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    // 默认是一条色相条
    private int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    // 滑块位置，0 为最左，1 为最右
    private float position = 0.5f;
    private OnColorPickerChangeListener listener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float density;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the colours of the bar; the thumb stays where it is.
     */
    public void setColors(int... colors) {
        // Needs at least two colours, since getColor reads a pair of neighbours and the gradient
        // needs two stops.
        this.colors = colors;
        updateShader();
        invalidate();
    }

    /**
     * 滑块所在位置的颜色
     */
    public int getColor() {
        // Maps position onto the colour segments. With the default seven colours and position
        // 0.25: scaled = 1.5, index = 1 (yellow), fraction 0.5 toward green, giving argb(255, 128,
        // 255, 0).
        float scaled = position * (colors.length - 1);
        // The clamp keeps position 1 inside the last segment (index n-2, fraction 1) instead of
        // reading past the end of the array.
        int index = Math.min((int) scaled, colors.length - 2);
        float fraction = scaled - index;
        int start = colors[index];
        int end = colors[index + 1];
        return Color.argb(
                Math.round(Color.alpha(start) + (Color.alpha(end) - Color.alpha(start)) * fraction),
                Math.round(Color.red(start) + (Color.red(end) - Color.red(start)) * fraction),
                Math.round(Color.green(start) + (Color.green(end) - Color.green(start)) * fraction),
                Math.round(Color.blue(start) + (Color.blue(end) - Color.blue(start)) * fraction));
    }

    private float thumbRadius() {
        return getHeight() / 2f;
    }

    private void updateShader() {
        // Before layout barRect is still empty; onSizeChanged calls this again once the rectangle
        // is set.
        if (getWidth() == 0) {
            return;
        }
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is taken as offered; height defaults to 24dp unless the parent imposes a size.
        int height = resolveSize((int) (24 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = thumbRadius();
        // The bar is inset by the thumb radius on each side so the thumb fits at both ends, and it
        // is one third of the view's height, centred vertically.
        barRect.set(radius, h / 2f - h / 6f, w - radius, h / 2f + h / 6f);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, barPaint);
        float x = barRect.left + barRect.width() * position;
        float radius = thumbRadius();
        thumbPaint.setColor(Color.WHITE);
        // A white disc 1dp inside the edge, then the current colour 3dp inside, leaves a 2dp white
        // ring around the thumb.
        canvas.drawCircle(x, getHeight() / 2f, radius - density, thumbPaint);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, getHeight() / 2f, radius - 3 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveThumb(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Consuming every event, DOWN included, is what makes the view receive the MOVE and UP
        // events that follow.
        return true;
    }

    private void moveThumb(float x) {
        // Clamps to the bar: a touch left of it gives 0 and one right of it gives 1.
        position = Math.max(0f, Math.min(1f, (x - barRect.left) / barRect.width()));
        invalidate();
        if (listener != null) {
            listener.onColorChanged(this, getColor());
        }
    }
}
