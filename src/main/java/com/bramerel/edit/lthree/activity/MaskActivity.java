/*
 * Lets the user run a picture through a row of tool screens and step back and forth through the
 * results. recordPaths holds one file path per step, and currentPosition points at the step being
 * shown. Every tool screen returns through turnLauncher. A result carrying a picture adds a
 * history step and reloads the preview. A result carrying a ParamsModel changes the mask colour,
 * background, shape, frame ratio and padding directly on the views. Saving starts after the ad
 * flow, renders the picture frame to a file on a worker thread, and then opens the save screen
 * with that path.
 */
package com.bramerel.edit.lthree.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.adapter.IconAdapter;
import com.bramerel.edit.lthree.entity.ParamsModel;
import com.bramerel.edit.lthree.blur.ImageOptions;
import com.bramerel.edit.lthree.blur.ImageUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.MaskShapeView;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * @Describe 图形遮罩页面
 */
public final class MaskActivity extends PictureBaseActivity {

    /**
     * Adapter for the horizontal icon row; the position of a tapped icon goes straight to
     * openTool.
     */
    private IconAdapter adapter;
    /**
     * One launcher serves every tool screen, so its callback tells results apart by result code
     * alone.
     */
    private ActivityResultLauncher<Intent> turnLauncher;
    /**
     * Raw map from view id to view, filled lazily by findViewCached.
     */
    private HashMap viewCache;
    /**
     * Path of each edit step in order. Index 0 is the picture this screen was opened with, added
     * in initViews.
     */
    private final ArrayList<String> recordPaths = new ArrayList<>();
    /**
     * Index into recordPaths of the step on screen. It starts at 0, and the two step buttons are
     * enabled only when a move in their direction stays inside the list.
     */
    private int currentPosition;
    /**
     * Mask color, background, mask shape, ratio and padding last applied. It is passed to the
     * mask-shape, ratio and canvas tools, and applyModel compares results against it.
     */
    private ParamsModel params = new ParamsModel();

