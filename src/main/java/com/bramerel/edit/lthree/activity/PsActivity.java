/*
 * Hosts a picture editor that keeps a history of image file paths in recordPath and shows the
 * entry at currentPosition. Each tool icon opens a separate editing activity on the current entry
 * through one result launcher. A returned "Picture" path cuts off any later entries, is appended,
 * and becomes current. The redo button steps toward older entries and undo toward newer ones; each
 * is disabled at its end of the list, and every move reloads the edited view through updateImage.
 * A compare button shows the starting picture while pressed, and the save button hands the current
 * path to a save screen.
 */
package com.bramerel.edit.lthree.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.chrisbanes.photoview.PhotoView;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.adapter.IconAdapter;
import com.bramerel.edit.lthree.blur.ImageOptions;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PsActivity extends PictureBaseActivity {
    /**
     * Shared Starter instance that callers use to open this activity with a picture path.
     */
    public static final PsActivity.Starter launcher = new PsActivity.Starter(null);
    /**
     * Paths of each version of the picture, oldest first. Index 0 is the path from getPicturePath,
     * and later entries are paths returned by the tools.
     */
    private final ArrayList<String> recordPath = new ArrayList();
    /**
     * Index into recordPath of the version shown. The button enabling in setupListeners keeps it
     * within 0 to size - 1.
     */
    private int currentPosition;
    private IconAdapter psAdapter;
    /**
     * Set in setupListeners; launchTool throws if a tool is picked before that.
     */
    private androidx.activity.result.ActivityResultLauncher<Intent> turnLauncher;
    /**
     * Cache from view id to view, created on first use and filled by findCachedView.
     */
    private HashMap viewCache;

    /**
     * These static accessors let the anonymous listeners and local classes below read and change
     * this activity's private state.
     */
    public static final Context getAppContext(PsActivity activity) {
        return activity.mContext;
    }

    public static final int getCurrentPosition(PsActivity activity) {
        return activity.currentPosition;
    }

    public static final ArrayList getRecordPath(PsActivity activity) {
        return activity.recordPath;
    }

    public static final void refreshImage(PsActivity activity) {
        activity.updateImage();
    }

    public static final void setCurrentPosition(PsActivity activity, int position) {
        activity.currentPosition = position;
    }

    public static final void showError(PsActivity activity, View view, String message) {
        activity.showTip(view, message);
    }

    /**
     * Opens the editing activity for index tool (0 to 10, matching the icon order in
     * buildIconList) on the current picture path; any other index does nothing. Every result comes
     * back to the callback registered in setupListeners. For example, tool 2 launches
     * PsFilterActivity with recordPath.get(currentPosition).
     */
    private final void launchTool(int tool) {
        // The path is read before the switch, so an out-of-range currentPosition throws even for
        // an unknown tool index.
        String path = this.recordPath.get(this.currentPosition);
        Intrinsics.checkNotNullExpressionValue(path, "mRecordPath[mCurrentPosition]");
        switch (tool) {
            case 0:
                androidx.activity.result.ActivityResultLauncher<Intent> turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsCropActivity.Companion.createIntent(this.mContext, path));
                break;
            case 1:
                turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsRotateActivity.Companion.createIntent(this.mContext, path));
                break;
            case 2:
                turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsFilterActivity.Companion.createIntent(this.mContext, path));
                break;
            case 3:
                turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsLightActivity.Companion.createIntent(this.mContext, path));
                break;
            case 4:
                turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsTxtActivity.Companion.createIntent(this.mContext, path));
                break;
            case 5:
                turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsStickerActivity.Companion.createIntent(this.mContext, path));
                break;
            case 6:
                turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsMosaicActivity.Companion.createIntent(this.mContext, path));
                break;
            case 7:
                turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsGraffitiActivity.launcher.createIntent(this.mContext, path));
                break;
            case 8:
                turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsAdjustActivity.Companion.createIntent(this.mContext, path));
                break;
            case 9:
                turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsBlurActivity.Companion.createIntent(this.mContext, path));
                break;
            case 10:
                turnFun = this.turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }

                turnFun.launch(PsVignetteActivity.Navigator.createIntent(this.mContext, path));
                break;
            default:
                return;
        }
    }

    public static final void onToolSelected(PsActivity activity, int tool) {
        activity.launchTool(tool);
    }

    private final ArrayList<Integer> buildIconList() {
        // Eleven icons, one per case in launchTool. An icon without a matching case would make its
        // button do nothing.
        Integer[] icons = new Integer[]{R.mipmap.ic_ps_btn01, R.mipmap.ic_ps_btn02, R.mipmap.ic_ps_btn03, R.mipmap.ic_ps_btn04, R.mipmap.ic_ps_btn05, R.mipmap.ic_ps_btn06, R.mipmap.ic_ps_btn07, R.mipmap.ic_ps_btn08, R.mipmap.ic_ps_btn09, R.mipmap.ic_ps_btn10, R.mipmap.ic_ps_btn11};
        return kotlin.collections.CollectionsKt.arrayListOf(icons);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private final void setupListeners() {
        // Both history buttons start disabled because recordPath holds only the starting picture
        // when initViews calls this.
        QMUIAlphaImageButton redoButton = (QMUIAlphaImageButton) this.findCachedView(ViewIds.qib_redo);
        redoButton.setEnabled(false);
        QMUIAlphaImageButton undoButton = (QMUIAlphaImageButton) this.findCachedView(ViewIds.qib_undo);
        undoButton.setEnabled(false);
        ((QMUIAlphaImageButton) this.findCachedView(ViewIds.qib_redo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PsActivity activity = PsActivity.this;
                // Steps back, for example from position 2 to 1. Reaching 0 disables this button,
                // and undo is enabled because a newer entry now exists.
                PsActivity.setCurrentPosition(activity, PsActivity.getCurrentPosition(activity) - 1);
                if (PsActivity.getCurrentPosition(PsActivity.this) == 0) {
                    QMUIAlphaImageButton redo = (QMUIAlphaImageButton) PsActivity.this.findCachedView(ViewIds.qib_redo);
                    redo.setEnabled(false);
                }

                QMUIAlphaImageButton undo = (QMUIAlphaImageButton) PsActivity.this.findCachedView(ViewIds.qib_undo);
                undo.setEnabled(true);
                PsActivity.refreshImage(PsActivity.this);
            }
        });
        ((QMUIAlphaImageButton) this.findCachedView(ViewIds.qib_undo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PsActivity activity = PsActivity.this;
                // Steps forward. With 3 entries, moving from 1 to 2 reaches size - 1 and disables
                // undo, while redo becomes enabled because an older entry exists.
                PsActivity.setCurrentPosition(activity, PsActivity.getCurrentPosition(activity) + 1);
                if (PsActivity.getCurrentPosition(PsActivity.this) == PsActivity.getRecordPath(PsActivity.this).size() - 1) {
                    QMUIAlphaImageButton undo = (QMUIAlphaImageButton) PsActivity.this.findCachedView(ViewIds.qib_undo);
                    undo.setEnabled(false);
                }

                QMUIAlphaImageButton redo = (QMUIAlphaImageButton) PsActivity.this.findCachedView(ViewIds.qib_redo);
                redo.setEnabled(true);
                PsActivity.refreshImage(PsActivity.this);
            }
        });
        // Pressing shows the original picture, releasing shows the edited one again
        ((QMUIAlphaImageButton) this.findCachedView(ViewIds.qib_compare)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                ImageView imageView;
                PhotoView photoView;
                // Any other action leaves the views as they are.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    photoView = (PhotoView) PsActivity.this.findCachedView(ViewIds.image_update);
                    photoView.getAttacher().update();
                    imageView = (ImageView) PsActivity.this.findCachedView(ViewIds.image_original);
                    imageView.setVisibility(View.VISIBLE);
                    imageView = (PhotoView) PsActivity.this.findCachedView(ViewIds.image_update);
                    imageView.setVisibility(View.GONE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    imageView = (ImageView) PsActivity.this.findCachedView(ViewIds.image_original);
                    imageView.setVisibility(View.GONE);
                    imageView = (PhotoView) PsActivity.this.findCachedView(ViewIds.image_update);
                    imageView.setVisibility(View.VISIBLE);
                }

                // Returning false does not consume the event, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        // registerForActivityResult must be called before the activity reaches STARTED, so this
        // call has to stay on the initViews path rather than move into a click handler.
        androidx.activity.result.ActivityResultLauncher resultLauncher = this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<androidx.activity.result.ActivityResult>() {
            @Override
            public final void onActivityResult(androidx.activity.result.ActivityResult result) {
                // A cancelled result, a missing intent or an empty "Picture" extra leaves the
                // history untouched.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    CharSequence picture;
                    if (data != null) {
                        picture = data.getStringExtra("Picture");
                    } else {
                        picture = null;
                    }

                    if (picture != null && picture.length() != 0) {
                        // Drop the steps after the current one before recording the new result
                        if (PsActivity.getCurrentPosition(PsActivity.this) < PsActivity.getRecordPath(PsActivity.this).size() - 1) {
                            ArrayList records = PsActivity.getRecordPath(PsActivity.this);
                            // With 4 entries and position 1, subList(2, 4) selects entries 2 and
                            // 3, which are removed before the new path is appended.
                            List discarded = PsActivity.getRecordPath(PsActivity.this).subList(PsActivity.getCurrentPosition(PsActivity.this) + 1, PsActivity.getRecordPath(PsActivity.this).size());
                            Intrinsics.checkNotNullExpressionValue(discarded, "mRecordPath.subList(mCur…on + 1, mRecordPath.size)");
                            records.removeAll(discarded);
                        }

                        PsActivity.getRecordPath(PsActivity.this).add(picture);
                        PsActivity activity = PsActivity.this;
                        // The new entry is always the newest, so redo (step back) is enabled and
                        // undo (step forward) is disabled.
                        PsActivity.setCurrentPosition(activity, PsActivity.getRecordPath(activity).size() - 1);
                        QMUIAlphaImageButton redo = (QMUIAlphaImageButton) PsActivity.this.findCachedView(ViewIds.qib_redo);
                        redo.setEnabled(true);
                        QMUIAlphaImageButton undo = (QMUIAlphaImageButton) PsActivity.this.findCachedView(ViewIds.qib_undo);
                        undo.setEnabled(false);
                        PsActivity.refreshImage(PsActivity.this);
                    }
                }
            }
        });
        Intrinsics.checkNotNullExpressionValue(resultLauncher, "registerForActivityResul\u2026}\n            }\n        }");
        this.turnLauncher = resultLauncher;
    }

    private final void updateImage() {
        // Loads the current history entry with Glide. Using the view's present drawable as the
        // placeholder keeps the previous picture visible until the new file is decoded.
        RequestBuilder request = com.bumptech.glide.Glide.with(this.mContext).load(this.recordPath.get(this.currentPosition)).apply(ImageOptions.defaultOptions);
        PhotoView imageView = (PhotoView) this.findCachedView(ViewIds.image_update);
        ((RequestBuilder) request.placeholder(imageView.getDrawable())).into((PhotoView) this.findCachedView(ViewIds.image_update));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps;
    }

    /**
     * Looks up a view once and caches it by id. A null result is stored too, but get then returns
     * null, so findViewById is tried again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void initViews() {
        // All setup below, including registering the result launchers, runs only when
        // loadPictureFromIntent returns false.
        if (!this.loadPictureFromIntent()) {
            // Called before the save button below is created; that button gets its launcher
            // through getSaveLauncher.
            this.registerSaveLauncher();
            ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).setTitle("图片美化");
            ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PsActivity.this.onBackPressed();
                }
            });
            ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    androidx.activity.result.ActivityResultLauncher<Intent> saveLauncher = PsActivity.this.getSaveLauncher();
                    PsSaveActivity.Companion starter = PsSaveActivity.Companion;
                    Context context = PsActivity.getAppContext(PsActivity.this);
                    // Saves whichever version is currently shown, which is not necessarily the
                    // newest one.
                    Object path = PsActivity.getRecordPath(PsActivity.this).get(PsActivity.getCurrentPosition(PsActivity.this));
                    Intrinsics.checkNotNullExpressionValue(path, "mRecordPath[mCurrentPosition]");
                    saveLauncher.launch(starter.createIntent(context, (String) path));
                }
            });
            // Seeds the history with the starting picture, so recordPath is not empty once setup
            // finishes and currentPosition 0 is valid.
            this.recordPath.add(this.getPicturePath());
            // Receives the loaded bitmap and puts it in both the original and edited views, so the
            // compare button still shows the starting picture after edits.
            final class BitmapSetter extends Lambda implements Function1 {
                BitmapSetter() {
                    super(1);
                }

                public final void setBitmap(Bitmap bitmap) {
                    Intrinsics.checkNotNullParameter(bitmap, "it");
                    ((ImageView) PsActivity.this.findCachedView(ViewIds.image_original)).setImageBitmap(bitmap);
                    ((PhotoView) PsActivity.this.findCachedView(ViewIds.image_update)).setImageBitmap(bitmap);
                }

                @Override
                public Object invoke(Object bitmap) {
                    this.setBitmap((Bitmap) bitmap);
                    return Unit.INSTANCE;
                }
            }

            // Shows the tip "图片错误" anchored to the top bar.
            final class ImageErrorNotifier extends Lambda implements kotlin.jvm.functions.Function0 {
                ImageErrorNotifier() {
                    super(0);
                }

                public final void notifyError() {
                    PsActivity activity = PsActivity.this;
                    PsActivity.showError(activity, (QMUITopBarLayout) activity.findCachedView(ViewIds.topbar), "图片错误");
                }

                @Override
                public Object invoke() {
                    this.notifyError();
                    return Unit.INSTANCE;
                }
            }

            // Hands the bitmap callback and the error callback to loadPictureBitmap.
            this.loadPictureBitmap(new BitmapSetter(), new ImageErrorNotifier());
            (this.psAdapter = new IconAdapter(this.buildIconList())).addChildClickViewIds(R.id.qib_item);
            com.chad.library.adapter.base.BaseQuickAdapter adapter = this.psAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mPsAdapter");
                throw null;
            }

            adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
                @Override
                public final void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> quickAdapter, View view, int position) {
                    Intrinsics.checkNotNullParameter(quickAdapter, "<anonymous parameter 0>");
                    Intrinsics.checkNotNullParameter(view, "<anonymous parameter 1>");
                    // The clicked item's position is used directly as the tool index in
                    // launchTool.
                    PsActivity.onToolSelected(PsActivity.this, position);
                }
            });
            RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.recycler_ps);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            recyclerView = (RecyclerView) this.findCachedView(ViewIds.recycler_ps);
            Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_ps");
            IconAdapter iconAdapter = this.psAdapter;
            if (iconAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mPsAdapter");
                throw null;
            }

            recyclerView.setAdapter(iconAdapter);
            iconAdapter = this.psAdapter;
            if (iconAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mPsAdapter");
                throw null;
            }

            iconAdapter.setItemPadding(20);
            // Must come after recordPath.add so the history buttons start in the right state. It
            // also registers turnLauncher before any tool item can be used.
            this.setupListeners();
            this.loadBannerAds((FrameLayout) this.findCachedView(ViewIds.banner_container), (FrameLayout) this.findCachedView(ViewIds.second_banner_container));
        }
    }

    public static final class Starter {
        private Starter() {
        }

        public Starter(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Does nothing when context is null; otherwise starts PsActivity with the path in the
         * "Picture" extra.
         */
        public final void start(Context context, String picture) {
            Intrinsics.checkNotNullParameter(picture, "picture");
            if (context != null) {
                kotlin.Pair[] extras = new kotlin.Pair[]{TuplesKt.to("Picture", picture)};
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, PsActivity.class, extras);
            }
        }
    }
}
