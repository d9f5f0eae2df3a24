// Replacement for MagicShow's MagicImageView, written from the app's callers: colour filters and adjustments done on the CPU.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

/**
 * Shows the picture with one colour filter and the adjustments of PsAdjustActivity applied. The
 * values adjustFilter receives are the ones PsAdjustActivity.getAdjustedValue maps its sliders to:
 * BRIGHTNESS -0.5..0.5 (0 = unchanged): added to R, G and B as value * 255;
 * CONTRAST 0..4 (1 = unchanged; the slider's -50 gives 1): (c - 127.5) * value + 127.5;
 * EXPOSURE -2..2 (0 = unchanged): c * 2^value;
 * HUE 0..360 degrees (0 = unchanged): rotation of the colour around the grey axis;
 * SATURATION 0..2 (1 = unchanged, 0 = grey): mix between the grey level and the colour;
 * SHARPEN -4..4 (0 = unchanged): above 0 the 3x3 kernel centre 1 + 4s, the four neighbours -s;
 * below 0 the pixel is mixed with the mean of its four neighbours by -s / 4 (softens).
 * Every change is rendered again from the original picture, so all adjustments combine.
 */
public class MagicImageView extends ImageView {
    private static final int PREVIEW_MAX = 1024;
    private Bitmap original;
    private Bitmap preview;
    private Bitmap committed;
    private MagicFilterType filter = MagicFilterType.NONE;
    private float brightness, contrast = 1f, exposure, hue, saturation = 1f, sharpen;

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The original drew through a GL surface; an ImageView has no z order to change. */
    public void setZOrderOnTop(boolean onTop) {
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        original = bm;
        float scale = Math.min(1f, (float) PREVIEW_MAX / Math.max(bm.getWidth(), bm.getHeight()));
        preview = scale < 1f ? Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
                Math.max(1, Math.round(bm.getHeight() * scale)), true) : bm;
        refresh();
    }

    /** A colour filter type replaces the filter; IMAGE_ADJUST starts the adjustments from neutral. */
    public void setFilter(MagicFilterType type) {
        if (type == MagicFilterType.IMAGE_ADJUST) {
            brightness = exposure = hue = sharpen = 0f;
            contrast = saturation = 1f;
        } else {
            filter = type;
        }
        refresh();
    }

    public void adjustFilter(float range, MagicFilterType type) {
        switch (type) {
            case BRIGHTNESS: brightness = range; break;
            case CONTRAST: contrast = range; break;
            case EXPOSURE: exposure = range; break;
            case HUE: hue = range; break;
            case SATURATION: saturation = range; break;
            case SHARPEN: sharpen = range; break;
            default: return;
        }
        refresh();
    }

    /** Renders the full-size result that getBitmap() returns. */
    public void commit() {
        committed = original == null ? null : render(original);
    }

    public Bitmap getBitmap() {
        if (committed == null) {
            commit();
        }
        return committed;
    }

    private void refresh() {
        committed = null;
        if (preview != null) {
            super.setImageBitmap(render(preview));
        }
    }

    private Bitmap render(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        float[] m = colorMatrix().getArray();
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int a = c >>> 24, r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            px[i] = (a << 24) | (nr << 16) | (ng << 8) | nb;
        }
        if (sharpen != 0f) {
            px = sharpen(px, w, h);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private int[] sharpen(int[] px, int w, int h) {
        float center, edge;
        if (sharpen > 0f) {
            center = 1f + 4f * sharpen;
            edge = -sharpen;
        } else {
            float t = -sharpen / 4f;
            center = 1f - t;
            edge = t / 4f;
        }
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                int l = px[y * w + Math.max(x - 1, 0)], r = px[y * w + Math.min(x + 1, w - 1)];
                int u = px[Math.max(y - 1, 0) * w + x], d = px[Math.min(y + 1, h - 1) * w + x];
                int v = c & 0xff000000;
                for (int s = 16; s >= 0; s -= 8) {
                    float sum = ((c >> s) & 255) * center
                            + (((l >> s) & 255) + ((r >> s) & 255) + ((u >> s) & 255) + ((d >> s) & 255)) * edge;
                    v |= clamp(sum) << s;
                }
                out[y * w + x] = v;
            }
        }
        return out;
    }

    private ColorMatrix colorMatrix() {
        ColorMatrix cm = filterMatrix(filter);
        cm.postConcat(scale(exposure == 0f ? 1f : (float) Math.pow(2, exposure), 0f));
        cm.postConcat(scale(1f, brightness * 255f));
        cm.postConcat(scale(contrast, 127.5f * (1f - contrast)));
        ColorMatrix sat = new ColorMatrix();
        sat.setSaturation(saturation);
        cm.postConcat(sat);
        cm.postConcat(hueMatrix(hue));
        return cm;
    }

    private static ColorMatrix filterMatrix(MagicFilterType type) {
        ColorMatrix cm = new ColorMatrix();
        switch (type) {
            case WARM:
                cm.set(rgb(1.1f, 10f, 1.02f, 5f, 0.85f, 0f));
                break;
            case COOL:
                cm.set(rgb(0.85f, 0f, 1.0f, 0f, 1.15f, 10f));
                break;
            case SEPIA:
                cm.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case ANTIQUE:
                cm.set(new float[]{0.70f, 0.38f, 0.09f, 0, 12, 0.17f, 0.84f, 0.08f, 0, 12,
                        0.14f, 0.27f, 0.57f, 0, 12, 0, 0, 0, 1, 0});
                break;
            case BLACK_WHITE:
                cm.setSaturation(0f);
                break;
            case ROMANCE:
                cm.set(rgb(1.1f, 15f, 0.95f, 0f, 1.05f, 10f));
                break;
            case FRESH:
                cm.setSaturation(1.2f);
                cm.postConcat(scaleRgb(0.95f, 1.08f, 1.05f, 5f));
                break;
            case VIVID:
                cm.setSaturation(1.6f);
                cm.postConcat(scale(1.1f, 127.5f * -0.1f));
                break;
            case FADE:
                cm.setSaturation(0.7f);
                cm.postConcat(scale(0.75f, 40f));
                break;
            case INVERT:
                cm.set(rgb(-1f, 255f, -1f, 255f, -1f, 255f));
                break;
            default:
                break;
        }
        return cm;
    }

    private static float[] rgb(float r, float ro, float g, float go, float b, float bo) {
        return new float[]{r, 0, 0, 0, ro, 0, g, 0, 0, go, 0, 0, b, 0, bo, 0, 0, 0, 1, 0};
    }

    private static ColorMatrix scaleRgb(float r, float g, float b, float offset) {
        return new ColorMatrix(rgb(r, offset, g, offset, b, offset));
    }

    private static ColorMatrix scale(float k, float offset) {
        return scaleRgb(k, k, k, offset);
    }

    /** Hue rotation that keeps the luminance (weights 0.213, 0.715, 0.072). */
    private static ColorMatrix hueMatrix(float degrees) {
        double rad = Math.toRadians(degrees);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0, 0,
                lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0, 0,
                lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    private static int clamp(float v) {
        return v < 0f ? 0 : v > 255f ? 255 : (int) (v + 0.5f);
    }
}
