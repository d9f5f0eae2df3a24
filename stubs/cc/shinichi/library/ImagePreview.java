// Replacement for BigImageViewPager's ImagePreview: collects the preview settings and opens ImagePreviewActivity.
package cc.shinichi.library;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cc.shinichi.library.view.ImagePreviewActivity;

public final class ImagePreview {
    private static final ImagePreview instance = new ImagePreview();

    private Context context;
    private int index;
    private List<String> imageList = new ArrayList<>();
    private boolean showCloseButton;
    private boolean showDownButton;

    private ImagePreview() {
    }

    public static ImagePreview getInstance() {
        return instance;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageList(List<String> imageList) {
        this.imageList = imageList;
        return this;
    }

    public ImagePreview setShowCloseButton(boolean show) {
        showCloseButton = show;
        return this;
    }

    public ImagePreview setShowDownButton(boolean show) {
        showDownButton = show;
        return this;
    }

    /**
     * The settings travel as extras; the context is dropped so the singleton keeps no screen.
     */
    public void start() {
        // Without a context set since the last start (which clears it), this fails with a
        // NullPointerException, and an empty list still opens the screen; BigImageViewPager throws
        // IllegalArgumentException in both cases.
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES, new ArrayList<>(imageList));
        intent.putExtra(ImagePreviewActivity.EXTRA_INDEX, index);
        intent.putExtra(ImagePreviewActivity.EXTRA_SHOW_CLOSE, showCloseButton);
        intent.putExtra(ImagePreviewActivity.EXTRA_SHOW_DOWN, showDownButton);
        context.startActivity(intent);
        context = null;
    }
}
