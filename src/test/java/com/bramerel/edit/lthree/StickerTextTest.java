/*
 * Robolectric tests of the filter, light, sticker and text tools, plus StickerView driven on its
 * own. Tools are reached either from the home grid with a picked picture or started directly with
 * a file path under the "Picture" extra. Each test drives the screen with clicks and synthetic
 * touches, confirms, and decodes the saved picture from the path the next screen or the result
 * carries. The saved pixels are then compared per channel against colours worked out from the
 * input. The static helpers here are shared by the tests and use EditorTest's picture, shown,
 * touch and colour constants.
 */
package com.bramerel.edit.lthree;

import static com.bramerel.edit.lthree.EditorTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.activity.*;
import com.bramerel.edit.lthree.adapter.TypefaceAdapter;
import com.bramerel.edit.lthree.entity.StickerModel;
import com.zero.magicshow.stickers.DrawableSticker;
import com.zero.magicshow.stickers.Sticker;
import com.zero.magicshow.stickers.StickerView;
import com.zero.magicshow.stickers.TextSticker;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest {
  /** Home page tool entry (its place in TabModel.getData()), the picker answered with the picture. */
  static <T extends Activity> T fromHome(int tool, File picture) {
    // Clicks the home grid child at this position, answers the picker with the file, then follows
    // to the tool screen the main screen started.
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    ((ViewGroup) main.findViewById(R.id.gl_home_tool)).getChildAt(tool).performClick();
    AppDriver.pick(main, picture);
    return AppDriver.follow(main);
  }

  /**
   * Skips home and the picker, so one file can be opened by several fresh screens in one test.
   */
  static <T extends Activity> T open(Class<T> type, File picture) {
    return AppDriver.start(type, new Intent(RuntimeEnvironment.getApplication(), type)
        .putExtra("Picture", picture.getAbsolutePath()));
  }

  /** Waits until the view is fitted to the 2:1 pictures of these tests. */
  static void fitted(View view) {
    // Two pixels of slack allow rounding when the view scales the picture; for example width 401
    // at height 200 passes, since 401 - 400 = 1.
    AppDriver.waitUntil(() -> view.getHeight() > 0 && Math.abs(view.getWidth() - 2 * view.getHeight()) <= 2, 10000);
  }

  static void tapItem(Activity activity, int list, int position) {
    RecyclerView recycler = activity.findViewById(list);
    // RecyclerView only binds holders for visible rows, so it scrolls first and waits for the
    // holder at this position before clicking it.
    recycler.scrollToPosition(position);
    AppDriver.waitUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null, 5000);
    recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
  }

  static void drag(View view, float fromX, float fromY, float toX, float toY) {
    touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
    // Four equal steps between the ends, so the view sees a gradual drag rather than one jump; for
    // example x from 100 to 40 moves through 85, 70, 55 and 40.
    for (int i = 1; i <= 4; i++) {
      touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
    }
    touch(view, MotionEvent.ACTION_UP, toX, toY);
  }

  static void tap(View view, float x, float y) {
    touch(view, MotionEvent.ACTION_DOWN, x, y);
    touch(view, MotionEvent.ACTION_UP, x, y);
  }

  static void tapBar(View bar, float x) {
    // Taps at the bar's vertical centre, so only x picks the value; an x before 0 or past the
    // width pushes the bar to its end.
    tap(bar, x, bar.getHeight() / 2f);
  }

  /** 确定, then the picture handed to the save screen that opened. */
  static Bitmap confirmToSave(Activity tool) throws Exception {
    // top_bar_right_image is the confirm button; the save screen may start later, so it polls for
    // the started intent first.
    tool.findViewById(R.id.top_bar_right_image).performClick();
    AppDriver.waitUntil(() -> shadowOf(tool).peekNextStartedActivity() != null, 15000);
    Intent next = shadowOf(tool).getNextStartedActivity();
    assertEquals(PsSaveActivity.class.getName(), next.getComponent().getClassName());
    // The save screen receives the result as a file path in the "Picture" extra, decoded here for
    // pixel checks.
    return decode(next.getStringExtra("Picture"));
  }

  static Bitmap decode(String path) throws Exception {
    try (FileInputStream in = new FileInputStream(path)) {
      // Closes the stream after decoding, whether or not decodeStream returns a bitmap.
      return BitmapFactory.decodeStream(in);
    }
  }

  static void assertColor(int expected, int actual, int tolerance) {
    // Compares the four 8-bit channels separately, blue at shift 0 up to alpha at 24; for example
    // 0xFF00FFFF against 0xFF01FEFF passes with tolerance 1, and a failure prints both colours in
    // hex.
    for (int shift = 0; shift <= 24; shift += 8) {
      int e = (expected >> shift) & 255, a = (actual >> shift) & 255;
      assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(e - a) <= tolerance);
    }
  }

  @Test
  public void filterFromHomeSavesTheChosenFilter() throws Exception {
    // Tool 0 of home is the filter; the assertions read the 200x100 picture's left half as red and
    // its right half as blue.
    PsFilterActivity filter = fromHome(0, picture("filter.png", 200, 100, RED, BLUE));
    AppDriver.waitUntil(() -> shown(filter, R.id.magic_image) != null, 10000);
    // Inverting turns red 0xFFFF0000 into 0xFF00FFFF, checked on the preview first.
    tapItem(filter, R.id.recycler_filter, 10); // 反色
    assertColor(0xFF00FFFF, shown(filter, R.id.magic_image).getPixel(10, 10), 1);
    Bitmap saved = confirmToSave(filter);
    // The saved picture keeps the inversion on both halves: red to cyan on the left, blue to
    // yellow on the right.
    assertColor(0xFF00FFFF, saved.getPixel(50, 50), 1);
    assertColor(0xFFFFFF00, saved.getPixel(150, 50), 1);
  }

  @Test
  public void lightFromEditorReturnsThePictureLitAtTheBarsStrength() throws Exception {
    PsActivity ps = openEditor(picture("light.png", 200, 100, BLUE));
    // The request for icon 3 is started by hand, so its result can be handed back to the same
    // editor at the end.
    Intent request = tapIcon(ps, 3);
    PsLightActivity light = AppDriver.start(PsLightActivity.class, request);
    AppDriver.waitUntil(() -> shown(light, R.id.image) != null, 10000);
    tapItem(light, R.id.recycler_light, 0);
    SeekBar bar = light.findViewById(R.id.sb_strength);
    // Tapping the middle of the bar gives progress near 50, so strength should be 0.5 within 0.1.
    tapBar(bar, bar.getWidth() / 2f);
    float strength = bar.getProgress() / 100f;
    assertEquals(0.5f, strength, 0.1f);
    light.findViewById(R.id.top_bar_right_image).performClick();
    AppDriver.waitUntil(light::isFinishing, 10000);
    assertEquals(Activity.RESULT_OK, shadowOf(light).getResultCode());
    Bitmap saved = decode(shadowOf(light).getResultIntent().getStringExtra("Picture"));
    // Rebuilds the expected overlay by scaling light01 to the picture's 200x100.
    Bitmap overlay = Bitmap.createScaledBitmap(
        BitmapFactory.decodeResource(light.getResources(), R.mipmap.light01), 200, 100, true);
    // the light's bright spot and a corner it leaves clear
    for (int[] p : new int[][] {{40, 20}, {199, 99}}) {
      int o = overlay.getPixel(p[0], p[1]);
      float a = Color.alpha(o) / 255f * strength;
      // Each channel is the overlay times a, where a is the overlay's alpha times strength, over
      // the blue base, which adds 255 * (1 - a) only to blue; a fully transparent overlay pixel
      // gives a = 0 and leaves pure blue.
      int expected = Color.rgb(Math.round(Color.red(o) * a), Math.round(Color.green(o) * a),
          Math.round(Color.blue(o) * a + 255 * (1 - a)));
      assertColor(expected, saved.getPixel(p[0], p[1]), 8);
    }
    // The bright spot must lift red above 60, so the light shows and the blend check is not met by
    // a plain blue pixel.
    assertTrue(Color.red(saved.getPixel(40, 20)) > 60);
    // Hands the light's result back to the editor; taking it enables qib_redo.
    shadowOf(ps).receiveResult(request, Activity.RESULT_OK, shadowOf(light).getResultIntent());
    assertTrue(ps.findViewById(R.id.qib_redo).isEnabled());
  }

  @Test
  public void stickerFromHomeIsChosenMovedAndMerged() throws Exception {
    // Tool 1 of home is stickers; the plain blue 640x320 picture lets any other colour be put down
    // to the sticker.
    PsStickerActivity activity = fromHome(1, picture("sticker.png", 640, 320, BLUE));
    StickerView view = activity.findViewById(R.id.sticker);
    // The view must be sized to 2:1 before its centre is used as the sticker's spot.
    fitted(view);
    tapItem(activity, R.id.recycler_sticker_type, 2);
    RecyclerView stickers = activity.findViewById(R.id.recycler_sticker);
    // The type at position 2 lists 23 stickers.
    assertEquals(23, stickers.getAdapter().getItemCount());
    tapItem(activity, R.id.recycler_sticker, 0);
    // Reads the colour at (80, 80) of the first sticker of getStickerModel3, the one chosen from
    // that list.
    int color = BitmapFactory.decodeStream(activity.getResources()
        .openRawResource(StickerModel.getStickerModel3().get(0).getCheckIcon())).getPixel(80, 80);
    float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
    // The sticker is added at the view centre and dragged to a quarter of the width; in the
    // 640-wide picture that is around x 160, while the centre x 320 must be blue again.
    drag(view, cx, cy, cx / 2, cy);
    Bitmap saved = confirmToSave(activity);
    assertColor(color, saved.getPixel(160, 160), 3);
    assertColor(BLUE, saved.getPixel(320, 160), 0);
  }

  @Test
  public void textFromHomeIsMergedInThePickedColour() throws Exception {
    // Tool 2 of home is text, on a blue 640x320 picture.
    PsTxtActivity txt = fromHome(2, picture("txt.png", 640, 320, BLUE));
    fitted(txt.findViewById(R.id.sticker));
    // rb_txt2 shows the colour strip; dragging it from the middle to its left end picks the red
    // the count below looks for.
    txt.findViewById(R.id.rb_txt2).performClick();
    View hue = txt.findViewById(R.id.hsv_text_warm);
    AppDriver.waitUntil(() -> hue.getWidth() > 0, 5000);
    drag(hue, hue.getWidth() / 2f, 5, 0, 5);
    addText(txt, "HH");
    // A non-empty text closes the dialog.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    Bitmap saved = confirmToSave(txt);
    assertTrue(txt.isFinishing());
    int inside = 0, outside = 0; // pixels of the picked red, in the middle where the text sits / elsewhere
    for (int y = 0; y < 320; y += 2) {
      for (int x = 0; x < 640; x += 2) {
        int c = saved.getPixel(x, y);
        // Samples every second pixel; near-pure red counts as inside when it lies in the 320x160
        // box around the centre, where the text was added.
        if (Color.red(c) > 240 && Color.blue(c) < 15) {
          if (Math.abs(x - 320) < 160 && Math.abs(y - 160) < 80) {
            inside++;
          } else {
            outside++;
          }
        }
      }
    }
    assertTrue("red pixels: " + inside, inside > 40);
    // No red outside the box, so the picked colour went only to the text.
    assertEquals(0, outside);
  }

  private static TextSticker addText(PsTxtActivity txt, String text) {
    // Opens the text dialog, types into android.R.id.edit and presses button1, the positive
    // button; the new text becomes the selected sticker, which is returned.
    txt.findViewById(R.id.iv_ps_txt_edit).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
    dialog.findViewById(android.R.id.button1).performClick();
    return (TextSticker) ((StickerView) txt.findViewById(R.id.sticker)).getCurrentSticker();
  }

  @Test
  public void textRulesEmptyInputAlphaAndSelection() throws Exception {
    File file = picture("rules.png", 640, 320, BLUE);
    // Confirming with no sticker finishes the screen without starting the save screen.
    PsTxtActivity empty = open(PsTxtActivity.class, file);
    empty.findViewById(R.id.top_bar_right_image).performClick();
    assertTrue(empty.isFinishing());
    assertNull(shadowOf(empty).getNextStartedActivity());

    PsTxtActivity txt = open(PsTxtActivity.class, file);
    StickerView view = txt.findViewById(R.id.sticker);
    fitted(view);
    TypefaceAdapter fonts = (TypefaceAdapter) ((RecyclerView) txt.findViewById(R.id.recycler_typeface)).getAdapter();
    // Waits for at least three typefaces, so positions 1 and 2 exist.
    AppDriver.waitUntil(() -> fonts.getItemCount() >= 3, 5000);
    // empty input: the tip, the dialog stays
    txt.findViewById(R.id.iv_ps_txt_edit).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(android.R.id.button1).performClick();
    // The confirm button shows the tip and leaves the dialog open, and no sticker is added.
    assertEquals("请输入文字！", ShadowToast.getTextOfLatestToast());
    assertTrue(dialog.isShowing());
    assertTrue(view.isStickersEmpty());
    dialog.dismiss();

    // A new text starts fully opaque at 255 in Typeface.DEFAULT.
    TextSticker first = addText(txt, "A");
    assertEquals(255, first.getTextAlpha());
    assertSame(Typeface.DEFAULT, first.getTypeface());
    // the selected sticker takes typeface 2 and, from the bar at 0, alpha 55
    tapItem(txt, R.id.recycler_typeface, 2);
    assertSame(fonts.getItem(2), first.getTypeface());
    txt.findViewById(R.id.rb_txt3).performClick();
    SeekBar bar = txt.findViewById(R.id.sb_alpha);
    AppDriver.waitUntil(() -> bar.getWidth() > 0, 5000);
    // At -10 the bar goes to 0, which gives alpha 55 by progress * 2 + 55.
    tapBar(bar, -10);
    assertEquals(55, first.getTextAlpha());
    float w = view.getWidth(), h = view.getHeight();
    // Moves the first sticker to the left quarter, so the second, added at the centre, does not
    // cover it.
    drag(view, w / 2, h / 2, w / 4, h / 2);
    // nothing selected: typeface 1 and the bar at 100 are only for the next sticker
    tap(view, w - 5, 5);
    assertNull(view.getCurrentSticker());
    txt.findViewById(R.id.rb_txt1).performClick();
    tapItem(txt, R.id.recycler_typeface, 1);
    // The bar at 100 would give alpha 255; with nothing selected the first sticker keeps 55.
    tapBar(bar, bar.getWidth() + 10);
    assertEquals(55, first.getTextAlpha());
    TextSticker second = addText(txt, "B");
    assertEquals(255, second.getTextAlpha());
    assertSame(fonts.getItem(1), second.getTypeface());

    // selecting a sticker shows its typeface and its alpha on the bar: (alpha - 55) / 2
    tap(view, w / 4, h / 2);
    assertSame(first, view.getCurrentSticker());
    // Progress 0 is (55 - 55) / 2; the second's 255 gives (255 - 55) / 2 = 100.
    assertEquals(0, bar.getProgress());
    assertSame(fonts.getItem(2), fonts.getCheckedTypeface());
    tap(view, w / 2, h / 2);
    assertSame(second, view.getCurrentSticker());
    assertEquals(100, bar.getProgress());
    assertSame(fonts.getItem(1), fonts.getCheckedTypeface());
    tapBar(bar, bar.getWidth() / 2f);
    assertEquals(bar.getProgress() * 2 + 55, second.getTextAlpha());
    // A tap at the bar's middle lands in 30..70, so the alpha set comes from the new progress.
    assertTrue(bar.getProgress() > 30 && bar.getProgress() < 70);
  }

  @Test
  public void stickerViewSelectsMovesScalesDeletesAndLocks() {
    // Built directly and laid out 200x200, with no activity; touches use the same helpers.
    StickerView view = new StickerView(RuntimeEnvironment.getApplication(), null);
    view.layout(0, 0, 200, 200);
    List<Sticker> checked = new ArrayList<>();
    // Logs each sticker the view reports as checked, including null when the selection clears.
    view.setOnCheckStickerListener(checked::add);
    Sticker a = square(view, Color.RED), b;
    // A 40x40 square added at the centre spans 80..120; moving it by -60 in x gives 20..60.
    drag(view, 100, 100, 40, 100); // a now spans 20..60 x 80..120
    b = square(view, Color.BLUE);   // 80..120 on top, selected
    assertEquals(List.of(a, b), checked);
    // the bottom-right handle doubles b around its centre
    drag(view, 120, 120, 140, 140);
    // Doubled to 80x80 around centre (100, 100), b spans 60..140, so (135, 135) is blue.
    assertEquals(Color.BLUE, view.createBitmap().getPixel(135, 135));
    tap(view, 40, 100);
    // The tap at (40, 100) picks a; the tap at (180, 20) hits nothing and logs null.
    tap(view, 180, 20);
    assertEquals(java.util.Arrays.asList(a, b, a, null), checked);
    tap(view, 40, 100);
    // the selection frame's delete handle sits on a's top-left corner, but not while locked
    assertEquals(0xFFE53935, drawn(view).getPixel(20, 72));
    view.setLocked(true);
    // While locked, the frame and its handle are not drawn, leaving 0 there, while a's fill still
    // draws at (22, 82).
    assertEquals(0, drawn(view).getPixel(20, 72));
    assertEquals(Color.RED, drawn(view).getPixel(22, 82));
    // A locked view does not consume the touch and keeps a selected.
    assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180, 20, 0)));
    assertSame(a, view.getCurrentSticker());
    view.setLocked(false);
    // Tapping the handle at a's top-left corner deletes a and clears the selection; b stays, so
    // the view is not empty.
    tap(view, 20, 80);
    assertNull(view.getCurrentSticker());
    assertEquals(0, view.createBitmap().getPixel(40, 100));
    assertFalse(view.isStickersEmpty());
  }

  private static Sticker square(StickerView view, int color) {
    // Adding the solid square also selects it, as the listener log shows.
    Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    Sticker sticker = new DrawableSticker(new BitmapDrawable(view.getResources(), bitmap));
    view.addSticker(sticker);
    return sticker;
  }

  /**
   * Draws the whole view, frame and handles included, onto a bitmap the size of the laid-out view.
   */
  private static Bitmap drawn(View view) {
    Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }
}
