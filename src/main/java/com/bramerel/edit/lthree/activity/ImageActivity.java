/*
 * Shows a two-column grid of wallpaper image URLs and opens a full-screen previewer when one is
 * tapped. start() puts an integer "type" into the Intent. initViews() reads that type back, sets
 * the top-bar title and fills imageUrls from one of three ImageModel lists or from the gif URLs in
 * a JSON asset. It then hands imageUrls to both the adapter and the previewer, so a grid position
 * is also the preview index.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.adapter.ImageAdapter;
import com.bramerel.edit.lthree.blur.JsonAssetUtil;
import com.bramerel.edit.lthree.decoration.GridSpacingDecoration;
import com.bramerel.edit.lthree.entity.ImageModel;
import com.bramerel.edit.lthree.entity.ImgBean;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import cc.shinichi.library.ImagePreview;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends AdBaseActivity {

    @BindView(R.id.list)
    RecyclerView list1;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    /**
     * Starts as an empty list. Types 0 to 2 replace it, type 3 appends to it, and any other type
     * leaves it empty, which gives an empty grid.
     */
    private List<String> imageUrls = new ArrayList<>();

    private ImageAdapter adapter;

    /**
     * Used as a method reference for the top-bar back button.
     */
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    protected void initViews() {
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClick);
        list1.setLayoutManager(new GridLayoutManager(mActivity, 2));
        // The span count of 2 must match the GridLayoutManager above. Spacing is 15dp both
        // horizontally and vertically.
        list1.addItemDecoration(new GridSpacingDecoration(2, QMUIDisplayHelper.dp2px(mActivity,15), QMUIDisplayHelper.dp2px(mActivity,15)));
        // A missing extra defaults to 0, which picks the first case.
        int type = getIntent().getIntExtra("type", 0);
        // Created with no data; the chosen URLs are added after the switch.
        adapter = new ImageAdapter(null);
        switch (type) {
            case 0:
                topBar.setTitle("风景壁纸");
                imageUrls = ImageModel.getDatas();
                break;
            case 1:
                topBar.setTitle("美女壁纸");
                imageUrls = ImageModel.getDatas2();
                break;
            case 2:
                topBar.setTitle("卡通壁纸");
                imageUrls = ImageModel.getDatas3();
                break;
            case 3:
                topBar.setTitle("动态壁纸");
                // The loop below adds to imageUrls without replacing it, so this case relies on
                // the field still being the initial empty ArrayList.
                List<ImgBean> datas = JsonAssetUtil.loadImgBeans(mActivity, "dong.json");
                for (ImgBean datasBean : datas) {
                    imageUrls.add(datasBean.gifUrl);
                }
                Log.d("89757", "init: " + imageUrls);
                break;
        }

        adapter.addData(imageUrls);
        list1.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
                // The tapped position indexes straight into imageUrls because the adapter was
                // filled from that same list. For example, tapping the third cell previews
                // imageUrls.get(2).
                ImagePreview preview = ImagePreview.getInstance();
                preview.setContext(mActivity);
                preview.setIndex(position);//当前预览图片的index下标
                preview.setImageList(imageUrls);//要预览的图片集合
                preview.setShowCloseButton(true);
                preview.setShowDownButton(true);
                preview.start();
            }
        });
        loadBannerAds(bannerView, findViewById(R.id.bannerView2));

    }


    /**
     * The type passed here is the only input that initViews() reads, and it selects the switch
     * case.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
