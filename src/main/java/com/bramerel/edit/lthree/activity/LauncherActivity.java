/*
 * Runs the launch screen. It posts a config request keyed either by the store channel or by the
 * package name, and writes the reply into static fields on AdConfig and AdBaseActivity: the
 * ads-off switch, the ad mode, the ad interval and, for the package lookup, the ad code ids. After
 * a 500 ms delay it starts analytics and the ad SDK and shows a splash ad in the bound container.
 * Each exit from that path calls goToMain, which opens MainActivity and finishes this screen: ads
 * switched off, SDK init failure, load or render failure, or the ad closing.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bramerel.edit.lthree.MainActivity;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdConfig;
import com.bramerel.edit.lthree.ads.AdManagerHolder;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.ads.ScreenUtils;
import com.bramerel.edit.lthree.base.BaseActivity;
import com.bramerel.edit.lthree.entity.AdConfigModel;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;


import io.reactivex.rxjava3.observers.DefaultObserver;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {

    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;
    /**
     * Both config loaders share this counter. It starts at 1, so the first two errors raise it and
     * retry (1→2, 2→3). The third error sees 3 > 2 and moves on, which caps the flow at three
     * requests.
     */
    private int retryCount = 1;

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // The null check covers a container that was never bound. Clearing it detaches any splash
        // ad view before this activity finishes.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    /**
     * 加载配置
     */
    private void loadAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AdConfig.getChannel());
        // RxLife.to(this) ties the request to this activity's lifecycle, so the reply is not
        // delivered to a destroyed screen.
        ObservableLife<AdConfigModel> observable = request.asClass(AdConfigModel.class).to(RxLife.to(this));
        observable.subscribe(new DefaultObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel result) {
                int code = result.getCode();
                if (code == 200) {
                    Map<String, String> data = result.getObj();
                    if (data != null) {
                        String status = data.get("status");
                        // The reply map is looked up with the channel string resource as its key.
                        // A status of "0" plus a "1.1" entry for this channel turns ads off
                        // without checking closeAd.
                        if ("0".equals(status) && "1.1".equalsIgnoreCase(data.get(getString(R.string.channel)))) {
                            AdConfig.adsRemoved = true;
                        } else {
                            String channel = getString(R.string.channel);
                            // If closeAd is -1, only the channel's "1.1" entry decides. For the
                            // huawei and vivo channels, closeAd == 1 decides. For other channels,
                            // "1.1" decides again. For example, closeAd 0 with channel "vivo"
                            // gives ads on, while closeAd 0 with channel "xiaomi" whose entry is
                            // "1.1" gives ads off.
                            AdConfig.adsRemoved = result.getCloseAd() == -1 ?
                                    "1.1".equalsIgnoreCase(data.get(getString(R.string.channel))) :
                                    ("huawei".equals(channel) || "vivo".equals(channel)) ? result.getCloseAd() == 1 : "1.1".equalsIgnoreCase(data.get(getString(R.string.channel)));
                        }
                        // The order of these overrides matters: vacation is the base, status "0"
                        // forces 0, and meizu "1" or "2" wins over both. So status "0" with meizu
                        // "2" ends as mode 2.
                        AdConfig.adMode = result.getVacation();
                        if ("0".equals(status)) {
                            AdConfig.adMode = 0;
                        }
                        String meizu = data.get("meizu");
                        if ("1".equals(meizu)) {
                            AdConfig.adMode = 1;
                        } else if ("2".equals(meizu)) {
                            AdConfig.adMode = 2;
                        }

                        String baidu = data.get("baidu");
                        if (!TextUtils.isEmpty(baidu)) {
                            try {
                                // The value is in minutes and is stored as milliseconds, so "3"
                                // gives 3 × 60 000 = 180 000. Text that is not a number leaves the
                                // previous interval in place.
                                AdBaseActivity.adInterval = 60 * 1000 * Integer.parseInt(baidu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // When no map comes back, only closeAd == 1 turns ads off.
                        AdConfig.adsRemoved = result.getCloseAd() == 1;
                    }
                } else {
                    AdConfig.adsRemoved = result.getCloseAd() == 1;
                }
                // Any reply moves on to the splash step, whatever its code.
                scheduleSplash();
            }

            @Override
            public void onError(Throwable e) {
                // Once the retries are used up, the flow continues with whatever AdConfig already
                // holds.
                if (retryCount > 2) {
                    scheduleSplash();
                } else {
                    retryCount++;
                    loadAdConfig();
                }
            }

            // Nothing to do here, because onNext already moved the flow on.
            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    protected void initData() {
        // This flag is set when an existing task is brought forward. That launch closes at once,
        // so the splash flow does not run a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Resets AdBaseActivity's static ad timestamps and dialog flag before any config arrives.
        AdBaseActivity.lastInterstitialTime = 0;
        AdBaseActivity.lastAdTime = 0;
        AdBaseActivity.showAdDialog = true;

        // Channel "1", or no splash code id, means the ad ids are not known yet. In that case the
        // package-name lookup fetches them along with the channel.
        if ("1".equals(AdConfig.getChannel()) || TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            loadConfigByPackage();
        } else {
            loadAdConfig();
        }
    }

    private void initUmeng() {
        // Umeng is only set up on the path where ads stay on. It uses AdConfig.appId and the
        // channel resource.
        UMConfigure.init(this, AdConfig.appId, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initAdSdk() {
        // With ads off, analytics and the ad SDK are skipped entirely.
        if (!AdConfig.adsRemoved) {
            initUmeng();
            Log.i("广告TAG", "开始初始化");
            // An SDK that is already initialised in this process goes straight to the splash load.
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                AdManagerHolder.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        // A failed init switches ads off in the shared AdConfig, so later readers
                        // of adsRemoved also see ads as off.
                        AdConfig.adsRemoved = true;
                        goToMain();
                    }

                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }
                });
            }
        } else {
            goToMain();
        }
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        DisplayMetrics dm = new DisplayMetrics();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        defaultDisplay.getRealMetrics(dm);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        float expressWidth = ScreenUtils.getExpressWidth(this);
        float expressHeight = ScreenUtils.getExpressHeight(this, screenHeight);

        // The template view size is given in dp and the image size in the screen pixels from
        // ScreenUtils. The 3500 passed last to loadSplashAd below is the load timeout.
        AdSlot adSlot = new AdSlot.Builder()
                //广告ID
                .setCodeId(AdConfig.getSplashCodeId())
                //期望模板广告view的size，单位dp
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .build();
        //创建开屏广告请求回调监听，加载广告结果都会在监听中返回
        AdManagerHolder.get().createAdNative(LauncherActivity.this).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // Nothing is shown until render succeeds; the view is attached in
            // onSplashRenderSuccess.
            @Override
            public void onSplashLoadSuccess() {
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                goToMain();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                if (ad == null) {
                    return;
                }
                // The container is made visible before the ad view is placed into it.
                mSplashContainer.setVisibility(View.VISIBLE);
                //把SplashView 添加到ViewGroup中
                ad.showSplashView(mSplashContainer);
                //设置开屏广告interact监听器
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        // Whatever the closeType, closing the ad ends the splash.
                        goToMain();
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                goToMain();
            }

        }, 3500);
    }

    /**
     * 加载配置
     */
    private void loadConfigByPackage() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        // The package name is used as the key here instead of a channel, because the channel is
        // not known yet.
        request.add("key", "com.bramerel.edit.lthree");
        ObservableLife<AdConfigModel> observable = request.asClass(AdConfigModel.class).to(RxLife.to(this));
        observable.subscribe(new DefaultObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel result) {
                int code = result.getCode();
                if (code == 200) {
                    Map<String, String> data = result.getObj();
                    if (data != null) {
                        // Reply fields named after stores carry other values. appName gives the
                        // channel. huawei, vivo, xiaomi, oppo and three give the splash,
                        // full-screen, interstitial, banner and unused code ids.
                        AdConfig.setChannel(data.get("appName"));
                        AdConfig.setSplashCodeId(data.get("huawei"));
                        AdConfig.setFullScreenCodeId(data.get("vivo"));
                        AdConfig.setInterstitialCodeId(data.get("xiaomi"));
                        AdConfig.setBannerCodeId(data.get("oppo"));
                        AdConfig.setUnusedCodeId(data.get("three"));
                        String channel = getString(R.string.channel);
                        // Same closeAd and "1.1" rule as in loadAdConfig, but without the
                        // status-"0" shortcut that turns ads off.
                        AdConfig.adsRemoved = result.getCloseAd() == -1 ?
                                "1.1".equalsIgnoreCase(data.get(getString(R.string.channel))) :
                                ("huawei".equals(channel) || "vivo".equals(channel)) ?
                                        result.getCloseAd() == 1 : "1.1".equalsIgnoreCase(data.get(getString(R.string.channel)));
                        AdConfig.adMode = result.getVacation();

                        // Status "0" forces mode 0, and a later meizu "1" or "2" still overrides
                        // it.
                        if ("0".equals(data.get("status"))) {
                            AdConfig.adMode = 0;
                        }
                        String meizu = data.get("meizu");
                        if ("1".equals(meizu)) {
                            AdConfig.adMode = 1;
                        } else if ("2".equals(meizu)) {
                            AdConfig.adMode = 2;
                        }

                        String baidu = data.get("baidu");
                        if (!TextUtils.isEmpty(baidu)) {
                            try {
                                // Minutes are turned into milliseconds; "5" gives 300 000.
                                AdBaseActivity.adInterval = 60 * 1000 * Integer.parseInt(baidu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        AdConfig.adsRemoved = result.getCloseAd() == 1;
                    }
                } else {
                    AdConfig.adsRemoved = result.getCloseAd() == 1;
                }
                // Any reply, including an error code or an empty map, proceeds to the splash step.
                scheduleSplash();
            }

            @Override
            public void onError(Throwable e) {
                if (retryCount > 2) {
                    scheduleSplash();
                } else {
                    retryCount++;
                    loadConfigByPackage();
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void scheduleSplash() {
        // A splash id still empty after the config step means no ad can load. Setting adsRemoved
        // sends initAdSdk straight to goToMain.
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adsRemoved = true;
        }
        new Handler().postDelayed(() -> {
            initAdSdk();
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so both calls run
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the transition animation for every finish of this activity,
        // including the hand-off to MainActivity.
        overridePendingTransition(0, 0);
    }
}
