/*
 * Lets the user tune a loaded picture's brightness, contrast, exposure, hue, saturation and
 * sharpening with one shared two-line seek bar, then saves the result. A radio group picks which
 * setting the bar edits. Switching resets the bar's range and restores that setting's last raw
 * value. Each seek change maps the raw value to a filter parameter and applies it to the
 * MagicImageView. The sure button finishes at once when every setting is at its default; otherwise
 * it goes through the ad step, whose continueAfterAd starts a background save that returns the
 * saved file path as the activity result.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.blur.ImageUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.core.widget.TwoLineSeekBar;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;

import java.util.HashMap;

public final class PsAdjustActivity extends PictureBaseActivity {
    public static final Companion Companion = new Companion(null);

    /**
     * Created lazily in getViewById; maps a view id to the view found for it, so repeated lookups
     * skip findViewById.
     */
    private HashMap viewCache;
    /**
     * Raw slider values, one per setting, written by getAdjustedValue. They are read back when
     * that setting's radio button is checked again, and by the sure button's unchanged check.
     */
    private float brightness;
    /**
     * Starts at -50 to match the contrast slider default set with setSeekLength(-100, 100, -50, ...); the sure
     * button compares against this value to detect "unchanged".
     */
    private float contrast = -50.0f;
    private float exposure;
    private float hue;
    private float saturation;
    private float sharpening;
    /**
     * Filter type passed with every seek change; the radio group's checked-change listener keeps
     * it in step with the checked button.
     */
    private MagicFilterType adjustType = MagicFilterType.BRIGHTNESS;

    /**
     * Commits the edits on the image view, reads its bitmap and saves it off the main thread.
     * Then, on the UI thread, it hides the loading state, sets RESULT_OK with the saved path and
     * finishes. The Kotlin thread call starts a non-daemon thread at once with the default name
     * and priority.
     */
    private final void startSaveImage() {
        showLoading();
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            ((MagicImageView) getViewById(ViewIds.magic_image)).commit();
            try {
                // Waits a fixed second after commit() before reading the bitmap. An interrupt here is
                // rethrown and ends the save thread without finishing the screen.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            MagicImageView magic_image = (MagicImageView) getViewById(ViewIds.magic_image);
            Bitmap bitmap = magic_image.getBitmap();
            App app = App.getContext();
            // The returned path is passed to buildResultIntent as the result for the caller.
            String picture = ImageUtils.saveBitmap(mContext, bitmap, app.getSavePath());
            // Hiding the loading view, setting the result and finishing are done on the UI thread,
            // hence the hop back from the worker.
            runOnUiThread(() -> {
                hideLoading();
                setResult(RESULT_OK, buildResultIntent(picture));
                finish();
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Records the raw slider value in the checked setting's field and returns that setting's
     * filter parameter. Every branch but hue turns the -100..100 value into a 0..100 percent with
     * (value + 100) / 2, rounded, then scales it with mapRange. Brightness 0 gives 50 percent,
     * i.e. 0.0; contrast at its -50 default gives 25 percent, i.e. 0 + 4 * 0.25 = 1.0.
     */
    private final float getAdjustedValue(float value) {
        RadioGroup rg_adjust = (RadioGroup) getViewById(ViewIds.rg_adjust);
        int checkedRadioButtonId = rg_adjust.getCheckedRadioButtonId();
        switch (checkedRadioButtonId) {
            case R.id.rb_adjust_brightness:
                brightness = value;
                return mapRange(MathKt.roundToInt((value + 100) / 2), -0.5f, 0.5f);
            case R.id.rb_adjust_contrast:
                contrast = value;
                return mapRange(MathKt.roundToInt((value + 100) / 2), 0.0f, 4.0f);
            case R.id.rb_adjust_exposure:
                exposure = value;
                return mapRange(MathKt.roundToInt((value + 100) / 2), -2.0f, 2.0f);
            case R.id.rb_adjust_hue:
                hue = value;
                // Hue runs 0..360: a value of 180 gives round(18000 / 360) = 50 percent, which
                // maps back to 180.0, so the bar value passes through rounded to a whole percent.
                return mapRange(MathKt.roundToInt((value * 100) / 360.0f), 0.0f, 360.0f);
            case R.id.rb_adjust_saturation:
                saturation = value;
                // At the default 0, saturation maps to 1.0, while brightness, exposure and
                // sharpening map to 0.0.
                return mapRange(MathKt.roundToInt((value + 100) / 2), 0.0f, 2.0f);
            case R.id.rb_adjust_sharpening:
                sharpening = value;
                return mapRange(MathKt.roundToInt((value + 100) / 2), -4.0f, 4.0f);
            // With no checked button, or an id not listed, the result is 0 and no field is
            // updated.
            default:
                return 0.0f;
        }
    }

    private final void initAdjustView() {
        ((RadioGroup) getViewById(ViewIds.rg_adjust)).setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Each branch selects the filter type, resets the bar and sets its min, max, default
            // and step. It then restores the stored raw value on the bar and the label, so moving
            // between settings keeps earlier edits.
            switch (checkedId) {
                case R.id.rb_adjust_brightness:
                    adjustType = MagicFilterType.BRIGHTNESS;
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).reset();
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).setSeekLength(-100, 100, 0, 1.0f);
                    TwoLineSeekBar two_line_seek_bar = (TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar);
                    two_line_seek_bar.setValue(brightness);
                    TextView tv_adjust = (TextView) getViewById(ViewIds.tv_adjust);
                    tv_adjust.setText(String.valueOf(brightness));
                    return;
                case R.id.rb_adjust_contrast:
                    adjustType = MagicFilterType.CONTRAST;
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).reset();
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).setSeekLength(-100, 100, -50, 1.0f);
                    TwoLineSeekBar two_line_seek_bar2 = (TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar);
                    two_line_seek_bar2.setValue(contrast);
                    TextView tv_adjust2 = (TextView) getViewById(ViewIds.tv_adjust);
                    tv_adjust2.setText(String.valueOf(contrast));
                    return;
                case R.id.rb_adjust_exposure:
                    adjustType = MagicFilterType.EXPOSURE;
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).reset();
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).setSeekLength(-100, 100, 0, 1.0f);
                    TwoLineSeekBar two_line_seek_bar3 = (TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar);
                    two_line_seek_bar3.setValue(exposure);
                    TextView tv_adjust3 = (TextView) getViewById(ViewIds.tv_adjust);
                    tv_adjust3.setText(String.valueOf(exposure));
                    return;
                case R.id.rb_adjust_hue:
                    adjustType = MagicFilterType.HUE;
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).reset();
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).setSeekLength(0, 360, 0, 1.0f);
                    TwoLineSeekBar two_line_seek_bar4 = (TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar);
                    two_line_seek_bar4.setValue(hue);
                    TextView tv_adjust4 = (TextView) getViewById(ViewIds.tv_adjust);
                    tv_adjust4.setText(String.valueOf(hue));
                    return;
                case R.id.rb_adjust_saturation:
                    adjustType = MagicFilterType.SATURATION;
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).reset();
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).setSeekLength(-100, 100, 0, 1.0f);
                    TwoLineSeekBar two_line_seek_bar5 = (TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar);
                    two_line_seek_bar5.setValue(saturation);
                    TextView tv_adjust5 = (TextView) getViewById(ViewIds.tv_adjust);
                    tv_adjust5.setText(String.valueOf(saturation));
                    return;
                case R.id.rb_adjust_sharpening:
                    adjustType = MagicFilterType.SHARPEN;
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).reset();
                    ((TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar)).setSeekLength(-100, 100, 0, 1.0f);
                    TwoLineSeekBar two_line_seek_bar6 = (TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar);
                    two_line_seek_bar6.setValue(sharpening);
                    TextView tv_adjust6 = (TextView) getViewById(ViewIds.tv_adjust);
                    tv_adjust6.setText(String.valueOf(sharpening));
                    return;
                default:
                    return;
            }
        });
        ((RadioGroup) getViewById(ViewIds.rg_adjust)).check(R.id.rb_adjust_brightness);
        TwoLineSeekBar two_line_seek_bar = (TwoLineSeekBar) getViewById(ViewIds.two_line_seek_bar);
        two_line_seek_bar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
            // Applies the filter live on every move, and through getAdjustedValue also stores the
            // raw value, so the setting's field tracks the bar.
            @Override
            public void onSeekChanged(float value, float progress) {
                ((MagicImageView) getViewById(ViewIds.magic_image)).adjustFilter(PsAdjustActivity.this.getAdjustedValue(value), adjustType);
            }

            // The label is refreshed only when dragging stops, and shows the raw bar value.
            @Override
            public void onSeekStopped(float value, float progress) {
                TextView tv_adjust = (TextView) getViewById(ViewIds.tv_adjust);
                tv_adjust.setText(String.valueOf(value));
            }
        });
    }

    // Maps a percentage (0..100) linearly onto the range [min, max].
    private final float mapRange(int percent, float min, float max) {
        // Example: percent 25, min 0, max 4 gives 4 * 25 / 100 + 0 = 1.0. A percent outside 0..100
        // extrapolates past the range.
        return (max - min) * percent / 100.0f + min;
    }

    /**
     * Sizes the image view to fit the picture container at the bitmap's aspect ratio, then gives
     * it the bitmap and the image adjust filter. The work is posted to the container so it runs
     * after layout, when the container's width and height are known.
     */
    private final void initImage(final Bitmap bitmap) {
        ((MagicImageView) getViewById(ViewIds.magic_image)).setZOrderOnTop(false);
        ((FrameLayout) getViewById(ViewIds.fl_picture)).post(() -> {
            MagicImageView magic_image = (MagicImageView) getViewById(ViewIds.magic_image);
            ViewGroup.LayoutParams layoutParams = magic_image.getLayoutParams();
            // The bitmap aspect ratio (width / height), e.g. 1920x1080 gives about 1.78.
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            FrameLayout fl_picture = (FrameLayout) getViewById(ViewIds.fl_picture);
            // Fit the image view inside the container while keeping the bitmap's aspect ratio
            if (ratio > (float) fl_picture.getWidth() / fl_picture.getHeight()) {
                FrameLayout fl_picture2 = (FrameLayout) getViewById(ViewIds.fl_picture);
                // The bitmap is relatively wider than the container, so the view fills its width.
                // E.g. a 1000x1000 container and a 1920x1080 bitmap give 1000 x (int)(1000 /
                // 1.777...) = 1000x562.
                layoutParams.width = fl_picture2.getWidth();
                FrameLayout fl_picture3 = (FrameLayout) getViewById(ViewIds.fl_picture);
                layoutParams.height = (int) (fl_picture3.getWidth() / ratio);
            } else {
                // Otherwise the view fills the height. E.g. a 1000x1000 container and a 1080x1920
                // bitmap (ratio 0.5625) give (int)562.5 = 562 by 1000.
                FrameLayout fl_picture4 = (FrameLayout) getViewById(ViewIds.fl_picture);
                layoutParams.width = (int) (fl_picture4.getHeight() * ratio);
                FrameLayout fl_picture5 = (FrameLayout) getViewById(ViewIds.fl_picture);
                layoutParams.height = fl_picture5.getHeight();
            }
            MagicImageView magic_image2 = (MagicImageView) getViewById(ViewIds.magic_image);
            magic_image2.setLayoutParams(layoutParams);
            ((MagicImageView) getViewById(ViewIds.magic_image)).setImageBitmap(bitmap);
            ((MagicImageView) getViewById(ViewIds.magic_image)).setFilter(MagicFilterType.IMAGE_ADJUST);
        });
    }

    /**
     * Returns the view for an id from viewCache, finding and storing it on first use. A missing
     * view is stored as null; since get then returns null as well, the lookup simply repeats next
     * time.
     */
    public View getViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_adjust;
    }

    @Override
    protected void initViews() {
        // When loadPictureFromIntent returns true, setup stops here and none of the views below
        // are wired.
        if (loadPictureFromIntent()) {
            return;
        }
        ((QMUITopBarLayout) getViewById(ViewIds.top_bar)).setTitle("调整");
        ((QMUITopBarLayout) getViewById(ViewIds.top_bar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(view -> {
            finish();
        });
        ((QMUITopBarLayout) getViewById(ViewIds.top_bar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(view -> {
            // Nothing changed from the defaults: close without saving
            if (contrast == -50.0f && exposure == 0.0f && saturation == 0.0f && sharpening == 0.0f && brightness == 0.0f && hue == 0.0f) {
                finish();
            } else {
                // The save itself is started only from continueAfterAd.
                showAdThenContinue();
            }
        });
        // On success the bitmap is sized and shown; on failure an error tip appears on the top
        // bar.
        loadPictureBitmap(it -> { // Lambda for bitmap callback
            initImage(it);
            return Unit.INSTANCE;
        }, () -> { // Lambda for error callback
            showTip((QMUITopBarLayout) getViewById(ViewIds.top_bar), "图片错误");
            return Unit.INSTANCE;
        });
        loadBannerAds((FrameLayout) getViewById(ViewIds.ad_container), (FrameLayout) getViewById(ViewIds.ad_layout));
        initAdjustView();
    }

    @Override
    protected void continueAfterAd() {
        // Posting to the top bar defers the save to a later pass of the UI message queue instead
        // of running it inside this callback.
        super.continueAfterAd();
        ((QMUITopBarLayout) getViewById(ViewIds.top_bar)).post(this::startSaveImage);
    }

    /**
     * Static helpers that open this screen with a picture path passed under the "Picture" extra.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(Context context, String picture) {
            // A null context is ignored and nothing is started.
            if (context != null) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, PsAdjustActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }

        /**
         * Puts the same "Picture" extra as launch into a plain Intent, for callers that start the
         * activity themselves.
         */
        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsAdjustActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
