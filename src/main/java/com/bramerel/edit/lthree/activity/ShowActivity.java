/*
 * Shows the files in the app's save folder as a three-column grid, newest first, and opens a
 * tapped one in PreviewImgActivity. initViews builds the list once through listPictures, so a file
 * saved while this screen stays open appears only after the screen is opened again. Grey text
 * fills the grid when the folder holds no files or cannot be listed. Banner ads are loaded into
 * the layout's two frames as the last step.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的作品：保存目录里的图片，点开预览
 */
public class ShowActivity extends AdBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle("我的作品");
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());

        PictureAdapter adapter = new PictureAdapter(listPictures());
        TextView empty = new TextView(this);
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        empty.setText("暂无作品");
        empty.setTextSize(28f);
        empty.setTextColor(Color.GRAY);
        empty.setGravity(Gravity.CENTER);
        // The adapter shows this view in place of the grid only while its list is empty, so it
        // covers both a missing folder and a folder with no files.
        adapter.setEmptyView(empty);
        // The tapped item's absolute path is passed under the key "Picture", so the preview screen
        // must read that same key.
        adapter.setOnItemClickListener((quickAdapter, view, position) ->
                startActivity(new Intent(mContext, PreviewImgActivity.class).putExtra("Picture", adapter.getItem(position))));

        RecyclerView recycler_show = findViewById(R.id.recycler_show);
        recycler_show.setLayoutManager(new GridLayoutManager(this, 3));
        recycler_show.setAdapter(adapter);

        loadBannerAds((FrameLayout) findViewById(R.id.bannerView), (FrameLayout) findViewById(R.id.bannerView2));
    }

    /**
     * The files of the save folder, newest first.
     */
    private List<String> listPictures() {
        List<String> pictures = new ArrayList<>();
        // listFiles returns null when the path is not a folder or cannot be read, and the early
        // return turns that into an empty list.
        File[] files = new File(App.getContext().getSavePath()).listFiles();
        if (files == null) {
            return pictures;
        }
        // Comparing f2 with f1 sorts by descending modification time, e.g. files stamped 100 and
        // 200 come out as 200, then 100.
        Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        for (File file : files) {
            // Subfolders are left out, so every path in the list names a single file.
            if (file.isFile()) {
                pictures.add(file.getAbsolutePath());
            }
        }
        return pictures;
    }

    private static final class PictureAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        PictureAdapter(List<String> data) {
            super(R.layout.list_picture, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            Glide.with(getContext()).load(item).into((ImageView) holder.getView(R.id.iv_picture_item));
        }
    }
}
