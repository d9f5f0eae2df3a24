/*
 * Robolectric tests of the first-launch agreement dialog on StartActivity. Agreeing finishes the
 * start screen, which leads through LauncherActivity to MainActivity with its tabs. A second start
 * then shows no dialog and goes straight to the launcher, so the choice is kept between starts.
 * Disagreeing finishes the screen and starts nothing.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.bramerel.edit.lthree.activity.LauncherActivity;
import com.bramerel.edit.lthree.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  /**
   * Each test begins on a fresh StartActivity with an empty intent.
   */
  private StartActivity start() {
    return AppDriver.start(StartActivity.class, new Intent());
  }

  @Test
  public void agreeingReachesMainAndIsRemembered() {
    StartActivity first = start();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.findViewById(R.id.btn_agree).performClick();
    assertTrue(first.isFinishing());

    LauncherActivity launcher = AppDriver.follow(first);
    // The launcher may start the main screen later than it finishes its own start, so the test
    // polls for a started activity before following it.
    AppDriver.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);
    MainActivity main = AppDriver.follow(launcher);
    assertTrue(launcher.isFinishing());
    assertNotNull(main.findViewById(R.id.main_tabs));

    // Clears the recorded dialogs so the null check below only sees a dialog the second start
    // would show.
    ShadowDialog.reset();
    StartActivity second = start();
    assertNull(ShadowDialog.getLatestDialog());
    // With the agreement remembered, the second start finishes at once and its next activity is
    // the launcher.
    assertTrue(second.isFinishing());
    assertEquals(LauncherActivity.class.getName(),
        shadowOf(second).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void disagreeingClosesTheApp() {
    StartActivity first = start();
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
    assertTrue(first.isFinishing());
    // No next activity: disagreeing opens nothing.
    assertNull(shadowOf(first).getNextStartedActivity());
  }
}
