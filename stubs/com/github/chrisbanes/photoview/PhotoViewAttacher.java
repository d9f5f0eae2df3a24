// Replacement for PhotoView's attacher: update() puts the view back to the plain fit-centre display.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView imageView;

    PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    public void update() {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.invalidate();
    }
}
