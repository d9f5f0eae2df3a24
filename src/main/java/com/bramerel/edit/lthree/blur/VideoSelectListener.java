package com.bramerel.edit.lthree.blur;

import com.bramerel.edit.lthree.entity.VideoModel;

/**
 * Told when a video is picked in a list page.
 */
public interface VideoSelectListener {
    /**
     * Gets the VideoModel of the picked entry.
     */
    void onVideoSelected(VideoModel video);
}
