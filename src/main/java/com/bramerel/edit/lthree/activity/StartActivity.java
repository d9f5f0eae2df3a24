/*
 * Entry screen that shows the privacy dialog and opens LauncherActivity when the user agrees, or
 * at once when showPrivacy returns false; declining only finishes the screen.
 */
package com.bramerel.edit.lthree.activity;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.base.BaseActivity;
import com.bramerel.edit.lthree.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
  @Override
  protected int getLayoutId() {
    return R.layout.activity_start;
  }

  @Override
  protected void initData() {
    if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
      /**
       * 点击不同意
       */
      @Override
      public void onNegtiveClick() {
        finish();
      }

      @Override
      public void onPositiveClick() {
        AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
        finish();
      }
    })) {
      // Both paths that start LauncherActivity also finish this screen, so back does not return
      // here.
      AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
      finish();
    }
  }
}
