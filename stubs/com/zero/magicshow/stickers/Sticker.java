// Replacement for the stickers of MagicShow's fork, written from the app's callers: one movable item of a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** A sticker draws itself in its own 0..width x 0..height box, placed on the view by its matrix. */
public abstract class Sticker {
    final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker in its own coordinates; StickerView applies the matrix. */
    protected abstract void drawContent(Canvas canvas);

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /** The four corners on the view: top-left, top-right, bottom-right, bottom-left. */
    float[] corners() {
        float[] pts = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }
}
