package com.bramerel.edit.lthree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bramerel.edit.lthree.activity.StartActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a person would (run by start.sh, not by the test run): StartActivity, 同意 in the
 * privacy dialog, the launcher, MainActivity; then the taps given in -Dtaps (view id names, or "back"),
 * following each screen they open. Writes a PNG of every screen into -Dscreens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
  private int shot;
  private File dir;

  @Test
  public void run() throws Exception {
    // The default is a directory called screens, relative to the working directory.
    dir = new File(System.getProperty("screens", "screens"));
    // A device has shared storage, which the storage permission check looks at.
    ShadowEnvironment.addExternalDir("sdcard");
    Activity activity = AppDriver.start(StartActivity.class, new Intent());
    Dialog dialog = ShadowDialog.getLatestDialog();
    save(dialog.getWindow().getDecorView(), "privacy");
    dialog.findViewById(R.id.btn_agree).performClick();
    // Agreeing makes StartActivity start the launcher.
    activity = AppDriver.follow(activity);
    Activity launcher = activity;
    // The launcher starts MainActivity only after its own work is done. Peeking leaves the intent
    // queued for follow.
    AppDriver.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);
    activity = AppDriver.follow(activity);
    save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    // Taps are separated by commas or whitespace. A leading separator gives an empty first item,
    // which is skipped.
    for (String tap : System.getProperty("taps", "").split("[,\\s]+")) {
      if (tap.isEmpty()) {
        continue;
      }
      if (tap.equals("back")) {
        activity.onBackPressed();
      } else {
        int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        // This is also reached when the name is not an id in the app's package, because
        // getIdentifier then returns 0 and no view has that id.
        if (view == null) {
          throw new AssertionError("no view " + tap + " on " + activity.getClass().getSimpleName());
        }
        view.performClick();
      }
      settle();
      // A tap is followed only when it opened a screen. Otherwise the next tap goes to the same
      // activity.
      if (shadowOf(activity).peekNextStartedActivity() != null) {
        activity = AppDriver.follow(activity);
        settle();
      }
      save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-" + tap);
    }
  }

  /** Lets the screen's loads (pictures on background threads) finish for a few seconds. */
  private static void settle() {
    long end = System.currentTimeMillis() + 2000;
    // The condition becomes true only after two seconds, and the main looper runs until then. The
    // ten-second limit is not reached.
    AppDriver.waitUntil(() -> System.currentTimeMillis() > end, 10000);
  }

  private void save(View view, String name) throws Exception {
    // Files are numbered from 01 in the order they are taken, so they sort in that order.
    File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
    AppDriver.png(view, file);
    System.out.println("screen: " + file.getAbsolutePath());
  }
}
