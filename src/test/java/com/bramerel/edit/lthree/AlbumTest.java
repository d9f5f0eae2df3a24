/*
 * Robolectric tests for the private space and saved works: password dialogs, the album list,
 * loading and adding .m files in an album, the swipe preview with ad-gated share and delete, and
 * the works list with its share. Helpers find views by walking dialog and screen trees, type into
 * dialog fields in tree order, and read adapters' backing lists, so assertions see the same data
 * the screens show. Files go under the app's folder and save paths, and tearDown puts shared ad
 * state back.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.activity.AlbumMyActivity;
import com.bramerel.edit.lthree.activity.AlbumPrivateActivity;
import com.bramerel.edit.lthree.activity.ImgPreviewActivity;
import com.bramerel.edit.lthree.activity.PreviewImgActivity;
import com.bramerel.edit.lthree.activity.ShowActivity;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.ads.AdConfig;
import com.bramerel.edit.lthree.entity.FolderModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** 壁纸 tab's 私密空间 (password dialogs, albums, an album's pictures, their preview) and 我的作品. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
  private App app;
  private File album;

  @Before
  public void setUp() throws Exception {
    // Cleared so an ad screen left over from an earlier test doesn't affect this one.
    AdBaseActivity.pendingAdActivity = null;
    app = (App) RuntimeEnvironment.getApplication();
    // Album "a", the one openAlbum opens.
    album = new File(app.getFolderPath(), "a");
    // A device has shared storage, which Environment.isExternalStorageManager() looks at.
    ShadowEnvironment.addExternalDir("sdcard");
  }

  @After
  public void tearDown() {
    AdConfig.adMode = 0;
    AdBaseActivity.showAdDialog = true;
  }

  private static void tap(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Depth-first, parent before children; returns the first match, or null when none matches.
   */
  private static View find(View view, Predicate<View> test) {
    if (test.test(view)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), test);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static View text(View root, String text) {
    // contentEquals compares the text whatever CharSequence type it is, e.g. a spanned string.
    return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
  }

  private static View inDialog(String text) {
    return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
  }

  /** Types into the latest dialog's fields in order, taps 确定 and returns the toast it showed (null: none). */
  private static String submit(String... values) {
    List<EditText> fields = new ArrayList<>();
    // The predicate adds each EditText and returns false, so the walk never stops early and
    // collects every field in tree order.
    find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText && !fields.add((EditText) v));
    for (int i = 0; i < values.length; i++) {
      // Fewer values than fields leave the remaining fields as they are.
      fields.get(i).setText(values[i]);
    }
    // Reset first so a toast from an earlier step can't be taken for this one.
    ShadowToast.reset();
    tap(inDialog("确定"));
    return ShadowToast.getTextOfLatestToast();
  }

  private static String started(Activity host) {
    Intent intent = shadowOf(host).getNextStartedActivity();
    return intent == null ? null : intent.getComponent().getClassName();
  }

  private static View item(Activity screen, int recycler, int position) {
    RecyclerView view = screen.findViewById(recycler);
    // A holder exists only once the row is laid out, so this waits up to 5 s.
    AppDriver.waitUntil(() -> view.findViewHolderForAdapterPosition(position) != null, 5000);
    return view.findViewHolderForAdapterPosition(position).itemView;
  }

  @SuppressWarnings("unchecked")
  private static <T> List<T> data(Activity screen, int recycler) {
    // The list the adapter draws from.
    return ((BaseQuickAdapter<T, ?>) ((RecyclerView) screen.findViewById(recycler)).getAdapter()).getData();
  }

  /** The file name the chooser the screen opened shares. */
  private static String shared(Activity screen) {
    // The chooser wraps the send intent in EXTRA_INTENT; the last segment of that intent's stream
    // URI is the file name.
    Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
  }

  private File picture(File file, int color) throws Exception {
    return AppDriver.picture(file, 60, 40, color);
  }

  private MainActivity wallpaperTab() {
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    tap(main.findViewById(R.id.rb_main_tab2));
    return main;
  }

  private AlbumMyActivity openAlbum() {
    AlbumMyActivity screen = AppDriver.start(AlbumMyActivity.class, new Intent().putExtra("Model", new FolderModel("a")));
    // The loading view hides when the album's list is ready.
    AppDriver.waitUntil(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE, 5000);
    return screen;
  }

  private static List<String> pictures(AlbumMyActivity screen) {
    return data(screen, R.id.recycler_album);
  }

  @Test
  public void privateSpaceSetsChecksAndResetsThePassword() {
    MainActivity main = wallpaperTab();
    View space = main.findViewById(R.id.space);
    tap(space);
    // No password exists yet, so the first dialog has two fields: new and repeat.
    assertEquals("密码设置成功~", submit("12", "12"));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(AlbumPrivateActivity.class.getName(), started(main));

    tap(space);
    // With a password set, the dialog asks for it once.
    submit("12");
    assertEquals(AlbumPrivateActivity.class.getName(), started(main));

    tap(space);
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.qtv_check_password_update));
    // The reset form takes the old, new and repeated password; after it no screen opens.
    assertEquals("密码重置成功~", submit("12", "34", "34"));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertNull(started(main));

    tap(space);
    submit("34");
    // Only the new password now opens the space.
    assertEquals(AlbumPrivateActivity.class.getName(), started(main));
  }

  @Test
  public void privateAlbumsListAddAndOpen() {
    // "b" exists before the screen opens, yet "a", added through the dialog afterwards, is
    // expected ahead of it.
    new File(app.getFolderPath(), "b").mkdirs();
    AlbumPrivateActivity screen = AppDriver.start(AlbumPrivateActivity.class, new Intent());
    tap(screen.findViewById(R.id.top_bar_right_image));
    submit("a");
    List<FolderModel> albums = data(screen, R.id.recycler_album_private);
    // Names are read back from the adapter in the order shown.
    assertEquals(Arrays.asList("a", "b"), Arrays.asList(albums.get(0).getName(), albums.get(1).getName()));

    tap(item(screen, R.id.recycler_album_private, 0));
    AlbumMyActivity opened = AppDriver.follow(screen);
    assertEquals("a", ((FolderModel) opened.getIntent().getParcelableExtra("Model")).getName());
  }

  @Test
  public void albumAsksForStorageAndLoadsItsMFilesOnReturnFromThePermissionScreen() throws Exception {
    picture(new File(album, "p.png.m"), Color.RED);
    picture(new File(album, "old.png"), Color.RED);
    AppOpsManager ops = app.getSystemService(AppOpsManager.class);
    int uid = app.getApplicationInfo().uid;
    // MODE_DEFAULT withholds all-files access, so the album shows 去授权 instead of loading.
    shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    AlbumMyActivity screen = AppDriver.start(AlbumMyActivity.class, new Intent().putExtra("Model", new FolderModel("a")));
    View grant = text(screen.findViewById(R.id.loadingView), "去授权");
    // isShown also requires every parent to be visible.
    assertTrue(grant.isShown());
    assertTrue(pictures(screen).isEmpty());
    tap(grant);
    Intent settings = shadowOf(screen).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

    shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    // The result code is RESULT_CANCELED, so the reload must come from rechecking the permission,
    // not from the code.
    shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
    AppDriver.waitUntil(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE, 5000);
    // Only the .m file is listed; old.png in the same folder is left out.
    assertEquals(Arrays.asList(album + "/p.png.m"), pictures(screen));
  }

  @Test
  public void albumAddsPicturesAsMFilesDeletesOnLongPressOpensThePreview() throws Exception {
    AlbumMyActivity screen = openAlbum();
    // An empty album shows 暂无图片 in the list.
    AppDriver.waitUntil(() -> text(screen.findViewById(R.id.recycler_album), "暂无图片") != null, 5000);
    File red = picture(new File(app.getCacheDir(), "red.png"), Color.RED);
    File blue = picture(new File(app.getCacheDir(), "blue.png"), Color.BLUE);
    tap(screen.findViewById(R.id.top_bar_right_image));
    AppDriver.pick(screen, red, blue);
    // The copy runs behind a dialog, and its closing marks the end.
    AppDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
    File copy = new File(album, "blue.png.m");
    // Picked files are copied byte for byte under their name plus ".m".
    assertArrayEquals(Files.readAllBytes(blue.toPath()), Files.readAllBytes(copy.toPath()));

    int at = pictures(screen).indexOf(copy.getPath());
    tap(item(screen, R.id.recycler_album, at));
    Intent preview = shadowOf(screen).getNextStartedActivity();
    assertEquals(ImgPreviewActivity.class.getName(), preview.getComponent().getClassName());
    // The preview gets the whole list and the tapped index.
    assertEquals(pictures(screen), preview.getStringArrayListExtra("Paths"));
    assertEquals(at, preview.getIntExtra("Position", -1));

    // A long press asks for confirmation before deleting.
    item(screen, R.id.recycler_album, at).performLongClick();
    tap(inDialog("确定"));
    assertFalse(copy.exists());
    // The list is refreshed without reopening the screen.
    assertEquals(Arrays.asList(album + "/red.png.m"), pictures(screen));
    assertNotNull(inDialog("删除成功"));
  }

  @Test
  public void previewSwipesSharesTheVisiblePictureAfterTheAdAndDeletes() throws Exception {
    for (int i = 0; i < 3; i++) {
      // Reds of 0, 80 and 160 make the three files differ.
      picture(new File(album, "p" + i + ".png.m"), Color.rgb(80 * i, 0, 0));
    }
    AlbumMyActivity screen = openAlbum();
    tap(item(screen, R.id.recycler_album, 0));
    ImgPreviewActivity preview = AppDriver.follow(screen);
    List<String> paths = pictures(screen);
    RecyclerView pages = preview.findViewById(R.id.recycler_img_preview);
    LinearLayoutManager layout = (LinearLayoutManager) pages.getLayoutManager();
    AppDriver.waitUntil(() -> layout.findFirstCompletelyVisibleItemPosition() == 0, 5000);
    // Mid-swipe no picture is wholly in view, and 分享 shares none.
    pages.scrollBy(pages.getWidth() / 2, 0);
    tap(preview.findViewById(R.id.btnShare));
    // peek leaves the queue untouched, unlike started().
    assertNull(shadowOf(preview).peekNextStartedActivity());
    // Back to the first page before the real swipe.
    pages.scrollBy(-pages.getWidth() / 2, 0);
    long t = SystemClock.uptimeMillis();
    float w = pages.getWidth(), y = pages.getHeight() / 2f;
    for (int i = 0; i < 4; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      // DOWN at 70% of the width, MOVEs at 50% and 30%, UP at 30%, 30 ms apart: a leftward drag of
      // 40% of the page.
      pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, w * (0.7f - 0.2f * Math.min(i, 2)), y, 0));
    }
    // Waits for the snap to settle on the second picture.
    AppDriver.waitUntil(() -> layout.findFirstCompletelyVisibleItemPosition() == 1
        && pages.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 5000);

    // From here sharing is gated: the chooser opens only after the ad dialog's positive button.
    AdConfig.adMode = 2;
    tap(preview.findViewById(R.id.btnShare));
    assertNull(shadowOf(preview).peekNextStartedActivity());
    tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    AppDriver.waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null, 5000);
    // Shares the picture in full view, the second one, not the first one the preview opened on.
    assertEquals(new File(paths.get(1)).getName(), shared(preview));

    tap(preview.findViewById(R.id.btnDelete));
    tap(inDialog("确定"));
    assertFalse(new File(paths.get(1)).exists());
    // The deleted path is passed to the media scanner.
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(paths.get(1)));
    assertEquals(Arrays.asList(paths.get(0), paths.get(2)), data(preview, R.id.recycler_img_preview));
    // Deleting goes on to the last picture, and past it deletes nothing.
    for (int i = 0; i < 3; i++) {
      tap(preview.findViewById(R.id.btnDelete));
      tap(inDialog("确定"));
    }
    assertTrue(data(preview, R.id.recycler_img_preview).isEmpty());
    assertFalse(new File(paths.get(2)).exists());
  }

  @Test
  public void myWorksListsSavedPicturesAndSharesOne() throws Exception {
    // A file in the save folder is what 我的作品 lists.
    File work = picture(new File(app.getSavePath(), "work.png"), Color.GREEN);
    MainActivity main = wallpaperTab();
    tap(main.findViewById(R.id.make));
    ShowActivity show = AppDriver.follow(main);
    // Only the one saved file is listed.
    assertEquals(Arrays.asList(work.getPath()), data(show, R.id.recycler_show));
    tap(item(show, R.id.recycler_show, 0));
    PreviewImgActivity preview = AppDriver.follow(show);
    // Waits up to 10 s for the picture to load into the view.
    AppDriver.waitUntil(() -> ((PhotoView) preview.findViewById(R.id.photo_view)).getDrawable() != null, 10000);
    tap(preview.findViewById(R.id.top_bar_right_text));
    assertEquals("work.png", shared(preview));
  }

  @Test
  public void passwordRulesRefuseEmptyWrongAndMismatchedEntries() {
    MainActivity main = wallpaperTab();
    View space = main.findViewById(R.id.space);
    tap(space);
    // Each refusal shows a toast and keeps the dialog open; nothing is started until a valid pair
    // is entered.
    assertEquals("请输入密码！", submit("", ""));
    assertEquals("两次输入的密码不一致！", submit("1", "2"));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertNull(started(main));
    // A valid pair sets the password to "1" and opens the space.
    submit("1", "1");
    assertNotNull(started(main));

    tap(space);
    assertEquals("请输入密码！", submit(""));
    assertEquals("密码不正确！", submit("2"));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertNull(started(main));

    tap(ShadowDialog.getLatestDialog().findViewById(R.id.qtv_check_password_update));
    // Checks run in order: old password present, old password correct, new password present, new
    // and repeat equal.
    assertEquals("请输入老密码！", submit("", "3", "3"));
    assertEquals("密码不正确！", submit("2", "3", "4"));
    assertEquals("请输入新密码！", submit("1", "", ""));
    assertEquals("两次输入的密码不一致！", submit("1", "3", "4"));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.qtv_update_password_cancel));

    tap(space);
    // The failed resets left the password at "1".
    submit("1");
    assertEquals(AlbumPrivateActivity.class.getName(), started(main));
  }

  @Test
  public void mFilesCopiedOverSameNamesAndDeletedOnlyOnConfirm() throws Exception {
    File first = picture(new File(album, "p.png.m"), Color.RED);
    AlbumMyActivity screen = openAlbum();
    File again = picture(new File(app.getCacheDir(), "p.png"), Color.BLUE);
    tap(screen.findViewById(R.id.top_bar_right_image));
    AppDriver.pick(screen, again);
    AppDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
    // A picture with the same name replaces the earlier .m file's bytes rather than adding a
    // second entry.
    assertArrayEquals(Files.readAllBytes(again.toPath()), Files.readAllBytes(first.toPath()));
    assertEquals(Arrays.asList(first.getPath()), pictures(screen));

    item(screen, R.id.recycler_album, 0).performLongClick();
    // Cancel keeps the file; only 确定 deletes.
    tap(inDialog("取消"));
    assertTrue(first.exists());
    item(screen, R.id.recycler_album, 0).performLongClick();
    tap(inDialog("确定"));
    assertFalse(first.exists());
    // Deleting the last picture brings back the empty text.
    AppDriver.waitUntil(() -> text(screen.findViewById(R.id.recycler_album), "暂无图片") != null, 5000);
  }
}
