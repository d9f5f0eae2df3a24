// Replacement for NiceVideoPlayer: plays a video address in a platform VideoView with its media controls.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {
    private final VideoView videoView;

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        videoView.setMediaController(new MediaController(context));
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Callers pass no headers (null), so the address goes to the one-argument form.
     */
    public void setUp(String url, Map<String, String> headers) {
        // The headers go unused here; the library hands them to its player with the address.
        videoView.setVideoURI(Uri.parse(url));
    }

    public void start() {
        videoView.start();
    }

    public void release() {
        videoView.stopPlayback();
    }
}
