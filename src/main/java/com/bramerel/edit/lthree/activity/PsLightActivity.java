/*
 * Light-effect screen: the picture is kept in bitmap and fitted to iv_light, a row of six light
 * images puts the chosen one on iv_light, and the seek bar sets iv_light's alpha. Confirming with
 * a light and a loaded picture runs saveLight. saveLight draws the overlay onto a copy on a worker
 * thread, saves it, and returns the path to the caller as RESULT_OK before finishing. Unlike the
 * filter and sticker screens, it opens no save page and has no ad step first.
 */
package com.bramerel.edit.lthree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.blur.ImageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.Arrays;

import kotlin.Unit;

/**
 * 光效页面：选一种光效叠加到图片上，强度可调；确定后保存并把新图片返回给编辑页面
 */
public final class PsLightActivity extends PictureBaseActivity {
    /**
     * Static entry point; createIntent puts the picture path under the "Picture" extra.
     */
    public static final LightLauncher Companion = new LightLauncher();

    /**
     * Boxed Integer so that Arrays.asList gives a List<Integer> for the adapter; an int[] would
     * become one single element. Adapter positions index this array.
     */
    private static final Integer[] LIGHTS = {R.mipmap.light01, R.mipmap.light02, R.mipmap.light03,
            R.mipmap.light04, R.mipmap.light05, R.mipmap.light06};

    /**
     * Null until loadPictureBitmap succeeds; the confirm button checks it before saving.
     */
    private Bitmap bitmap;
    private LightAdapter lightAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_light;
    }

    @Override
    protected void initViews() {
        if (loadPictureFromIntent()) {
            return;
        }

        QMUITopBarLayout top_bar = findViewById(R.id.top_bar);
        top_bar.setTitle("光效");
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(v -> finish());
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(v -> {
            // No light chosen (or the picture never loaded): nothing to save
            if (lightAdapter.selected == -1 || bitmap == null) {
                finish();
            } else {
                saveLight();
            }
        });

        loadPictureBitmap(it -> {
            bitmap = it;
            fitToFrame(it, findViewById(R.id.iv_light));
            return Unit.INSTANCE;
        }, () -> {
            showTip(top_bar, "图片错误");
            return Unit.INSTANCE;
        });

        lightAdapter = new LightAdapter();
        lightAdapter.setOnItemClickListener((adapter, view, position) -> {
            lightAdapter.select(position);
            ImageView iv_light = findViewById(R.id.iv_light);
            iv_light.setImageResource(LIGHTS[position]);
            // iv_light is made visible only once a light is chosen.
            iv_light.setVisibility(View.VISIBLE);
        });
        RecyclerView recycler_light = findViewById(R.id.recycler_light);
        recycler_light.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recycler_light.setAdapter(lightAdapter);

        SeekBar sb_strength = findViewById(R.id.sb_strength);
        // Alpha is progress divided by 100, e.g. 40 gives 0.4. This call matches the preview to
        // the bar's starting position before any drag.
        findViewById(R.id.iv_light).setAlpha(sb_strength.getProgress() / 100f);
        ((TextView) findViewById(R.id.tv_strength)).setText(String.valueOf(sb_strength.getProgress()));
        sb_strength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                findViewById(R.id.iv_light).setAlpha(progress / 100f);
                ((TextView) findViewById(R.id.tv_strength)).setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        loadBannerAds((FrameLayout) findViewById(R.id.bannerView), (FrameLayout) findViewById(R.id.bannerView2));
    }

    /**
     * Draws the chosen light stretched over the whole picture with the bar's strength as alpha,
     * as the preview shows it.
     */
    private void saveLight() {
        // The selection and strength are read on the UI thread before the worker starts.
        int light = LIGHTS[lightAdapter.selected];
        int strength = ((SeekBar) findViewById(R.id.sb_strength)).getProgress();
        showLoading();
        new Thread(() -> {
            // Drawing goes onto a mutable ARGB_8888 copy, so the loaded bitmap stays unchanged.
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap overlay = BitmapFactory.decodeResource(getResources(), light);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // This is the preview's alpha on a 0..255 scale: strength 50 gives 50 * 255 / 100 =
            // 127 with integer division.
            paint.setAlpha(strength * 255 / 100);
            // A null source rect takes the whole overlay and the destination is the full picture,
            // so the light is stretched to the picture's size. FILTER_BITMAP_FLAG smooths that
            // scaling.
            new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
            String path = ImageUtils.saveBitmap(mContext, result, App.getContext().getSavePath());
            runOnUiThread(() -> {
                hideLoading();
                // The caller receives the saved path through buildResultIntent.
                setResult(Activity.RESULT_OK, buildResultIntent(path));
                finish();
            });
        }).start();
    }

    private static final class LightAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
        /**
         * -1 means no light chosen, so no row is highlighted at first.
         */
        private int selected = -1;

        LightAdapter() {
            super(R.layout.list_light, Arrays.asList(LIGHTS));
        }

        void select(int position) {
            selected = position;
            notifyDataSetChanged();
        }

        @Override
        protected void convert(BaseViewHolder holder, Integer item) {
            holder.setImageResource(R.id.iv_light_item, item);
            holder.setBackgroundColor(R.id.iv_light_item, holder.getLayoutPosition() == selected ? Color.parseColor("#EC9FEB") : Color.TRANSPARENT);
        }
    }

    public static final class LightLauncher {
        private LightLauncher() {
        }

        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsLightActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
