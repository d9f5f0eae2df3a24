/*
 * Pairs a mipmap icon ID with a title string and supplies a fixed, ordered list of six such tabs,
 * built anew on every call to getData.
 */
package com.bramerel.edit.lthree.entity;

import com.bramerel.edit.lthree.R;

import java.util.ArrayList;
import java.util.List;

public class TabModel {
    public int img;
    public String title;

    public TabModel(int img, String title) {
        this.img = img;
        this.title = title;
    }

    /**
     * List order follows the add calls, so a caller that indexes by position gets the same tab
     * each time.
     */
    public static List<TabModel> getData() {
        List<TabModel> tabModels = new ArrayList();
        tabModels.add(new TabModel(R.mipmap.ic_lj, "多彩滤镜"));
        tabModels.add(new TabModel(R.mipmap.ic_tz, "高清贴纸"));
        tabModels.add(new TabModel(R.mipmap.ic_wz, "文字添加"));
        tabModels.add(new TabModel(R.mipmap.ic_msk, "马赛克"));
        tabModels.add(new TabModel(R.mipmap.ic_cj, "裁剪"));
        tabModels.add(new TabModel(R.mipmap.ic_ty, "绘涂鸦"));
        return tabModels;
    }
}
