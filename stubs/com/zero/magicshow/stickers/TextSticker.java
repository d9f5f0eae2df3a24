// Replacement for the stickers of MagicShow's fork, written from the app's callers: a text sticker.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/** Text in one colour, typeface and alpha (0..255); each line of the text on its own row. */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final String[] lines;
    private final float padding;
    private int textColor = 0xFF000000;
    private int textAlpha = 255;
    private int width = 1, height = 1;

    public TextSticker(Context context, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(32 * density);
        padding = 6 * density;
        lines = text.split("\n");
        resizeText();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return paint.getTypeface() == null ? Typeface.DEFAULT : paint.getTypeface();
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    /** Measures the text again (after a typeface change), keeping the sticker's centre in place. */
    public void resizeText() {
        float w = 0;
        for (String line : lines) {
            w = Math.max(w, paint.measureText(line));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        int newWidth = Math.max(1, (int) Math.ceil(w + 2 * padding));
        int newHeight = Math.max(1, (int) Math.ceil((fm.descent - fm.ascent) * lines.length + 2 * padding));
        matrix.preTranslate((width - newWidth) / 2f, (height - newHeight) / 2f);
        width = newWidth;
        height = newHeight;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        paint.setColor(textColor);
        paint.setAlpha(textAlpha);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = padding - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, padding, y, paint);
            y += fm.descent - fm.ascent;
        }
    }
}
