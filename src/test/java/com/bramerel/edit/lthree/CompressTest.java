/*
 * Checks the image compression screen the way a person uses it: `open` goes from the home screen
 * to CompressActivity and answers its picker, `format` chooses an output format from the popup
 * list, and `start` grants the permission, taps start and waits for the screen to close. `start`
 * lists the save folder before and after, so each test sees only the files its own run wrote.
 * `assertPicture` then checks each file's leading bytes and decoded size. Test pictures are
 * written into the app's cache folder and reused across `open` calls within a test.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.activity.CompressActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompressTest {
  /**
   * Source pictures live here. The same File can be picked again later in a test because it is
   * only written once.
   */
  private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

  @Before
  public void storage() {
    // All-files access follows the granted permission (the system's default mode).
    ShadowEnvironment.addExternalDir("sdcard");
    Application app = RuntimeEnvironment.getApplication();
    // With the mode left at default, access depends on whether MANAGE_EXTERNAL_STORAGE is granted.
    // Until `start` grants it, tapping start asks for the permission, as the last test expects.
    shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
        app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
  }

  /** Home 格式转换, then 添加图片 answered with these pictures. */
  private CompressActivity open(File... pictures) {
    // Each call starts a new MainActivity, so screens from earlier calls do not share selections.
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    main.findViewById(R.id.tv_home_compress).performClick();
    CompressActivity compress = AppDriver.follow(main);
    // The picker tap must come before `AppDriver.pick`, which answers the activity started last.
    // With no pictures, the screen stays empty.
    if (pictures.length > 0) {
      compress.findViewById(R.id.ll_picker).performClick();
      AppDriver.pick(compress, pictures);
    }
    return compress;
  }

  private File picture(String name) throws Exception {
    // Seven colours over 64 pixels give columns 9 or 10 wide: integer division puts the first edge
    // at 64*1/7 = 9.
    return AppDriver.picture(new File(dir, name), 64, 48,
        0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xff00ffff, 0xffff00ff, 0xff000000);
  }

  private void format(CompressActivity compress, int position) {
    compress.findViewById(R.id.ll_format).performClick();
    // The popup's first ListView is found depth-first, and its own item view is clicked. Position
    // 1 yields .jpeg and position 2 yields webp in the tests below.
    ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
  }

  /** 开始 with the permission held; returns the files written, after 转换完成 closed the screen. */
  private List<File> start(CompressActivity compress) {
    // This is granted before the tap so the permission check passes and conversion runs.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    // The folder already holds files from earlier `start` calls in the same test. Keeping them
    // here lets `removeAll` strip them out by path.
    List<File> before = Arrays.asList(new File(App.getContext().getSavePath()).listFiles());
    compress.findViewById(R.id.tv_start).performClick();
    // The screen finishes itself when all conversions are done, so finishing is the only
    // completion signal waited on.
    AppDriver.waitUntil(compress::isFinishing, 20000);
    assertEquals("转换完成", ShadowToast.getTextOfLatestToast());
    List<File> files = new ArrayList<>(Arrays.asList(new File(App.getContext().getSavePath()).listFiles()));
    files.removeAll(before);
    for (File file : files) {
      // Every new file must also have been handed to the media scanner.
      assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }
    return files;
  }

  /**
   * WebP is a RIFF container with "WEBP" at byte 8, and JPEG starts with the FF D8 start marker.
   * Bounds-only decoding reads the width and height without building pixels.
   */
  private static void assertPicture(File file, String ending, boolean webp, int width, int height) throws Exception {
    assertTrue(file.getName(), file.getName().endsWith("." + ending));
    byte[] bytes = Files.readAllBytes(file.toPath());
    if (webp) {
      assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
      assertEquals("WEBP", new String(bytes, 8, 4, "US-ASCII"));
    } else {
      assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(bytes, 2));
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), options);
    assertEquals(width, options.outWidth);
    assertEquals(height, options.outHeight);
  }

  @Test
  public void qualityModeWritesJpgsOfTheSameSizeAndTheBarSetsTheQuality() throws Exception {
    File a = picture("a.png");
    CompressActivity compress = open(a, picture("b.png"));
    assertEquals("已选择2张图片", ((TextView) compress.findViewById(R.id.tv_picker_size)).getText().toString());
    // At the default quality, both pictures come out as .jpg at their own 64x48 size.
    List<File> high = start(compress);
    assertEquals(2, high.size());
    for (File file : high) {
      assertPicture(file, "jpg", false, 64, 48);
    }

    compress = open(a);
    ((SeekBar) compress.findViewById(R.id.sb_quality)).setProgress(0);
    // The bar's lowest position shows 10, not 0.
    assertEquals("10", ((TextView) compress.findViewById(R.id.tv_quality)).getText().toString());
    List<File> low = start(compress);
    assertEquals(1, low.size());
    assertPicture(low.get(0), "jpg", false, 64, 48);
    // The same picture at quality 10 must be smaller than the first file written at the default
    // quality.
    assertTrue(low.get(0).length() < high.get(0).length());
  }

  @Test
  public void sizeModeWritesWebpsOfTheGivenSizeAndAsksForEmptyFields() throws Exception {
    CompressActivity compress = open(picture("a.png"));
    // Choosing size mode swaps the visible settings group.
    compress.findViewById(R.id.rb_type2).performClick();
    assertEquals(View.VISIBLE, compress.findViewById(R.id.cl_type2).getVisibility());
    assertEquals(View.GONE, compress.findViewById(R.id.cl_type1).getVisibility());
    format(compress, 2);
    assertEquals("webp", ((TextView) compress.findViewById(R.id.tv_format)).getText().toString());

    // With both fields empty, the width prompt comes first; with only the width filled, the height
    // prompt follows. Neither closes the screen.
    compress.findViewById(R.id.tv_start).performClick();
    assertTrue(shows("请输入压缩宽"));
    ((EditText) compress.findViewById(R.id.et_width)).setText("30");
    compress.findViewById(R.id.tv_start).performClick();
    assertTrue(shows("请输入压缩高"));
    assertFalse(compress.isFinishing());

    ((EditText) compress.findViewById(R.id.et_height)).setText("20");
    List<File> files = start(compress);
    assertEquals(1, files.size());
    // The output is exactly 30x20 even though 64x48 has a different aspect ratio.
    assertPicture(files.get(0), "webp", true, 30, 20);
  }

  @Test
  public void proportionModeScalesByTheBarIntoJpeg() throws Exception {
    CompressActivity compress = open(picture("a.png"));
    compress.findViewById(R.id.rb_type3).performClick();
    // Proportion mode's default bar shows 50%, so 64x48 becomes 32x24. This format's files end in
    // .jpeg, while quality mode writes .jpg.
    format(compress, 1);
    assertEquals("50%", ((TextView) compress.findViewById(R.id.tv_proportion)).getText().toString());
    List<File> files = start(compress);
    assertEquals(1, files.size());
    assertPicture(files.get(0), "jpeg", false, 32, 24);
  }

  @Test
  public void listKeepsPicksDeletesItemsAndAsksForPicturesAndPermission() throws Exception {
    File a = picture("a.png");
    CompressActivity compress = open(a);
    compress.findViewById(R.id.ll_picker).performClick();
    // After picking a, then a, b and c, the count shows 3, not 4.
    AppDriver.pick(compress, a, picture("b.png"), picture("c.png"));
    TextView size = compress.findViewById(R.id.tv_picker_size);
    assertEquals("已选择3张图片", size.getText().toString());

    RecyclerView recycler = compress.findViewById(R.id.recycler_picture);
    // Each pass deletes whatever is at position 0. The looper is idled first so the RecyclerView
    // has laid out a holder to tap.
    for (int count = 2; count >= 0; count--) {
      shadowOf(Looper.getMainLooper()).idle();
      recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item2).performClick();
      assertEquals(count, recycler.getAdapter().getItemCount());
      // At zero, the label is empty rather than "已选择0张图片".
      assertEquals(count > 0 ? "已选择" + count + "张图片" : "", size.getText().toString());
    }
    // With nothing picked, start shows a prompt instead of converting.
    compress.findViewById(R.id.tv_start).performClick();
    assertTrue(shows("请选择图片"));

    compress.findViewById(R.id.ll_picker).performClick();
    AppDriver.pick(compress, a);
    compress.findViewById(R.id.tv_start).performClick();
    // Without the grant, start requests all-files access and leaves the screen open.
    assertEquals(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
        shadowOf(compress).getLastRequestedPermission().requestedPermissions[0]);
    assertFalse(compress.isFinishing());
  }

  private static boolean shows(String text) {
    // Reads the text of the latest dialog's QMUI tip.
    return text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(
        com.qmuiteam.qmui.R.id.qmui_tip_content_id)).getText().toString());
  }

  /**
   * Depth-first search that returns the first view of the type, the root included, or null when
   * there is none.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
