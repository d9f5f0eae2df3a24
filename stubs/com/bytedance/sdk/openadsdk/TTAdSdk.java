// Stand-in for the Pangle ad SDK entry point: init always succeeds, no ad service behind it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager adManager = new TTAdManager();
    private static boolean initSuccess;

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        initSuccess = true;
        if (callback != null) {
            callback.success();
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
