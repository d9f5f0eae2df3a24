/*
 * Robolectric tests that drive the matting screen end to end. Each test opens a generated
 * two-colour picture, draws a finger path or shape on the matting view, and decodes the saved file
 * from the confirm button to check it pixel by pixel. open and settle launch the screen and idle
 * it, draw turns picture coordinates into view touches, and save checks the toast, the single
 * saved file and that the file matches the static ImageOptions.bitmap. That bitmap is shared
 * across tests, so clear resets it after each one.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.activity.MattingActivity;
import com.bramerel.edit.lthree.blur.ImageOptions;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MattingTest {
  /**
   * Opaque ARGB colours; assertColor compares every byte with a tolerance, so the alpha byte is
   * checked too.
   */
  private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

  @After
  public void clear() {
    // ImageOptions.bitmap is static and save compares against it, so a picture left by one test
    // would otherwise be seen by the next.
    ImageOptions.bitmap = null;
  }

  /** A 100 x 80 picture, red on the left half and blue on the right, through a home 抠图 entry. */
  private MattingActivity open(int entry) throws Exception {
    File picture = AppDriver.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"),
        100, 80, RED, BLUE);
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    main.findViewById(entry).performClick();
    AppDriver.pick(main, picture);
    return settle(AppDriver.follow(main));
  }

  private MattingActivity settle(MattingActivity matting) {
    // Advances the main looper by one second of virtual time so the posted work that loads and
    // lays out the picture has run before the test touches the view.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return matting;
  }

  /** Draws with the finger through these picture points (mapped as the view fits the picture). */
  private static void draw(MattingActivity matting, float... points) {
    View view = matting.findViewById(R.id.matting_view);
    // Fit-centre mapping: the picture is scaled by the smaller ratio and centred on the other
    // axis. For a 400 x 400 view the scale is min(4, 5) = 4, left is 0 and top is (400 - 320) / 2
    // = 40, so picture point (30, 20) becomes (120, 120).
    float scale = Math.min(view.getWidth() / 100f, view.getHeight() / 80f);
    float left = (view.getWidth() - 100 * scale) / 2, top = (view.getHeight() - 80 * scale) / 2;
    for (int i = 0; i < points.length; i += 2) {
      // The first pair is the down, the last pair the up and the rest are moves; the array index
      // doubles as event time. A single pair gives only a down with no up.
      int action = i == 0 ? MotionEvent.ACTION_DOWN
          : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, left + points[i] * scale, top + points[i + 1] * scale, 0));
    }
  }

  /** 确定; returns the saved picture after 保存成功~ closed the screen. */
  private static Bitmap save(MattingActivity matting) {
    matting.findViewById(R.id.top_bar_right_image).performClick();
    // The confirm path finishes the screen once saving is done, so waiting on isFinishing puts the
    // toast and file checks after the save.
    AppDriver.waitUntil(matting::isFinishing, 20000);
    assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
    File[] saved = new File(App.getContext().getSavePath()).listFiles();
    // The save folder must hold exactly this one file, so any file left there from elsewhere fails
    // the count.
    assertEquals(1, saved.length);
    Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
    assertTrue(picture.sameAs(ImageOptions.bitmap));
    return picture;
  }

  private static void assertColor(int expected, int actual) {
    for (int shift = 0; shift < 32; shift += 8) {
      // Checks the blue, green, red and alpha bytes in turn, each within 8. For RED, 0xfffb0302
      // passes because every byte differs by at most 5. The failure message is the actual colour
      // in hex.
      assertEquals(Integer.toHexString(actual), expected >>> shift & 0xff, actual >>> shift & 0xff, 8);
    }
  }

  @Test
  public void freeDrawingKeepsTheOutlinedAreaOnWhite() throws Exception {
    MattingActivity matting = open(R.id.tv_home_matting);
    // The stroke runs along three sides of the rectangle (30, 20) to (70, 60). The checks show
    // that the outlined area is kept across both colour halves and everything outside it turns
    // white.
    draw(matting, 30, 20, 70, 20, 70, 60, 30, 60);
    Bitmap saved = save(matting);
    assertEquals(100, saved.getWidth());
    assertColor(RED, saved.getPixel(35, 40));
    assertColor(BLUE, saved.getPixel(65, 40));
    assertColor(Color.WHITE, saved.getPixel(10, 10));
    assertColor(Color.WHITE, saved.getPixel(90, 70));
    assertColor(Color.WHITE, saved.getPixel(50, 70));
  }

  @Test
  public void shapeEntryPlacesTheRectangleInTheMiddle() throws Exception {
    MattingActivity matting = open(R.id.tv_home_matting_shape);
    // A square of 0.6 of the shorter side: (26, 16) to (74, 64); a drag adds the preselected shape.
    draw(matting, 4, 4, 20, 14);
    Bitmap saved = save(matting);
    // (17, 6) lies in the dragged shape near the top-left corner, while (24, 40) and (50, 66) sit
    // just outside the centred square.
    assertColor(RED, saved.getPixel(17, 6));
    assertColor(RED, saved.getPixel(28, 18));
    assertColor(BLUE, saved.getPixel(72, 62));
    assertColor(Color.WHITE, saved.getPixel(24, 40));
    assertColor(Color.WHITE, saved.getPixel(50, 66));
  }

  @Test
  public void undoRedoFollowTheActionsAndBackResetsFirst() throws Exception {
    // The screen is started directly here, so the picture is put into ImageOptions.bitmap first
    // instead of coming through the home entry and picker.
    ImageOptions.bitmap = BitmapFactory.decodeFile(AppDriver.picture(
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 100, 80, RED, BLUE).getPath());
    MattingActivity matting = settle(AppDriver.start(MattingActivity.class, new Intent()));
    View undo = matting.findViewById(R.id.qib_undo), redo = matting.findViewById(R.id.qib_redo);
    assertFalse(undo.isEnabled() || redo.isEnabled());
    // Confirming with nothing drawn shows a tip dialog and leaves the screen open.
    matting.findViewById(R.id.top_bar_right_image).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("请先绘制抠图区域",
        ((TextView) ShadowDialog.getLatestDialog().findViewById(com.qmuiteam.qmui.R.id.qmui_tip_content_id)).getText());
    assertFalse(matting.isFinishing());

    draw(matting, 10, 10, 40, 10, 40, 40);
    assertTrue(undo.isEnabled() && !redo.isEnabled());
    undo.performClick();
    assertTrue(!undo.isEnabled() && redo.isEnabled());
    redo.performClick();
    assertTrue(undo.isEnabled() && !redo.isEnabled());

    // The default mode ignores the finger; a shape is placed when chosen.
    RecyclerView modes = matting.findViewById(R.id.recycler_picture_matting);
    // Choosing mode 0 and undoing the stroke returns undo to disabled, so the draw that follows
    // shows the finger adds no action in that mode.
    modes.findViewHolderForAdapterPosition(0).itemView.performClick();
    undo.performClick();
    draw(matting, 10, 10, 40, 10, 40, 40);
    assertFalse(undo.isEnabled());
    // Queued main-thread work runs before the mode at position 3 is chosen; choosing it places a
    // shape, which enables undo.
    shadowOf(Looper.getMainLooper()).idle();
    modes.findViewHolderForAdapterPosition(3).itemView.performClick();
    assertTrue(undo.isEnabled());

    // The first back only resets the actions, disabling undo and redo; the second back finishes
    // the screen.
    matting.onBackPressed();
    assertFalse(matting.isFinishing());
    assertFalse(undo.isEnabled() || redo.isEnabled());
    matting.onBackPressed();
    assertTrue(matting.isFinishing());
  }
}
