// Stand-in for the Umeng page statistics: analytics is not rebuilt, the setting is ignored.
package com.umeng.analytics;

public final class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
