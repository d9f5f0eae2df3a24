/*
 * Wraps the ad SDK's start-up and its manager lookup. init starts the SDK with a config built from
 * AdConfig.appId and the app_name string, and it reports the outcome through the given callback.
 * get returns whatever manager the SDK hands out.
 */
package com.bramerel.edit.lthree.ads;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the ad SDK once and hands out its manager.
 */
public class AdManagerHolder {

    // 初始化广告SDK，结果通过回调返回
    public static void init(TTAdSdk.InitCallback callback) {
        TTAdSdk.init(App.getContext(), buildConfig(), callback);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    private static TTAdConfig buildConfig() {
        // Only the app id and the app name are set, so every other option keeps the SDK's default.
        return new TTAdConfig.Builder()
                .appId(AdConfig.appId)
                .appName(App.getContext().getString(R.string.app_name))
                .build();
    }
}
