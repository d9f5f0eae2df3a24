/*
 * Base activity that gates features behind ads and loads interstitial and banner ads through the
 * AdManager singleton. showAdThenContinue records this class name in the static pendingAdActivity.
 * When an AdCloseEvent arrives over EventBus, the matching screen runs continueAfterAd. Instances
 * register with EventBus in onCreate and unregister in onDestroy.
 */
package com.bramerel.edit.lthree.ads;

import android.os.Bundle;
import android.view.ViewGroup;

import com.bramerel.edit.lthree.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdBaseActivity extends BaseActivity {
    // 记录等待广告关闭后继续执行的类名
    public static String pendingAdActivity = null;

    // 是否还需要弹出观看广告的提示框
    public static boolean showAdDialog = true;

    // 记录是否正在显示广告
    protected boolean adShowing = false;

    // 两次展示广告的最短间隔：一小时
    public static long adInterval = 1000 * 60 * 60;
    public static long lastInterstitialTime = 0;

    // 上次展示广告的时间，所有页面共享
    public static long lastAdTime = 0;

    // 定义一个方法，用于检查是否需要显示广告
    protected void showAdThenContinue() {
        if (AdConfig.adsRemoved) {
            continueAfterAd();
            return;
        }
        pendingAdActivity = this.getClass().getName(); // 记录当前 Activity
        // Modes other than 2 skip the unlock dialog and continue at once.
        if (AdConfig.adMode != 2) {
            continueAfterAd();
            return;
        }
        // The singleton holds one activity, so it is pointed here before the dialog is built on
        // it.
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showUnlockDialog();
    }

    // 判断是否需要显示广告
    protected void loadBannerAds(ViewGroup bannerViewBottom, ViewGroup bannerViewTop) {
        if (AdConfig.adsRemoved) {
            return;
        }
        // With adInterval at 3,600,000 ms, a call 30 minutes after the last load does nothing.
        // lastAdTime is static, so the hour is counted across all screens.
        if (System.currentTimeMillis() - lastAdTime >= adInterval) {
            lastAdTime = System.currentTimeMillis();
            showInterstitialAd();
            // Mode 0 shows only the bottom banner, and showInterstitialAd also returns early in
            // that mode.
            if (AdConfig.adMode != 0) {
                showBannerAd(bannerViewTop);
            }
            showBannerAd(bannerViewBottom);
        }
    }

    // 广告关闭后继续执行，子类按需重写
    protected void continueAfterAd() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 订阅 AdCloseEvent 事件，并在主线程中处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // Matching is by class name. Clearing the name first stops a repeated event from running
        // continueAfterAd twice.
        if (this.getClass().getName().equals(pendingAdActivity)) {
            pendingAdActivity = null;
            continueAfterAd();
        }
    }

    // 订阅 AdDialogCloseEvent 事件，并在主线程中处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        if (adShowing) {
            adShowing = false;
        }
    }

    // 显示插屏广告
    private void showInterstitialAd() {
        if (AdConfig.adMode == 0) {
            return;
        }
        // 设置广告显示标志为 true
        adShowing = true;
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this); // 确保 AdManager 的 activity 是当前实例
        // 加载插屏广告
        adManager.loadInterstitialAd();
    }

    private void showBannerAd(ViewGroup bannerViewContainer) {
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this); // 确保 AdManager 的 activity 是当前实例
        adManager.loadBannerAd(bannerViewContainer);
    }

}
