/*
 * Static ad settings read by AdManager and the ad base classes: ad unit ids with getters and
 * setters, the channel, and the switches adsEnabled, adsRemoved and adMode. Each is a plain
 * mutable static, so a change applies to every load made after it.
 */
package com.bramerel.edit.lthree.ads;

public class AdConfig {

    public static String appId = "YOUR_APP_ID";

    // 渠道号
    private static String channel = "1";

    // 开屏广告ID
    private static String splashCodeId = "";

    // 全屏视频广告ID
    private static String fullScreenCodeId = "";

    // 插屏广告ID
    private static String interstitialCodeId = "";

    // 横幅广告ID
    private static String bannerCodeId = "";

    // 未使用的广告ID
    private static String unusedCodeId = "";

    // 是否启用广告（总开关）
    public static boolean adsEnabled = true;

    // 是否已去除广告
    public static boolean adsRemoved = false;

    // 广告模式：0 只显示底部横幅；非 0 另显示插屏和顶部横幅；2 另在功能前弹出视频解锁
    public static int adMode = 0;

    public static String getChannel() {
        return channel;
    }

    /**
     * Ids stay empty strings until their setters run, and AdManager passes them unchanged to
     * AdSlot.Builder.setCodeId.
     */
    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static String getInterstitialCodeId() {
        return interstitialCodeId;
    }

    public static String getSplashCodeId() {
        return splashCodeId;
    }

    public static String getFullScreenCodeId() {
        return fullScreenCodeId;
    }

    /**
     * Setters only affect later ad requests. Ads already loaded or shown keep their old unit.
     */
    public static void setChannel(String channel) {
        AdConfig.channel = channel;
    }

    public static void setBannerCodeId(String bannerCodeId) {
        AdConfig.bannerCodeId = bannerCodeId;
    }

    public static void setInterstitialCodeId(String interstitialCodeId) {
        AdConfig.interstitialCodeId = interstitialCodeId;
    }

    public static void setAppId(String appId) {
    }

    public static void setSplashCodeId(String splashCodeId) {
        AdConfig.splashCodeId = splashCodeId;
    }

    public static void setFullScreenCodeId(String fullScreenCodeId) {
        AdConfig.fullScreenCodeId = fullScreenCodeId;
    }

    public static void setUnusedCodeId(String unusedCodeId) {
        AdConfig.unusedCodeId = unusedCodeId;
    }

}
