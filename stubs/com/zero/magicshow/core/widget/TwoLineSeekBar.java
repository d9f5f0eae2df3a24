// Replacement for MagicShow's TwoLineSeekBar, written from the app's callers: a stepped slider with a default mark.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider from startValue to endValue. A grey line spans the whole range, a coloured
 * line runs from the default mark (circleValue) to the thumb. Dragging reports onSeekChanged for
 * each new stepped value and onSeekStopped on release.
 */
public class TwoLineSeekBar extends View {
    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private OnSeekChangeListener listener;
    private int start = 0, end = 100, circle = 0;
    private float step = 1f, value;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** Back to the plain 0..100 range with the thumb at 0. */
    public void reset() {
        start = 0;
        end = 100;
        circle = 0;
        step = 1f;
        value = 0f;
        invalidate();
    }

    public void setSeekLength(int startValue, int endValue, int circleValue, float step) {
        start = startValue;
        end = endValue;
        circle = circleValue;
        this.step = step;
        value = circleValue;
        invalidate();
    }

    /** Moves the thumb without reporting to the listener. */
    public void setValue(float value) {
        this.value = Math.max(start, Math.min(end, value));
        invalidate();
    }

    private float pad() {
        return 12 * density + getPaddingLeft();
    }

    private float xOf(float v) {
        float w = getWidth() - pad() - 12 * density - getPaddingRight();
        return pad() + w * (v - start) / (end - start);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float w = getWidth() - pad() - 12 * density - getPaddingRight();
            float raw = start + (event.getX() - pad()) / w * (end - start);
            float v = start + Math.round((raw - start) / step) * step;
            v = Math.max(start, Math.min(end, v));
            if (v != value) {
                value = v;
                invalidate();
                if (listener != null) {
                    listener.onSeekChanged(value, step);
                }
            }
            if (action == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP && listener != null) {
                listener.onSeekStopped(value, step);
            }
            return true;
        }
        return action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(start), cy, xOf(end), cy, paint);
        paint.setColor(0xFF00C8C8);
        canvas.drawLine(xOf(circle), cy, xOf(value), cy, paint);
        canvas.drawCircle(xOf(circle), cy, 4 * density, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(xOf(value), cy, 9 * density, paint);
        paint.setColor(0xFF00C8C8);
        canvas.drawCircle(xOf(value), cy, 6 * density, paint);
    }
}
