package com.bramerel.edit.lthree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
  static final int GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, CLEAR = 0;

  static String picture(String name, int color) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    return AppDriver.picture(file, 60, 60, color).getAbsolutePath();
  }

  static Bitmap drawn(View view) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  static void near(int expected, int actual) {
    for (int shift = 0; shift < 32; shift += 8) {
      assertTrue(Integer.toHexString(actual), Math.abs((expected >>> shift & 255) - (actual >>> shift & 255)) < 8);
    }
  }

  static void tap(RecyclerView list, int position) {
    list.scrollToPosition(position);
    AppDriver.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
    View item = list.findViewHolderForAdapterPosition(position).itemView;
    View icon = item.findViewById(R.id.qib_item);
    (icon != null ? icon : item).performClick();
  }

  /** Taps MaskActivity's icon and returns the tool it started. */
  static Intent tool(MaskActivity mask, int position) {
    tap(mask.findViewById(R.id.recycler_mask), position);
    return shadowOf(mask).getNextStartedActivity();
  }

  /** Starts the tool on a parcelled copy of the request, as the system hands it over (not the caller's model). */
  @SuppressWarnings("unchecked")
  static <T extends Activity> T open(Intent request) throws Exception {
    Parcel parcel = Parcel.obtain();
    request.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Intent copy = Intent.CREATOR.createFromParcel(parcel);
    copy.setExtrasClassLoader(ParamsModel.class.getClassLoader());
    return AppDriver.start((Class<T>) Class.forName(request.getComponent().getClassName()), copy);
  }

  /** Confirms the tool and gives MaskActivity the tool's own result. */
  static void confirm(MaskActivity mask, Intent request, Activity tool) {
    tool.findViewById(R.id.top_bar_right_image).performClick();
    AppDriver.waitUntil(tool::isFinishing, 10000);
    shadowOf(mask).receiveResult(request, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
  }

  static MaskActivity openMask(String picture) {
    MaskActivity mask = AppDriver.start(MaskActivity.class, new Intent().putExtra("Picture", picture));
    AppDriver.waitUntil(() -> ((ImageView) mask.findViewById(R.id.image_update)).getDrawable() != null, 10000);
    return mask;
  }

  static void touch(View view, int action, float x) {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
  }

  static void menu(String item) {
    ArrayList<View> found = new ArrayList<>();
    ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
    View view = found.get(0);
    while (!(view instanceof QMUIDialogMenuItemView)) {
      view = (View) view.getParent();
    }
    view.performClick();
  }

  @Test
  public void maskJobFromTheHomePage() throws Exception {
    String original = picture("mask.png", GREEN), bg = picture("bg.png", BLUE);
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    main.findViewById(R.id.tv_home_mask).performClick();
    AppDriver.pick(main, new File(original));
    MaskActivity mask = AppDriver.follow(main);
    MaskShapeView update = mask.findViewById(R.id.image_update);
    AppDriver.waitUntil(() -> update.getDrawable() != null && update.getWidth() == update.getHeight(), 10000);
    assertEquals(GREEN, drawn(update).getPixel(1, 1));

    // 0: shapes; a second tap on the chosen one leaves none, 确定 returns the model
    Intent request = tool(mask, 0);
    MaskShapeActivity shapes = open(request);
    RecyclerView list = shapes.findViewById(R.id.recycler_mask_shape);
    tap(list, 1);
    tap(list, 1);
    assertEquals(-1, ((MaskAdapter) list.getAdapter()).getSelectedPosition());
    tap(list, 0);
    assertEquals(0, ((MaskAdapter) list.getAdapter()).getSelectedPosition());
    confirm(mask, request, shapes);
    assertEquals(1, shadowOf(shapes).getResultCode());
    assertEquals(CLEAR, drawn(update).getPixel(1, 1));
    assertEquals(GREEN, drawn(update).getPixel(update.getWidth() / 2, update.getHeight() / 2));

    // 1: ratio 4:5 with its padding, 确定 through the ad gate returns the model
    request = tool(mask, 1);
    SpaceRatioActivity ratio = open(request);
    View framed = ratio.findViewById(R.id.img_picture);
    ratio.<RadioButton>findViewById(R.id.rb_ratio3).performClick();
    AppDriver.waitUntil(() -> framed.getPaddingTop() > 0, 5000);
    confirm(mask, request, ratio);
    ParamsModel ratioModel = shadowOf(ratio).getResultIntent().getParcelableExtra("Model");
    assertEquals("4:5", ratioModel.getRatio());
    assertEquals(0, ratioModel.getMaskPosition());

    // 2: canvas colour from the bar, then the black swatch; a background picked, removed, picked, reselected
    request = tool(mask, 2);
    SpaceCanvasActivity canvas = open(request);
    View colors = canvas.findViewById(R.id.color_picker), swatches = canvas.findViewById(R.id.color_list);
    View vMask = canvas.findViewById(R.id.v_mask), ivBg = canvas.findViewById(R.id.iv_bg);
    touch(colors, MotionEvent.ACTION_DOWN, 0);
    assertEquals(Color.RED, ((ColorDrawable) vMask.getBackground()).getColor());
    touch(swatches, MotionEvent.ACTION_DOWN, 0);
    assertEquals(Color.BLACK, ((ColorDrawable) vMask.getBackground()).getColor());
    View btnBg = canvas.findViewById(R.id.btn_bg);
    btnBg.performClick();
    AppDriver.pick(canvas, new File(bg));
    AppDriver.waitUntil(() -> ivBg.getVisibility() == View.VISIBLE, 10000);
    assertEquals(0.3f, vMask.getAlpha(), 0.01f);
    btnBg.performClick();
    menu("移除当前背景");
    assertEquals(View.GONE, ivBg.getVisibility());
    assertEquals(1f, vMask.getAlpha(), 0.01f);
    btnBg.performClick();
    AppDriver.pick(canvas, new File(original));
    btnBg.performClick();
    menu("重选画布背景");
    AppDriver.pick(canvas, new File(bg));
    confirm(mask, request, canvas);
    ParamsModel canvasModel = shadowOf(canvas).getResultIntent().getParcelableExtra("Model");
    assertEquals(bg, canvasModel.getBg());
    View maskBg = mask.findViewById(R.id.iv_bg);
    AppDriver.waitUntil(() -> maskBg.getVisibility() == View.VISIBLE, 10000);
    assertEquals(Color.BLACK, ((ColorDrawable) mask.findViewById(R.id.v_mask).getBackground()).getColor());
    assertEquals(CLEAR, drawn(update).getPixel(1, 1));

    // 3-5 open on the picture shown; the blur tool's picture is a history step
    Class<?>[] tools = {PsBlurActivity.class, PsTxtActivity.class, PsStickerActivity.class};
    for (int i = 0; i < 3; i++) {
      Intent intent = tool(mask, 3 + i);
      assertEquals(tools[i].getName(), intent.getComponent().getClassName());
      assertEquals(original, intent.getStringExtra("Picture"));
      assertFalse(open(intent).isFinishing());
    }
    request = tool(mask, 3);
    PsBlurActivity blur = open(request);
    AppDriver.waitUntil(() -> ((ImageView) blur.findViewById(R.id.blur)).getDrawable() != null, 10000);
    confirm(mask, request, blur);
    String blurred = shadowOf(blur).getResultIntent().getStringExtra("Picture");
    assertEquals(blurred, tool(mask, 4).getStringExtra("Picture"));
    View back = mask.findViewById(R.id.qib_redo), forward = mask.findViewById(R.id.qib_undo);
    back.performClick();
    assertEquals(original, tool(mask, 4).getStringExtra("Picture"));
    forward.performClick();
    assertEquals(blurred, tool(mask, 4).getStringExtra("Picture"));
    View compare = mask.findViewById(R.id.qib_compare), shownOriginal = mask.findViewById(R.id.image_original);
    touch(compare, MotionEvent.ACTION_DOWN, 1);
    assertEquals(View.VISIBLE, shownOriginal.getVisibility());
    assertEquals(View.GONE, update.getVisibility());
    touch(compare, MotionEvent.ACTION_UP, 1);
    assertEquals(View.VISIBLE, update.getVisibility());

    // 保存: the frame is captured; outside the circle the black canvas over the blurred blue shows
    mask.findViewById(R.id.top_bar_right_image).performClick();
    AppDriver.waitUntil(() -> shadowOf(mask).peekNextStartedActivity() != null, 10000);
    Intent save = shadowOf(mask).getNextStartedActivity();
    assertEquals(PsSaveActivity.class.getName(), save.getComponent().getClassName());
    Bitmap saved = BitmapFactory.decodeFile(save.getStringExtra("Picture"));
    near(GREEN, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    near(0xFF0000B2, saved.getPixel(2, 2));
  }

  @Test
  public void aReturnedModelChangesOnlyWhatDiffers() throws Exception {
    MaskActivity mask = openMask(picture("model.png", GREEN));
    MaskShapeView update = mask.findViewById(R.id.image_update);
    ImageView ivBg = mask.findViewById(R.id.iv_bg);
    View vMask = mask.findViewById(R.id.v_mask);
    ParamsModel model = new ParamsModel();
    model.setBg(picture("bg2.png", BLUE));
    model.setMaskColor(Color.YELLOW);
    shadowOf(mask).receiveResult(tool(mask, 2), 1, new Intent().putExtra("Model", model));
    AppDriver.waitUntil(() -> ivBg.getDrawable() != null, 10000);
    Object blurred = ivBg.getDrawable();
    assertEquals(0.3f, vMask.getAlpha(), 0.01f);
    assertEquals(GREEN, drawn(update).getPixel(1, 1));

    // same background, a shape chosen: the background is not loaded again, the mask appears
    model.setMaskPosition(2);
    model.setMask(R.mipmap.ic_mask_big03);
    shadowOf(mask).receiveResult(tool(mask, 0), 1, new Intent().putExtra("Model", model));
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(blurred, ivBg.getDrawable());
    assertEquals(CLEAR, drawn(update).getPixel(1, 1));
    ParamsModel passed = tool(mask, 2).getParcelableExtra("Model");
    assertEquals(Color.YELLOW, passed.getMaskColor());
    assertEquals(2, passed.getMaskPosition());

    // a result without a model, or a cancelled one, changes nothing
    shadowOf(mask).receiveResult(tool(mask, 0), 1, new Intent());
    shadowOf(mask).receiveResult(tool(mask, 0), Activity.RESULT_CANCELED, new Intent().putExtra("Model", new ParamsModel()));
    assertEquals(CLEAR, drawn(update).getPixel(1, 1));

    // background and shape removed
    model.setBg(null);
    model.setMaskPosition(-1);
    shadowOf(mask).receiveResult(tool(mask, 2), 1, new Intent().putExtra("Model", model));
    assertEquals(View.GONE, ivBg.getVisibility());
    assertEquals(1f, vMask.getAlpha(), 0.01f);
    assertEquals(GREEN, drawn(update).getPixel(1, 1));
    assertEquals(Color.YELLOW, ((ColorDrawable) vMask.getBackground()).getColor());
  }

  @Test
  public void historySkipsEmptyResultsAndDropsStepsAfterTheShownOne() throws Exception {
    String original = picture("h0.png", GREEN), one = picture("h1.png", BLUE), two = picture("h2.png", BLUE);
    String three = picture("h3.png", BLUE);
    MaskActivity mask = openMask(original);
    View back = mask.findViewById(R.id.qib_redo), forward = mask.findViewById(R.id.qib_undo);
    assertFalse(back.isEnabled() || forward.isEnabled());
    shadowOf(mask).receiveResult(tool(mask, 3), Activity.RESULT_OK, new Intent());
    shadowOf(mask).receiveResult(tool(mask, 3), Activity.RESULT_CANCELED, new Intent().putExtra("Picture", one));
    assertFalse(back.isEnabled());

    shadowOf(mask).receiveResult(tool(mask, 3), Activity.RESULT_OK, new Intent().putExtra("Picture", one));
    shadowOf(mask).receiveResult(tool(mask, 3), Activity.RESULT_OK, new Intent().putExtra("Picture", two));
    back.performClick();
    back.performClick();
    assertFalse(back.isEnabled());
    assertTrue(forward.isEnabled());
    assertEquals(original, tool(mask, 4).getStringExtra("Picture"));
    forward.performClick();
    // a new step after stepping back replaces the later ones: original, one, three
    shadowOf(mask).receiveResult(tool(mask, 3), Activity.RESULT_OK, new Intent().putExtra("Picture", three));
    assertFalse(forward.isEnabled());
    back.performClick();
    assertEquals(one, tool(mask, 4).getStringExtra("Picture"));
    back.performClick();
    assertFalse(back.isEnabled());
    forward.performClick();
    forward.performClick();
    assertFalse(forward.isEnabled());
    assertEquals(three, tool(mask, 4).getStringExtra("Picture"));
    AppDriver.waitUntil(() -> drawn(mask.findViewById(R.id.image_update)).getPixel(1, 1) == BLUE, 10000);
  }

  @Test
  public void ratioPaddingFollowsTheShorterSideAndIsRestored() throws Exception {
    ParamsModel model = new ParamsModel();
    model.setRatio("4:3");
    model.setPaddingV(7);
    model.setPaddingH(7);
    Context app = RuntimeEnvironment.getApplication();
    SpaceRatioActivity ratio = open(SpaceRatioActivity.Launcher.createIntent(app, picture("r.png", GREEN), model));
    View frame = ratio.findViewById(R.id.fl_picture), framed = ratio.findViewById(R.id.img_picture);
    assertTrue(ratio.<RadioButton>findViewById(R.id.rb_ratio2).isChecked());
    assertEquals("4:3", ((ConstraintLayout.LayoutParams) frame.getLayoutParams()).dimensionRatio);
    assertEquals(7, framed.getPaddingLeft());

    ratio.<RadioButton>findViewById(R.id.rb_ratio1).performClick();
    AppDriver.waitUntil(() -> framed.getPaddingTop() != 7, 5000);
    assertEquals(frame.getWidth(), frame.getHeight());
    assertEquals(Math.min(frame.getWidth(), frame.getHeight()) / 6, framed.getPaddingLeft(), 1);
    assertEquals(framed.getPaddingLeft(), framed.getPaddingTop());

    // the canvas tool shows the same ratio and padding
    SpaceCanvasActivity canvas = open(SpaceCanvasActivity.IntentFactory.createIntent(app, picture("r.png", GREEN), model));
    View container = canvas.findViewById(R.id.fl_container);
    assertEquals("4:3", ((ConstraintLayout.LayoutParams) container.getLayoutParams()).dimensionRatio);
    assertEquals(7, canvas.findViewById(R.id.fl_picture).getPaddingTop());
  }

  @Test
  public void maskShapeShowsThePictureOnlyInsideTheFittedShape() throws Exception {
    MaskShapeView view = new MaskShapeView(RuntimeEnvironment.getApplication());
    view.setScaleType(ImageView.ScaleType.FIT_XY);
    view.setImageBitmap(BitmapFactory.decodeFile(picture("s.png", GREEN)));
    view.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
    view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 200, 100);
    assertEquals(GREEN, drawn(view).getPixel(5, 5));
    view.setMaskShape(BitmapFactory.decodeResource(view.getResources(), R.mipmap.ic_mask_big01));
    Bitmap masked = drawn(view);
    // the circle is fitted to the height and centred: the sides and corners are cleared
    assertEquals(GREEN, masked.getPixel(100, 50));
    assertEquals(CLEAR, masked.getPixel(20, 50));
    assertEquals(CLEAR, masked.getPixel(180, 50));
    assertEquals(CLEAR, masked.getPixel(60, 5));
    view.setMaskShape(null);
    assertEquals(GREEN, drawn(view).getPixel(20, 50));

    // the shape screen restores a chosen shape; tapping it again leaves none
    ParamsModel model = new ParamsModel();
    model.setMaskPosition(0);
    model.setMask(R.mipmap.ic_mask_big01);
    MaskShapeActivity shapes = open(MaskShapeActivity.Companion.newIntent(view.getContext(), picture("s.png", GREEN), model));
    RecyclerView list = shapes.findViewById(R.id.recycler_mask_shape);
    View shown = shapes.findViewById(R.id.mask_shape);
    AppDriver.waitUntil(() -> ((MaskAdapter) list.getAdapter()).getSelectedPosition() == 0, 10000);
    assertEquals(CLEAR, drawn(shown).getPixel(1, 1));
    tap(list, 0);
    assertEquals(GREEN, drawn(shown).getPixel(1, 1));
    shapes.findViewById(R.id.top_bar_right_image).performClick();
    ParamsModel none = shadowOf(shapes).getResultIntent().getParcelableExtra("Model");
    assertEquals(-1, none.getMaskPosition());
  }
}
