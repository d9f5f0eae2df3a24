/*
 * Base activity. It sets the layout from getLayoutId, binds the ButterKnife fields, then calls
 * initViews and initData in that order, so both can use the bound views and mContext. It holds at
 * most one loading dialog at a time and shows short tips that close themselves. It passes the
 * result of the permission settings screen to onPermissionResult and routes the back key through
 * onBackPressedCustom so subclasses can change it. Any loading dialog still showing is closed in
 * onDestroy.
 */
package com.bramerel.edit.lthree.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Base of every screen: sets the layout, binds the views, then runs initViews and initData.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected Activity mActivity;

    private QMUITipDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that returns 0 gets no content view here and has to set one itself.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Runs after setContentView because ButterKnife looks up the annotated views in the
        // content that is already set.
        ButterKnife.bind(this);
        // Both references are set before initViews and initData, which may use them.
        mContext = this;
        mActivity = this;
        initViews();
        initData();
    }

    // 页面布局，0 表示不设置布局
    protected int getLayoutId() {
        return 0;
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected boolean isSwipeEnabled() {
        return false;
    }

    public void showLoading() {
        showLoading(null);
    }

    // 显示加载弹窗
    public void showLoading(String msg) {
        // Any earlier dialog is closed first, so the field always refers to the only loading
        // dialog on screen.
        hideLoading();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        if (msg != null) {
            builder.setTipWord(msg);
        }
        // The false argument keeps the user from cancelling the dialog, so it stays until
        // hideLoading closes it.
        loadingDialog = builder.create(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shows a short message that closes itself after a second.
     */
    public void showTip(View view, String msg) {
        // Each tip is its own dialog and is not kept in a field, so hideLoading does not close it.
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        // The given view only provides the timer; the dismiss runs on its message queue 1000 ms
        // later.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1000);
    }

    // 从权限设置页返回后调用，子类按需重写
    protected void onPermissionResult() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry XXPermissions' request code reach onPermissionResult; all others
        // go just to the base class.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            onPermissionResult();
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press goes through onBackPressedCustom. An override that does not call the
        // base version keeps the screen open.
        onBackPressedCustom();
    }

    // 返回键的处理，默认离开页面
    protected void onBackPressedCustom() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closed before the base teardown so a showing dialog is not left on a finished activity.
        hideLoading();
        super.onDestroy();
    }
}
