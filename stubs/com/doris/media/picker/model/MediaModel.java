// Replacement for the media picker's item: a picked file's path and name.
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Parcelable for Intent extras; also Serializable, since an ArrayList of these goes into an
 * Intent as a Serializable.
 */
public class MediaModel implements Parcelable, Serializable {
    private final String path;
    private final String name;

    public MediaModel(String path, String name) {
        this.path = path;
        this.name = name;
    }

    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
