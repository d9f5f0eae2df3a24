/*
 * Sticker screen: the picture is kept in bitmap and fitted to the StickerView. A type row picks
 * one of four sticker sets, and a five-column grid shows that set. Tapping a sticker adds it to
 * the StickerView. Confirming with stickers present goes through showAdThenContinue to
 * continueAfterAd, which posts saveSticker. saveSticker merges the sticker layer onto the picture
 * on a worker thread, saves the result to App's save folder and opens PsSaveActivity through the
 * save launcher.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.blur.ImageUtils;
import com.bramerel.edit.lthree.entity.StickerModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.stickers.DrawableSticker;
import com.zero.magicshow.stickers.StickerView;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * 贴纸页面：四类贴纸，点选后加到图片上，确定后合成保存并打开保存页面
 */
public final class PsStickerActivity extends PictureBaseActivity {
    /**
     * Static entry point; createIntent puts the picture path under the "Picture" extra.
     */
    public static final StickerLauncher Companion = new StickerLauncher();

    /**
     * Null until loadPictureBitmap succeeds.
     */
    private Bitmap bitmap;
    private StickerTypeAdapter typeAdapter;
    private StickerAdapter stickerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_sticker;
    }

    @Override
    protected void initViews() {
        // When loadPictureFromIntent returns true, setup stops here and no views are wired.
        if (loadPictureFromIntent()) {
            return;
        }
        // Registered during setup because saveSticker later launches through getSaveLauncher.
        registerSaveLauncher();

        QMUITopBarLayout top_bar = findViewById(R.id.top_bar);
        top_bar.setTitle("贴纸");
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(v -> finish());
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(v -> {
            // 没有贴纸时直接关闭
            if (((StickerView) findViewById(R.id.sticker)).isStickersEmpty()) {
                finish();
            } else {
                showAdThenContinue();
            }
        });

        loadPictureBitmap(it -> {
            bitmap = it;
            // The StickerView, rather than an ImageView, is fitted to the picture.
            fitToFrame(it, findViewById(R.id.sticker));
            return Unit.INSTANCE;
        }, () -> {
            showTip(top_bar, "图片错误");
            return Unit.INSTANCE;
        });

        stickerAdapter = new StickerAdapter();
        // getItem reads the set that showType last put in the grid adapter.
        stickerAdapter.setOnItemClickListener((adapter, view, position) -> addSticker(stickerAdapter.getItem(position)));
        RecyclerView recycler_sticker = findViewById(R.id.recycler_sticker);
        recycler_sticker.setLayoutManager(new GridLayoutManager(this, 5));
        recycler_sticker.setAdapter(stickerAdapter);

        typeAdapter = new StickerTypeAdapter();
        typeAdapter.setOnItemClickListener((adapter, view, position) -> showType(position));
        RecyclerView recycler_sticker_type = findViewById(R.id.recycler_sticker_type);
        recycler_sticker_type.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recycler_sticker_type.setAdapter(typeAdapter);
        // Called only after both adapters exist, because showType writes to each. It highlights
        // type 0 and fills the grid with that set.
        showType(0);

        loadBannerAds((FrameLayout) findViewById(R.id.bannerView), (FrameLayout) findViewById(R.id.bannerView2));
    }

    /**
     * Type 0..3 shows getStickerModel1..4.
     */
    private void showType(int type) {
        // The highlight changes first, then setList replaces the grid's whole list.
        typeAdapter.select(type);
        ArrayList<StickerModel> stickers;
        switch (type) {
            case 1:
                stickers = StickerModel.getStickerModel2();
                break;
            case 2:
                stickers = StickerModel.getStickerModel3();
                break;
            case 3:
                stickers = StickerModel.getStickerModel4();
                break;
            default:
                stickers = StickerModel.getStickerModel1();
                break;
        }
        stickerAdapter.setList(stickers);
    }

    /**
     * The big picture of a sticker is in raw.
     */
    private void addSticker(StickerModel model) {
        // The id from getCheckIcon is opened as a raw stream, not the grid's getIcon image. Each
        // tap adds a new sticker, even for the same model.
        Bitmap stickerBitmap = BitmapFactory.decodeStream(getResources().openRawResource(model.getCheckIcon()));
        ((StickerView) findViewById(R.id.sticker)).addSticker(new DrawableSticker(new BitmapDrawable(getResources(), stickerBitmap)));
    }

    @Override
    protected void continueAfterAd() {
        super.continueAfterAd();
        // Posted so saving starts on a later pass of the UI queue, not inside continueAfterAd
        // itself.
        findViewById(R.id.top_bar).post(this::saveSticker);
    }

    private void saveSticker() {
        // The sticker layer alone, without the selection frame and icons.
        Bitmap layer = ((StickerView) findViewById(R.id.sticker)).createBitmap();
        showLoading();
        new Thread(() -> {
            // Both bitmaps are captured before the worker starts; mergeBitmap gets the picture
            // first and the sticker layer second.
            String path = ImageUtils.saveBitmap(mContext, ImageUtils.mergeBitmap(bitmap, layer), App.getContext().getSavePath());
            runOnUiThread(() -> {
                hideLoading();
                // Back on the UI thread, the loading view closes and the save page opens with the
                // saved path.
                getSaveLauncher().launch(PsSaveActivity.createIntent(mContext, path));
            });
        }).start();
    }

    /**
     * The four sticker types; the chosen one shows its second icon.
     */
    private static final class StickerTypeAdapter extends BaseQuickAdapter<StickerModel, BaseViewHolder> {
        /**
         * Starts at 0, matching the showType(0) call in initViews.
         */
        private int selected = 0;

        StickerTypeAdapter() {
            super(R.layout.list_sticker_type, StickerModel.getStickerTypeModel());
        }

        void select(int position) {
            selected = position;
            notifyDataSetChanged();
        }

        @Override
        protected void convert(BaseViewHolder holder, StickerModel item) {
            // The chosen type shows getCheckIcon on a light background, and the others show
            // getIcon on transparent.
            holder.setImageResource(R.id.iv_sticker_type, holder.getLayoutPosition() == selected ? item.getCheckIcon() : item.getIcon());
            holder.setBackgroundColor(R.id.iv_sticker_type, holder.getLayoutPosition() == selected ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
        }
    }

    private static final class StickerAdapter extends BaseQuickAdapter<StickerModel, BaseViewHolder> {
        StickerAdapter() {
            // Built with no list; showType fills it.
            super(R.layout.list_sticker);
        }

        @Override
        protected void convert(BaseViewHolder holder, StickerModel item) {
            holder.setImageResource(R.id.iv_sticker, item.getIcon());
        }
    }

    public static final class StickerLauncher {
        private StickerLauncher() {
        }

        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsStickerActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
