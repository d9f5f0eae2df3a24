// Stand-in for the Umeng analytics setup: analytics is not rebuilt, init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Empty here; Umeng's init starts its analytics SDK with this key and channel.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
