/*
 * Robolectric tests of ad gating: a screen action behind the ad dialog runs only after 观看广告, a tab
 * action stays unlocked after one watch, both run at once when ads are removed or the mode is not
 * 2, and banners reload only once per interval. The tests drive real activities through AppDriver
 * and read static state on AdConfig and AdBaseActivity, so setUp and tearDown reset that state
 * around each test.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.bramerel.edit.lthree.activity.PsBlurActivity;
import com.bramerel.edit.lthree.activity.ShowActivity;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.ads.AdConfig;
import com.zero.magicshow.widget.BlurView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ad gate of a screen (虚化's 确定) and of a tab (壁纸's 制作), and the banners' interval. */
@RunWith(RobolectricTestRunner.class)
public class AdGateTest {
  @Before
  public void setUp() throws Exception {
    // Mode 2 with ads not removed turns the gate on for each test.
    AdConfig.adsRemoved = false;
    AdConfig.adMode = 2;
    AdBaseActivity.showAdDialog = true;
  }

  @After
  public void tearDown() {
    // Statics outlive a test, so they are put back for the tests that follow.
    AdConfig.adMode = 0;
    AdBaseActivity.showAdDialog = true;
    AdBaseActivity.adInterval = 3600000;
  }

  private static void tap(View view) {
    view.performClick();
    // Runs what the click posted to the main looper, such as showing a dialog or starting a
    // screen.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Answers the unlock dialog with 观看广告 (button -1) or 取消 (-2). */
  private static void answer(int which, String text) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    Button button = dialog.getButton(which);
    // Checks the label first, so the test fails if the buttons' order changes.
    assertEquals(text, button.getText().toString());
    tap(button);
    assertFalse(dialog.isShowing());
  }

  private static PsBlurActivity blurScreen() throws Exception {
    // A 40×30 red picture in the cache folder gives the blur screen something to load; the wait
    // ends once its bitmap is in the view, or after 20 s.
    File picture = AppDriver.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png"), 40, 30, Color.RED);
    PsBlurActivity blur = AppDriver.start(PsBlurActivity.class, new Intent().putExtra("Picture", picture.getPath()));
    AppDriver.waitUntil(() -> ((BlurView) blur.findViewById(R.id.blur)).getImageBitmap() != null, 20000);
    return blur;
  }

  private static void assertSavedAndReturned(PsBlurActivity blur) {
    AppDriver.waitUntil(blur::isFinishing, 20000);
    assertEquals(Activity.RESULT_OK, shadowOf(blur).getResultCode());
    assertTrue(new File(shadowOf(blur).getResultIntent().getStringExtra("Picture")).isFile());
  }

  private static MainActivity wallpaperTab() {
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    tap(main.findViewById(R.id.rb_main_tab2));
    return main;
  }

  private static String started(Activity host) {
    Intent intent = shadowOf(host).getNextStartedActivity();
    // Takes the next started intent off the queue, so each call sees a new one, and null when none
    // was started.
    return intent == null ? null : intent.getComponent().getClassName();
  }

  @Test
  public void screenGateCancelRunsNothingWatchingTheAdRunsTheAction() throws Exception {
    PsBlurActivity blur = blurScreen();
    View sure = blur.findViewById(R.id.top_bar_right_image);
    tap(sure);
    answer(AlertDialog.BUTTON_NEGATIVE, "取消");
    assertFalse(blur.isFinishing());
    tap(sure);
    answer(AlertDialog.BUTTON_POSITIVE, "观看广告");
    assertSavedAndReturned(blur);
  }

  @Test
  public void tabGateCancelRunsNothingWatchingOnceLetsLaterTapsThrough() {
    MainActivity main = wallpaperTab();
    View make = main.findViewById(R.id.make);
    tap(make);
    answer(AlertDialog.BUTTON_NEGATIVE, "取消");
    assertNull(started(main));
    tap(make);
    answer(AlertDialog.BUTTON_POSITIVE, "观看广告");
    assertEquals(ShowActivity.class.getName(), started(main));

    // Clears the recorded dialog, so the null check below proves the third tap showed none.
    ShadowAlertDialog.reset();
    tap(make);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(ShowActivity.class.getName(), started(main));
  }

  @Test
  public void adsRemovedOrModeNotTwoRunsTheActionAtOnce() throws Exception {
    // Covers both ways round: mode 2 with ads removed, then mode 1 with ads on.
    for (int mode : new int[] {2, 1}) {
      AdConfig.adsRemoved = mode == 2;
      AdConfig.adMode = mode;
      MainActivity main = wallpaperTab();
      tap(main.findViewById(R.id.make));
      assertEquals(ShowActivity.class.getName(), started(main));
      PsBlurActivity blur = blurScreen();
      tap(blur.findViewById(R.id.top_bar_right_image));
      assertSavedAndReturned(blur);
      assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
  }

  @Test
  public void bannersLoadOncePerIntervalAndNeverWithAdsRemoved() {
    AdBaseActivity.lastAdTime = 0;
    AppDriver.start(ShowActivity.class, new Intent());
    long first = AdBaseActivity.lastAdTime;
    assertTrue(first > 0);
    // One second ago, well within the default 3600000 ms interval, so the next start must not
    // reload.
    AdBaseActivity.lastAdTime = first - 1000;
    AppDriver.start(ShowActivity.class, new Intent());
    assertEquals(first - 1000, AdBaseActivity.lastAdTime);
    // Now the 1000 ms gap exceeds the interval, so the start loads and stamps a new time.
    AdBaseActivity.adInterval = 500;
    AppDriver.start(ShowActivity.class, new Intent());
    assertTrue(AdBaseActivity.lastAdTime >= first);

    AdConfig.adsRemoved = true;
    AdBaseActivity.lastAdTime = 0;
    AppDriver.start(ShowActivity.class, new Intent());
    assertEquals(0, AdBaseActivity.lastAdTime);
  }
}
