/*
 * Holds an album folder's name and carries it between screens as a Parcelable, writing and reading
 * that single string.
 */
package com.bramerel.edit.lthree.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One private album: a folder under the album root, known by its name.
 */
public class FolderModel implements Parcelable {
    private String name;

    public FolderModel(String name) {
        this.name = name;
    }

    /**
     * Reads back the one string writeToParcel writes; the two must stay in step if fields are
     * added.
     */
    protected FolderModel(Parcel in) {
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the platform rebuild instances from a parcel, e.g. when the model travels in an Intent
     * extra.
     */
    public static final Creator<FolderModel> CREATOR = new Creator<FolderModel>() {
        @Override
        public FolderModel createFromParcel(Parcel in) {
            return new FolderModel(in);
        }

        @Override
        public FolderModel[] newArray(int size) {
            return new FolderModel[size];
        }
    };
}
