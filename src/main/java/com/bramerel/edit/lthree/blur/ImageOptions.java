package com.bramerel.edit.lthree.blur;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shared picture state: the bitmap handed between screens, and the Glide options for edited
 * pictures.
 */
public class ImageOptions {
    // 在页面之间传递的图片
    public static Bitmap bitmap;

    // Edited pictures are read from disk each time, so a step of the history is never shown from a
    // stale cache.
    public static RequestOptions defaultOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true);
}
