/*
 * Singleton that loads and shows the ad SDK's unlock video, interstitial and banner ads on the
 * activity last passed to setActivity, so callers set that activity before each show, as the ad
 * base classes do. A closed, failed or skipped unlock is reported as AdCloseEvent over EventBus,
 * and a skipped interstitial as AdDialogCloseEvent; the ad base activity and fragment subscribe to
 * both. When an unlock video closes, the next one is preloaded into fullScreenAd so that a later
 * unlock can show it without waiting for a load.
 */
package com.bramerel.edit.lthree.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AdManager {
    /**
     * Built on the first getInstance call and reused afterwards.
     */
    private static AdManager instance;
    private TTAdNative adNative;
    /**
     * Preloaded video stored by loadFullScreenAd(false) and cleared once it has been shown and
     * closed.
     */
    private TTFullScreenVideoAd fullScreenAd;
    private Activity activity;

    private AdManager() {
        // 初始化 TTAdNative
        adNative = AdManagerHolder.get().createAdNative(App.getContext());
    }

    // 发送 AdCloseEvent 事件
    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    // 发送 AdDialogCloseEvent 事件
    private void postAdDialogCloseEvent() {
        EventBus.getDefault().post(new AdDialogCloseEvent());
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        // Retried on each call while adNative is null, so a failed creation in the constructor is
        // not permanent.
        if (instance.adNative == null) {
            instance.adNative = AdManagerHolder.get().createAdNative(App.getContext());
        }
        return instance;
    }

    public void showUnlockDialog() {

        // 检查 ADN 是否初始化，没有初始化则不加载广告
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.adsRemoved || !AdBaseActivity.showAdDialog) {
            // Posting AdCloseEvent rather than returning silently lets the waiting screen continue
            // when ads are off or removed. It does the same when showAdDialog is false, which the
            // accept button sets.
            postAdCloseEvent();
            return;
        }

        // The dialog is not cancelable, so one of the two buttons must be pressed. Cancel posts no
        // event, so the screen in pendingAdActivity does not continue.
        new AlertDialog.Builder(activity)
            .setTitle("提示")
            .setMessage("观看广告可以解锁所有功能哦！")
            .setIcon(R.mipmap.ic_launcher)
            .setCancelable(false)
            .setPositiveButton("观看广告", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared before the video shows, so later gated features go through the early
                    // return above and continue without the dialog.
                    AdBaseActivity.showAdDialog = false;
                    showFullScreenAd();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .create().show();
    }

    // 显示全屏广告
    private void showFullScreenAd() {
        // Without a preloaded video, it loads one and shows it on arrival; otherwise it shows the
        // stored one at once.
        if (fullScreenAd == null) {
            loadFullScreenAd(true);
        } else {
            // 设置广告互动监听回掉
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdShow() {
                    Log.d("广告TAG", "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("广告TAG", "Callback --> FullVideoAd close");
                    // Cleared before the preload so the used ad is not shown again; the preload
                    // then refills fullScreenAd.
                    fullScreenAd = null;
                    postAdCloseEvent();
                    loadFullScreenAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d("广告TAG", "Callback --> FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                }
            });

            fullScreenAd.showFullScreenVideoAd(activity); // 展示全屏广告
        }
    }


    public void loadInterstitialAd() {
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.adsRemoved) {
            // Lets screens that set adShowing clear it when nothing will be shown.
            postAdDialogCloseEvent();
            return;
        }
        // Uses the interstitial unit id through the full-screen video API and shows the ad as soon
        // as it loads. A load error is only logged and posts no event.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getInterstitialCodeId())
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();

        // 设置广告加载回调
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "插屏广告，" + code + " : " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Shown on whatever activity is current when the load finishes, which differs from
                // the requesting one if setActivity ran in between.
                ad.showFullScreenVideoAd(activity); // 展示广告
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd fullScreenVideoAd) {
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    /**
     * With isShow true, the video is shown on arrival and its close is reported; with false, it is
     * only stored for showFullScreenAd. It checks no config itself, and in the shown paths it runs
     * after showUnlockDialog's checks have passed or after a video has closed.
     */
    public void loadFullScreenAd(boolean isShow) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenCodeId())
                .build();

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);
                // Only a load meant for showing posts AdCloseEvent, so a failed unlock still lets
                // the waiting screen continue. A failed preload leaves fullScreenAd null, so the
                // next unlock loads on demand.
                if (isShow) {
                    postAdCloseEvent();
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd fullScreenVideoAd) {
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!isShow) {
                    fullScreenAd = ad;
                } else {
                    // 设置广告互动监听回掉
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                            // This video was never stored in fullScreenAd, so there is nothing to
                            // clear. The close continues the waiting screen and starts a preload.
                            postAdCloseEvent();
                            loadFullScreenAd(false);
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                        }
                    });

                    ad.showFullScreenVideoAd(activity); // 展示全屏广告
                }
            }


        });
    }

    // 设置当前的 Activity
    public AdManager setActivity(Activity activity) {
        // Returns this so that calls can be chained.
        this.activity = activity;
        return this;
    }


    public void loadBannerAd(ViewGroup bannerViewContainer) {
        // 如果广告已被禁用或已被移除，则不加载广告
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.adsRemoved) {
            return;
        }
        // Requests up to 3 ads sized 600x90 dp but renders only the first, which rotates every
        // 3000 ms.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量
                .setExpressViewAcceptedSize(600, 90) //期望模板广告view的size,单位dp
                .build();
        // 调用广告加载接口，获取广告内容
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Errors are only logged, and the container keeps whatever it showed before.
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list, or a null first item, shows no banner.
                if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                    return;
                }

                TTNativeExpressAd ad = ads.get(0);
                ad.setSlideIntervalTime(3 * 1000); // 设置轮播时间 单位ms
                // 设置广告交互监听
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Old views are removed only once the new banner has rendered, so a failed
                        // render leaves the previous banner in place.
                        if (bannerViewContainer != null) {
                            bannerViewContainer.removeAllViews(); // 清除之前的视图
                            bannerViewContainer.addView(view);
                        }
                    }
                });
                //dislike设置
                bindDislike(ad, bannerViewContainer);
                //渲染广告
                ad.render();
            }
        });
    }

        /**
         * Attaches the custom DislikeDialog only when the ad offers at least one filter word, and
         * choosing any word empties the banner container.
         */
        private void bindDislike(TTNativeExpressAd ad, ViewGroup bannerViewContainer) {
        DislikeInfo dislikeInfo = ad.getDislikeInfo();
        if (dislikeInfo != null && dislikeInfo.getFilterWords() != null
                && !dislikeInfo.getFilterWords().isEmpty()) {
            DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
            dislikeDialog.setFilterCallback(new DislikeDialog.FilterSelectedListener() {
                @Override
                public void onFilterSelected(FilterWord selectedFilterWord) {
                    bannerViewContainer.removeAllViews();
                }
            });
            dislikeDialog.setDismissCallback(new DislikeDialog.DislikeDismissCallback() {
            });
            ad.setDislikeDialog(dislikeDialog);
        }
    }
}
