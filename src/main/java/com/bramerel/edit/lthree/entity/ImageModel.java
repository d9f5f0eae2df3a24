/*
 * Builds lists of asset URLs for bundled wallpapers, one list per category, each naming six
 * numbered PNG files.
 */
package com.bramerel.edit.lthree.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Addresses of the wallpapers shipped in assets/wallpaper, one list per kind.
 */
public class ImageModel {
    private static final String WALLPAPER = "file:///android_asset/wallpaper/";

    // 风景壁纸
    public static List<String> getDatas() {
        return build("scenery");
    }

    // 美女壁纸
    public static List<String> getDatas2() {
        return build("beauty");
    }

    // 卡通壁纸
    public static List<String> getDatas3() {
        return build("cartoon");
    }

    /**
     * Each call returns a new list, so callers may change it freely.
     */
    private static List<String> build(String kind) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            list.add(WALLPAPER + kind + i + ".png");
        }
        return list;
    }
}
