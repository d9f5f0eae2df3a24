/*
 * Shows the picture passed to this screen in a zoomable PhotoView. The back button closes the
 * screen, and the text button shares the picture's file path. Banner ads then load into two
 * containers.
 */
package com.bramerel.edit.lthree.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.blur.ShareUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

/**
 * @Describe 分享预览页面
 */
public final class PreviewImgActivity extends PictureBaseActivity {

    /**
     * Raw map from view id to view, filled lazily by findViewCached.
     */
    private HashMap viewCache;

    /**
     * Looks each id up once and caches it; a null result is looked up again on the next call.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_img;
    }

    @Override
    protected void initViews() {
        // When loadPictureFromIntent returns true, no buttons, picture or ads are set up.
        if (loadPictureFromIntent()) {
            return;
        }
        ((QMUITopBarLayout) findViewCached(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        ((QMUITopBarLayout) findViewCached(ViewIds.top_bar)).addRightTextButton("分享", R.id.top_bar_right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ShareUtils.shareImage(mContext, getPicturePath());
            }
        });

        // The decoded bitmap goes to the PhotoView; if loading fails, a tip appears on the top
        // bar.
        loadPictureBitmap(new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap bitmap) {
                ((PhotoView) findViewCached(ViewIds.photo_view)).setImageBitmap(bitmap);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                showTip((QMUITopBarLayout) findViewCached(ViewIds.top_bar), "图片错误");
                return Unit.INSTANCE;
            }
        });

        loadBannerAds((FrameLayout) findViewCached(ViewIds.banner_container), (FrameLayout) findViewCached(ViewIds.banner_container2));
    }
}
