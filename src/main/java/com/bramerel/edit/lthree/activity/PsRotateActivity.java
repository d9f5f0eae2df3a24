/*
 * Lets the user rotate and flip a picture in steps and returns the saved file's path to the caller
 * as the activity result. mOriginalBitmap keeps the bitmap as loaded, and mBitmap holds the
 * current edit. Each rotate or flip replaces mBitmap with a new bitmap built from the previous
 * one, so edits accumulate, and the PhotoView is refreshed each time. Reset points mBitmap back at
 * the original. saveRotated writes mBitmap on a background thread, then sets RESULT_OK with
 * buildResultIntent(path) and finishes. The launcher only builds the Intent; starting it is left
 * to the caller.
 */
package com.bramerel.edit.lthree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.blur.ImageUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PsRotateActivity extends PictureBaseActivity {
    /**
     * Kept as loaded so reset can discard every edit; it stays null if loading failed.
     */
    private Bitmap mOriginalBitmap;
    private Bitmap mBitmap;
    private HashMap viewCache;

    public static final RotateLauncher Companion = new RotateLauncher();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_rotate;
    }

    @Override
    protected void initViews() {
        // When this returns true, initViews stops here and no buttons or bitmap are set up.
        if (loadPictureFromIntent()) return;

        ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).setTitle("旋转");
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                saveRotated();
            }
        });

        loadPictureBitmap(new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap bitmap) {
                mOriginalBitmap = bitmap;
                // Edits start from this bitmap; mOriginalBitmap is never transformed.
                mBitmap = Bitmap.createBitmap(mOriginalBitmap);
                ((PhotoView) findCachedViewById(ViewIds.iv_photo)).setImageBitmap(mBitmap);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                showTip(findCachedViewById(ViewIds.topbar), "图片错误");
                return Unit.INSTANCE;
            }
        });

        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Only the reference is restored. If loading failed, this sets mBitmap to null,
                // and the rotate, flip and save handlers then do nothing.
                mBitmap = mOriginalBitmap;
                ((PhotoView) findCachedViewById(ViewIds.iv_photo)).setImageBitmap(mBitmap);
            }
        });

        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_rotate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (mBitmap == null) return;
                // Each press turns the current, already-edited bitmap by -90 through
                // ImageUtils.rotateBitmap.
                mBitmap = ImageUtils.rotateBitmap(mBitmap, -90);
                ((PhotoView) findCachedViewById(ViewIds.iv_photo)).setImageBitmap(mBitmap);
            }
        });

        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_flip_horizontal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (mBitmap == null) return;
                mBitmap = flipHorizontal(mBitmap);
                ((PhotoView) findCachedViewById(ViewIds.iv_photo)).setImageBitmap(mBitmap);
            }
        });

        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_flip_vertical)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (mBitmap == null) return;
                mBitmap = flipVertical(mBitmap);
                ((PhotoView) findCachedViewById(ViewIds.iv_photo)).setImageBitmap(mBitmap);
            }
        });

        // Banner ads go into both frame containers.
        loadBannerAds((FrameLayout) findCachedViewById(ViewIds.banner_container1), (FrameLayout) findCachedViewById(ViewIds.banner_container2));
    }

    private final void saveRotated() {
        // Nothing is saved while no bitmap has loaded.
        if (mBitmap == null) return;
        showLoading();
        // Writes mBitmap on a background thread.
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // The bitmap is read when the thread runs, not when the button is pressed.
                final String path = ImageUtils.saveBitmap(mContext, mBitmap, App.getContext().getSavePath());
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        hideLoading();
                        // The path goes back through the result intent; unlike the mosaic screen,
                        // no save screen is opened.
                        setResult(Activity.RESULT_OK, buildResultIntent(path));
                        finish();
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    private final Bitmap flipHorizontal(final Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        Matrix matrix = new Matrix();
        // A scale of -1 on x mirrors left to right. Bitmap.createBitmap with a matrix shifts the
        // mapped result back to start at 0, so a w×h input yields a w×h output; filtering is on.
        matrix.postScale(-1, 1); // 镜像水平翻转
        return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
    }

    private final Bitmap flipVertical(final Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        Matrix matrix = new Matrix();
        // Same as flipHorizontal but with y negated, mirroring top to bottom at the same size.
        matrix.postScale(1, -1); // 镜像垂直翻转
        return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
    }

    /**
     * Memoizes findViewById per id in viewCache. A stored null is looked up again on each call
     * because get() cannot tell it apart from a missing entry.
     */
    public View findCachedViewById(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    public static final class RotateLauncher {
        private RotateLauncher() {}

        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsRotateActivity.class);
            // Puts the picture under the "Picture" extra, the same key the mosaic launcher uses.
            intent.putExtra("Picture", picture);
            return intent;
        }

    }
}
