/*
 * Robolectric tests for the picture puzzle. The home entry and picker feed pictures into
 * JigsawActivity, whose square puzzle view is drawn into bitmaps and sampled at fractions of its
 * size. In two-piece layouts the pieces sit side by side, so samples at 0.25 and 0.75 of the width
 * fall in the left and right piece. The replace, rotate, mirror, flip, line, corner and colour
 * tools are checked by the colours they leave at those points. The save test also walks through
 * the all-files storage request before PsSaveActivity receives the saved file's path.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.edit.lthree.activity.JigsawActivity;
import com.bramerel.edit.lthree.activity.PsSaveActivity;
import com.doris.media.picker.model.MediaModel;
import com.xiaopo.flying.puzzle.PuzzleUtils;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
  private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;
  /**
   * Cyan is what the view shows where no piece covers it: before loading, in the gap between
   * pieces and in rounded corners.
   */
  private static final int CYAN = Color.rgb(0, 255, 255);
  /**
   * Each test's pictures go to a fresh folder that JUnit deletes afterwards.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();

  private File pic(String name, int... colors) throws Exception {
    return AppDriver.picture(new File(dir.getRoot(), name + ".png"), 100, 200, colors);
  }

  private static Bitmap shot(View view) {
    // Draws the laid-out view into a new ARGB_8888 bitmap of its size, so samples match what the
    // view draws.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  /** The colour at a fraction of the picture's width and height. */
  private static int at(Bitmap bitmap, double x, double y) {
    // Fractions map by truncation: 0.25 of a width of 360 is pixel 90. A fraction of 1.0 would be
    // one past the last pixel and throw.
    return bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
  }

  private static boolean near(int a, int b) {
    // The sum of the red, green and blue differences must stay under 60, and alpha is ignored.
    // 0xff00ffff against 0xff10f0f0 gives 16 + 15 + 15 = 46, which counts as near.
    return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
        + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
  }

  private static void assertNear(int expected, int actual) {
    assertTrue(String.format("expected %08x, got %08x", expected, actual), near(expected, actual));
  }

  private static void touch(View view, float x0, float x1, float y) {
    long t = SystemClock.uptimeMillis();
    // Down at x0, a move to x1 and up at x1, all on one row; with x0 equal to x1 it acts as a tap.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
  }

  private static void assertTip(String tip) {
    ArrayList<View> found = new ArrayList<>();
    // Searches the latest dialog's window for the text and fails with the tip as message when it
    // is absent.
    ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, tip, View.FIND_VIEWS_WITH_TEXT);
    assertFalse(tip, found.isEmpty());
  }

  private JigsawActivity jigsaw(File... files) {
    ArrayList<MediaModel> models = new ArrayList<>();
    for (File file : files) {
      models.add(new MediaModel(file.getPath(), file.getName()));
    }
    // The activity reads its layout and pictures from these extras; PieceSize is the number of
    // files passed.
    Intent intent = new Intent().putExtra("Type", 1).putExtra("PieceSize", files.length).putExtra("ThemeId", 0)
        .putParcelableArrayListExtra("MediaModel", models);
    return loaded(AppDriver.start(JigsawActivity.class, intent));
  }

  /** Waits until every area shows a picture (no cyan background at the areas' centres). */
  private static JigsawActivity loaded(JigsawActivity activity) {
    View view = activity.findViewById(R.id.puzzle_view);
    // Width 0 means not yet laid out, and both centres must be non-cyan, so a two-piece puzzle
    // counts as loaded only once both pictures are drawn.
    AppDriver.waitUntil(() -> view.getWidth() > 0 && !near(at(shot(view), 0.25, 0.5), CYAN)
        && !near(at(shot(view), 0.75, 0.5), CYAN), 20000);
    return activity;
  }

  private static void click(JigsawActivity activity, int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void homePuzzleEditedAndSaved() throws Exception {
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    main.findViewById(R.id.tv_home_jigsaw).performClick();
    AppDriver.pick(main, pic("red", RED), pic("blue", BLUE));
    JigsawActivity activity = loaded(AppDriver.follow(main));
    SquarePuzzleView view = activity.findViewById(R.id.puzzle_view);
    Bitmap before = shot(view);
    // The two pieces may come in either order, so the pair is compared as a set and the right
    // piece's colour is kept for the save check.
    assertEquals(new HashSet<>(Arrays.asList(RED, BLUE)),
        new HashSet<>(Arrays.asList(at(before, 0.25, 0.5), at(before, 0.75, 0.5))));
    int right = at(before, 0.75, 0.5);

    // A tap at the left piece's centre selects it before the replace button.
    touch(view, view.getWidth() / 4f, view.getWidth() / 4f, view.getHeight() / 2f);
    click(activity, R.id.qtv_puzzle1);
    AppDriver.pick(activity, pic("yellow", YELLOW));
    AppDriver.waitUntil(() -> near(at(shot(view), 0.25, 0.5), YELLOW), 20000);

    click(activity, R.id.qtv_puzzle5);
    View bar = activity.findViewById(R.id.degree_seek_bar);
    // Dragging the line bar from right to left widens the gap; the same drag gives line size 30 in
    // toolTogglesAndTheirBars. The touch at the colour list's left end picks the colour the saved
    // gap and border show.
    touch(bar, bar.getWidth() - 1, 0, 10);
    click(activity, R.id.qtv_puzzle7);
    View colors = activity.findViewById(R.id.color_list);
    AppDriver.waitUntil(() -> colors.getWidth() > 0, 5000);
    touch(colors, 0, 0, colors.getHeight() / 2f);

    // All-files access not given yet: the platform then goes by the permission.
    ShadowEnvironment.addExternalDir("sdcard");
    shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
        activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
    // Saving first requests MANAGE_EXTERNAL_STORAGE and starts an intent that names no component.
    click(activity, R.id.top_bar_right_image);
    PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.MANAGE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
    assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
    shadowOf(activity.getApplication()).grantPermissions(ask.requestedPermissions);
    // 0 is PERMISSION_GRANTED; after the grant, the save goes on to start PsSaveActivity.
    activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {0});
    AppDriver.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
    PsSaveActivity save = AppDriver.follow(activity);
    // PsSaveActivity gets the saved file's path in the Picture extra.
    Bitmap saved = BitmapFactory.decodeFile(save.getIntent().getStringExtra("Picture"));
    assertEquals(view.getWidth(), saved.getWidth());
    assertNear(YELLOW, at(saved, 0.25, 0.5));
    assertNear(right, at(saved, 0.75, 0.5));
    // The centre falls in the gap and (2, 2) in the border, both in the chosen black.
    assertNear(Color.BLACK, at(saved, 0.5, 0.5));
    assertNear(Color.BLACK, saved.getPixel(2, 2));
  }

  @Test
  public void homeRefusesOnePictureAndPuzzleNeedsItsExtras() throws Exception {
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    main.findViewById(R.id.tv_home_jigsaw).performClick();
    AppDriver.pick(main, pic("red", RED));
    // A single picture is refused before the puzzle screen starts.
    assertEquals("请选择2~9张图片", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(main).getNextStartedActivity());
    // Started with only Type, the activity finishes at once.
    assertTrue(AppDriver.start(JigsawActivity.class, new Intent().putExtra("Type", 1)).isFinishing());
  }

  /** The straight layout of each count: rows of equal height, each split into equal columns, filling the square. */
  @Test
  public void layoutAreasForEachCount() {
    // Row i holds the column counts of each row for n = i + 2. For 5 pieces, {2, 3} means two
    // areas above and three below, filled in reading order.
    int[][] rows = {{2}, {3}, {2, 2}, {2, 3}, {3, 3}, {3, 4}, {4, 4}, {3, 3, 3}};
    for (int n = 2; n <= 9; n++) {
      SquarePuzzleView view = new SquarePuzzleView(RuntimeEnvironment.getApplication(), null);
      view.setBackgroundColor(Color.BLACK);
      // With lines off, the areas meet without gaps, so samples near their edges still fall inside
      // a picture.
      view.setNeedDrawLine(false);
      view.setNeedDrawOuterLine(false);
      view.setPuzzleLayout(PuzzleUtils.getPuzzleLayout(1, n, 0));
      assertEquals(n, PuzzleUtils.getPuzzleLayout(1, n, 0).getAreaCount());
      ArrayList<Bitmap> pieces = new ArrayList<>();
      for (int i = 0; i < n; i++) {
        Bitmap piece = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Hues 40 degrees apart, from 0 to 320 for nine pieces, keep every area's colour distinct.
        piece.eraseColor(Color.HSVToColor(new float[] {40 * i, 1, 1}));
        pieces.add(piece);
      }
      view.addPieces(pieces);
      view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
      // The exact height of 500 is overridden: a measured height of 360 shows the view stays
      // square by its width.
      assertEquals(360, view.getMeasuredHeight());
      view.layout(0, 0, 360, 360);
      Bitmap bitmap = shot(view);
      int[] row = rows[n - 2];
      for (int r = 0, index = 0; r < row.length; r++) {
        for (int c = 0; c < row[r]; c++, index++) {
          String where = n + " pieces, area " + index;
          int color = pieces.get(index).getPixel(0, 0);
          for (double f : new double[] {0.05, 0.5, 0.95}) {
            // Samples each area at 5%, 50% and 95% across and down. For 5 pieces, area 4 (row 1,
            // column 2) has its centre at x = 2.5 / 3 of 360 = 300 and y = 1.5 / 2 of 360 = 270.
            assertTrue(where, near(color, at(bitmap, (c + f) / row[r], (r + f) / row.length)));
          }
        }
      }
    }
  }

  @Test
  public void tipsThenSelectReplaceRotateFlip() throws Exception {
    File stripes = pic("stripes", RED, GREEN);
    // The same striped file fills both pieces; the mirror checks show its left half red and its
    // right half green.
    JigsawActivity activity = jigsaw(stripes, stripes);
    SquarePuzzleView view = activity.findViewById(R.id.puzzle_view);
    int[] buttons = {R.id.qtv_puzzle1, R.id.qtv_puzzle2, R.id.qtv_puzzle3, R.id.qtv_puzzle4};
    String[] tips = {"请先选中要替换的图片", "请先选中要旋转的图片", "请先选中要镜像的图片", "请先选中要翻转的图片"};
    for (int i = 0; i < 4; i++) {
      // With nothing selected, each of the four tools only shows its tip.
      click(activity, buttons[i]);
      assertTip(tips[i]);
    }
    assertNull(shadowOf(activity).getNextStartedActivity());

    touch(view, view.getWidth() / 4f, view.getWidth() / 4f, view.getHeight() / 2f);
    click(activity, R.id.qtv_puzzle3);
    Bitmap b = shot(view);
    // Mirroring the selected left piece swaps its halves, while the right piece keeps red at 0.63.
    assertNear(GREEN, at(b, 0.13, 0.5));
    assertNear(RED, at(b, 0.37, 0.5));
    assertNear(RED, at(b, 0.63, 0.5));
    click(activity, R.id.qtv_puzzle3);
    // A second mirror restores the piece; the rotation then turns its stripes to red above green,
    // and the unselected right piece still shows green at 0.87.
    click(activity, R.id.qtv_puzzle2);
    b = shot(view);
    assertNear(RED, at(b, 0.25, 0.25));
    assertNear(GREEN, at(b, 0.25, 0.75));
    assertNear(GREEN, at(b, 0.87, 0.5));
    click(activity, R.id.qtv_puzzle4);
    b = shot(view);
    // Flip swaps the top and bottom of the selected piece.
    assertNear(GREEN, at(b, 0.25, 0.25));
    assertNear(RED, at(b, 0.25, 0.75));

    click(activity, R.id.qtv_puzzle1);
    AppDriver.pick(activity, pic("blue", BLUE));
    AppDriver.waitUntil(() -> near(at(shot(view), 0.25, 0.25), BLUE), 20000);
    // The replaced piece is blue throughout, and the other piece stays as it was.
    assertNear(BLUE, at(shot(view), 0.25, 0.75));
    assertNear(RED, at(shot(view), 0.63, 0.5));
  }

  @Test
  public void toolTogglesAndTheirBars() throws Exception {
    JigsawActivity activity = jigsaw(pic("blue", BLUE), pic("blue2", BLUE));
    SquarePuzzleView view = activity.findViewById(R.id.puzzle_view);
    View line = activity.findViewById(R.id.qtv_puzzle5), corner = activity.findViewById(R.id.qtv_puzzle6);
    View color = activity.findViewById(R.id.qtv_puzzle7), bar = activity.findViewById(R.id.degree_seek_bar);
    View panel = activity.findViewById(R.id.cl_jigsaw);
    // Cyan at the centre is the starting gap between the two pieces.
    assertNear(CYAN, at(shot(view), 0.5, 0.5));

    click(activity, R.id.qtv_puzzle5);
    assertTrue(line.isSelected());
    assertEquals(View.VISIBLE, bar.getVisibility());
    // A drag to the right end removes the gap and border: blue fills the centre and the pixel at
    // (1, 1).
    touch(bar, 0, bar.getWidth() - 1, 10);
    assertNear(BLUE, at(shot(view), 0.5, 0.5));
    assertNear(BLUE, shot(view).getPixel(1, 1));
    // The drag back to the left gives line size 30, and the gap returns.
    touch(bar, bar.getWidth() - 1, 0, 10);
    assertEquals(30, view.getLineSize());
    assertNear(CYAN, at(shot(view), 0.5, 0.5));

    click(activity, R.id.qtv_puzzle6);
    assertFalse(line.isSelected());
    assertTrue(corner.isSelected());
    assertEquals(View.VISIBLE, bar.getVisibility());
    touch(bar, bar.getWidth() - 1, 0, 10);
    // The largest corner radius exceeds 30, and (32, 32) then falls outside the rounded corner of
    // the top-left piece.
    assertTrue(view.getPieceRadian() > 30);
    assertNear(CYAN, shot(view).getPixel(32, 32));
    click(activity, R.id.qtv_puzzle6);
    assertFalse(corner.isSelected());
    // Toggling a tool off hides the bar with INVISIBLE, while opening the colour panel hides it
    // with GONE.
    assertEquals(View.INVISIBLE, bar.getVisibility());

    click(activity, R.id.qtv_puzzle7);
    assertTrue(color.isSelected());
    assertEquals(View.VISIBLE, panel.getVisibility());
    View picker = activity.findViewById(R.id.color_picker);
    AppDriver.waitUntil(() -> picker.getWidth() > 0, 5000);
    touch(picker, 0, 0, picker.getHeight() / 2f);
    // The picker's left end gives red, which fills the gap at the centre.
    assertNear(RED, at(shot(view), 0.5, 0.5));
    // Choosing the line tool closes the colour panel and shows the bar again; choosing colour then
    // clears the line selection.
    click(activity, R.id.qtv_puzzle5);
    assertFalse(color.isSelected());
    assertEquals(View.GONE, panel.getVisibility());
    assertEquals(View.VISIBLE, bar.getVisibility());
    click(activity, R.id.qtv_puzzle7);
    assertFalse(line.isSelected());
    assertEquals(View.GONE, bar.getVisibility());
    assertEquals(View.VISIBLE, panel.getVisibility());
  }
}
