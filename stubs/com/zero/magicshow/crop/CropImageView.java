// Replacement for the crop view of MagicShow's fork, written from the app's callers: an ImageView with a movable crop frame.
package com.zero.magicshow.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the picture with a crop frame over it. The frame is free by default (the whole picture);
 * with a fixed aspect ratio it becomes the largest centred frame of that ratio. Dragging inside the
 * frame moves it, dragging a corner resizes it (keeping the ratio when fixed); it always stays on
 * the picture. getCroppedImage() returns the framed pixels of the bitmap.
 */
public class CropImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius, minSize;
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private boolean fixed;
    private int ratioX = 1, ratioY = 1;
    private int corner = -1;
    private boolean moving;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 32 * density;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        frame.setEmpty();
        initFrame();
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixed = fixed;
        initFrame();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        ratioX = aspectRatioX;
        ratioY = aspectRatioY;
        initFrame();
    }

    /** Bitmap pixels to view coordinates: drawable bounds, then the image matrix, then the padding. */
    private Matrix bitmapToView() {
        Rect b = getDrawable().getBounds();
        Matrix m = new Matrix();
        m.setScale((float) b.width() / bitmap.getWidth(), (float) b.height() / bitmap.getHeight());
        m.postTranslate(b.left, b.top);
        m.postConcat(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    /** The picture's rectangle on the view. */
    private RectF imageRect() {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmapToView().mapRect(r);
        return r;
    }

    private void initFrame() {
        if (bitmap == null || getWidth() == 0 || getDrawable().getBounds().isEmpty()) {
            return;
        }
        RectF img = imageRect();
        frame.set(img);
        if (fixed) {
            float ratio = (float) ratioX / ratioY;
            float w = img.width(), h = w / ratio;
            if (h > img.height()) {
                h = img.height();
                w = h * ratio;
            }
            frame.set(img.centerX() - w / 2, img.centerY() - h / 2, img.centerX() + w / 2, img.centerY() + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || frame.isEmpty()) {
            initFrame();
        }
    }

    public Bitmap getCroppedImage() {
        Matrix inverse = new Matrix();
        bitmapToView().invert(inverse);
        RectF r = new RectF(frame);
        inverse.mapRect(r);
        int x = Math.max(0, Math.round(r.left)), y = Math.max(0, Math.round(r.top));
        int w = Math.min(bitmap.getWidth() - x, Math.round(r.right) - x);
        int h = Math.min(bitmap.getHeight() - y, Math.round(r.bottom) - y);
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(touchRadius / 12);
        canvas.drawRect(frame, paint);
        paint.setStrokeWidth(touchRadius / 4);
        float l = touchRadius * 0.8f;
        float[] xs = {frame.left, frame.right}, ys = {frame.top, frame.bottom};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                float dx = i == 0 ? l : -l, dy = j == 0 ? l : -l;
                canvas.drawLine(xs[i], ys[j], xs[i] + dx, ys[j], paint);
                canvas.drawLine(xs[i], ys[j], xs[i], ys[j] + dy, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || frame.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // corners: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left
                float[] cx = {frame.left, frame.right, frame.right, frame.left};
                float[] cy = {frame.top, frame.top, frame.bottom, frame.bottom};
                corner = -1;
                for (int i = 0; i < 4 && corner < 0; i++) {
                    if (Math.hypot(x - cx[i], y - cy[i]) <= touchRadius) {
                        corner = i;
                    }
                }
                moving = corner < 0 && frame.contains(x, y);
                lastX = x;
                lastY = y;
                if (corner >= 0 || moving) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return corner >= 0 || moving;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    move(x - lastX, y - lastY);
                } else if (corner >= 0) {
                    resize(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                corner = -1;
                moving = false;
                return true;
            default:
                return true;
        }
    }

    private void move(float dx, float dy) {
        RectF img = imageRect();
        dx = Math.max(img.left - frame.left, Math.min(img.right - frame.right, dx));
        dy = Math.max(img.top - frame.top, Math.min(img.bottom - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    /** Moves the touched corner to (x, y); the opposite corner stays where it is. */
    private void resize(float x, float y) {
        RectF img = imageRect();
        boolean left = corner == 0 || corner == 3, top = corner == 0 || corner == 1;
        float ax = left ? frame.right : frame.left, ay = top ? frame.bottom : frame.top;
        // largest width and height the picture leaves on the dragged side of the anchor
        float maxW = left ? ax - img.left : img.right - ax, maxH = top ? ay - img.top : img.bottom - ay;
        float w = Math.max(minSize, Math.min(maxW, Math.abs(x - ax)));
        float h = Math.max(minSize, Math.min(maxH, Math.abs(y - ay)));
        if ((x - ax) * (left ? -1 : 1) < 0) {
            w = minSize;
        }
        if ((y - ay) * (top ? -1 : 1) < 0) {
            h = minSize;
        }
        if (fixed) {
            float ratio = (float) ratioX / ratioY;
            if (w / h > ratio) {
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        w = Math.min(w, maxW);
        h = Math.min(h, maxH);
        frame.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
