/*
 * Runs the collage screen: it reads a layout type, piece count, theme id and picked media list
 * from the launch intent, builds a PuzzleLayout from the three ints, and fills a SquarePuzzleView
 * with bitmaps loaded through Glide. A row of seven tool buttons edits the selected piece
 * (replace, rotate, mirror, flip), toggles one shared DegreeSeekBar between border width and
 * corner radius, or shows the background colour panel. Saving goes through showAdThenContinue;
 * continueAfterAd then asks for storage permission, snapshots the view into a bitmap, writes it on
 * a worker thread and opens PsSaveActivity with the saved path. Every view lookup goes through
 * getCachedView.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.blur.ImageUtils;
import com.bramerel.edit.lthree.blur.PermissionHelper;
import com.bramerel.edit.lthree.view.ColorPickerView;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiaopo.flying.puzzle.DegreeSeekBar;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleUtils;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 拼图
 */
public final class JigsawActivity
  extends PictureBaseActivity
  implements View.OnClickListener
{
  /**
   * Single holder for the static start helper, so callers write
   * JigsawActivity.companion.start(...).
   */
  public static final Companion companion = new Companion();
  /**
   * Map from view id to view, created on first use by getCachedView.
   */
  private HashMap viewCache;
  /**
   * Set only in initViews, after the intent checks pass, and used by the replace button to pick
   * one new image.
   */
  private ActivityResultLauncher<MediaPickerParameter> pickerLauncher;
  /**
   * Built in initViews from the intent's three ints; its area count tells loadPieces how many
   * bitmaps to wait for.
   */
  private PuzzleLayout puzzleLayout;
  /**
   * Cyan, used both as the puzzle's first background and as the middle entry of the colour list.
   */
  private final int defaultBackgroundColor = Color.rgb(0, 255, 255);

  /**
   * 绑定事件
   */
  private void bindControls()
  {
    ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle1)).setOnClickListener(this);
    ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle2)).setOnClickListener(this);
    ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle3)).setOnClickListener(this);
    ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle4)).setOnClickListener(this);
    ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle5)).setOnClickListener(this);
    ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle6)).setOnClickListener(this);
    ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle7)).setOnClickListener(this);

    ((ColorPickerView)getCachedView(ViewIds.color_picker))
      .setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
        // Each new colour from the picker rebuilds color_list as black, the new colour and white.
        // The background is then read back from color_list rather than set from the colour
        // argument, so it follows whichever entry color_list reports as current.
        public void onColorChanged(ColorPickerView picker, int color) {
          ((ColorPickerView)JigsawActivity.this.getCachedView(ViewIds.color_list))
            .setColors(
              Color.BLACK,
              color,
              Color.WHITE);

          ((SquarePuzzleView)JigsawActivity.this.getCachedView(ViewIds.puzzle_view))
            .setBackgroundColor(
              ((ColorPickerView)JigsawActivity.this
                .getCachedView(ViewIds.color_list))
                .getColor());
        }

        public void onStartTrackingTouch(ColorPickerView picker) {
        }

        public void onStopTrackingTouch(ColorPickerView picker) {
        }
      });

    ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view))
      .setBackgroundColor(this.defaultBackgroundColor);

    ((ColorPickerView)getCachedView(ViewIds.color_list)).setColors(
      Color.BLACK,
      this.defaultBackgroundColor,
      Color.WHITE);

    ((ColorPickerView)getCachedView(ViewIds.color_list))
      .setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
        // Picking an entry in the short list applies it to the puzzle background directly.
        public void onColorChanged(ColorPickerView picker, int color) {
          ((SquarePuzzleView)JigsawActivity.this.getCachedView(ViewIds.puzzle_view)).setBackgroundColor(color);
        }

        public void onStartTrackingTouch(ColorPickerView picker) {
        }

        public void onStopTrackingTouch(ColorPickerView picker) {
        }
      });
  }

  /**
   * Starts one asynchronous Glide bitmap load per media model and collects the results in a list
   * shared by all callbacks. Pieces are handed to the view in one batch, once the list size equals
   * the layout's area count. For example, with 4 areas and 4 models the fourth completed load,
   * success or failure, triggers addPieces.
   */
  private void loadPieces(ArrayList<MediaModel> mediaModels) {
    showLoading("正在加载图片...");
    // Bitmaps are appended in completion order, not in the order of the media list, so piece
    // placement can differ from the pick order.
    final ArrayList pieces = new ArrayList();
    for (MediaModel mediaModel : mediaModels) {
      RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
      builder.load(mediaModel.getPath());

      builder.into(new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
          pieces.add(resource);

          // The check is an exact equality. With fewer models than areas this branch is not
          // reached, and results past the count are added to the list but never trigger addPieces
          // again.
          if (pieces.size() ==
            JigsawActivity.this.puzzleLayout.getAreaCount()) {
            JigsawActivity.this.hideLoading();
            ((SquarePuzzleView)JigsawActivity.this.getCachedView(ViewIds.puzzle_view))
              .addPieces(pieces);
          }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }

        @Override
        public void onLoadFailed(Drawable placeholder) {
          // A failed load still adds a bitmap (the error image), so one bad path does not stop the
          // count from reaching the area count.
          super.onLoadFailed(placeholder);
          pieces.add(
            BitmapFactory.decodeResource(
              JigsawActivity.this.getResources(), 
              R.mipmap.ic_picture_error));

          if (pieces.size() ==
            JigsawActivity.this.puzzleLayout.getAreaCount()) {
            JigsawActivity.this.hideLoading();
            ((SquarePuzzleView)JigsawActivity.this
              .getCachedView(ViewIds.puzzle_view))
              .addPieces(pieces);
          }
        }
      });
    }
  }

  /**
   * Clears the selected piece so its handles are not captured, then draws the view straight into a
   * bitmap of its current size. The view must already be laid out: Bitmap.createBitmap throws for
   * a zero width or height.
   */
  private void savePuzzle() {
    ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view)).clearHandling();
    ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view)).invalidate();

    Bitmap bitmap = Bitmap.createBitmap(
      ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view)).getWidth(), 
      ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view)).getHeight(), 
      Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view)).draw(canvas);

    // The loading indicator appears only after the snapshot, so it is not part of the saved image.
    showLoading();

    // Save on a background thread, then open the save screen on the UI thread
    new Thread(new Runnable() {
      public final void run() {
        // Runs off the main thread because it writes the file. The returned path goes unchanged
        // into the intent for the save screen.
        String picturePath = 
          ImageUtils.saveBitmap(mContext, bitmap, App.getContext().getSavePath());

        // Hiding the loader and launching the next screen touch the UI, so they are posted back to
        // the main thread.
        runOnUiThread(new Runnable() {
          public final void run() {
            JigsawActivity.this.hideLoading();
            JigsawActivity.this.getSaveLauncher()
              .launch(PsSaveActivity.Companion
                .createIntent(mContext, picturePath));
          }
        });
      }
    }).start();
  }

  /**
   * Sets up the top bar, checks the intent, registers the picker, builds the layout and seek bar,
   * and binds the tool buttons. If the intent check fails, it returns before any of the later
   * setup runs.
   */
  @Override
  protected void initViews()
  {
    ((QMUITopBarLayout)getCachedView(ViewIds.top_bar)).setTitle("拼图");
    ((QMUITopBarLayout)getCachedView(ViewIds.top_bar))
      .addLeftBackImageButton()
      .setOnClickListener(new View.OnClickListener() {
        public final void onClick(View view) {
          JigsawActivity.this.finish();
        }
      });

    ((QMUITopBarLayout)getCachedView(ViewIds.top_bar))
      .addRightImageButton(R.mipmap.ic_ps_save, 
      R.id.top_bar_right_image)
      .setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          // The save button does not save directly; continueAfterAd carries on with permission and
          // saving.
          JigsawActivity.this.showAdThenContinue();
        }
      });

    // -1 marks a missing extra; any of the three ints missing closes the screen below.
    int type = getIntent().getIntExtra("Type", -1);
    int pieceSize = getIntent().getIntExtra("PieceSize", -1);
    int themeId = getIntent().getIntExtra("ThemeId", -1);
    final ArrayList mediaModels = 
      getIntent().getParcelableArrayListExtra("MediaModel");

    // An absent or empty media list also closes the screen, because loadPieces would have nothing
    // to count towards the area count.
    if (
      (mediaModels == null) || 
      (mediaModels.isEmpty()) || 
      (type == -1) || 
      (pieceSize == -1) || 
      (themeId == -1)) {
      finish();
      return;
    }

    loadBannerAds(
      (FrameLayout)getCachedView(ViewIds.ad_container1), 
      (FrameLayout)getCachedView(ViewIds.ad_container2));

    // When a picker result arrives, the first chosen image is loaded and replaces the selected
    // piece. A cancelled pick does nothing, and a failed load is ignored because onLoadFailed is
    // not overridden.
    this.pickerLauncher = 
      registerForActivityResult(
      new MediaPickerContract(), 
      new ActivityResultCallback<MediaPickerResult>() {
        @Override
        public final void onActivityResult(MediaPickerResult it) {
          if (it.isPicker()) {
            RequestBuilder<Bitmap> builder = 
              Glide.with(JigsawActivity.this)
              .asBitmap();
            builder.load(it.getFirstPath());

            builder.into(new CustomTarget<Bitmap>() {
              @Override
              public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ((SquarePuzzleView)JigsawActivity.this.getCachedView(ViewIds.puzzle_view))
                  .replace(resource, "");
              }

              @Override
              public void onLoadCleared(Drawable placeholder) {
              }
            });
          }
        }
      });

    // The layout must be set on the view before loadPieces, since loadPieces reads its area count.
    this.puzzleLayout = 
      PuzzleUtils.getPuzzleLayout(type, pieceSize, themeId);

    ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view)).setPuzzleLayout(this.puzzleLayout);

    ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view)).post(new Runnable() {
      public final void run() {
        JigsawActivity.this.loadPieces(mediaModels);
      }
    });

    ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar)).setCurrentDegrees(
      ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view))
      .getLineSize());
    ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar)).setDegreeRange(0, 30);
    ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar))
      .setScrollingListener(new DegreeSeekBar.ScrollingListener()
      {
        // One listener serves both seek-bar modes, and the selected tool button decides which one
        // applies. The onClick handler deselects the other button, so at most one mode is active
        // at a time.
        public void onScroll(int degrees) {
          // Negative values are clamped to 0, for example -3 becomes 0.
          if (degrees < 0) {
            degrees = 0;
          }
          TextView toolButton = 
            (TextView)JigsawActivity.this
            .getCachedView(ViewIds.qtv_puzzle5);

          if (((QMUIAlphaTextView)toolButton).isSelected()) {
            // Border lines, inner and outer, are drawn only for a positive width, so dragging to 0
            // turns them off instead of drawing zero-width lines.
            boolean drawLines = degrees > 0;
            ((SquarePuzzleView)JigsawActivity.this.getCachedView(ViewIds.puzzle_view))
              .setNeedDrawLine(drawLines);

            ((SquarePuzzleView)JigsawActivity.this.getCachedView(ViewIds.puzzle_view))
              .setNeedDrawOuterLine(drawLines);

            ((SquarePuzzleView)JigsawActivity.this.getCachedView(ViewIds.puzzle_view))
              .setLineSize(degrees);
          }

          toolButton = 
            (TextView)JigsawActivity.this.getCachedView(
            ViewIds.qtv_puzzle6);

          // In radius mode the same value sets the piece corner radius, within the 0–100 range set
          // when that mode opens.
          if (((QMUIAlphaTextView)toolButton).isSelected())
            ((SquarePuzzleView)JigsawActivity.this.getCachedView(ViewIds.puzzle_view))
              .setPieceRadian(degrees);
        }

        public void onScrollEnd()
        {
        }

        public void onScrollStart()
        {
        }
      });
    // The save launcher is registered before continueAfterAd can call getSaveLauncher, and
    // bindControls runs last, after the puzzle view has its layout.
    registerSaveLauncher();
    bindControls();
  }

  /**
   * Posts to the top bar's queue, then requests MANAGE_EXTERNAL_STORAGE. The snapshot and save
   * happen only in onGranted.
   */
  @Override
  protected void continueAfterAd()
  {
    super.continueAfterAd();
    ((QMUITopBarLayout)getCachedView(ViewIds.top_bar)).post(new Runnable() {
      public final void run() {
        PermissionHelper.requestPermission(
          JigsawActivity.this, 
          new PermissionHelper.PermissionCallback() {
            @Override
            public final void onGranted() {
              JigsawActivity.this.savePuzzle();
            }
          }, 
          "android.permission.MANAGE_EXTERNAL_STORAGE");
      }
    });
  }

  /**
   * Dispatches by comparing the clicked view with each cached button. Buttons 1–4 need a selected
   * piece and otherwise show a tip in the top bar. Buttons 5 and 6 share the seek bar, and button
   * 7 toggles the cl_jigsaw panel.
   */
  public void onClick(View v) {
    if (v == 
      (QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle1))
    {
      if (((SquarePuzzleView)getCachedView(ViewIds.puzzle_view))
        .getHandlingPiece() != null)
      {
        // Opens the media picker; the result callback registered in initViews replaces the
        // selected piece.
        this.pickerLauncher.launch(new MediaPickerParameter());
      } else {
        showTip(
          (QMUITopBarLayout)getCachedView(ViewIds.top_bar), 
          "请先选中要替换的图片");
      }
    }
    else
    {
      if (v == 
        (QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle2))
      {
        if (((SquarePuzzleView)getCachedView(ViewIds.puzzle_view))
          .getHandlingPiece() != null)
        {
          ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view)).rotate(90.0F);
        }
        else {
          showTip(
            (QMUITopBarLayout)getCachedView(ViewIds.top_bar), 
            "请先选中要旋转的图片");
        }
      }
      else
      {
        if (v == 
          (QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle3))
        {
          if (((SquarePuzzleView)getCachedView(ViewIds.puzzle_view))
            .getHandlingPiece() != null)
          {
            ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view)).flipHorizontally();
          }
          else {
            showTip(
              (QMUITopBarLayout)getCachedView(ViewIds.top_bar), 
              "请先选中要镜像的图片");
          }
        }
        else
        {
          // The test is inverted: every click except button 4 is handled inside this branch and
          // returns. Only button 4 falls through to the vertical flip below.
          if (v != 
            (QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle4))
          {
            // Border-width tool. It clears the radius button and closes the colour panel first, so
            // only one tool is active.
            if (v == 
              (QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle5))
            {
              ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle6))
                .setSelected(false);

              if (((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle7))
                .isSelected())
              {
                ((ConstraintLayout)getCachedView(ViewIds.cl_jigsaw))
                  .setVisibility(View.GONE);
                ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle7))
                  .setSelected(false);
              }
              // A second tap while the bar is visible hides the bar and deselects the button. If
              // the radius tool was open instead, button 6 is already deselected above, so the bar
              // stays visible and switches to border width.
              if (((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle5))
                .isSelected())
              {
                // INVISIBLE here keeps the bar's space in the layout, while button 7 uses GONE.
                if (((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar))
                  .getVisibility() == View.VISIBLE)
                {
                  ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar))
                    .setVisibility(View.INVISIBLE);
                  ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle5))
                    .setSelected(false);
                  return;
                }
              }

              ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar)).setVisibility(View.VISIBLE);
              ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar)).setCurrentDegrees((((SquarePuzzleView)getCachedView(
                ViewIds.puzzle_view))
                .getLineSize()));

              ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar)).setDegreeRange(0, 30);
              ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle5))
                .setSelected(true);
            } else {
              // Mirrors the border tool, but seeds the bar with the current corner radius, cast to
              // an int, and widens the range to 0–100.
              if (v == 
                (QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle6))
              {
                ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle5))
                  .setSelected(false);

                if (((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle7))
                  .isSelected())
                {
                  ((ConstraintLayout)getCachedView(ViewIds.cl_jigsaw))
                    .setVisibility(View.GONE);
                  ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle7))
                    .setSelected(false);
                }
                if (((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle6))
                  .isSelected())
                {
                  if (((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar))
                    .getVisibility() == View.VISIBLE)
                  {
                    ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar))
                      .setVisibility(View.INVISIBLE);
                    ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle6))
                      .setSelected(false);
                    return;
                  }
                }

                ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar)).setCurrentDegrees((int)((SquarePuzzleView)getCachedView(
                  ViewIds.puzzle_view))
                  .getPieceRadian());

                ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar)).setVisibility(View.VISIBLE);

                ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar)).setDegreeRange(0, 100);
                ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle6))
                  .setSelected(true);
              }
              else if (v == 
                (QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle7))
              {
                // Opening or closing the colour panel also closes the seek bar and clears both
                // tools that drive it.
                if (((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar))
                  .getVisibility() == View.VISIBLE)
                {
                  ((DegreeSeekBar)getCachedView(ViewIds.degree_seek_bar)).setVisibility(View.GONE);
                  ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle5))
                    .setSelected(false);

                  ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle6))
                    .setSelected(false);
                }

                ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle7))
                  .setSelected(!((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle7)).isSelected());

                ((ConstraintLayout)getCachedView(ViewIds.cl_jigsaw)).setVisibility(
                  ((QMUIAlphaTextView)getCachedView(ViewIds.qtv_puzzle7)).isSelected() ? 
                  View.VISIBLE : 
                  View.GONE);
              }
            }

            return;
          }

          // Reached only for button 4.
          if (((SquarePuzzleView)getCachedView(ViewIds.puzzle_view))
            .getHandlingPiece() != null)
          {
            ((SquarePuzzleView)getCachedView(ViewIds.puzzle_view)).flipVertically();
          } else {
            showTip(
              (QMUITopBarLayout)getCachedView(ViewIds.top_bar), 
              "请先选中要翻转的图片");
          }
        }
      }
    }
  }

  /**
   * Looks up a view once with findViewById and then reuses it from viewCache. A null result is
   * stored too, so an id missing from the layout is searched again on every call.
   */
  public View getCachedView(int viewId) {
    if (this.viewCache == null)
      this.viewCache = new HashMap();

    View view = (View)this.viewCache.get(viewId);

    if (view == null) {
      view = findViewById(viewId);
      this.viewCache.put(viewId, view);
    }

    return view;
  }

  /**
   * The content layout for this screen, supplied to the base class.
   */
  @Override
  protected int getLayoutId() { return R.layout.activity_jigsaw; }

  /**
   * Holds the launch helper; the private constructor keeps the static field as its only instance.
   */
  public static final class Companion
  {
    private Companion() {
    }

    /**
     * A null context is ignored. The four extras use the same keys that initViews reads, and the
     * media list is sent as a parcelable list.
     */
    public final void start(Context context, int type, int pieceSize, int themeId, ArrayList<MediaModel> mediaModels)
    {
      if (context != null)
        AnkoInternals.internalStartActivity(context, JigsawActivity.class, new Pair[] { TuplesKt.to("Type", type), TuplesKt.to("PieceSize", pieceSize), TuplesKt.to("ThemeId", themeId), TuplesKt.to("MediaModel", mediaModels) });
    }
  }
}
