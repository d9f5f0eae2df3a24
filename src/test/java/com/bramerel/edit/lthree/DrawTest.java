/*
 * Drives the mosaic and graffiti screens and the colour picker by dragging across their views,
 * then reads pixels from the saved bitmap, the image bitmap or the drawing layer to check what was
 * painted. Grey columns make each x position's untouched value predictable, so a changed pixel
 * shows where a stroke landed. Drag, tap, picture and screen helpers come statically from
 * EditorTest and StickerTextTest.
 */
package com.bramerel.edit.lthree;

import static com.bramerel.edit.lthree.EditorTest.*;
import static com.bramerel.edit.lthree.StickerTextTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.bramerel.edit.lthree.activity.*;
import com.bramerel.edit.lthree.view.ColorPickerView;
import com.zero.magicshow.widget.GraffitiView;
import com.zero.magicshow.widget.MosaicView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawTest {
  /** 64 grey columns, 10 pixels wide each, every one a different grey. */
  private static int[] greys() {
    int[] colors = new int[64];
    for (int i = 0; i < colors.length; i++) {
      // i*4 runs from 0 to 252, so column c has grey 4c. On a 640-pixel picture, for example, x
      // 325 lies in column 32, grey 128.
      colors[i] = Color.rgb(i * 4, i * 4, i * 4);
    }
    return colors;
  }

  /**
   * The close button must finish the screen without starting another activity.
   */
  private static void assertClosesWithoutSaving(Activity activity) {
    activity.findViewById(R.id.top_bar_right_image).performClick();
    AppDriver.waitUntil(activity::isFinishing, 5000);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void mosaicFromHomePixelatesUnderTheStrokeInBlocksOfTheBarsSize() throws Exception {
    PsMosaicActivity mosaic = fromHome(3, picture("mosaic.png", 640, 320, greys()));
    MosaicView view = mosaic.findViewById(R.id.mosaic);
    fitted(view);
    SeekBar bar = mosaic.findViewById(R.id.sb_size);
    tapBar(bar, -10); // size 0 + 10
    // The block size is 10 view pixels turned into picture pixels. If the view is 320 wide, for
    // example, block is round(10*640/320) = 20.
    int block = Math.round(10f * 640 / view.getWidth());
    drag(view, 0, view.getHeight() / 2f, view.getWidth() - 1, view.getHeight() / 2f);
    Bitmap saved = confirmToSave(mosaic);
    // Row 160 is the one the half-height drag crosses. x0 is the start of the block holding x 320,
    // assuming blocks start at 0; with block 20, x0 = 320.
    int y = 160, x0 = block * (320 / block);
    int color = saved.getPixel(x0, y);
    for (int x = x0; x < x0 + block; x++) {
      assertEquals(color, saved.getPixel(x, y));
    }
    // The next block and the untouched top row must both differ from this block's colour.
    assertNotEquals(color, saved.getPixel(x0 + block, y));
    assertNotEquals(color, saved.getPixel(x0, 5));
    // the top stays as it was: the grey of its column
    assertEquals(Color.rgb(x0 / 10 * 4, x0 / 10 * 4, x0 / 10 * 4), saved.getPixel(x0, 5));
  }

  @Test
  public void mosaicUndoRemovesTheLastStrokeAndClearAll() throws Exception {
    PsMosaicActivity mosaic = open(PsMosaicActivity.class, picture("undo.png", 640, 320, greys()));
    MosaicView view = mosaic.findViewById(R.id.mosaic);
    fitted(view);
    float w = view.getWidth(), h = view.getHeight();
    int top = Color.rgb(128, 128, 128); // column 32, at x 320..329
    // The two short strokes cross picture rows 80 and 240, a quarter and three quarters of the 320
    // height, which the checks below read in bitmap coordinates.
    drag(view, w / 2, h / 4, w / 2 + 1, h / 4);
    drag(view, w / 2, 3 * h / 4, w / 2 + 1, 3 * h / 4);
    assertNotEquals(top, view.getImageBitmap().getPixel(325, 80));
    assertNotEquals(top, view.getImageBitmap().getPixel(325, 240));
    // Undo drops only the later stroke at row 240, while clear removes the rest.
    mosaic.findViewById(R.id.qib_undo).performClick();
    assertNotEquals(top, view.getImageBitmap().getPixel(325, 80));
    assertEquals(top, view.getImageBitmap().getPixel(325, 240));
    mosaic.findViewById(R.id.qib_clear).performClick();
    assertEquals(top, view.getImageBitmap().getPixel(325, 80));
    assertClosesWithoutSaving(mosaic);
  }

  @Test
  public void graffitiFromHomeDrawsInThePickedColourAndWidth() throws Exception {
    PsGraffitiActivity graffiti = fromHome(5, picture("graffiti.png", 640, 320, GREEN));
    GraffitiView view = graffiti.findViewById(R.id.graffiti);
    fitted(view);
    ColorPickerView picker = graffiti.findViewById(R.id.colorPicker), list = graffiti.findViewById(R.id.colorList);
    // Dragging to the bar's left end picks the first colour.
    drag(picker, picker.getWidth() / 2f, 5, 0, 5);
    // the swatches are black, the picked red, white, with the thumb on red
    assertEquals(RED, list.getColor());
    SeekBar bar = graffiti.findViewById(R.id.sbSize);
    tapBar(bar, bar.getWidth() + 10); // 45 + 5 = 50 wide
    // scale turns view pixels into picture pixels.
    float w = view.getWidth(), h = view.getHeight(), scale = 640 / w;
    drag(view, w / 4, h / 2, 3 * w / 4, h / 2);
    Bitmap saved = confirmToSave(graffiti);
    // A 50-wide stroke reaches 25 view pixels each side of its centre, so 20 away is still red and
    // 30 away is back to the picture's green, within a tolerance of 2.
    assertColor(RED, saved.getPixel(320, 160), 2);
    assertColor(RED, saved.getPixel(320, Math.round(160 + 20 * scale)), 2);
    assertColor(GREEN, saved.getPixel(320, Math.round(160 + 30 * scale)), 2);
    // x 10 lies left of where the stroke starts at a quarter of the width.
    assertColor(GREEN, saved.getPixel(10, 160), 0);
  }

  @Test
  public void graffitiEraserUndoAndEachModesWidth() throws Exception {
    PsGraffitiActivity graffiti = open(PsGraffitiActivity.class, picture("eraser.png", 640, 320, GREEN));
    GraffitiView view = graffiti.findViewById(R.id.graffiti);
    fitted(view);
    SeekBar bar = graffiti.findViewById(R.id.sbSize);
    int w = view.getWidth(), h = view.getHeight();
    // The first stroke uses the default paint mode.
    drag(view, w / 4f, h / 2f, 3 * w / 4f, h / 2f);
    graffiti.findViewById(R.id.rb_graffiti2).performClick();
    assertEquals(15, bar.getProgress()); // the eraser's 20 - 5
    // Tapping past the bar's end gives 45, an eraser 50 wide.
    tapBar(bar, bar.getWidth() + 10);
    drag(view, w / 2f, 0, w / 2f, h - 1);
    // The layer is in view pixels, unlike the saved picture.
    Bitmap layer = view.getPaintBit();
    // Within 25 pixels of the vertical eraser line the layer is cleared to transparent. At 30
    // pixels away the first stroke's colour remains.
    assertEquals(0, layer.getPixel(w / 2, h / 2));
    assertEquals(0, layer.getPixel(w / 2 + 20, h / 2));
    assertEquals(0xFF00FFFF, layer.getPixel(w / 2 + 30, h / 2));
    // Each mode keeps its own bar value: paint stays at 5, and the eraser keeps the 45 set above.
    graffiti.findViewById(R.id.rb_graffiti1).performClick();
    assertEquals(5, bar.getProgress());
    graffiti.findViewById(R.id.rb_graffiti2).performClick();
    assertEquals(45, bar.getProgress());
    // Undo goes back one stroke at a time: first the eraser returns the paint, then the paint
    // stroke itself goes.
    graffiti.findViewById(R.id.btnUndo).performClick();
    assertEquals(0xFF00FFFF, view.getPaintBit().getPixel(w / 2, h / 2));
    graffiti.findViewById(R.id.btnUndo).performClick();
    assertEquals(0, view.getPaintBit().getPixel(w / 2, h / 2));
    // an eraser stroke alone draws nothing
    drag(view, w / 2f, 0, w / 2f, h - 1);
    assertFalse(view.hasGraffiti());
    assertClosesWithoutSaving(graffiti);
  }

  @Test
  public void colorPickerReportsTheColourAtItsThumb() {
    ColorPickerView picker = new ColorPickerView(RuntimeEnvironment.getApplication(), null);
    // The picker is given a parent before it is laid out by hand.
    new FrameLayout(RuntimeEnvironment.getApplication()).addView(picker);
    picker.layout(0, 0, 220, 20); // the bar runs from 10 to 210
    List<Integer> reported = new ArrayList<>();
    picker.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
      @Override
      public void onColorChanged(ColorPickerView p, int color) {
        reported.add(color);
      }

      @Override
      public void onStartTrackingTouch(ColorPickerView p) {
      }

      @Override
      public void onStopTrackingTouch(ColorPickerView p) {
      }
    });
    // the default bar runs through the hues: green a third of the way
    tapBar(picker, 10 + 200 / 3f);
    assertColor(GREEN, picker.getColor(), 1);
    picker.setColors(Color.BLACK, RED, Color.WHITE);
    float[] xs = {-50, 10, 60, 110, 160, 300};
    // The three colours sit at 10, 110 and 210. Halfway from black to red gives 0xFF800000,
    // halfway from red to white gives 0xFFFF8080, and taps outside the bar clamp to its end
    // colours.
    int[] expected = {Color.BLACK, Color.BLACK, 0xFF800000, RED, 0xFFFF8080, Color.WHITE};
    for (int i = 0; i < xs.length; i++) {
      tapBar(picker, xs[i]);
      assertColor(expected[i], picker.getColor(), 1);
      // Each tap must also have reported the same colour to the listener.
      assertEquals(picker.getColor(), (int) reported.get(reported.size() - 1));
    }
    // the thumb is drawn in its colour
    tapBar(picker, 60);
    Bitmap drawn = Bitmap.createBitmap(220, 20, Bitmap.Config.ARGB_8888);
    picker.draw(new Canvas(drawn));
    // Pixel (60, 10) is the thumb's centre at the height's middle.
    assertColor(0xFF800000, drawn.getPixel(60, 10), 2);
  }
}
