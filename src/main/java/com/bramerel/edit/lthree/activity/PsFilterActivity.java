/*
 * Filter screen: the picture named by the intent is shown in a MagicImageView, and a horizontal
 * list of names sets the preview's filter. Confirming with a filter chosen goes through
 * showAdThenContinue to continueAfterAd, which posts saveFilter. saveFilter takes the filtered
 * bitmap from the view, writes it on a worker thread to App's save folder and opens PsSaveActivity
 * through the save launcher. FILTERS and FILTER_NAMES are read by the same index, so they must
 * stay the same length and order.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.blur.ImageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.core.filter.utils.MagicFilterType;
import com.zero.magicshow.core.widget.MagicImageView;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/**
 * 滤镜页面：一排颜色滤镜，确定后保存并打开保存页面
 */
public final class PsFilterActivity extends PictureBaseActivity {
    /**
     * Static entry point; createIntent stores the picture path under the "Picture" extra, the same
     * key PsSaveActivity reads.
     */
    public static final FilterLauncher Companion = new FilterLauncher();

    private static final List<MagicFilterType> FILTERS = Arrays.asList(
            MagicFilterType.NONE, MagicFilterType.WARM, MagicFilterType.COOL, MagicFilterType.SEPIA,
            MagicFilterType.ANTIQUE, MagicFilterType.BLACK_WHITE, MagicFilterType.ROMANCE,
            MagicFilterType.FRESH, MagicFilterType.VIVID, MagicFilterType.FADE, MagicFilterType.INVERT);
    /**
     * Names shown under FILTERS, in the same order.
     */
    private static final String[] FILTER_NAMES = {
            "原图", "暖色", "冷色", "怀旧", "复古", "黑白", "浪漫", "清新", "鲜艳", "褪色", "反色"};

    private FilterAdapter filterAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_filter;
    }

    @Override
    protected void initViews() {
        // When loadPictureFromIntent returns true, setup stops here and no views are wired.
        if (loadPictureFromIntent()) {
            return;
        }
        // Done during setup because saveFilter later launches through getSaveLauncher.
        registerSaveLauncher();

        QMUITopBarLayout top_bar = findViewById(R.id.top_bar);
        top_bar.setTitle("滤镜");
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(v -> finish());
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(v -> {
            // No filter chosen: nothing to save
            if (filterAdapter.selected == 0) {
                finish();
            } else {
                showAdThenContinue();
            }
        });

        // Both callbacks return Unit.INSTANCE because they are Kotlin function types called from
        // Java. A load failure only shows a tip.
        loadPictureBitmap(bitmap -> {
            ((MagicImageView) findViewById(R.id.magic_image)).setImageBitmap(bitmap);
            return Unit.INSTANCE;
        }, () -> {
            showTip(top_bar, "图片错误");
            return Unit.INSTANCE;
        });

        filterAdapter = new FilterAdapter();
        filterAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The same position picks the highlighted name and the preview's filter from FILTERS.
            filterAdapter.select(position);
            ((MagicImageView) findViewById(R.id.magic_image)).setFilter(FILTERS.get(position));
        });
        RecyclerView recycler_filter = findViewById(R.id.recycler_filter);
        recycler_filter.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recycler_filter.setAdapter(filterAdapter);

        loadBannerAds((FrameLayout) findViewById(R.id.bannerView), (FrameLayout) findViewById(R.id.bannerView2));
    }

    @Override
    protected void continueAfterAd() {
        super.continueAfterAd();
        // Posted so saving starts on a later pass of the UI queue, not inside continueAfterAd
        // itself.
        findViewById(R.id.top_bar).post(this::saveFilter);
    }

    private void saveFilter() {
        MagicImageView magic_image = findViewById(R.id.magic_image);
        // The bitmap is taken on the UI thread before the worker starts; the worker only writes it
        // out.
        Bitmap bitmap = magic_image.getBitmap();
        showLoading();
        new Thread(() -> {
            String path = ImageUtils.saveBitmap(mContext, bitmap, App.getContext().getSavePath());
            // hideLoading and the launch run back on the UI thread.
            runOnUiThread(() -> {
                hideLoading();
                getSaveLauncher().launch(PsSaveActivity.createIntent(mContext, path));
            });
        }).start();
    }

    /**
     * One name per filter; the chosen one is highlighted.
     */
    private static final class FilterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        /**
         * Starts at 0, so the first entry is highlighted before any tap and confirm just closes.
         */
        private int selected = 0;

        FilterAdapter() {
            super(R.layout.list_filter, Arrays.asList(FILTER_NAMES));
        }

        void select(int position) {
            selected = position;
            notifyDataSetChanged();
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            holder.setText(R.id.tv_filter, item);
            // select calls notifyDataSetChanged, which rebinds every row, so the old highlight
            // clears and the new one is drawn.
            holder.setBackgroundColor(R.id.tv_filter, holder.getLayoutPosition() == selected ? Color.parseColor("#EC9FEB") : Color.parseColor("#EEEEEE"));
            holder.setTextColor(R.id.tv_filter, holder.getLayoutPosition() == selected ? Color.WHITE : Color.BLACK);
        }
    }

    public static final class FilterLauncher {
        private FilterLauncher() {
        }

        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsFilterActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
