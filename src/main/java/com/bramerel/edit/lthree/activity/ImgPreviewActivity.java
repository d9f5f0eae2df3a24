/*
 * Horizontal pager over a list of local image paths, with share and delete buttons.
 * Companion.start packs the paths and a start position into the Intent. initViews reads them back,
 * finishes at once on a null or empty list, snaps one image at a time and scrolls to the start
 * position. Share records the fully visible image's path in currentPath and calls
 * showAdThenContinue; continueAfterAd then shares that path and resets it. Delete asks for
 * confirmation, then deletes the file, requests a media scan and drops the path from the adapter.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.adapter.PreviewAdapter;
import com.bramerel.edit.lthree.blur.FileNameUtil;
import com.bramerel.edit.lthree.blur.ShareUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.media.scanner.file.utils.MediaScanUtils;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

public final class ImgPreviewActivity extends AdBaseActivity {
    /**
     * Static holder for start(), so callers launch the screen through
     * ImgPreviewActivity.companion.start.
     */
    public static final Companion companion = new Companion(null);

    /**
     * An empty value means no share is pending. The share button sets it, and continueAfterAd
     * consumes and clears it.
     */
    private String currentPath = "";

    private PreviewAdapter adapter;

    /**
     * Created lazily by findViewCached and keyed by the boxed view id.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_img_preview;
    }

    @Override
    protected void initViews() {
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("Paths");
        // finish() does not end this method, so all the setup sits in the else branch.
        if (pathList == null || pathList.isEmpty()) {
            finish();
        } else {
            ImageButton backButton = ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).addLeftBackImageButton();
            backButton.setColorFilter(Color.BLACK);
            backButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ImgPreviewActivity.this.finish();
                }
            });
            loadBannerAds((FrameLayout) findViewCached(ViewIds.bannerView), (FrameLayout) findViewCached(ViewIds.bannerView2));
            adapter = new PreviewAdapter();

            // false means the items are not reversed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
            RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recycler_img_preview);
            // Throws if the layout has no recycler_img_preview view.
            Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_img_preview");
            PreviewAdapter previewAdapter = adapter;
            if (previewAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                throw null;
            }
            recyclerView.setAdapter(previewAdapter);
            RecyclerView recyclerView2 = (RecyclerView) findViewCached(ViewIds.recycler_img_preview);
            recyclerView2.setLayoutManager(layoutManager);
            // Makes each fling settle on exactly one page. The share and delete handlers depend on
            // this when they look for a fully visible item.
            new PagerSnapHelper().attachToRecyclerView((RecyclerView) findViewCached(ViewIds.recycler_img_preview));
            PreviewAdapter previewAdapter2 = adapter;
            if (previewAdapter2 != null) {
                previewAdapter2.setList(pathList);
                // A missing extra gives 0, which is already the first page. Only a value from 1 to
                // size-1 scrolls; with 3 paths, position 3 or -1 is ignored.
                int position = getIntent().getIntExtra("Position", 0);
                if (position > 0 && position < pathList.size()) {
                    ((RecyclerView) findViewCached(ViewIds.recycler_img_preview)).scrollToPosition(position);
                }
                ((QMUIAlphaImageButton) findViewCached(ViewIds.btnShare)).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // Only a fully visible item counts as current. Mid-swipe, or with no
                        // picture left, there is none and the tap shares nothing.
                        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        currentPath = adapter.getItem(position);
                        // The share itself happens in continueAfterAd, which reads the currentPath
                        // just stored.
                        ImgPreviewActivity.this.showAdThenContinue();
                    }
                });
                ((QMUIAlphaImageButton) findViewCached(ViewIds.btnDelete)).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        QMUIDialog.MessageDialogBuilder deleteBuilder = new QMUIDialog.MessageDialogBuilder(mContext);
                        deleteBuilder.setMessage("确定删除此图片？");
                        // Cancel only dismisses, leaving the file and the list untouched.
                        deleteBuilder.addAction("取消", CancelClickListener.INSTANCE);
                        deleteBuilder.addAction("确定", new QMUIDialogAction.ActionListener() {
                            public final void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // The path is read again at confirm time, so the image deleted is
                                // whichever one is fully visible at that moment. The file goes
                                // first, then the adapter entry with that path. With no picture
                                // left nothing is deleted.
                                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                                if (position == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                String path = adapter.getItem(position);
                                // The order matters: the file is deleted and the media store is
                                // told before the adapter drops the entry, and the entry is
                                // removed by value, not by position.
                                FileNameUtil.deleteFile(path);
                                MediaScanUtils.scanFileAsync(mContext, path);
                                adapter.remove(path);
                            }
                        }).show();
                    }
                });
                // Returning here skips the uninitialized-adapter throw below, which is reached
                // only when the adapter is null.
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
            throw null;
        }
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void continueAfterAd() {
        // The base behaviour runs first; the share below happens only when a path was stored.
        super.continueAfterAd();
        if (!(currentPath.length() == 0)) {
            ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).post(new Runnable() {
                public final void run() {
                    ShareUtils.shareImage(mContext, currentPath);
                    currentPath = "";
                }
            });
        }
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context does nothing, while null paths throw from the parameter check.
         */
        public final void start(Context context, ArrayList<String> paths, int position) {
            Intrinsics.checkNotNullParameter(paths, "paths");
            if (context != null) {
                // The keys "Paths" and "Position" must match what initViews reads.
                AnkoInternals.internalStartActivity(context, ImgPreviewActivity.class, new Pair[]{TuplesKt.to("Paths", paths), TuplesKt.to("Position", Integer.valueOf(position))});
            }
        }
    }

    // Looks up views by id once and caches them
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        // A null lookup result is stored as null, so that id is looked up again on the next call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
