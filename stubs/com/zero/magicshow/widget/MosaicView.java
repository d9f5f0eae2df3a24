// Replacement for the mosaic view of MagicShow's fork, written from the app's callers: pixelates the picture under finger strokes.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the picture stretched over the view. A finger stroke pixelates the picture under it: the
 * picture is cut into square blocks of the mosaic size (in view pixels, as the person sees them;
 * mosaic size * picture width / view width picture pixels), and every block whose centre lies
 * within one mosaic size of the stroke is filled with the mean colour of that block of the
 * original. undo() drops the last stroke, clear() all of them.
 */
public class MosaicView extends View {
    private static final class Stroke {
        final int block;
        final Set<Long> cells = new LinkedHashSet<>();

        Stroke(int block) {
            this.block = block;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // the mosaic screen starts its bar at 20, shown as 30
    private float mosaicSize = 30f;
    private Bitmap result;
    private int[] source;
    private int width, height;
    private float lastX, lastY;

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        source = new int[width * height];
        bitmap.getPixels(source, 0, width, 0, 0, width, height);
        strokes.clear();
        render();
    }

    public void setMosaicSize(float size) {
        mosaicSize = size;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            render();
        }
    }

    public void clear() {
        strokes.clear();
        render();
    }

    public boolean hasMosaic() {
        return !strokes.isEmpty();
    }

    public Bitmap getImageBitmap() {
        return result;
    }

    private float scale() {
        return getWidth() > 0 ? (float) width / getWidth() : 1f;
    }

    private void render() {
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(source, 0, width, 0, 0, width, height);
        for (Stroke stroke : strokes) {
            for (long cell : stroke.cells) {
                fill(stroke.block, (int) (cell >> 32), (int) cell);
            }
        }
        invalidate();
    }

    /** Fills block (col, row) of the result with the mean colour of the same block of the original. */
    private void fill(int block, int col, int row) {
        int x0 = col * block, y0 = row * block;
        int x1 = Math.min(width, x0 + block), y1 = Math.min(height, y0 + block);
        long a = 0, r = 0, g = 0, b = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int c = source[y * width + x];
                a += c >>> 24;
                r += (c >> 16) & 255;
                g += (c >> 8) & 255;
                b += c & 255;
            }
        }
        int n = (x1 - x0) * (y1 - y0);
        int color = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
        int[] cell = new int[n];
        java.util.Arrays.fill(cell, color);
        result.setPixels(cell, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
    }

    /** Adds the blocks around view point (x, y) to the stroke and paints them. */
    private void touch(Stroke stroke, float x, float y) {
        float s = scale();
        float px = x * s, py = y * s, radius = mosaicSize * s;
        int block = stroke.block;
        int c0 = (int) Math.floor((px - radius) / block), c1 = (int) Math.floor((px + radius) / block);
        int r0 = (int) Math.floor((py - radius) / block), r1 = (int) Math.floor((py + radius) / block);
        for (int row = Math.max(0, r0); row <= r1 && row * block < height; row++) {
            for (int col = Math.max(0, c0); col <= c1 && col * block < width; col++) {
                float cx = (col + 0.5f) * block, cy = (row + 0.5f) * block;
                boolean under = px >= col * block && px < (col + 1) * block && py >= row * block && py < (row + 1) * block;
                if ((under || Math.hypot(cx - px, cy - py) <= radius) && stroke.cells.add(((long) col << 32) | row)) {
                    fill(block, col, row);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokes.add(new Stroke(Math.max(1, Math.round(mosaicSize * scale()))));
                touch(strokes.get(strokes.size() - 1), x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                Stroke stroke = strokes.get(strokes.size() - 1);
                // fills the blocks between the last point and this one, half a block apart
                int steps = (int) Math.ceil(Math.hypot(x - lastX, y - lastY) / Math.max(1f, mosaicSize / 2));
                for (int i = 1; i <= steps; i++) {
                    touch(stroke, lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
                }
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (result != null) {
            canvas.drawBitmap(result, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }
}
