// Replacement for the blur view of MagicShow's fork, written from the app's callers: an ImageView that blurs its picture.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * setBlur(0..1): 0 shows the picture unchanged; otherwise three box-blur passes (close to a
 * Gaussian) with radius round(value * longer side / 40) pixels, at least 1.
 */
public class BlurView extends ImageView {
    private Bitmap original;
    private Bitmap shown;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        original = bm;
        shown = bm;
        super.setImageBitmap(bm);
    }

    public void setBlur(float value) {
        if (original == null) {
            return;
        }
        int w = original.getWidth(), h = original.getHeight();
        int radius = value <= 0f ? 0 : Math.max(1, Math.round(value * Math.max(w, h) / 40f));
        if (radius == 0) {
            shown = original;
        } else {
            int[] px = new int[w * h], tmp = new int[w * h];
            original.getPixels(px, 0, w, 0, 0, w, h);
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(px, tmp, w, h, radius, 1, w);
                boxBlur(tmp, px, h, w, radius, w, 1);
            }
            shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            shown.setPixels(px, 0, w, 0, 0, w, h);
        }
        super.setImageBitmap(shown);
    }

    public Bitmap getImageBitmap() {
        return shown;
    }

    /**
     * Averages each pixel with r pixels on both sides along one direction (edges repeat the border
     * pixel). Rows run over n pixels spaced by step; there are lines rows, lineStep apart.
     */
    private static void boxBlur(int[] src, int[] dst, int n, int lines, int r, int step, int lineStep) {
        float div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[base + Math.max(0, Math.min(n - 1, i)) * step];
                a += c >>> 24;
                red += (c >> 16) & 255;
                g += (c >> 8) & 255;
                b += c & 255;
            }
            for (int i = 0; i < n; i++) {
                dst[base + i * step] = (Math.round(a / div) << 24) | (Math.round(red / div) << 16)
                        | (Math.round(g / div) << 8) | Math.round(b / div);
                int out = src[base + Math.max(0, i - r) * step];
                int in = src[base + Math.min(n - 1, i + r + 1) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 255) - ((out >> 16) & 255);
                g += ((in >> 8) & 255) - ((out >> 8) & 255);
                b += (in & 255) - (out & 255);
            }
        }
    }
}
