package com.bramerel.edit.lthree.entity;

/**
 * One animated wallpaper of assets/dong.json.
 */
public class ImgBean {
    /**
     * Gson fills this from the key gifUrl, so the name must match.
     */
    public String gifUrl;
}
