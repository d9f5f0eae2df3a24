/*
 * Pairs a small icon resource ID with a second resource ID and provides prebuilt lists of these
 * pairs through a companion object and static shortcuts that forward to it. The four numbered
 * sticker sets are built on first request by looking up resources by formatted name. They are then
 * kept in static lists shared by all callers. The mask-shape and sticker-type lists are rebuilt
 * from fixed R constants on every call.
 */
package com.bramerel.edit.lthree.entity;

import android.app.Application;
import android.content.res.Resources;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Arrays;

public final class StickerModel {
    /**
     * This single shared instance is how the static getters below reach the list builders; the
     * null argument only selects the public constructor.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Static caches for the four numbered sets. Each stays empty until its getter first runs and
     * is then returned itself, so additions or removals by one caller are seen by every later
     * caller.
     */
    private static final ArrayList<StickerModel> stickerModel1 = new ArrayList();
    private static final ArrayList<StickerModel> stickerModel2 = new ArrayList();
    private static final ArrayList<StickerModel> stickerModel3 = new ArrayList();
    private static final ArrayList<StickerModel> stickerModel4 = new ArrayList();
    /**
     * The second ID of the pair: a raw resource for the numbered sets, a mipmap for the fixed
     * lists.
     */
    private final int checkIcon;
    /**
     * The small mipmap resource ID, passed first to the constructor.
     */
    private final int icon;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The set is filled only while its cache is empty, so later calls return the same list
         * with no new lookups; if a caller clears it, the next call fills it again.
         */
        public final ArrayList<StickerModel> getStickerModel1() {
            if (StickerModel.stickerModel1.isEmpty()) {
                // Indexes run from 1 to 39 inclusive, giving 39 entries in index order.
                for (int i = 1; i <= 39; i++) {
                    Application context = App.getContext();
                    Resources res = context.getResources();
                    // %02d pads the index to two digits, so index 7 gives a name ending in 07 and
                    // index 12 one ending in 12.
                    String format = String.format("tzhmxiao%02d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1));
                    Application context2 = App.getContext();
                    // getIdentifier returns 0 when no mipmap of that name exists in the app
                    // package, and that 0 is stored as is.
                    int idStickerTypeIcon = res.getIdentifier(format, "mipmap", context2.getPackageName());
                    Application context3 = App.getContext();
                    Resources res2 = context3.getResources();
                    String format2 = String.format("tzhmda%02d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1));
                    Application context4 = App.getContext();
                    // The second ID is looked up among raw resources using the same index, so both
                    // IDs of one entry share a number.
                    int idStickerTypeBigIcon = res2.getIdentifier(format2, "raw", context4.getPackageName());
                    StickerModel.stickerModel1.add(new StickerModel(idStickerTypeIcon, idStickerTypeBigIcon));
                }
            }
            return StickerModel.stickerModel1;
        }

        /**
         * Same pattern as the first set, with a different name prefix and 37 entries.
         */
        public final ArrayList<StickerModel> getStickerModel2() {
            if (StickerModel.stickerModel2.isEmpty()) {
                for (int i = 1; i <= 37; i++) {
                    Application context = App.getContext();
                    Resources res = context.getResources();
                    String format = String.format("tzwxxiao%02d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1));
                    Application context2 = App.getContext();
                    int idStickerTypeIcon = res.getIdentifier(format, "mipmap", context2.getPackageName());
                    Application context3 = App.getContext();
                    Resources res2 = context3.getResources();
                    String format2 = String.format("tzwxda%02d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1));
                    Application context4 = App.getContext();
                    int idStickerTypeBigIcon = res2.getIdentifier(format2, "raw", context4.getPackageName());
                    StickerModel.stickerModel2.add(new StickerModel(idStickerTypeIcon, idStickerTypeBigIcon));
                }
            }
            return StickerModel.stickerModel2;
        }

        /**
         * Same pattern, with 23 entries.
         */
        public final ArrayList<StickerModel> getStickerModel3() {
            if (StickerModel.stickerModel3.isEmpty()) {
                for (int i = 1; i <= 23; i++) {
                    Application context = App.getContext();
                    Resources res = context.getResources();
                    String format = String.format("tzssxiao%02d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1));
                    Application context2 = App.getContext();
                    int idStickerTypeIcon = res.getIdentifier(format, "mipmap", context2.getPackageName());
                    Application context3 = App.getContext();
                    Resources res2 = context3.getResources();
                    String format2 = String.format("tzssda%02d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1));
                    Application context4 = App.getContext();
                    int idStickerTypeBigIcon = res2.getIdentifier(format2, "raw", context4.getPackageName());
                    StickerModel.stickerModel3.add(new StickerModel(idStickerTypeIcon, idStickerTypeBigIcon));
                }
            }
            return StickerModel.stickerModel3;
        }

        /**
         * Builds a fresh list of six fixed pairs on every call, with no caching, so callers may
         * change it freely.
         */
        public final ArrayList<StickerModel> getMaskShapeModel() {
            ArrayList<StickerModel> models = new ArrayList();
            models.add(new StickerModel(R.mipmap.ic_mask01, R.mipmap.ic_mask_big01));
            models.add(new StickerModel(R.mipmap.ic_mask02, R.mipmap.ic_mask_big02));
            models.add(new StickerModel(R.mipmap.ic_mask03, R.mipmap.ic_mask_big03));
            models.add(new StickerModel(R.mipmap.ic_mask04, R.mipmap.ic_mask_big04));
            models.add(new StickerModel(R.mipmap.ic_mask05, R.mipmap.ic_mask_big05));
            models.add(new StickerModel(R.mipmap.ic_mask06, R.mipmap.ic_mask_big06));
            return models;
        }

        /**
         * Builds a fresh list of four fixed pairs on each call; here both IDs are mipmaps.
         */
        public final ArrayList<StickerModel> getStickerTypeModel() {
            ArrayList<StickerModel> models = new ArrayList();
            models.add(new StickerModel(R.mipmap.ic_sticker_type1, R.mipmap.ic_sticker_type1_1));
            models.add(new StickerModel(R.mipmap.ic_sticker_type2, R.mipmap.ic_sticker_type2_1));
            models.add(new StickerModel(R.mipmap.ic_sticker_type3, R.mipmap.ic_sticker_type3_1));
            models.add(new StickerModel(R.mipmap.ic_sticker_type4, R.mipmap.ic_sticker_type4_1));
            return models;
        }

        /**
         * Same lazy pattern as the other numbered sets, with 28 entries.
         */
        public final ArrayList<StickerModel> getStickerModel4() {
            if (StickerModel.stickerModel4.isEmpty()) {
                for (int i = 1; i <= 28; i++) {
                    Application context = App.getContext();
                    Resources res = context.getResources();
                    String format = String.format("tzzxxiao%02d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1));
                    Application context2 = App.getContext();
                    int idStickerTypeIcon = res.getIdentifier(format, "mipmap", context2.getPackageName());
                    Application context3 = App.getContext();
                    Resources res2 = context3.getResources();
                    String format2 = String.format("tzzxda%02d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1));
                    Application context4 = App.getContext();
                    int idStickerTypeBigIcon = res2.getIdentifier(format2, "raw", context4.getPackageName());
                    StickerModel.stickerModel4.add(new StickerModel(idStickerTypeIcon, idStickerTypeBigIcon));
                }
            }
            return StickerModel.stickerModel4;
        }
    }

    /**
     * Argument order matters: the first value becomes icon and the second becomes checkIcon.
     */
    public StickerModel(int icon, int checkIcon) {
        this.icon = icon;
        this.checkIcon = checkIcon;
    }

    /**
     * These static shortcuts forward to the companion, so callers can skip the Companion field.
     */
    public static final ArrayList<StickerModel> getMaskShapeModel() {
        return Companion.getMaskShapeModel();
    }

    public static final ArrayList<StickerModel> getStickerTypeModel() {
        return Companion.getStickerTypeModel();
    }

    public static final ArrayList<StickerModel> getStickerModel1() {
        return Companion.getStickerModel1();
    }

    public static final ArrayList<StickerModel> getStickerModel2() {
        return Companion.getStickerModel2();
    }

    public static final ArrayList<StickerModel> getStickerModel3() {
        return Companion.getStickerModel3();
    }

    public static final ArrayList<StickerModel> getStickerModel4() {
        return Companion.getStickerModel4();
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getCheckIcon() {
        return this.checkIcon;
    }
}
