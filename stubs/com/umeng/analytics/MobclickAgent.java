// Stand-in for the Umeng page statistics: analytics is not rebuilt, the setting is ignored.
package com.umeng.analytics;

public final class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    /**
     * The mode is ignored here; Umeng's agent switches page tracking to it.
     */
    public static void setPageCollectionMode(PageMode mode) {
    }
}
