// Replacement for the media picker's request: what to pick, how many, and what is already picked.
package com.doris.media.picker.model;

import java.util.ArrayList;

public class MediaPickerParameter {
    private String mimeType = "image/*";
    private int max = 1;
    private ArrayList<MediaModel> pickerData = new ArrayList<>();

    public MediaPickerParameter image() {
        mimeType = "image/*";
        return this;
    }

    public MediaPickerParameter max(int max) {
        this.max = max;
        return this;
    }

    /**
     * The system picker has its own look, so the status bar theme is not applied.
     */
    public MediaPickerParameter statusThemeDark() {
        return this;
    }

    /**
     * Items already picked: they stay at the head of the result.
     */
    public MediaPickerParameter pickerData(ArrayList<MediaModel> data) {
        pickerData = data;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getMax() {
        return max;
    }

    public ArrayList<MediaModel> getPickerData() {
        return pickerData;
    }
}
