// Replacement for the stickers of MagicShow's fork, written from the app's callers: helpers that put stickers on a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Typeface;

public final class StickerUtils {
    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface, int alpha) {
        TextSticker sticker = new TextSticker(view.getContext(), text);
        sticker.setTextColor(color);
        sticker.setTextAlpha(alpha);
        sticker.setTypeface(typeface);
        sticker.resizeText();
        view.addSticker(sticker);
    }
}
