package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.q;

import com.bramerel.edit.lthree.ViewIds;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.adapter.PreviewAdapter;
import com.bramerel.edit.lthree.blur.FileNameUtil;
import com.bramerel.edit.lthree.blur.ShareUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.b;

import i.o;
import i.z.d.j_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Horizontal preview of the file paths passed as "Paths", starting at "Position". The visible
 * image can be shared or deleted.
 */
public final class ImgPreviewActivity extends AdBaseActivity {
    public static final Companion companion = new Companion(null);

    /**
     * Path waiting to be shared when continueAfterAd runs. Empty means no share is pending.
     */
    private String currentPath = "";

    private PreviewAdapter adapter;

    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_img_preview;
    }

    @Override
    protected void initViews() {
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("Paths");
        // With no paths the screen closes before any view is set up, so the code below can rely on
        // at least one path.
        if (pathList == null || pathList.isEmpty()) {
            finish();
        } else {
            ImageButton v = ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).l();
            // -16777216 is 0xFF000000, which is opaque black.
            v.setColorFilter(-16777216);
            v.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ImgPreviewActivity.this.finish();
                }
            });
            loadBannerAds((FrameLayout) findViewCached(ViewIds.bannerView), (FrameLayout) findViewCached(ViewIds.bannerView2));
            adapter = new PreviewAdapter();

            // Orientation 0 is horizontal, and false means the items are not reversed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, 0, false);
            RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recycler_img_preview);
            j_2.d(recyclerView, "recycler_img_preview");
            PreviewAdapter previewAdapter = adapter;
            if (previewAdapter == null) {
                j_2.t("mAdapter");
                throw null;
            }
            recyclerView.setAdapter(previewAdapter);
            RecyclerView recyclerView2 = (RecyclerView) findViewCached(ViewIds.recycler_img_preview);
            j_2.d(recyclerView2, "recycler_img_preview");
            recyclerView2.setLayoutManager(layoutManager);
            new q().attachToRecyclerView((RecyclerView) findViewCached(ViewIds.recycler_img_preview));
            PreviewAdapter previewAdapter2 = adapter;
            if (previewAdapter2 != null) {
                previewAdapter2.P(pathList);
                int position = getIntent().getIntExtra("Position", 0);
                // Position 0 needs no scroll. Negative or too large values are ignored, so the
                // list starts at the first image.
                if (position > 0 && position < pathList.size()) {
                    ((RecyclerView) findViewCached(ViewIds.recycler_img_preview)).scrollToPosition(position);
                }
                ((QMUIAlphaImageButton) findViewCached(ViewIds.btnShare)).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // Only a fully visible item counts as current. Mid-swipe this call can
                        // return -1.
                        currentPath = adapter.y(layoutManager.findFirstCompletelyVisibleItemPosition());
                        // The path is only stored here. continueAfterAd shares it once currentPath
                        // is non-empty.
                        ImgPreviewActivity.this.refreshAfterDelete();
                    }
                });
                ((QMUIAlphaImageButton) findViewCached(ViewIds.btnDelete)).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // Cancel only dismisses the dialog and deletes nothing.
                        b.c deleteBuilder = new b.c(context);
                        deleteBuilder.A("确定删除此图片？");
                        deleteBuilder.c("取消", CancelClickListener.INSTANCE);
                        ((b.c) deleteBuilder).c("确定", new com.qmuiteam.qmui.widget.dialog.c.b() {
                            public final void a(b dialog, int index) {
                                dialog.dismiss();
                                // The path is read again at confirm time, so the image deleted is
                                // whichever one is fully visible at that moment. The file goes
                                // first, then the adapter entry with that path.
                                String path = adapter.y(layoutManager.findFirstCompletelyVisibleItemPosition());
                                FileNameUtil.deleteFile(path);
                                g.a.a.a.h.a.c(context, path);
                                adapter.L(path);
                            }
                        }).u();
                    }
                });
                return;
            }
            j_2.t("mAdapter");
            throw null;
        }
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void continueAfterAd() {
        super.continueAfterAd();
        // The share runs only if one is pending. currentPath is cleared after sharing so a later
        // ad completion does not share the same image again.
        if (!(currentPath.length() == 0)) {
            ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).post(new Runnable() {
                public final void run() {
                    ShareUtils.shareImage(context, currentPath);
                    currentPath = "";
                }
            });
        }
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(i.z.d.g_2 marker) {
            this();
        }

        /**
         * A null context does nothing. Position should index into paths, and out-of-range values
         * fall back to the first image.
         */
        public final void start(Context context, ArrayList<String> paths, int position) {
            j_2.e(paths, "paths");
            if (context != null) {
                org.jetbrains.anko.b.a.c(context, ImgPreviewActivity.class, new i.k_2[]{o.a("Paths", paths), o.a("Position", Integer.valueOf(position))});
            }
        }
    }

    // Looks up views by id once and caches them
    public View findViewCached(int num) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(num));
        // A null lookup is cached as null, so the next call looks it up again.
        if (view == null) {
            view = findViewById(num);
            viewCache.put(Integer.valueOf(num), view);
        }
        return view;
    }
}
