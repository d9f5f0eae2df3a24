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
import android.app.Dialog;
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

import androidx.core.content.FileProvider;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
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
  private static final int[] SET = {R.id.et_set_password1, R.id.et_set_password2};
  private static final int[] UPDATE = {R.id.et_update_password, R.id.et_update_password1, R.id.et_update_password2};
  private static final int[] CHECK = {R.id.et_check_password};
  private App app;
  private File album;

  @Before
  public void setUp() throws Exception {
    // Screens that earlier tests left open stay on the bus and would take the ad's close event first.
    Field bus = EventBus.class.getDeclaredField("defaultInstance");
    bus.setAccessible(true);
    bus.set(null, null);
    // FileProvider keeps its roots by authority for the process, but each test has its own data folder.
    Field roots = FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
    AdBaseActivity.pendingAdActivity = null;
    app = (App) RuntimeEnvironment.getApplication();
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

  /** The view of the latest dialog that shows this text, or null. */
  private static View inDialog(String text) {
    return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
        v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
  }

  /** Fills the latest dialog's fields, taps its button and returns the toast it showed (null: none). */
  private static String submit(int button, int[] fields, String... values) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    for (int i = 0; i < fields.length; i++) {
      ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
    }
    ShadowToast.reset();
    tap(dialog.findViewById(button));
    return ShadowToast.getTextOfLatestToast();
  }

  private static String started(Activity host) {
    Intent intent = shadowOf(host).getNextStartedActivity();
    return intent == null ? null : intent.getComponent().getClassName();
  }

  private static View item(Activity screen, int recycler, int position) {
    RecyclerView view = screen.findViewById(recycler);
    AppDriver.waitUntil(() -> view.findViewHolderForAdapterPosition(position) != null, 5000);
    return view.findViewHolderForAdapterPosition(position).itemView;
  }

  @SuppressWarnings("unchecked")
  private static <T> List<T> data(Activity screen, int recycler) {
    return ((BaseQuickAdapter<T, ?>) ((RecyclerView) screen.findViewById(recycler)).getAdapter()).getData();
  }

  /** What the chooser the screen opened shares. */
  private static String shared(Activity screen) {
    Intent chooser = shadowOf(screen).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
  }

  private static void allFilesAccess(int mode) {
    App app = (App) RuntimeEnvironment.getApplication();
    shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
        app.getApplicationInfo().uid, app.getPackageName(), mode);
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
    AppDriver.waitUntil(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE, 5000);
    return screen;
  }

  private List<String> pictures(AlbumMyActivity screen) {
    return data(screen, R.id.recycler_album);
  }

  private static String emptyText(Activity screen, int recycler) {
    BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(recycler)).getAdapter();
    return adapter.getData().isEmpty() ? ((TextView) adapter.getEmptyLayout().getChildAt(0)).getText().toString() : null;
  }

  @Test
  public void privateSpaceSetsChecksAndResetsThePassword() {
    MainActivity main = wallpaperTab();
    View space = main.findViewById(R.id.space);
    tap(space);
    assertEquals("密码设置成功~", submit(R.id.qtv_set_password_sure, SET, "12", "12"));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(AlbumPrivateActivity.class.getName(), started(main));

    tap(space);
    submit(R.id.qtv_check_password_sure, CHECK, "12");
    assertEquals(AlbumPrivateActivity.class.getName(), started(main));

    tap(space);
    Dialog check = ShadowDialog.getLatestDialog();
    tap(check.findViewById(R.id.qtv_check_password_update));
    assertFalse(check.isShowing());
    assertEquals("密码重置成功~", submit(R.id.qtv_update_password_sure, UPDATE, "12", "34", "34"));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertNull(started(main));

    tap(space);
    assertEquals("密码不正确！", submit(R.id.qtv_check_password_sure, CHECK, "12"));
    submit(R.id.qtv_check_password_sure, CHECK, "34");
    assertEquals(AlbumPrivateActivity.class.getName(), started(main));
  }

  @Test
  public void privateAlbumsListAddAndOpen() {
    new File(app.getFolderPath(), "b").mkdirs();
    AlbumPrivateActivity screen = AppDriver.start(AlbumPrivateActivity.class, new Intent());
    tap(screen.findViewById(R.id.top_bar_right_image));
    ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText("a");
    tap(inDialog("确定"));
    List<FolderModel> albums = data(screen, R.id.recycler_album_private);
    assertEquals(Arrays.asList("a", "b"), Arrays.asList(albums.get(0).getName(), albums.get(1).getName()));
    assertTrue(album.isDirectory());

    tap(item(screen, R.id.recycler_album_private, 0));
    AlbumMyActivity opened = AppDriver.follow(screen);
    assertEquals("a", ((FolderModel) opened.getIntent().getParcelableExtra("Model")).getName());
  }

  @Test
  public void albumAsksForStorageAndLoadsOnReturnFromThePermissionScreen() throws Exception {
    picture(new File(album, "p.png.m"), Color.RED);
    allFilesAccess(AppOpsManager.MODE_DEFAULT);
    AlbumMyActivity screen = AppDriver.start(AlbumMyActivity.class, new Intent().putExtra("Model", new FolderModel("a")));
    assertNotNull(find(screen.findViewById(R.id.loadingView), v -> v instanceof TextView && v.isShown()
        && "去授权".contentEquals(((TextView) v).getText())));
    tap(find(screen.findViewById(R.id.loadingView), v -> v instanceof TextView && "去授权".contentEquals(((TextView) v).getText())));
    Intent settings = shadowOf(screen).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

    allFilesAccess(AppOpsManager.MODE_ALLOWED);
    shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
    AppDriver.waitUntil(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE, 5000);
    assertEquals(Arrays.asList(album + "/p.png.m"), pictures(screen));
  }

  @Test
  public void albumAddsPicturesAsMFilesDeletesOnLongPressOpensThePreview() throws Exception {
    AlbumMyActivity screen = openAlbum();
    assertEquals("暂无图片", emptyText(screen, R.id.recycler_album));
    File red = picture(new File(app.getCacheDir(), "red.png"), Color.RED);
    File blue = picture(new File(app.getCacheDir(), "blue.png"), Color.BLUE);
    tap(screen.findViewById(R.id.top_bar_right_image));
    AppDriver.pick(screen, red, blue);
    AppDriver.waitUntil(() -> pictures(screen).size() == 2, 5000);
    File copy = new File(album, "blue.png.m");
    assertArrayEquals(Files.readAllBytes(blue.toPath()), Files.readAllBytes(copy.toPath()));
    assertTrue(pictures(screen).contains(copy.getPath()));

    int at = pictures(screen).indexOf(copy.getPath());
    tap(item(screen, R.id.recycler_album, at));
    Intent preview = shadowOf(screen).getNextStartedActivity();
    assertEquals(ImgPreviewActivity.class.getName(), preview.getComponent().getClassName());
    assertEquals(pictures(screen), preview.getStringArrayListExtra("Paths"));
    assertEquals(at, preview.getIntExtra("Position", -1));

    item(screen, R.id.recycler_album, at).performLongClick();
    tap(inDialog("确定"));
    assertFalse(copy.exists());
    assertEquals(Arrays.asList(album + "/red.png.m"), pictures(screen));
    assertNotNull(inDialog("删除成功"));
  }

  @Test
  public void previewSwipesSharesTheVisiblePictureAfterTheAdAndDeletes() throws Exception {
    for (int i = 0; i < 3; i++) {
      picture(new File(album, "p" + i + ".png.m"), Color.rgb(80 * i, 0, 0));
    }
    AlbumMyActivity screen = openAlbum();
    tap(item(screen, R.id.recycler_album, 0));
    ImgPreviewActivity preview = AppDriver.follow(screen);
    List<String> paths = new ArrayList<>(pictures(screen));
    RecyclerView pages = preview.findViewById(R.id.recycler_img_preview);
    LinearLayoutManager layout = (LinearLayoutManager) pages.getLayoutManager();
    AppDriver.waitUntil(() -> layout.findFirstCompletelyVisibleItemPosition() == 0, 5000);
    long t = SystemClock.uptimeMillis();
    float w = pages.getWidth(), y = pages.getHeight() / 2f;
    pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.7f, y, 0));
    pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
    pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, w * 0.3f, y, 0));
    pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.3f, y, 0));
    AppDriver.waitUntil(() -> layout.findFirstCompletelyVisibleItemPosition() == 1
        && pages.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 5000);

    AdConfig.adMode = 2;
    tap(preview.findViewById(R.id.btnShare));
    assertNull(shadowOf(preview).peekNextStartedActivity());
    tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    AppDriver.waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null, 5000);
    assertEquals(new File(paths.get(1)).getName(), shared(preview));

    tap(preview.findViewById(R.id.btnDelete));
    tap(inDialog("确定"));
    assertFalse(new File(paths.get(1)).exists());
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(paths.get(1)));
    assertEquals(Arrays.asList(paths.get(0), paths.get(2)), data(preview, R.id.recycler_img_preview));
  }

  @Test
  public void myWorksListsSavedPicturesAndSharesOne() throws Exception {
    File work = picture(new File(app.getSavePath(), "work.png"), Color.GREEN);
    MainActivity main = wallpaperTab();
    tap(main.findViewById(R.id.make));
    ShowActivity show = AppDriver.follow(main);
    assertEquals(Arrays.asList(work.getPath()), data(show, R.id.recycler_show));
    tap(item(show, R.id.recycler_show, 0));
    PreviewImgActivity preview = AppDriver.follow(show);
    AppDriver.waitUntil(() -> ((PhotoView) preview.findViewById(R.id.photo_view)).getDrawable() != null, 10000);
    tap(preview.findViewById(R.id.top_bar_right_text));
    assertEquals("work.png", shared(preview));
  }

  @Test
  public void passwordRulesRefuseEmptyWrongAndMismatchedEntries() {
    MainActivity main = wallpaperTab();
    View space = main.findViewById(R.id.space);
    tap(space);
    assertEquals("请输入密码！", submit(R.id.qtv_set_password_sure, SET, "", ""));
    assertEquals("两次输入的密码不一致！", submit(R.id.qtv_set_password_sure, SET, "1", "2"));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertNull(started(main));
    submit(R.id.qtv_set_password_sure, SET, "1", "1");
    started(main);

    tap(space);
    assertEquals("请输入密码！", submit(R.id.qtv_check_password_sure, CHECK, ""));
    assertEquals("密码不正确！", submit(R.id.qtv_check_password_sure, CHECK, "2"));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertNull(started(main));

    tap(ShadowDialog.getLatestDialog().findViewById(R.id.qtv_check_password_update));
    assertEquals("请输入老密码！", submit(R.id.qtv_update_password_sure, UPDATE, "", "3", "3"));
    assertEquals("密码不正确！", submit(R.id.qtv_update_password_sure, UPDATE, "2", "3", "4"));
    assertEquals("请输入新密码！", submit(R.id.qtv_update_password_sure, UPDATE, "1", "", ""));
    assertEquals("两次输入的密码不一致！", submit(R.id.qtv_update_password_sure, UPDATE, "1", "3", "4"));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.qtv_update_password_cancel));

    tap(space);
    submit(R.id.qtv_check_password_sure, CHECK, "1");
    assertEquals(AlbumPrivateActivity.class.getName(), started(main));
  }

  @Test
  public void mFilesListedCopiedOverSameNamesAndDeletedOnlyOnConfirm() throws Exception {
    picture(new File(album, "old.png"), Color.RED);
    File first = picture(new File(album, "p.png.m"), Color.RED);
    AlbumMyActivity screen = openAlbum();
    assertEquals(Arrays.asList(first.getPath()), pictures(screen));

    File again = picture(new File(app.getCacheDir(), "p.png"), Color.BLUE);
    tap(screen.findViewById(R.id.top_bar_right_image));
    AppDriver.pick(screen, again);
    AppDriver.waitUntil(() -> Arrays.equals(bytes(again), bytes(first)), 5000);
    assertEquals(Arrays.asList(first.getPath()), pictures(screen));

    item(screen, R.id.recycler_album, 0).performLongClick();
    tap(inDialog("取消"));
    assertTrue(first.exists());
    item(screen, R.id.recycler_album, 0).performLongClick();
    tap(inDialog("确定"));
    assertFalse(first.exists());
    assertTrue(new File(album, "old.png").exists());
    assertEquals("暂无图片", emptyText(screen, R.id.recycler_album));
  }

  private static byte[] bytes(File file) {
    try {
      return Files.readAllBytes(file.toPath());
    } catch (Exception e) {
      return new byte[0];
    }
  }
}
