/*
 * Exercises the mask editor, MaskActivity, whose tools sit in recycler_mask. Positions 0 to 2 are
 * the shape, ratio and canvas screens, which exchange a ParamsModel under "Model". Positions 3 to
 * 5 are picture tools, which exchange a path under "Picture". A tool is started from the intent
 * MaskActivity launched, first parcelled as the system would, then confirmed, and its result is
 * handed back with receiveResult. Pixels are read by drawing views into bitmaps. Later tests feed
 * hand-made models and paths as results, to see which fields take effect and how history steps are
 * kept. The last test checks MaskShapeView alone and the shape screen's restore.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.activity.*;
import com.bramerel.edit.lthree.adapter.MaskAdapter;
import com.bramerel.edit.lthree.entity.ParamsModel;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;
import com.zero.magicshow.widget.MaskShapeView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 图形遮罩: MaskActivity, its shape, ratio and canvas tools, and MaskShapeView. */
@RunWith(RobolectricTestRunner.class)
public class MaskTest {
  /**
   * CLEAR is a fully transparent pixel, which is what a masked-out area draws as.
   */
  static final int GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, CLEAR = 0;

  static String picture(String name, int color) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    // A 60x60 picture of one colour, so every pixel of it matches the colour given.
    return AppDriver.picture(file, 60, 60, color).getAbsolutePath();
  }

  static int pixel(View view, int x, int y) {
    // Draws the view into a bitmap of its size so effects from onDraw, such as the mask, appear;
    // the view must be laid out, because a zero width or height makes createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap.getPixel(x, y);
  }

  static int color(View view) {
    // Only works for views whose background is a ColorDrawable, such as v_mask after a colour is
    // chosen.
    return ((ColorDrawable) view.getBackground()).getColor();
  }

  static void tap(RecyclerView list, int position) {
    list.scrollToPosition(position);
    AppDriver.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
    // Tool list items contain a qib_item icon that takes the click; shape list items have none, so
    // the item itself is clicked.
    View item = list.findViewHolderForAdapterPosition(position).itemView, icon = item.findViewById(R.id.qib_item);
    (icon != null ? icon : item).performClick();
  }

  static Intent tool(MaskActivity mask, int position) {
    tap(mask.findViewById(R.id.recycler_mask), position);
    // Returns the intent started by this tap and removes it from the shadow's queue.
    return shadowOf(mask).getNextStartedActivity();
  }

  /** Starts the tool on a parcelled copy of the request, as the system hands it over. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> T open(Intent request) throws Exception {
    Parcel parcel = Parcel.obtain();
    // A round trip through a Parcel checks that ParamsModel extras survive the transfer between
    // activities.
    request.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Intent copy = Intent.CREATOR.createFromParcel(parcel);
    // The extras are unparcelled lazily, and without this loader the ParamsModel class could not
    // be found.
    copy.setExtrasClassLoader(ParamsModel.class.getClassLoader());
    // The tool class is taken from the request's component, so the caller's type argument must
    // match it.
    return AppDriver.start((Class<T>) Class.forName(request.getComponent().getClassName()), copy);
  }

  static void confirm(MaskActivity mask, Intent request, Activity tool) {
    // The top-bar right button confirms a tool; its result is delivered only after the tool is
    // finishing.
    tool.findViewById(R.id.top_bar_right_image).performClick();
    AppDriver.waitUntil(tool::isFinishing, 10000);
    shadowOf(mask).receiveResult(request, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
  }

  static void model(MaskActivity mask, int position, int code, ParamsModel model) {
    // Acts as if the tool at this position returned this code with the model; code 1 is
    // Activity.RESULT_FIRST_USER.
    shadowOf(mask).receiveResult(tool(mask, position), code, new Intent().putExtra("Model", model));
  }

  static MaskActivity openMask(String picture) {
    // Opens MaskActivity straight on a path, skipping the home page and picker, and waits for the
    // picture to load.
    MaskActivity mask = AppDriver.start(MaskActivity.class, new Intent().putExtra("Picture", picture));
    AppDriver.waitUntil(() -> ((ImageView) mask.findViewById(R.id.image_update)).getDrawable() != null, 10000);
    return mask;
  }

  static void touch(View view, int action, float x) {
    // Touches at horizontal position x, halfway down the view.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
  }

  static void menu(String item) {
    ArrayList<View> found = new ArrayList<>();
    // Finds the menu entry by its text in the latest dialog; get(0) throws when no view has that
    // text.
    ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
    View view = found.get(0);
    // The match is the text view inside the entry, so parents are climbed to the
    // QMUIDialogMenuItemView that handles the click.
    while (!(view instanceof QMUIDialogMenuItemView)) {
      view = (View) view.getParent();
    }
    view.performClick();
  }

  @Test
  public void maskJobFromTheHomePage() throws Exception {
    // The green picture is edited; the blue one serves as the canvas background.
    String original = picture("mask.png", GREEN), bg = picture("bg.png", BLUE);
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    main.findViewById(R.id.tv_home_mask).performClick();
    AppDriver.pick(main, new File(original));
    MaskActivity mask = AppDriver.follow(main);
    MaskShapeView update = mask.findViewById(R.id.image_update);
    // Waits for both the picture and a square layout, since the frame starts square before any
    // ratio is chosen.
    AppDriver.waitUntil(() -> update.getDrawable() != null && update.getWidth() == update.getHeight(), 10000);
    assertEquals(GREEN, pixel(update, 1, 1));

    // 0: shapes, a second tap on the chosen one leaves none; 确定 returns the model, the circle masks
    Intent request = tool(mask, 0);
    MaskShapeActivity shapes = open(request);
    RecyclerView list = shapes.findViewById(R.id.recycler_mask_shape);
    tap(list, 1);
    tap(list, 1);
    // -1 means no shape is selected after the second tap on item 1; item 0, the circle, is then
    // chosen.
    assertEquals(-1, ((MaskAdapter) list.getAdapter()).getSelectedPosition());
    tap(list, 0);
    confirm(mask, request, shapes);
    // The circle clears the corners, so the corner pixel becomes transparent.
    assertEquals(CLEAR, pixel(update, 1, 1));

    // 1: ratio 4:5 with its padding; 确定 through the ad gate returns the model, the frame takes the
    // ratio, the picture is fitted again inside it by the padding, and the ratio tool gets both back
    View frame = mask.findViewById(R.id.fl_picture);
    assertEquals(frame.getWidth(), frame.getHeight());
    SpaceRatioActivity ratio = open(request = tool(mask, 1));
    View framed = ratio.findViewById(R.id.img_picture);
    // rb_ratio3 is the 4:5 ratio, as the model returned below shows; choosing it gives the framed
    // picture padding.
    ratio.<RadioButton>findViewById(R.id.rb_ratio3).performClick();
    AppDriver.waitUntil(() -> framed.getPaddingTop() > 0, 5000);
    confirm(mask, request, ratio);
    // The padding is read from the ratio screen's view after confirming, because MaskActivity must
    // apply this same value.
    int padding = framed.getPaddingTop();
    // The frame height becomes width * 5 / 4 within one pixel of rounding, e.g. 400 wide gives 500
    // high, and the picture spans the frame's width.
    AppDriver.waitUntil(() -> Math.abs(frame.getWidth() * 5 / 4 - frame.getHeight()) <= 1 && update.getWidth() == frame.getWidth(), 5000);
    assertEquals(update.getWidth(), update.getHeight());
    assertEquals(padding, update.getPaddingLeft());
    assertEquals(padding, update.getPaddingTop());
    // Reopening the ratio tool hands back the last model, so the tool restores "4:5" and the
    // horizontal padding.
    ParamsModel back = tool(mask, 1).getParcelableExtra("Model");
    assertEquals("4:5", back.getRatio());
    assertEquals(padding, back.getPaddingH());

    // 2: colour from the bar, then the black swatch; a blurred background picked, reselected, removed
    SpaceCanvasActivity canvas = open(request = tool(mask, 2));
    View vMask = canvas.findViewById(R.id.v_mask), ivBg = canvas.findViewById(R.id.iv_bg), btnBg = canvas.findViewById(R.id.btn_bg);
    // Touching the colour bar at x 0 gives red; touching the swatch list at x 0 then gives black.
    touch(canvas.findViewById(R.id.color_picker), MotionEvent.ACTION_DOWN, 0);
    assertEquals(Color.RED, color(vMask));
    touch(canvas.findViewById(R.id.color_list), MotionEvent.ACTION_DOWN, 0);
    assertEquals(Color.BLACK, color(vMask));
    // With no background set, this button opens the picker; once a picture is picked, v_mask turns
    // to alpha 0.3 so the background shows through.
    btnBg.performClick();
    AppDriver.pick(canvas, new File(bg));
    AppDriver.waitUntil(() -> ivBg.getVisibility() == View.VISIBLE, 10000);
    assertEquals(0.3f, vMask.getAlpha(), 0.01f);
    // With a background set, the button opens a menu instead: 重选画布背景 picks again, and 移除当前背景 hides
    // the background and restores alpha 1.
    btnBg.performClick();
    menu("重选画布背景");
    AppDriver.pick(canvas, new File(original));
    btnBg.performClick();
    menu("移除当前背景");
    assertEquals(View.GONE, ivBg.getVisibility());
    assertEquals(1f, vMask.getAlpha(), 0.01f);
    confirm(mask, request, canvas);
    // The canvas colour is carried back to MaskActivity's own v_mask, and the circle mask is kept.
    assertEquals(Color.BLACK, color(mask.findViewById(R.id.v_mask)));
    assertEquals(CLEAR, pixel(update, 1, 1));

    // 3-5 open on the picture shown; the blur tool's picture is a history step
    Class<?>[] tools = {PsBlurActivity.class, PsTxtActivity.class, PsStickerActivity.class};
    for (int i = 0; i < 3; i++) {
      Intent intent = tool(mask, 3 + i);
      assertEquals(tools[i].getName(), intent.getComponent().getClassName());
      assertEquals(original, intent.getStringExtra("Picture"));
      // Each picture tool stays open when started on this intent.
      assertFalse(open(intent).isFinishing());
    }
    PsBlurActivity blur = open(request = tool(mask, 3));
    AppDriver.waitUntil(() -> ((ImageView) blur.findViewById(R.id.blur)).getDrawable() != null, 10000);
    confirm(mask, request, blur);
    String blurred = shadowOf(blur).getResultIntent().getStringExtra("Picture");
    // The blurred path is a new history step, so the next tool is handed it instead of the
    // original.
    assertEquals(blurred, tool(mask, 4).getStringExtra("Picture"));
    // qib_redo steps back to the original and qib_undo steps forward to the blurred picture again.
    mask.findViewById(R.id.qib_redo).performClick();
    assertEquals(original, tool(mask, 4).getStringExtra("Picture"));
    mask.findViewById(R.id.qib_undo).performClick();
    assertEquals(blurred, tool(mask, 4).getStringExtra("Picture"));
    View compare = mask.findViewById(R.id.qib_compare);
    touch(compare, MotionEvent.ACTION_DOWN, 1);
    assertEquals(View.VISIBLE, mask.findViewById(R.id.image_original).getVisibility());
    assertEquals(View.GONE, update.getVisibility());
    touch(compare, MotionEvent.ACTION_UP, 1);
    assertEquals(View.VISIBLE, update.getVisibility());

    // 保存: the frame is saved, the black canvas outside the circle
    mask.findViewById(R.id.top_bar_right_image).performClick();
    AppDriver.waitUntil(() -> shadowOf(mask).peekNextStartedActivity() != null, 10000);
    Intent save = shadowOf(mask).getNextStartedActivity();
    assertEquals(PsSaveActivity.class.getName(), save.getComponent().getClassName());
    Bitmap saved = BitmapFactory.decodeFile(save.getStringExtra("Picture"));
    // The saved bitmap has the frame's size, so update's left and top give its place in it. The
    // centre must be nearly pure green; the check allows a few units of drift in each channel.
    int inside = saved.getPixel(update.getLeft() + update.getWidth() / 2, update.getTop() + update.getHeight() / 2);
    assertTrue(Integer.toHexString(inside), Color.green(inside) > 245 && Color.red(inside) + Color.blue(inside) < 10);
    // Near the corner, and halfway into the left padding, lie outside the circle, where the black
    // canvas shows.
    assertEquals(Color.BLACK, saved.getPixel(update.getLeft() + 2, update.getTop() + 2));
    assertEquals(Color.BLACK, saved.getPixel(update.getLeft() + padding / 2, update.getTop() + update.getHeight() / 2));
    assertEquals(frame.getWidth(), saved.getWidth());
    assertEquals(frame.getHeight(), saved.getHeight());
  }

  @Test
  public void aReturnedModelChangesOnlyWhatDiffers() throws Exception {
    MaskActivity mask = openMask(picture("model.png", GREEN));
    View update = mask.findViewById(R.id.image_update), vMask = mask.findViewById(R.id.v_mask);
    ImageView ivBg = mask.findViewById(R.id.iv_bg);
    ParamsModel model = new ParamsModel();
    model.setBg(picture("bg2.png", BLUE));
    model.setMaskColor(Color.YELLOW);
    model(mask, 2, 1, model);
    // The background is loaded asynchronously, so the test waits for its drawable before keeping
    // it for an identity check.
    AppDriver.waitUntil(() -> ivBg.getDrawable() != null, 10000);
    Object blurred = ivBg.getDrawable();
    assertEquals(0.3f, vMask.getAlpha(), 0.01f);
    assertEquals(GREEN, pixel(update, 1, 1));

    // same background (cached: a reload would replace it at once), a shape chosen
    model.setMaskPosition(2);
    model.setMask(R.mipmap.ic_mask_big03);
    model(mask, 0, 1, model);
    // Runs any posted work so that a reload, if one had been started, would already have replaced
    // the drawable.
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(blurred, ivBg.getDrawable());
    assertEquals(CLEAR, pixel(update, 1, 1));
    // Tools share one model, so the canvas tool is handed the shape position set through the shape
    // tool.
    assertEquals(2, tool(mask, 2).<ParamsModel>getParcelableExtra("Model").getMaskPosition());

    // no model, or a cancelled tool: nothing changes; then background and shape removed
    shadowOf(mask).receiveResult(tool(mask, 0), 1, new Intent());
    model(mask, 0, Activity.RESULT_CANCELED, new ParamsModel());
    assertEquals(CLEAR, pixel(update, 1, 1));
    // The same model with the background and shape removed. The background hides, alpha returns to
    // 1 and the picture is unmasked, while the yellow colour stays.
    model.setBg(null);
    model.setMaskPosition(-1);
    model(mask, 2, 1, model);
    assertEquals(View.GONE, ivBg.getVisibility());
    assertEquals(1f, vMask.getAlpha(), 0.01f);
    assertEquals(GREEN, pixel(update, 1, 1));
    assertEquals(Color.YELLOW, color(vMask));
  }

  @Test
  public void historySkipsEmptyResultsAndDropsStepsAfterTheShownOne() throws Exception {
    // Step 0 is green and steps 1 to 3 are blue, so the final pixel check tells whether the shown
    // picture is one of the later steps.
    String[] steps = {picture("h0.png", GREEN), picture("h1.png", BLUE), picture("h2.png", BLUE), picture("h3.png", BLUE)};
    MaskActivity mask = openMask(steps[0]);
    View back = mask.findViewById(R.id.qib_redo), forward = mask.findViewById(R.id.qib_undo);
    // A result without a picture and a cancelled one with a picture add no step, so both buttons
    // stay disabled.
    shadowOf(mask).receiveResult(tool(mask, 3), Activity.RESULT_OK, new Intent());
    shadowOf(mask).receiveResult(tool(mask, 3), Activity.RESULT_CANCELED, new Intent().putExtra("Picture", steps[1]));
    assertFalse(back.isEnabled() || forward.isEnabled());
    for (int i = 1; i <= 2; i++) {
      // Adds steps 1 and 2; two backs then return to step 0, and one forward goes to step 1.
      shadowOf(mask).receiveResult(tool(mask, 3), Activity.RESULT_OK, new Intent().putExtra("Picture", steps[i]));
    }
    back.performClick();
    back.performClick();
    assertFalse(back.isEnabled());
    assertTrue(forward.isEnabled());
    assertEquals(steps[0], tool(mask, 4).getStringExtra("Picture"));
    forward.performClick();
    // a new step after stepping back replaces the later ones: 0, 1, 3
    shadowOf(mask).receiveResult(tool(mask, 3), Activity.RESULT_OK, new Intent().putExtra("Picture", steps[3]));
    assertFalse(forward.isEnabled());
    back.performClick();
    assertEquals(steps[1], tool(mask, 4).getStringExtra("Picture"));
    back.performClick();
    // From step 1, back reaches 0, and two forwards reach 3, the end of the history.
    forward.performClick();
    forward.performClick();
    assertFalse(forward.isEnabled());
    assertEquals(steps[3], tool(mask, 4).getStringExtra("Picture"));
    // Checks that the picture drawn is a blue step rather than only the path handed on.
    AppDriver.waitUntil(() -> pixel(mask.findViewById(R.id.image_update), 1, 1) == BLUE, 10000);
  }

  @Test
  public void ratioPaddingFollowsTheShorterSideAndIsRestored() throws Exception {
    ParamsModel model = new ParamsModel();
    // A saved 4:3 ratio with 7-pixel padding, so the ratio screen must check rb_ratio2 and reapply
    // both.
    model.setRatio("4:3");
    model.setPaddingV(7);
    model.setPaddingH(7);
    SpaceRatioActivity ratio = open(SpaceRatioActivity.Launcher.createIntent(
        RuntimeEnvironment.getApplication(), picture("r.png", GREEN), model));
    View frame = ratio.findViewById(R.id.fl_picture), framed = ratio.findViewById(R.id.img_picture);
    assertTrue(ratio.<RadioButton>findViewById(R.id.rb_ratio2).isChecked());
    assertEquals("4:3", ((ConstraintLayout.LayoutParams) frame.getLayoutParams()).dimensionRatio);
    assertEquals(7, framed.getPaddingLeft());
    ratio.<RadioButton>findViewById(R.id.rb_ratio1).performClick();
    // rb_ratio1 gives a square frame with padding of a sixth of its side, within one pixel, e.g.
    // 600 gives 100.
    AppDriver.waitUntil(() -> framed.getPaddingTop() != 7, 5000);
    assertEquals(frame.getWidth(), frame.getHeight());
    assertEquals(frame.getWidth() / 6, framed.getPaddingTop(), 1);
  }

  @Test
  public void maskShapeShowsThePictureOnlyInsideTheFittedShape() throws Exception {
    MaskShapeView view = new MaskShapeView(RuntimeEnvironment.getApplication(), null);
    // FIT_XY stretches the picture over the whole 200x100 view, and layout gives the view its size
    // without a parent.
    view.setScaleType(ImageView.ScaleType.FIT_XY);
    view.setImageBitmap(BitmapFactory.decodeFile(picture("s.png", GREEN)));
    view.layout(0, 0, 200, 100);
    view.setMaskShape(BitmapFactory.decodeResource(view.getResources(), R.mipmap.ic_mask_big01));
    // the circle is fitted to the height and centred: the sides and corners are cleared
    assertEquals(GREEN, pixel(view, 100, 50));
    assertEquals(CLEAR, pixel(view, 20, 50));
    // At (60, 5) the distance from the circle's centre (100, 50) is sqrt(40² + 45²) ≈ 60, beyond
    // the 50 radius, so the pixel is cleared.
    assertEquals(CLEAR, pixel(view, 60, 5));
    // A null shape removes the mask, so the cleared side shows green again.
    view.setMaskShape(null);
    assertEquals(GREEN, pixel(view, 20, 50));

    // the shape screen restores a chosen shape; tapping it again leaves none
    ParamsModel model = new ParamsModel();
    model.setMaskPosition(0);
    model.setMask(R.mipmap.ic_mask_big01);
    // The model restores shape position 0; the test waits for the adapter to select it and for the
    // shape to mask the preview.
    MaskShapeActivity shapes = open(MaskShapeActivity.Companion.newIntent(view.getContext(), picture("s.png", GREEN), model));
    RecyclerView list = shapes.findViewById(R.id.recycler_mask_shape);
    View shown = shapes.findViewById(R.id.mask_shape);
    AppDriver.waitUntil(() -> ((MaskAdapter) list.getAdapter()).getSelectedPosition() == 0, 10000);
    assertEquals(CLEAR, pixel(shown, 1, 1));
    tap(list, 0);
    assertEquals(GREEN, pixel(shown, 1, 1));
    shapes.findViewById(R.id.top_bar_right_image).performClick();
    // Tapping the selected shape again clears the selection, so the returned model carries
    // position -1.
    assertEquals(-1, shadowOf(shapes).getResultIntent().<ParamsModel>getParcelableExtra("Model").getMaskPosition());
  }
}
