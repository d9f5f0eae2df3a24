/*
 * Parses a JSON array file from the app's assets into ImgBean objects with Gson, reading it as
 * UTF-8 and falling back to an empty list when the file can't be opened or read.
 */
package com.bramerel.edit.lthree.blur;

import android.content.Context;

import com.bramerel.edit.lthree.entity.ImgBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads lists shipped as JSON files in assets.
 */
public class JsonAssetUtil {

    /**
     * 读取 assets 中的 JSON 数组，读取失败时返回空列表
     */
    public static List<ImgBean> loadImgBeans(Context context, String fileName) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<ImgBean>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
            // A new mutable list, so callers need no null check after a failed read.
            return new ArrayList<>();
        }
    }
}
