package com.bramerel.edit.lthree.ads;

import android.content.Context;

/**
 * Screen sizes for the ad slots: pixels for images, dp for express (template) ads.
 */
public class ScreenUtils {

    /**
     * Pixels of the current display metrics, so the value follows the orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // 屏幕宽度，单位dp
    public static float getExpressWidth(Context context) {
        // For example, 1080 px at density 3.0 gives 360 dp.
        return getScreenWidth(context) / context.getResources().getDisplayMetrics().density;
    }

    // 给定像素高度换算成dp
    public static float getExpressHeight(Context context, int height) {
        // For example, 300 px at density 2.0 gives 150 dp; the result is not rounded.
        return height / context.getResources().getDisplayMetrics().density;
    }
}
