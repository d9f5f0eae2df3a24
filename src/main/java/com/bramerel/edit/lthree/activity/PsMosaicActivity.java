/*
 * Lets the user paint a mosaic over a picture, then writes the result to a file and opens the save
 * screen with that file's path. initViews returns early when loadPictureFromIntent reports true;
 * otherwise it wires the top bar, size slider and undo/clear buttons, and loads the bitmap. Once
 * loaded, the bitmap goes to fitMosaicToBitmap, which sizes the MosaicView to the picture frame.
 * The confirm button calls showAdThenContinue; saving starts from continueAfterAd, which posts
 * saveMosaic. saveMosaic writes on a background thread and returns to the UI thread to hide the
 * loading indicator and move on.
 */
package com.bramerel.edit.lthree.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.blur.ImageUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.MosaicView;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PsMosaicActivity extends PictureBaseActivity {
    /**
     * Lazily created map from view id to the view found for it, shared by every lookup made
     * through findCachedViewById.
     */
    private HashMap viewCache;

    /**
     * Static entry point other screens use to launch this activity with a "Picture" extra.
     */
    public static final MosaicLauncher Companion = new MosaicLauncher();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_mosaic;
    }

    @Override
    protected void initViews() {
        // When this returns true, nothing below runs: no listeners are set and no bitmap is
        // loaded.
        if (loadPictureFromIntent()) return;

        ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).setTitle("马赛克");
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Confirm does not save directly; the save is reached through continueAfterAd.
                PsMosaicActivity.this.showAdThenContinue();
            }
        });

        loadPictureBitmap(new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap bitmap) {
                // The bitmap is handed to the MosaicView only inside fitMosaicToBitmap, after the
                // view has been resized.
                fitMosaicToBitmap(bitmap);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // On a load failure the tip is anchored on the top bar and the mosaic view stays
                // empty.
                showTip(findCachedViewById(ViewIds.topbar), "图片错误");
                return Unit.INSTANCE;
            }
        });
        ((SeekBar) findCachedViewById(ViewIds.sb_size)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The label shows progress plus 10, so progress 0 reads "10" and progress 25 reads
            // "35"; dragging updates only the label.
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((TextView) findCachedViewById(ViewIds.tv_size)).setText(String.valueOf(progress + 10));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // The brush size changes only when the thumb is released, using the same +10 offset as
            // the label (progress 25 gives 35.0f).
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((MosaicView) findCachedViewById(ViewIds.mosaic)).setMosaicSize(((SeekBar) findCachedViewById(ViewIds.sb_size)).getProgress() + 10.f);
            }
        });

        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_undo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((MosaicView) findCachedViewById(ViewIds.mosaic)).undo();
            }
        });

        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((MosaicView) findCachedViewById(ViewIds.mosaic)).clear();
            }
        });

        // Banner ads go into both frame containers.
        loadBannerAds((FrameLayout) findCachedViewById(ViewIds.banner_container1), (FrameLayout) findCachedViewById(ViewIds.banner_container2));
    }

    @Override
    protected void continueAfterAd() {
        // The base hook runs first; the save is then posted on the top bar so it runs on a later
        // UI-thread pass.
        super.continueAfterAd();
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).post(new Runnable() {
            @Override
            public final void run() {
                saveMosaic();
            }
        });
    }

    // Sizes the mosaic view to the bitmap's aspect ratio within the picture frame
    private final void fitMosaicToBitmap(final Bitmap bitmap) {
        ((FrameLayout) findCachedViewById(ViewIds.fl_picture)).post(new Runnable() {
            @Override
            public final void run() {
                // Runs from a post on the frame, so the frame's width and height are read after it
                // has been measured.
                ViewGroup.LayoutParams params = findCachedViewById(ViewIds.mosaic).getLayoutParams();
                float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                // Wider than the frame means width-limited. Bitmap 4000x3000 (ratio 1.33) in a
                // 1080x1200 frame (0.9) gives 1080x810. Bitmap 1000x2000 (0.5) in the same frame
                // takes the else branch and gives 600x1200.
                if (ratio > (float) ((FrameLayout) findCachedViewById(com.bramerel.edit.lthree.ViewIds.fl_picture)).getWidth() / ((FrameLayout) findCachedViewById(com.bramerel.edit.lthree.ViewIds.fl_picture)).getHeight()) {
                    params.width = ((FrameLayout) findCachedViewById(com.bramerel.edit.lthree.ViewIds.fl_picture)).getWidth();
                    params.height = (int) (((FrameLayout) findCachedViewById(com.bramerel.edit.lthree.ViewIds.fl_picture)).getWidth() / ratio);
                } else {
                    params.width = (int) (((FrameLayout) findCachedViewById(com.bramerel.edit.lthree.ViewIds.fl_picture)).getHeight() * ratio);
                    params.height = ((FrameLayout) findCachedViewById(com.bramerel.edit.lthree.ViewIds.fl_picture)).getHeight();
                }
                ((MosaicView) findCachedViewById(com.bramerel.edit.lthree.ViewIds.mosaic)).setLayoutParams(params);
                ((MosaicView) findCachedViewById(com.bramerel.edit.lthree.ViewIds.mosaic)).setImageBitmap(bitmap);
            }
        });
    }

    private final void saveMosaic() {
        // Saves only when hasMosaic() is true; otherwise the screen closes without writing a file or
        // opening the save screen.
        if (((MosaicView) findCachedViewById(com.bramerel.edit.lthree.ViewIds.mosaic)).hasMosaic()) {
            showLoading();

            // Kotlin's thread(): it starts at once, is not a daemon, has no class loader or name,
            // and keeps the default priority (-1). The file write stays off the UI thread.
            ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // Saves the view's current bitmap into the app's save path; the returned path
                    // is passed on to PsSaveActivity.
                    final String path = ImageUtils.saveBitmap(mContext, ((MosaicView) findCachedViewById(com.bramerel.edit.lthree.ViewIds.mosaic)).getImageBitmap(), App.getContext().getSavePath());
                    // hideLoading, starting the next activity and finish run back on the UI
                    // thread, in that order, so this screen closes after PsSaveActivity is
                    // launched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            hideLoading();
                            PsSaveActivity.Companion.start(mActivity, path);
                            finish();
                        }
                    });
                    return Unit.INSTANCE;
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Memoizes findViewById per id. A null result is stored too, but get() then returns null
     * again, so that id is looked up afresh on every call.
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

    /**
     * Both methods put the picture under the same "Picture" extra key.
     */
    public static final class MosaicLauncher {
        private MosaicLauncher() {}

        public final void start(Context context, String picture) {
            // A null context is ignored and no activity is started.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsMosaicActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }

        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsMosaicActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }

    }
}
