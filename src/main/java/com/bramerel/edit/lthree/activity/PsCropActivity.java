/*
 * Shows a picture in a crop view with a choice of free or fixed aspect ratios, and on confirm
 * saves the cropped bitmap and opens the save screen with its path. initViews wires up the top
 * bar, asks the base class to load the bitmap, sizes the crop view to fit fl_picture once it is
 * laid out, maps the radio buttons to ratios, and loads banner ads. The confirm button saves
 * straight away: the crop is written on a worker thread, then PsSaveActivity starts and this
 * screen finishes on the UI thread. Views are fetched through a per-activity cache keyed by id.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.blur.ImageUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.crop.CropImageView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * 裁剪页面
 */
public final class PsCropActivity extends PictureBaseActivity {

    /**
     * Single static holder for the start helpers, reached as PsCropActivity.Companion.
     */
    public static final Companion Companion = new Companion();

    public PsCropActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_crop;
    }

    @Override
    protected void initViews() {
        // When the base class reports true, setup stops here and nothing below is configured.
        if (this.loadPictureFromIntent()) {
            return;
        }

        ((QMUITopBarLayout) this.findCachedViewById(ViewIds.top_bar)).setTitle("裁剪");
        ((QMUITopBarLayout) this.findCachedViewById(ViewIds.top_bar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                finish();
            }
        });
        ((QMUITopBarLayout) this.findCachedViewById(ViewIds.top_bar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Unlike confirming a blur, confirming a crop saves immediately with no ad step.
                saveCropPicture();
            }
        });
        // Success goes to fitBitmapToLayout; failure shows the "图片错误" tip on the top bar.
        this.loadPictureBitmap(new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap it) {
                fitBitmapToLayout(it);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                showTip((QMUITopBarLayout) findCachedViewById(ViewIds.top_bar), "图片错误");
                return Unit.INSTANCE;
            }
        });

        ((RadioGroup) this.findCachedViewById(ViewIds.rg_crop)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_crop1 frees the crop box. The others turn fixed ratio on before setting
                // width:height: 10:10 gives a square, then 4:3, 4:5, 3:2 and 2:1. Any other id
                // leaves the current setting in place.
                switch (checkedId) {
                    case R.id.rb_crop1:
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setFixedAspectRatio(false);
                        break;

                    case R.id.rb_crop2:
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setFixedAspectRatio(true);
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setAspectRatio(10, 10);
                        break;

                    case R.id.rb_crop3:
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setFixedAspectRatio(true);
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setAspectRatio(4, 3);
                        break;

                    case R.id.rb_crop4:
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setFixedAspectRatio(true);
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setAspectRatio(4, 5);
                        break;

                    case R.id.rb_crop5:
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setFixedAspectRatio(true);
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setAspectRatio(3, 2);
                        break;

                    case R.id.rb_crop6:
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setFixedAspectRatio(true);
                        ((CropImageView) findCachedViewById(ViewIds.crop_image)).setAspectRatio(2, 1);
                        break;
                }
            }
        });

        loadBannerAds((FrameLayout) findCachedViewById(ViewIds.fl_banner1), (FrameLayout) findCachedViewById(ViewIds.fl_banner2));
    }

    /**
     * The worker thread starts at once, is not a daemon, and keeps the default class loader, name
     * and priority (-1). getCroppedImage is read on that thread, and the returned path goes back
     * to the UI thread. There the loading state is cleared, PsSaveActivity is started with the
     * path, and this screen finishes so back does not return to the crop.
     */
    private void saveCropPicture() {
        this.showLoading();
        // Saves the cropped picture on a background thread, then opens the save screen
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                final String picture = ImageUtils.saveBitmap(mContext, ((CropImageView) findCachedViewById(ViewIds.crop_image)).getCroppedImage(), App.getContext().getSavePath());
                PsCropActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        hideLoading();
                        PsSaveActivity.Companion.start(mActivity, picture);
                        finish();
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Posting to fl_picture delays the sizing until that layout has real dimensions. For a
     * 1200×800 bitmap (ratio 1.5) in a 1080×1080 frame (1.0), the bitmap is wider, so the view
     * becomes 1080×720. A 800×1200 bitmap (0.667) fills the height instead: 720×1080.
     */
    private void fitBitmapToLayout(final Bitmap bitmap) {
        ((FrameLayout) findCachedViewById(ViewIds.fl_picture)).post(new Runnable() {
            public final void run() {
                // Sizes the view to the picture's aspect ratio inside fl_picture
                ImageView imageView = (ImageView) PsCropActivity.this.findCachedViewById(ViewIds.crop_image);
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                FrameLayout pictureLayout = (FrameLayout) PsCropActivity.this.findCachedViewById(ViewIds.fl_picture);
                float layoutRatio = (float) pictureLayout.getWidth() / (float) pictureLayout.getHeight();
                if (bitmapRatio > layoutRatio) {
                    FrameLayout widthLayout = (FrameLayout) PsCropActivity.this.findCachedViewById(ViewIds.fl_picture);
                    lp.width = widthLayout.getWidth();
                    lp.height = (int) ((float) widthLayout.getWidth() / bitmapRatio);
                } else {
                    FrameLayout heightLayout = (FrameLayout) PsCropActivity.this.findCachedViewById(ViewIds.fl_picture);
                    lp.width = (int) ((float) heightLayout.getHeight() * bitmapRatio);
                    lp.height = heightLayout.getHeight();
                }
                // The layout size is set before the bitmap so the crop view receives the picture
                // at its fitted size.
                imageView.setLayoutParams(lp);
                ((CropImageView) PsCropActivity.this.findCachedViewById(ViewIds.crop_image)).setImageBitmap(bitmap);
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
        /**
         * With a null context nothing happens. Otherwise Anko starts the screen with the path
         * under the "Picture" extra, the same key createIntent uses.
         */
        public final void startWithPicture(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsCropActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }

        }

        /**
         * Builds the same "Picture" intent without starting it, leaving the caller to decide how
         * to launch it.
         */
        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsCropActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }

        private Companion() {
        }

    }
}
