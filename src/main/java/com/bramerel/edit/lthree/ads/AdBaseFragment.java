/*
 * Fragment version of AdBaseActivity's ad gate. It records its class name in the shared
 * AdBaseActivity.pendingAdActivity and, in ad mode 2, shows the unlock dialog on its host. It runs
 * continueAfterAd when a matching AdCloseEvent arrives over EventBus, registering in onCreate and
 * unregistering in onDestroy.
 */
package com.bramerel.edit.lthree.ads;

import android.os.Bundle;

import com.bramerel.edit.lthree.base.AbstractFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdBaseFragment extends AbstractFragment {
    // Fragment 共用 AdBaseActivity 的 pendingAdActivity 静态变量

    // 记录是否正在显示广告
    private boolean adShowing = false;

    // 广告关闭后继续执行，子类按需重写
    protected void continueAfterAd() {
    }

    // 定义一个方法，用于检查是否需要显示广告
    protected void showAdThenContinue() {
        if (AdConfig.adsRemoved) {
            continueAfterAd();
            return;
        }
        // The slot is shared with activities, so the latest caller of either kind replaces any
        // pending name and is the only one that continues.
        AdBaseActivity.pendingAdActivity = this.getClass().getName(); // 记录当前 Fragment
        if (AdConfig.adMode != 2) {
            continueAfterAd();
            return;
        }
        AdManager adManager = AdManager.getInstance();
        // requireActivity throws when the fragment is not attached to an activity.
        adManager.setActivity(requireActivity());
        adManager.showUnlockDialog();
    }

    // 订阅 AdCloseEvent 事件，并在主线程中处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (this.getClass().getName().equals(AdBaseActivity.pendingAdActivity)) {
            AdBaseActivity.pendingAdActivity = null;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
