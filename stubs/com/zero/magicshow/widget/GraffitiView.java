// Replacement for the graffiti view of MagicShow's fork, written from the app's callers: a transparent drawing layer.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Finger strokes drawn on a transparent layer (paintBit, the view's size) in the brush colour and
 * width; in eraser mode strokes of the eraser width clear the layer. Widths are in view pixels.
 */
public class GraffitiView extends View {
    private static final class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final boolean eraser;

        Stroke(int color, float width, boolean eraser) {
            this.eraser = eraser;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(width);
            paint.setColor(color);
            if (eraser) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Bitmap paintBit;
    private int color = Color.RED;
    private float graffitiWidth = 10f, eraserWidth = 20f;
    private boolean eraser;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setGraffitiWidth(float width) {
        graffitiWidth = width;
    }

    public float getGraffitiWidth() {
        return graffitiWidth;
    }

    public void setEraserWidth(float width) {
        eraserWidth = width;
    }

    public float getEraserWidth() {
        return eraserWidth;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public boolean isEraser() {
        return eraser;
    }

    /** True when some brush stroke has been drawn (eraser strokes alone draw nothing). */
    public boolean hasGraffiti() {
        for (Stroke stroke : strokes) {
            if (!stroke.eraser) {
                return true;
            }
        }
        return false;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            redraw();
        }
    }

    /** The drawing layer at the view's size, transparent where nothing is drawn. */
    public Bitmap getPaintBit() {
        if (paintBit == null) {
            redraw();
        }
        return paintBit;
    }

    private void redraw() {
        if (paintBit == null || paintBit.getWidth() != Math.max(1, getWidth()) || paintBit.getHeight() != Math.max(1, getHeight())) {
            paintBit = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        }
        paintBit.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(paintBit);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Stroke stroke = new Stroke(color, eraser ? eraserWidth : graffitiWidth, eraser);
                stroke.path.moveTo(x, y);
                // a tap leaves a dot
                stroke.path.lineTo(x + 0.1f, y);
                strokes.add(stroke);
                break;
            case MotionEvent.ACTION_MOVE:
                strokes.get(strokes.size() - 1).path.lineTo(x, y);
                break;
            default:
                return true;
        }
        redraw();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paintBit != null) {
            canvas.drawBitmap(paintBit, 0, 0, null);
        }
    }
}