    /**
     * The order matters: openTool maps index 0 to the mask-shape tool and indexes 1 to 5 to the
     * ratio, canvas, blur, text and sticker tools.
     */
    private final ArrayList<Integer> getMaskIcons() {
        return CollectionsKt.arrayListOf(new Integer[]{
                R.mipmap.ic_mask_btn01, R.mipmap.ic_space_btn01, R.mipmap.ic_space_btn02,
                R.mipmap.ic_space_btn03, R.mipmap.ic_space_btn04, R.mipmap.ic_space_btn05});
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initUndoRedo() {
        // Both step buttons start disabled because history holds only the original picture.
        QMUIAlphaImageButton qib_redo = (QMUIAlphaImageButton) findViewCached(ViewIds.qib_redo);
        qib_redo.setEnabled(false);
        QMUIAlphaImageButton qib_undo = (QMUIAlphaImageButton) findViewCached(ViewIds.qib_undo);
        qib_undo.setEnabled(false);
        // qib_redo moves one step toward the original. With three steps at position 2, two taps
        // reach 0, and this button disables itself there.
        findViewCached(ViewIds.qib_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                currentPosition--;
                if (currentPosition == 0) {
                    QMUIAlphaImageButton qib_redo2 = (QMUIAlphaImageButton) findViewCached(ViewIds.qib_redo);
                    qib_redo2.setEnabled(false);

                }
                QMUIAlphaImageButton qib_undo2 = (QMUIAlphaImageButton) findViewCached(ViewIds.qib_undo);
                // After moving back there is always a later step, so the forward button becomes
                // usable.
                qib_undo2.setEnabled(true);
                refreshMaskPreview();
            }
        });
        // qib_undo moves one step toward the newest result. With three steps at position 1, one
        // tap reaches 2 (size - 1), and this button disables itself.
        findViewCached(ViewIds.qib_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ++currentPosition;
                if (currentPosition == recordPaths.size() - 1) {
                    QMUIAlphaImageButton qib_undo2 = (QMUIAlphaImageButton) findViewCached(ViewIds.qib_undo);
                    qib_undo2.setEnabled(false);

                }

                QMUIAlphaImageButton qib_redo2 = (QMUIAlphaImageButton) findViewCached(ViewIds.qib_redo);
                qib_redo2.setEnabled(true);
                refreshMaskPreview();
            }
        });

        // Holding the button shows the original picture, releasing it shows the edited one again
        findViewCached(ViewIds.qib_compare).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Only down and up are handled; other actions such as move leave the current
                // visibility as it is.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ImageView image_original = (ImageView) findViewCached(ViewIds.image_original);
                    image_original.setVisibility(View.VISIBLE);
                    MaskShapeView image_update = (MaskShapeView) findViewCached(ViewIds.image_update);
                    image_update.setVisibility(View.GONE);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ImageView image_original2 = (ImageView) findViewCached(ViewIds.image_original);
                    image_original2.setVisibility(View.GONE);
                    MaskShapeView image_update2 = (MaskShapeView) findViewCached(ViewIds.image_update);
                    image_update2.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;

            }
        });


        // The two result codes are checked independently. RESULT_OK with a "Picture" extra adds a
        // history step, and RESULT_FIRST_USER with a "Model" extra updates the stored parameters
        // and the views.
        ActivityResultLauncher<Intent> resultLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public final void onActivityResult(ActivityResult it) {
                        if (it.getResultCode() == Activity.RESULT_OK) {
                            // A missing or empty path is ignored by pushHistory, so history stays
                            // unchanged.
                            pushHistory(it.getData() != null ? it.getData().getStringExtra("Picture") : null);
                        }
                        if (it.getResultCode() == Activity.RESULT_FIRST_USER && it.getData() != null) {
                            applyModel(it.getData() != null ? it.getData().<ParamsModel>getParcelableExtra("Model") : null);
                        }
                    }
                });
        // openTool depends on this field, so initUndoRedo must run before any icon can be tapped.
        this.turnLauncher = resultLauncher;
    }

    /**
     * Looks each id up once and caches it. A null lookup is stored too, but get then returns null,
     * so that id is looked up again on the next call.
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
        return R.layout.activity_mask;
    }

    @Override
    protected void initViews() {
        // When loadPictureFromIntent returns true, setup stops here: no history, icon row,
        // launchers or ads are created.
        if (loadPictureFromIntent()) {
            return;
        }
        registerSaveLauncher();
        ((QMUITopBarLayout) findViewCached(ViewIds.top_bar)).setTitle("图形遮罩");
        ((QMUITopBarLayout) findViewCached(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        ((QMUITopBarLayout) findViewCached(ViewIds.top_bar)).addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only the ad flow starts here; the actual saving happens in continueAfterAd.
                showAdThenContinue();
            }
        });
        // The starting picture becomes step 0, which matches the initial currentPosition of 0.
        recordPaths.add(getPicturePath());
        // On success the bitmap fills both views and the edited view is sized to it; on failure a
        // tip appears on the top bar.
        loadPictureBitmap(new Function1<Bitmap, Unit>() {
                              @Override
                              public Unit invoke(Bitmap it) {
                                  showOriginalBitmap(it);
                                  return Unit.INSTANCE;
                              }
                          }, new Function0<Unit>() {
                              @Override
                              public Unit invoke() {
                                  showTip((QMUITopBarLayout) findViewCached(ViewIds.top_bar), "图片错误");
                                  return Unit.INSTANCE;
                              }
                          }

        );
        adapter = new IconAdapter(getMaskIcons());
        // Only taps on the child view R.id.qib_item in each row trigger the listener.
        adapter.addChildClickViewIds(R.id.qib_item);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public final void onItemChildClick(BaseQuickAdapter<?, ?> adapter1, View v, int position) {
                openTool(position);
            }
        });
        final RecyclerView recycler_mask = (RecyclerView) findViewCached(ViewIds.recycler_mask);
        recycler_mask.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView recycler_mask2 = (RecyclerView) findViewCached(ViewIds.recycler_mask);
        recycler_mask2.setAdapter(adapter);
        adapter.setItemPadding(20);
        // Called here so that the step buttons, the compare button and turnLauncher are all set
        // before the user can interact.
        initUndoRedo();
        loadBannerAds((FrameLayout) findViewCached(ViewIds.banner_container), (FrameLayout) findViewCached(ViewIds.banner_container2));
    }

    /**
     * Loads the current step's file into the edited view. Its current drawable is the placeholder,
     * so the old picture stays visible until the new one is ready.
     */
    private final void refreshMaskPreview() {
        Glide.with(mContext).load(recordPaths.get(currentPosition)).apply(ImageOptions.defaultOptions).placeholder(((MaskShapeView) findViewCached(ViewIds.image_update)).getDrawable()).into((MaskShapeView) findViewCached(ViewIds.image_update));
    }

    /**
     * The original view and the edited view get the same bitmap; the compare button switches
     * between them.
     */
    private final void showOriginalBitmap(final Bitmap bitmap) {
        ((ImageView) findViewCached(ViewIds.image_original)).setImageBitmap(bitmap);
        ((MaskShapeView) findViewCached(ViewIds.image_update)).setImageBitmap(bitmap);
        fitPicture(bitmap);
    }

    /**
     * Sizes the edited view to the bitmap's aspect ratio inside the picture frame, once the frame
     * has been laid out.
     */
    private final void fitPicture(final Bitmap bitmap) {
        ((FrameLayout) findViewCached(ViewIds.fl_picture)).post(new Runnable() {
            @Override
            public final void run() {
                // Fit the edited image into the picture frame keeping the bitmap's aspect ratio
                MaskShapeView maskView = (MaskShapeView) findViewCached(ViewIds.image_update);
                ViewGroup.LayoutParams layoutParams = maskView.getLayoutParams();
                // Example: a 1200×800 bitmap (ratio 1.5) in a 1000×1000 frame (ratio 1.0) takes
                // the full width, giving 1000×666. A 600×900 bitmap (ratio 0.667) takes the full
                // height, giving 666×1000.
                float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                FrameLayout fl_picture = (FrameLayout) findViewCached(ViewIds.fl_picture);
                float frameWidth = (float) fl_picture.getWidth();
                FrameLayout fl_picture2 = (FrameLayout) findViewCached(ViewIds.fl_picture);
                if (bitmapRatio > (frameWidth / ((float) fl_picture2.getHeight()))) {
                    FrameLayout fl_picture3 = (FrameLayout) findViewCached(ViewIds.fl_picture);
                    layoutParams.width = fl_picture3.getWidth();
                    FrameLayout fl_picture4 = (FrameLayout) findViewCached(ViewIds.fl_picture);
                    layoutParams.height = (int) (fl_picture4.getWidth() / bitmapRatio);
                } else {
                    FrameLayout fl_picture5 = (FrameLayout) findViewCached(ViewIds.fl_picture);
                    layoutParams.width = (int) (bitmapRatio * fl_picture5.getHeight());
                    FrameLayout fl_picture6 = (FrameLayout) findViewCached(ViewIds.fl_picture);
                    layoutParams.height = fl_picture6.getHeight();
                }
                MaskShapeView image_update2 = (MaskShapeView) findViewCached(ViewIds.image_update);
                image_update2.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * The first three tools receive the current step's picture and the stored params; the last
     * three receive only the picture. Positions outside 0 to 5 return without launching anything.
     */
    private final void openTool(int position) {
        String picture = recordPaths.get(currentPosition);
        ActivityResultLauncher<Intent> launcher;
        Intent intent;
        if (position == 0) {
            launcher = turnLauncher;
            intent = MaskShapeActivity.Companion.newIntent(mContext, picture, params);
        } else if (position == 1) {
            launcher = turnLauncher;
            intent = SpaceRatioActivity.Launcher.createIntent(mContext, picture, params);
        } else if (position == 2) {
            launcher = turnLauncher;
            intent = SpaceCanvasActivity.IntentFactory.createIntent(mContext, picture, params);
        } else if (position == 3) {
            launcher = turnLauncher;
            intent = PsBlurActivity.Companion.createIntent(mContext, picture);
        } else if (position == 4) {
            launcher = turnLauncher;
            intent = PsTxtActivity.Companion.createIntent(mContext, picture);
        } else if (position == 5) {
            launcher = turnLauncher;
            intent = PsStickerActivity.Companion.createIntent(mContext, picture);
        } else {
            return;
        }
        launcher.launch(intent);
    }

    /**
     * Each group of values is compared with the stored params. Only the changed groups are copied
     * and applied to the views, so an unchanged background or shape is not reloaded. A null model
     * does nothing.
     */
    private final void applyModel(ParamsModel params2) {
        if (params2 == null) {
            return;
        }
        if (params.getMaskColor() != params2.getMaskColor()) {
            params.setMaskColor(params2.getMaskColor());
            findViewCached(ViewIds.v_mask).setBackgroundColor(params.getMaskColor());
        }
        if (!Objects.equals(params.getBg(), params2.getBg())) {
            params.setBg(params2.getBg());
            CharSequence bg = params.getBg();
            // A null or empty background hides the backdrop and makes the mask fully opaque.
            // Otherwise the background is loaded as a bitmap, blurred, shown behind, and the mask
            // drops to 0.3 alpha.
            if (bg == null || bg.length() == 0) {
                ImageView iv_bg = (ImageView) findViewCached(ViewIds.iv_bg);
                iv_bg.setVisibility(View.GONE);
                View v_mask = findViewCached(ViewIds.v_mask);
                v_mask.setAlpha(1.0f);
            } else {
                RequestBuilder<Bitmap> bgRequest = Glide.with(this).asBitmap();
                bgRequest.load(params.getBg());
                CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ImageView iv_bg2 = (ImageView) findViewCached(ViewIds.iv_bg);
                        iv_bg2.setVisibility(View.VISIBLE);
                        ((ImageView) findViewCached(ViewIds.iv_bg)).setImageBitmap(ImageUtils.blur(mContext, resource));
                        View v_mask2 = findViewCached(ViewIds.v_mask);
                        v_mask2.setAlpha(0.3f);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {

                    }
                };
                bgRequest.into(target);
            }
        }
        // A shape change is detected by maskPosition only, and the mask resource id is copied
        // along with it. Position -1 clears the shape; any other position decodes the resource
        // given by getMask.
        if (params.getMaskPosition() != params2.getMaskPosition()) {
            params.setMaskPosition(params2.getMaskPosition());
            params.setMask(params2.getMask());
            ((MaskShapeView) findViewCached(ViewIds.image_update))
                    .setMaskShape(params.getMaskPosition() != -1
                            ? BitmapFactory.decodeResource(getResources(),
                            params.getMask()) : null);
        }
        if (!Objects.equals(params.getRatio(), params2.getRatio())) {
            params.setRatio(params2.getRatio());
            // The ratio string becomes the frame's ConstraintLayout dimensionRatio.
            FrameLayout fl_picture = (FrameLayout) findViewCached(ViewIds.fl_picture);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fl_picture.getLayoutParams();
            layoutParams.dimensionRatio = params.getRatio();
            fl_picture.setLayoutParams(layoutParams);
            // The picture is fitted again once the frame has taken the new ratio.
            Drawable original = ((ImageView) findViewCached(ViewIds.image_original)).getDrawable();
            // The picture is refitted only when the original view holds a BitmapDrawable;
            // otherwise the edited view keeps its old size.
            if (original instanceof BitmapDrawable) {
                fitPicture(((BitmapDrawable) original).getBitmap());
            }
        }
        if (params.getPaddingV() != params2.getPaddingV() || params.getPaddingH() != params2.getPaddingH()) {
            params.setPaddingV(params2.getPaddingV());
            params.setPaddingH(params2.getPaddingH());
            // Horizontal padding goes on the left and right, vertical padding on the top and
            // bottom.
            findViewCached(ViewIds.image_update).setPadding(params.getPaddingH(), params.getPaddingV(), params.getPaddingH(), params.getPaddingV());
        }
    }

    /**
     * Appends a new step and makes it current. A null or empty path is ignored.
     */
    private final void pushHistory(String picture) {
        if (picture == null || picture.length() == 0) {
            return;
        }
        // Adding a new step drops every step after the current one
        if (currentPosition < recordPaths.size() - 1) {
            // Example: with steps [a, b, c, d] at position 1, the sublist [c, d] is removed.
            // Adding e then gives [a, b, e] with position 2.
            List<String> subList = recordPaths.subList(currentPosition + 1, recordPaths.size());
            recordPaths.removeAll(subList);
        }
        recordPaths.add(picture);
        this.currentPosition = recordPaths.size() - 1;
        // The new step is the last one, so stepping back is possible and stepping forward is not.
        QMUIAlphaImageButton qib_redo = (QMUIAlphaImageButton) findViewCached(ViewIds.qib_redo);
        qib_redo.setEnabled(true);
        QMUIAlphaImageButton qib_undo = (QMUIAlphaImageButton) findViewCached(ViewIds.qib_undo);
        qib_undo.setEnabled(false);
        refreshMaskPreview();
    }

    @Override
    protected void continueAfterAd() {
        super.continueAfterAd();
        ((QMUITopBarLayout) findViewCached(ViewIds.top_bar)).post(new Runnable() {
            @Override
            public final void run() {
                // The loading indicator appears on the UI thread before the worker thread starts.
                // The thread is started immediately, is not a daemon, and keeps its default
                // priority (-1 leaves it unchanged).
                showLoading();
                ThreadsKt.thread(true, false, null, null, -1, () -> {

                    // Renders the whole picture frame, so everything drawn inside it ends up in
                    // the saved file under the app's save path.
                    final String picture = ImageUtils.saveBitmap(
                            mContext,
                            ImageUtils.viewToBitmap((FrameLayout) findViewCached(ViewIds.fl_picture)),
                            App.getContext().getSavePath());

                    // Back on the UI thread, the loading indicator is hidden and the save screen
                    // opens with the saved path through the launcher set up by
                    // registerSaveLauncher.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            hideLoading();
                            getSaveLauncher().launch(PsSaveActivity.Companion.createIntent(mContext, picture));
                        }
                    });
                    return Unit.INSTANCE;
                });
            }
        });
    }
}
