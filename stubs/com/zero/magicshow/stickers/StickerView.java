// Replacement for the stickers of MagicShow's fork, written from the app's callers: the layer holding the stickers.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers over a picture. A tap selects the top sticker under the finger (the selected one
 * gets a frame, a delete icon at its top-left corner and a scale/rotate icon at its bottom-right
 * corner); dragging moves it, dragging the scale icon scales and turns it around its centre, two
 * fingers scale it; a tap on the delete icon removes it. While locked, touches do nothing and no
 * frame is drawn.
 */
public class StickerView extends FrameLayout {
    public interface OnCheckStickerListener {
        void onCheckSticker(Sticker checkedSticker);
    }

    private static final int NONE = 0, DRAG = 1, ZOOM = 2, DELETE = 3, PINCH = 4;
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final Matrix saved = new Matrix();
    private Sticker current;
    private boolean locked;
    private OnCheckStickerListener listener;
    private int mode = NONE;
    private float downX, downY, centerX, centerY, startDist, startAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        iconRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnCheckStickerListener(OnCheckStickerListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker in the middle of the view, at most half the view's size, and selects it. */
    public void addSticker(Sticker sticker) {
        float scale = 1f;
        if (getWidth() > 0 && getHeight() > 0) {
            scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        }
        sticker.matrix.reset();
        sticker.matrix.postScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        select(sticker);
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public boolean isStickersEmpty() {
        return stickers.isEmpty();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** The sticker layer alone at the view's size: transparent where there is no sticker. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    private void select(Sticker sticker) {
        current = sticker;
        invalidate();
        if (listener != null) {
            listener.onCheckSticker(sticker);
        }
    }

    private boolean near(float[] pts, int corner, float x, float y) {
        return Math.hypot(pts[corner * 2] - x, pts[corner * 2 + 1] - y) <= iconRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current == null || locked) {
            return;
        }
        float[] p = current.corners();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(iconRadius / 6);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], paint);
        }
        float r = iconRadius / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE53935);
        canvas.drawCircle(p[0], p[1], iconRadius, paint);
        paint.setColor(0xFF00C8C8);
        canvas.drawCircle(p[4], p[5], iconRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(p[0] - r, p[1] - r, p[0] + r, p[1] + r, paint);
        canvas.drawLine(p[0] - r, p[1] + r, p[0] + r, p[1] - r, paint);
        canvas.drawLine(p[4] - r, p[5] - r, p[4] + r, p[5] + r, paint);
        canvas.drawLine(p[4] + r, p[5] + r, p[4] + r, p[5] - r / 2, paint);
        canvas.drawLine(p[4] + r, p[5] + r, p[4] + r / 2, p[5] + r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                mode = NONE;
                float[] p = current == null ? null : current.corners();
                if (p != null && near(p, 0, x, y)) {
                    mode = DELETE;
                } else if (p != null && near(p, 2, x, y)) {
                    mode = ZOOM;
                    centerX = (p[0] + p[4]) / 2;
                    centerY = (p[1] + p[5]) / 2;
                    startDist = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                } else {
                    Sticker hit = null;
                    for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                        if (stickers.get(i).contains(x, y)) {
                            hit = stickers.get(i);
                        }
                    }
                    if (hit != current) {
                        select(hit);
                    }
                    if (hit != null) {
                        mode = DRAG;
                    }
                }
                if (current != null) {
                    saved.set(current.matrix);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (current != null && event.getPointerCount() == 2) {
                    mode = PINCH;
                    centerX = (event.getX(0) + event.getX(1)) / 2;
                    centerY = (event.getY(0) + event.getY(1)) / 2;
                    startDist = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    saved.set(current.matrix);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    current.matrix.set(saved);
                    current.matrix.postTranslate(x - downX, y - downY);
                } else if (mode == ZOOM && startDist > 0) {
                    float s = (float) Math.hypot(x - centerX, y - centerY) / startDist;
                    float a = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - startAngle;
                    current.matrix.set(saved);
                    current.matrix.postScale(s, s, centerX, centerY);
                    current.matrix.postRotate(a, centerX, centerY);
                } else if (mode == PINCH && event.getPointerCount() >= 2 && startDist > 0) {
                    float s = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) / startDist;
                    current.matrix.set(saved);
                    current.matrix.postScale(s, s, centerX, centerY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == DELETE && current != null && near(current.corners(), 0, x, y)) {
                    stickers.remove(current);
                    select(null);
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return true;
        }
    }
}
