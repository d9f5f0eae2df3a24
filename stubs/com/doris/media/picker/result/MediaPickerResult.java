// Replacement for the media picker's result: whether something was picked, and the picked items.
package com.doris.media.picker.result;

import com.doris.media.picker.model.MediaModel;

import java.util.ArrayList;

public class MediaPickerResult {
    private final boolean picker;
    private final ArrayList<MediaModel> data;

    public MediaPickerResult(boolean picker, ArrayList<MediaModel> data) {
        this.picker = picker;
        this.data = data;
    }

    public boolean isPicker() {
        return picker;
    }

    public ArrayList<MediaModel> getData() {
        return data;
    }

    public String getFirstPath() {
        return data.isEmpty() ? null : data.get(0).getPath();
    }
}
