/*
 * Mutable holder of mask-screen settings that travels between screens as a Parcelable. Values go
 * in through setters and come out through getters; writeToParcel flattens every field in a fixed
 * order and the Parcel constructor restores them in that same order. Defaults mark unset choices:
 * maskPosition and framePosition start at -1 and ratio at "1:1".
 */
package com.bramerel.edit.lthree.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the shape mask screen, passed to its tools and back: mask colour, background
 * picture, mask shape, ratio with padding, and frame.
 */
public class ParamsModel implements Parcelable {
    private int maskColor;
    private String bg;
    // -1 表示未选择遮罩形状
    private int maskPosition = -1;
    private int mask;
    /**
     * Stored as text; nothing here parses or checks it.
     */
    private String ratio = "1:1";
    private int paddingV;
    private int paddingH;
    /**
     * paddingPercentage, framePosition and frame have getters but no setters here, so they change
     * only by reading a parcel.
     */
    private int paddingPercentage;
    // -1 表示未选择边框
    private int framePosition = -1;
    private int frame;

    /**
     * Leaves every field at its declared default: -1 for both positions, "1:1" for ratio, zero or
     * null elsewhere.
     */
    public ParamsModel() {
    }

    /**
     * Must read the same types in the same order writeToParcel writes them; a mismatch shifts
     * every later field. bg and ratio come back null if they were written as null.
     */
    protected ParamsModel(Parcel in) {
        maskColor = in.readInt();
        bg = in.readString();
        maskPosition = in.readInt();
        mask = in.readInt();
        ratio = in.readString();
        paddingV = in.readInt();
        paddingH = in.readInt();
        paddingPercentage = in.readInt();
        framePosition = in.readInt();
        frame = in.readInt();
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public int getMaskPosition() {
        return maskPosition;
    }

    public void setMaskPosition(int maskPosition) {
        this.maskPosition = maskPosition;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public int getPaddingV() {
        return paddingV;
    }

    public void setPaddingV(int paddingV) {
        this.paddingV = paddingV;
    }

    public int getPaddingH() {
        return paddingH;
    }

    public void setPaddingH(int paddingH) {
        this.paddingH = paddingH;
    }

    public int getPaddingPercentage() {
        return paddingPercentage;
    }

    public int getFramePosition() {
        return framePosition;
    }

    public int getFrame() {
        return frame;
    }

    /**
     * flags are ignored; all ten fields are written every time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maskColor);
        dest.writeString(bg);
        dest.writeInt(maskPosition);
        dest.writeInt(mask);
        dest.writeString(ratio);
        dest.writeInt(paddingV);
        dest.writeInt(paddingH);
        dest.writeInt(paddingPercentage);
        dest.writeInt(framePosition);
        dest.writeInt(frame);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParamsModel> CREATOR = new Creator<ParamsModel>() {
        @Override
        public ParamsModel createFromParcel(Parcel in) {
            return new ParamsModel(in);
        }

        @Override
        public ParamsModel[] newArray(int size) {
            return new ParamsModel[size];
        }
    };
}
