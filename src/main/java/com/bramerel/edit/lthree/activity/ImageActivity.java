package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.a.a.c.d_2;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.adapter.ImageAdapter;
import com.bramerel.edit.lthree.blur.JsonAssetUtil;
import com.bramerel.edit.lthree.decoration.GridSpacingDecoration;
import com.bramerel.edit.lthree.entity.ImageModel;
import com.bramerel.edit.lthree.entity.ImgBean;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import g.d.a.p.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of wallpaper images. The "type" extra chooses which list is shown and which title the top
 * bar gets.
 */
public class ImageActivity extends AdBaseActivity {

    @BindView(R.id.list)
    RecyclerView list1;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    private List<String> imageUrls = new ArrayList<>();

    private ImageAdapter adapter;

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    protected void initViews() {
        topBar.l().setOnClickListener(this::onBackClick);
        list1.setLayoutManager(new GridLayoutManager(activity, 2));
        list1.addItemDecoration(new GridSpacingDecoration(2, f_2.a(activity,15), f_2.a(activity,15)));
        // A missing extra reads as 0. A value outside 0–3 leaves imageUrls as the initial empty
        // list, so the grid stays empty.
        int type = getIntent().getIntExtra("type", 0);
        adapter = new ImageAdapter(null);
        switch (type) {
            case 0:
                topBar.v("风景壁纸");
                imageUrls = ImageModel.getDatas();
                break;
            case 1:
                topBar.v("美女壁纸");
                imageUrls = ImageModel.getDatas2();
                break;
            case 2:
                topBar.v("卡通壁纸");
                imageUrls = ImageModel.getDatas3();
                break;
            case 3:
                topBar.v("动态壁纸");
                // This case appends each entry's gifUrl, in file order, to the existing list
                // instead of replacing it.
                List<ImgBean> datas = JsonAssetUtil.loadImgBeans(activity, "dong.json");
                for (ImgBean datasBean : datas) {
                    imageUrls.add(datasBean.gifUrl);
                }
                Log.d("89757", "init: " + imageUrls);
                break;
        }

        adapter.e(imageUrls);
        list1.setAdapter(adapter);
        // The clicked position is used as an index into imageUrls, the list handed to the adapter,
        // so the two must keep the same order.
        adapter.U(new d_2() {
            @Override
            public void a(com.chad.library.a.a.a<?, ?> baseAdapter, View view, int position) {
                f.a.a.a preview = f.a.a.a.l();
                preview.F(activity);
                preview.H(position);//当前预览图片的index下标
                preview.G(imageUrls);//要预览的图片集合
                preview.I(true);
                preview.J(true);
                preview.K();
            }
        });
        loadBannerAds(bannerView, (ViewGroup) findViewById(R.id.bannerView2));

    }


    /**
     * Only types 0–3 fill the grid. Any other value opens an empty screen.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
