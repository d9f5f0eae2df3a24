/*
 * Shows a picture in a blur view, lets the user set how strong the blur is with a seek bar, and on
 * confirm saves the blurred bitmap and hands its file path back as the activity result. initViews
 * wires up the top bar, asks the base class to load the bitmap, sizes the view once fl_picture has
 * been laid out, and loads the banner ads. The confirm button goes through showAdThenContinue.
 * continueAfterAd then posts the save, which shows a loading state, writes the file on a worker
 * thread and finishes on the UI thread. Views are fetched through a per-activity cache keyed by
 * id.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.blur.ImageUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.BlurView;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

/**
 * 虚化页面
 */
public final class PsBlurActivity extends PictureBaseActivity {

    /**
     * Single static holder for the intent factory, so callers write
     * PsBlurActivity.Companion.createIntent.
     */
    public static final Companion Companion = new Companion();

    public PsBlurActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_blur;
    }

    @Override
    protected void initViews() {
        // When the base class reports true, setup stops here and the top bar, picture, seek bar
        // and ads are never configured.
        if (this.loadPictureFromIntent()) {
            return;
        }

        ((QMUITopBarLayout) this.findCachedViewById(ViewIds.top_bar)).setTitle("虚化");
        ((QMUITopBarLayout) this.findCachedViewById(ViewIds.top_bar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((QMUITopBarLayout) this.findCachedViewById(ViewIds.top_bar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The save is not called from here; it runs from continueAfterAd.
                showAdThenContinue();
            }
        });
        // Success goes to fitBitmapToLayout; failure shows the "图片错误" tip on the top bar instead.
        loadPictureBitmap(new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap it) {
                PsBlurActivity.this.fitBitmapToLayout(it);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                showTip((QMUITopBarLayout) PsBlurActivity.this.findCachedViewById(ViewIds.top_bar), "图片错误");
                return Unit.INSTANCE;
            }
        });
        ((SeekBar) this.findCachedViewById(ViewIds.sb_size)).setOnSeekBarChangeListener((new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The blur is applied only when the finger lifts, not on every progress step. Progress
            // is divided by 100, so 50 becomes 0.5f, and a bar with max 100 maps to 0 through 1.
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((BlurView) findCachedViewById(ViewIds.blur)).setBlur((float) ((SeekBar) findCachedViewById(ViewIds.sb_size)).getProgress() / 100f);
            }
        }));
        loadBannerAds((FrameLayout) this.findCachedViewById(ViewIds.fl_banner1), (FrameLayout) this.findCachedViewById(ViewIds.fl_banner2));
    }

    /**
     * Runs the base behaviour first, then queues the save on the top bar so it runs on the UI
     * thread after pending work.
     */
    @Override
    protected void continueAfterAd() {
        super.continueAfterAd();
        ((QMUITopBarLayout) this.findCachedViewById(ViewIds.top_bar)).post(new Runnable() {
            public final void run() {
                PsBlurActivity.this.saveBlurPicture();
            }
        });
    }

    /**
     * The worker thread is started at once, is not a daemon, and keeps the default class loader,
     * name and priority (-1). The result is posted back with runOnUiThread because hideLoading,
     * setResult and finish touch the UI. setResult comes before finish so the caller receives the
     * saved path.
     */
    private void saveBlurPicture() {
        this.showLoading();
        // Saves the picture on a background thread, then returns its path to the caller
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                final String picture = ImageUtils.saveBitmap(mContext, ((BlurView) findCachedViewById(ViewIds.blur)).getImageBitmap(), App.getContext().getSavePath());
                PsBlurActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        hideLoading();
                        setResult(RESULT_OK, buildResultIntent(picture));
                        finish();
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Posting to fl_picture delays the sizing until that layout has real width and height. For a
     * 2000×1000 bitmap (ratio 2.0) in a 1080×1440 frame (0.75), the bitmap is wider, so the view
     * becomes 1080×540. A 1000×2000 bitmap (0.5) fills the height instead: 720×1440.
     */
    private void fitBitmapToLayout(final Bitmap bitmap) {
        ((FrameLayout) findCachedViewById(ViewIds.fl_picture)).post(new Runnable() {
            public final void run() {
                // Sizes the view to the picture's aspect ratio inside fl_picture
                ImageView imageView = (ImageView) PsBlurActivity.this.findCachedViewById(ViewIds.blur);
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                FrameLayout pictureLayout = (FrameLayout) PsBlurActivity.this.findCachedViewById(ViewIds.fl_picture);
                float layoutRatio = (float) pictureLayout.getWidth() / (float) pictureLayout.getHeight();
                if (bitmapRatio > layoutRatio) {
                    FrameLayout widthLayout = (FrameLayout) PsBlurActivity.this.findCachedViewById(ViewIds.fl_picture);
                    lp.width = widthLayout.getWidth();
                    lp.height = (int) ((float) widthLayout.getWidth() / bitmapRatio);
                } else {
                    FrameLayout heightLayout = (FrameLayout) PsBlurActivity.this.findCachedViewById(ViewIds.fl_picture);
                    lp.width = (int) ((float) heightLayout.getHeight() * bitmapRatio);
                    lp.height = heightLayout.getHeight();
                }
                imageView.setLayoutParams(lp);
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Lazily created map from view id to view, kept for the life of the activity.
     */
    private HashMap cachedViews;

    public View findCachedViewById(int id) {
        if (cachedViews == null) {
            cachedViews = new HashMap();
        }
        View view = (View) cachedViews.get(id);
        // A missing id stores null, which reads back as a miss, so the lookup repeats on every
        // call.
        if (view == null) {
            view = findViewById(id);
            cachedViews.put(id, view);
        }
        return view;
    }

    public static final class Companion {
        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsBlurActivity.class);
            // The "Picture" extra carries the picture path into the new screen.
            intent.putExtra("Picture", picture);
            return intent;
        }

        private Companion() {
        }
    }
}
