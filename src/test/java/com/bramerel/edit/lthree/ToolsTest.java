/*
 * Robolectric tests of the rotate, adjust, blur, vignette and crop tools. A tool is opened either
 * from the editor through the intent its icon requests or directly with a file path. The test then
 * drives its buttons, bars and touches and decodes the saved picture from the "Picture" extra.
 * Tools opened from the editor hand the picture back as a result, while crop opened from home
 * starts the save screen. Further tests cover the adjust sliders' value mapping, a picture that
 * fails to load, and how each screen fits a wide or tall picture to its frame.
 */
package com.bramerel.edit.lthree;

import static com.bramerel.edit.lthree.EditorTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramerel.edit.lthree.activity.*;
import com.zero.magicshow.crop.CropImageView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
  /** Opens the editor on the picture, then the tool of this icon, showing the picture in view. */
  @SuppressWarnings("unchecked")
  private static <T extends Activity> T tool(int icon, int view, File picture) throws Exception {
    // Starts whatever activity the request names, so one helper serves every tool, then waits
    // until the given view shows a bitmap.
    Intent request = tapIcon(openEditor(picture), icon);
    T tool = (T) AppDriver.start((Class<T>) Class.forName(request.getComponent().getClassName()), request);
    AppDriver.waitUntil(() -> shown(tool, view) != null, 10000);
    return tool;
  }

  private static <T extends Activity> T start(Class<T> type, File picture) {
    // Starts the tool directly, passing the file's path; the file need not exist.
    return AppDriver.start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("Picture", picture.getPath()));
  }

  /** 确定; returns the saved picture the tool hands back. */
  private static Bitmap confirm(Activity tool) throws Exception {
    tool.findViewById(R.id.top_bar_right_image).performClick();
    // Waits for the tool to finish, then requires RESULT_OK before reading the returned path.
    AppDriver.waitUntil(tool::isFinishing, 15000);
    assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
    return decode(shadowOf(tool).getResultIntent());
  }

  private static Bitmap decode(Intent intent) throws Exception {
    try (FileInputStream in = new FileInputStream(intent.getStringExtra("Picture"))) {
      return BitmapFactory.decodeStream(in);
    }
  }

  private static void drag(View view, float fromX, float fromY, float toX, float toY) {
    touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
    // A single move jumps straight to the end point.
    touch(view, MotionEvent.ACTION_MOVE, toX, toY);
    touch(view, MotionEvent.ACTION_UP, toX, toY);
  }

  /** Puts the finger on the adjust bar (range start..end) at this value. */
  private static void slide(View bar, int start, int end, float value) {
    // Maps the value across the track inside 12dp of padding on each side; for a bar 600 px wide
    // at density 1, value 40 on -100..100 gives x = 12 + 576 * 140 / 200 = 415.2.
    float pad = 12 * bar.getResources().getDisplayMetrics().density;
    float x = pad + (bar.getWidth() - 2 * pad) * (value - start) / (end - start);
    // Down, move and up at one point act as a tap at x.
    drag(bar, x, 10, x, 10);
  }

  private static void assertColor(int expected, int actual) {
    for (int shift = 0; shift <= 24; shift += 8) {
      // Each channel within 3; a failure prints the actual colour in hex.
      assertEquals(Integer.toHexString(actual), (expected >> shift) & 255, (actual >> shift) & 255, 3);
    }
  }

  private static void assertSize(int w, int h, Bitmap bitmap) {
    // One pixel of slack absorbs rounding in scaled sizes.
    assertEquals(w, bitmap.getWidth(), 1);
    assertEquals(h, bitmap.getHeight(), 1);
  }

  @Test
  public void rotateTurnsFlipsResetsAndReturns() throws Exception {
    // Icon 1 is rotate; the checks read the 100x50 picture as red on the left and blue on the
    // right.
    PsRotateActivity rotate = tool(1, R.id.iv_photo, picture("rot.png", 100, 50, RED, BLUE));
    rotate.findViewById(R.id.qib_flip_horizontal).performClick();
    // A horizontal flip puts blue at the left; reset brings red back.
    assertEquals(BLUE, shown(rotate, R.id.iv_photo).getPixel(10, 25));
    rotate.findViewById(R.id.qib_reset).performClick();
    assertEquals(RED, shown(rotate, R.id.iv_photo).getPixel(10, 25));
    rotate.findViewById(R.id.qib_rotate).performClick();
    // counter-clockwise: the right half is on top
    assertEquals(BLUE, shown(rotate, R.id.iv_photo).getPixel(25, 10));
    // After the turn the picture is 50x100 with blue on top; the vertical flip puts red on top, as
    // the saved pixels confirm.
    rotate.findViewById(R.id.qib_flip_vertical).performClick();
    Bitmap saved = confirm(rotate);
    assertSize(50, 100, saved);
    assertEquals(RED, saved.getPixel(25, 10));
    assertEquals(BLUE, saved.getPixel(25, 90));
  }

  @Test
  public void rotateButtonsDoNothingWhenThePictureFailedToLoad() {
    // none.png is not created, so loading fails and the 图片错误 tip shows.
    PsRotateActivity rotate = start(PsRotateActivity.class, new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.png"));
    AppDriver.waitUntil(() -> "图片错误".equals(tip()), 10000);
    // Every button, confirm included, must leave the tip showing and the screen open.
    for (int id : new int[] {R.id.qib_rotate, R.id.qib_flip_horizontal, R.id.qib_flip_vertical, R.id.top_bar_right_image}) {
      rotate.findViewById(id).performClick();
    }
    assertEquals("图片错误", tip());
    assertFalse(rotate.isFinishing());
  }

  private static String tip() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Text of the latest QMUI tip dialog, or null when there is no dialog or no text view.
    TextView word = dialog == null ? null : dialog.findViewById(com.qmuiteam.qmui.R.id.qmui_tip_content_id);
    return word == null ? null : word.getText().toString();
  }

  @Test
  public void adjustBrightensTheSavedPicture() throws Exception {
    // Icon 8 is adjust, on a grey picture of 100 in each colour channel.
    PsAdjustActivity adjust = tool(8, R.id.magic_image, picture("adj.png", 40, 20, 0xFF646464));
    slide(adjust.findViewById(R.id.two_line_seek_bar), -100, 100, 40);
    assertColor(0xFF979797, confirm(adjust).getPixel(20, 10)); // brightness 40 is +0.2: +51
  }

  @Test
  public void blurFollowsTheBarAndReturns() throws Exception {
    // Icon 9 is blur; the 80x40 picture is red on the left and blue from x 40.
    PsBlurActivity blur = tool(9, R.id.blur, picture("blur.png", 80, 40, RED, BLUE));
    View bar = blur.findViewById(R.id.sb_size);
    // At the bar's right end red spreads into the first blue column; at the left end that column
    // stays pure blue.
    drag(bar, bar.getWidth() - 1, 5, bar.getWidth() - 1, 5);
    assertTrue(Color.red(shown(blur, R.id.blur).getPixel(40, 20)) > 40);
    drag(bar, 0, 5, 0, 5);
    assertEquals(BLUE, shown(blur, R.id.blur).getPixel(40, 20));
    drag(bar, bar.getWidth() / 2f, 5, bar.getWidth() / 2f, 5);
    Bitmap saved = confirm(blur);
    assertSize(80, 40, saved);
    assertTrue(Color.red(saved.getPixel(40, 20)) > 40 && Color.blue(saved.getPixel(40, 20)) > 40);
    // The far left edge stays red, so blurring only mixes near the boundary.
    assertEquals(RED, saved.getPixel(0, 20));
  }

  @Test
  public void vignetteScalesWithTheBarAndIsMerged() throws Exception {
    // Icon 10 is vignette, on a white picture so any darkening comes from the overlay.
    PsVignetteActivity vignette = tool(10, R.id.image, picture("vig.png", 200, 100, Color.WHITE));
    View frame = vignette.findViewById(R.id.fl_vignette), overlay = vignette.findViewById(R.id.iv_vignette);
    // At first the overlay is twice the frame's size both ways; the bar at its right end shrinks
    // it to the frame's width.
    AppDriver.waitUntil(() -> overlay.getVisibility() == View.VISIBLE && overlay.getWidth() == 2 * frame.getWidth()
        && overlay.getHeight() == 2 * frame.getHeight(), 10000);
    View bar = vignette.findViewById(R.id.sb_size);
    drag(bar, bar.getWidth() - 1, 5, bar.getWidth() - 1, 5);
    AppDriver.waitUntil(() -> overlay.getWidth() == frame.getWidth(), 5000);
    Bitmap saved = confirm(vignette);
    assertSize(200, 100, saved);
    assertColor(Color.WHITE, saved.getPixel(100, 50));
    // The centre stays white while a corner and the left edge fall below 100 red, so the overlay
    // is part of the saved picture.
    assertTrue(Color.red(saved.getPixel(2, 2)) < 100 && Color.red(saved.getPixel(2, 50)) < 100);
  }

  @Test
  public void cropFromHomeKeepsRatiosAndSavesTheFramedPixels() throws Exception {
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    ((ViewGroup) main.findViewById(R.id.gl_home_tool)).getChildAt(4).performClick();
    AppDriver.pick(main, picture("crop.png", 200, 100, RED, GREEN, BLUE, YELLOW));
    PsCropActivity crop = AppDriver.follow(main);
    CropImageView view = crop.findViewById(R.id.crop_image);
    // Waits for the drawable and for the view to match the 2:1 picture.
    AppDriver.waitUntil(() -> view.getDrawable() != null && view.getHeight() * 2 == view.getWidth(), 10000);
    // Expected widths at height 100: 133 is 100 * 4 / 3, 80 is 100 * 4 / 5, 150 is 100 * 3 / 2 and
    // 200 the full width, then rb_crop1 gives the whole picture and rb_crop2 a square.
    int[][] ratios = {{R.id.rb_crop3, 133}, {R.id.rb_crop4, 80}, {R.id.rb_crop5, 150}, {R.id.rb_crop6, 200},
        {R.id.rb_crop1, 200}, {R.id.rb_crop2, 100}};
    for (int[] ratio : ratios) {
      crop.findViewById(ratio[0]).performClick();
      assertSize(ratio[1], 100, view.getCroppedImage());
    }
    float w = view.getWidth(), h = view.getHeight();
    // a corner dragged inwards keeps 1:1
    drag(view, w * 3 / 4, h - 1, w / 2, h / 2);
    Bitmap cropped = view.getCroppedImage();
    // The frame shrank below 60 wide and stays square within a pixel.
    assertTrue(cropped.getWidth() < 60);
    assertEquals(cropped.getWidth(), cropped.getHeight(), 1);
    // free: the bottom-right corner dragged to the middle keeps the top-left quarter
    crop.findViewById(R.id.rb_crop1).performClick();
    drag(view, w - 2, h - 2, w / 2, h / 2);
    // Dragging the bottom-right corner to the middle leaves 100x50 of the 200x100 picture.
    assertSize(100, 50, view.getCroppedImage());
    // 1:1 again, its frame dragged from the middle to the left edge, saved
    crop.findViewById(R.id.rb_crop2).performClick();
    // Dragging the square frame's centre to the left edge stops it at x 0..100, within the
    // picture.
    drag(view, w / 2, h / 2, 0, h / 2);
    crop.findViewById(R.id.top_bar_right_image).performClick();
    AppDriver.waitUntil(crop::isFinishing, 10000);
    // Opened from home, crop starts the save screen instead of returning a result.
    Intent next = shadowOf(crop).getNextStartedActivity();
    assertEquals(PsSaveActivity.class.getName(), next.getComponent().getClassName());
    Bitmap saved = decode(next);
    assertSize(100, 100, saved);
    assertEquals(RED, saved.getPixel(47, 50));
    // In the saved 100x100, red lies left of x 50 and green right of it.
    assertEquals(GREEN, saved.getPixel(53, 99));
  }

  @Test
  public void adjustSlidersMapTheirValues() throws Exception {
    // Started directly; the cases read grey 100 at x 10 and red at x 30 of the 60x20 picture.
    PsAdjustActivity adjust = start(PsAdjustActivity.class, picture("map.png", 60, 20, 0xFF646464, RED, 0xFFC8C8C8));
    AppDriver.waitUntil(() -> shown(adjust, R.id.magic_image) != null, 10000);
    View bar = adjust.findViewById(R.id.two_line_seek_bar);
    // radio, range start, end, default, value, pixel x, expected colour there
    int[][] cases = {
        {R.id.rb_adjust_brightness, -100, 100, 0, 40, 10, 0xFF979797},   // +0.2: +51
        {R.id.rb_adjust_contrast, -100, 100, -50, 0, 10, 0xFF494949},    // 2: (100 - 127.5) * 2 + 127.5
        {R.id.rb_adjust_exposure, -100, 100, 0, 50, 10, 0xFFC8C8C8},     // 1: times 2
        {R.id.rb_adjust_hue, 0, 360, 0, 120, 30, 0xFF007000},           // 118.8 degrees: red turns green
        {R.id.rb_adjust_saturation, -100, 100, 0, -100, 30, 0xFF363636}, // 0: the grey of red
        {R.id.rb_adjust_sharpening, -100, 100, 0, 50, 19, 0xFF00FFFF}};  // 2: kernel 9 / -2 at the edge
    // For each slider: set the value, check the pixel and the label, which shows the value with
    // ".0", then return to the default and check grey 100 again, so no case builds on an earlier
    // one.
    for (int[] c : cases) {
      adjust.findViewById(c[0]).performClick();
      slide(bar, c[1], c[2], c[4]);
      assertColor(c[6], shown(adjust, R.id.magic_image).getPixel(c[5], 10));
      assertEquals(c[4] + ".0", ((TextView) adjust.findViewById(R.id.tv_adjust)).getText().toString());
      slide(bar, c[1], c[2], c[3]);
      assertColor(0xFF646464, shown(adjust, R.id.magic_image).getPixel(10, 10));
    }
    // every slider back at its default: 确定 closes without a result
    adjust.findViewById(R.id.top_bar_right_image).performClick();
    assertTrue(adjust.isFinishing());
    // With every slider at its default nothing changed, so confirming finishes with
    // RESULT_CANCELED.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(adjust).getResultCode());
  }

  @Test
  public void picturesFitTheirFrame() throws Exception {
    // Each screen is paired with the view that shows its picture.
    Class<?>[] screens = {PsCropActivity.class, PsAdjustActivity.class, PsBlurActivity.class, PsVignetteActivity.class};
    int[] views = {R.id.crop_image, R.id.magic_image, R.id.blur, R.id.image};
    for (int i = 0; i < screens.length; i++) {
      for (boolean wide : new boolean[] {true, false}) {
        // Each screen gets a wide 200x100 and a tall 100x200 picture, named by index and shape so
        // no file is reused.
        Activity screen = start((Class<? extends Activity>) screens[i], picture(i + "fit" + wide + ".png", wide ? 200 : 100, wide ? 100 : 200, RED));
        int id = views[i];
        View view = screen.findViewById(id), frame = screen.findViewById(R.id.fl_picture);
        // Waits until layout has applied the width the screen set on the view's layout params.
        AppDriver.waitUntil(() -> shown(screen, id) != null && view.getWidth() == view.getLayoutParams().width, 10000);
        // A wide picture fills the frame's width at half that height; a tall one fills its height
        // at half that width, keeping 2:1 or 1:2.
        assertEquals(wide ? frame.getWidth() : frame.getHeight() / 2, view.getWidth(), 1);
        assertEquals(wide ? frame.getWidth() / 2 : frame.getHeight(), view.getHeight(), 1);
      }
    }
  }
}
