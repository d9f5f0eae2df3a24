/*
 * Drives the photo editor under Robolectric: each test generates a picture, opens the editor from
 * the home page and waits for the picture to appear. Tool icons are tapped to get the intents they
 * start. The "Picture" extra of such an intent is the path of the picture currently shown, so the
 * tests read it to see which history step is active. Tool results are handed back with
 * receiveResult against the request intent, and the editor adds them to its history. The back and
 * forward buttons then move through that history, and their enabled states show the position in
 * it. The save test follows the save screen through media scanning and sharing, then closes both
 * screens.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.activity.*;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
  /**
   * Opaque ARGB colours for generated pictures; getPixel returns the alpha byte too, so the FF
   * prefix is needed for equality.
   */
  static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;

  static File picture(String name, int w, int h, int... colors) throws Exception {
    // Writes the picture into the app cache directory; a distinct name per test keeps pictures
    // from overwriting each other.
    return AppDriver.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), w, h, colors);
  }

  /** Home page 图片美化, the picker answered with the picture, the editor showing it. */
  static PsActivity openEditor(File picture) {
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    // This tap starts the system picker, which AppDriver.pick answers with the file; follow
    // returns the activity started next.
    main.findViewById(R.id.tv_home_ps).performClick();
    AppDriver.pick(main, picture);
    PsActivity ps = AppDriver.follow(main);
    // Returns only after image_update holds a bitmap, waiting up to 10000 ms, so callers can read
    // pixels immediately.
    AppDriver.waitUntil(() -> shown(ps, R.id.image_update) != null, 10000);
    return ps;
  }

  static Bitmap shown(Activity activity, int id) {
    ImageView view = activity.findViewById(id);
    // Null when there is no drawable or it is not a BitmapDrawable, which lets the waits poll this
    // as a "loaded yet" test.
    return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
  }

  /** Taps the editor's icon at this position (scrolled into view); returns the intent it started. */
  static Intent tapIcon(PsActivity ps, int position) {
    RecyclerView icons = ps.findViewById(R.id.recycler_ps);
    // RecyclerView only binds holders for items near the screen, so the item is scrolled to and
    // its holder awaited before clicking.
    icons.scrollToPosition(position);
    AppDriver.waitUntil(() -> icons.findViewHolderForAdapterPosition(position) != null, 5000);
    icons.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.qib_item).performClick();
    // Pops the intent from the shadow's queue, so each call returns the intent started by this
    // click and no earlier one.
    return shadowOf(ps).getNextStartedActivity();
  }

  static void touch(View view, int action, float x, float y) {
    // A single event at time 0 with no meta state, sent straight to the view, so a press and a
    // release can be tested separately.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  private static void waitShown(PsActivity ps, boolean wide) {
    // Orientation tells the pictures apart: the 100x50 original is wider than tall, and the
    // rotated result is not.
    AppDriver.waitUntil(() -> shown(ps, R.id.image_update).getWidth() > shown(ps, R.id.image_update).getHeight() == wide, 10000);
  }

  @Test
  public void editorOpensToolsOnTheShownPictureAndKeepsHistory() throws Exception {
    // 100 wide by 50 high, so waitShown(ps, true) matches the unedited picture.
    String original = picture("ps.png", 100, 50, RED, BLUE).getAbsolutePath();
    PsActivity ps = openEditor(new File(original));
    assertEquals(RED, shown(ps, R.id.image_update).getPixel(10, 25));
    // The expected order of recycler_ps: icon i must start tools[i], and before any edit every
    // tool gets the original path.
    Class<?>[] tools = {PsCropActivity.class, PsRotateActivity.class, PsFilterActivity.class, PsLightActivity.class,
        PsTxtActivity.class, PsStickerActivity.class, PsMosaicActivity.class, PsGraffitiActivity.class,
        PsAdjustActivity.class, PsBlurActivity.class, PsVignetteActivity.class};
    for (int i = 0; i < tools.length; i++) {
      Intent intent = tapIcon(ps, i);
      assertEquals(tools[i].getName(), intent.getComponent().getClassName());
      assertEquals(original, intent.getStringExtra("Picture"));
    }

    // Tapping icon 1 again gives a real request intent, which then starts the rotate tool in its
    // own activity.
    Intent request = tapIcon(ps, 1);
    PsRotateActivity rotate = AppDriver.start(PsRotateActivity.class, request);
    AppDriver.waitUntil(() -> shown(rotate, R.id.iv_photo) != null, 10000);
    rotate.findViewById(R.id.qib_rotate).performClick();
    rotate.findViewById(R.id.top_bar_right_image).performClick();
    AppDriver.waitUntil(rotate::isFinishing, 10000);
    // Passes the rotate tool's result code and intent back to the editor, as the system would
    // after the tool finishes.
    shadowOf(ps).receiveResult(request, shadowOf(rotate).getResultCode(), shadowOf(rotate).getResultIntent());
    waitShown(ps, false);
    // In this editor qib_redo steps back and qib_undo steps forward; after one step only back is
    // enabled.
    View back = ps.findViewById(R.id.qib_redo), forward = ps.findViewById(R.id.qib_undo);
    assertTrue(back.isEnabled());
    assertFalse(forward.isEnabled());

    // holding compare shows the original, releasing shows the edit again
    View compare = ps.findViewById(R.id.qib_compare), originalView = ps.findViewById(R.id.image_original);
    touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
    assertEquals(View.VISIBLE, originalView.getVisibility());
    assertEquals(View.GONE, ps.findViewById(R.id.image_update).getVisibility());
    // The original view holds the unrotated picture, still 100 pixels wide.
    assertEquals(100, shown(ps, R.id.image_original).getWidth());
    touch(compare, MotionEvent.ACTION_UP, 5, 5);
    assertEquals(View.GONE, originalView.getVisibility());

    // Stepping back to the original turns forward on and back off, and icon 9 (the blur tool) is
    // handed the original path again.
    back.performClick();
    assertFalse(back.isEnabled());
    assertTrue(forward.isEnabled());
    waitShown(ps, true);
    assertEquals(original, tapIcon(ps, 9).getStringExtra("Picture"));
    forward.performClick();
    assertTrue(back.isEnabled());
    assertFalse(forward.isEnabled());
    waitShown(ps, false);
  }

  @Test
  public void saveScreenShowsScansSharesAndClosesTheEditor() throws Exception {
    // A 40x40 single-colour picture, so any pixel such as the centre (20, 20) must be green.
    String path = picture("save.png", 40, 40, GREEN).getAbsolutePath();
    PsActivity ps = openEditor(new File(path));
    ps.findViewById(R.id.top_bar_right_image).performClick();
    // The editor's top-bar button starts the save screen; this request is also used later to
    // deliver the save screen's result.
    Intent request = shadowOf(ps).getNextStartedActivity();
    PsSaveActivity save = AppDriver.start(PsSaveActivity.class, request);
    AppDriver.waitUntil(() -> shown(save, R.id.iv_save_picture) != null, 10000);
    assertEquals(GREEN, shown(save, R.id.iv_save_picture).getPixel(20, 20));
    // The saved path is the unedited picture's own path, since no tool ran.
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

    save.findViewById(R.id.tv_save_share).performClick();
    // The started intent wraps the send intent under EXTRA_INTENT; the send intent carries the
    // picture as an EXTRA_STREAM content URI.
    Intent send = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    try (InputStream in = save.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
      assertEquals(GREEN, BitmapFactory.decodeStream(in).getPixel(20, 20));
    }

    save.findViewById(R.id.tv_save_done).performClick();
    assertTrue(save.isFinishing());
    // Delivering the save screen's result is what finishes the editor as well.
    shadowOf(ps).receiveResult(request, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
    assertTrue(ps.isFinishing());
  }

  private static void step(PsActivity ps, int code, String picture) {
    // Acts as if the rotate tool (icon 1) returned this code and path; tapIcon supplies the
    // request and consumes its queued intent.
    shadowOf(ps).receiveResult(tapIcon(ps, 1), code, new Intent().putExtra("Picture", picture));
  }

  private static String current(PsActivity ps) {
    // Icon 0 is handed the shown picture's path, so this reads the current history step.
    return tapIcon(ps, 0).getStringExtra("Picture");
  }

  @Test
  public void historyDropsTheStepsAfterTheShownOne() throws Exception {
    String original = picture("h.png", 30, 30, RED).getAbsolutePath();
    PsActivity ps = openEditor(new File(original));
    View back = ps.findViewById(R.id.qib_redo), forward = ps.findViewById(R.id.qib_undo);
    // a cancelled tool, or one without a picture, adds nothing
    step(ps, Activity.RESULT_CANCELED, "a");
    step(ps, Activity.RESULT_OK, null);
    // Back staying disabled shows that neither result added a step.
    assertFalse(back.isEnabled());
    assertEquals(original, current(ps));

    // The paths "a" and "b" are checked only through the path handed to the next tool; two backs
    // from "b" reach the original.
    step(ps, Activity.RESULT_OK, "a");
    step(ps, Activity.RESULT_OK, "b");
    back.performClick();
    back.performClick();
    assertEquals(original, current(ps));
    forward.performClick();
    // a step after stepping back replaces the later ones: original, a, c
    step(ps, Activity.RESULT_OK, "c");
    assertFalse(forward.isEnabled());
    // History is now original, a, c, with c shown, so forward is off.
    assertEquals("c", current(ps));
    back.performClick();
    assertEquals("a", current(ps));
    assertTrue(back.isEnabled());
    back.performClick();
    assertFalse(back.isEnabled());
    assertEquals(original, current(ps));
  }
}
