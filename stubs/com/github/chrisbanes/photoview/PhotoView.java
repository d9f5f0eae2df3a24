// Replacement for PhotoView: an ImageView showing its picture fit-centred (no zoom gestures).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher = new PhotoViewAttacher(this);

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }
}
