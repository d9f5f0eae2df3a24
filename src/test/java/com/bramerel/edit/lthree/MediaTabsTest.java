/*
 * Robolectric tests for the wallpaper grids and their full-screen preview, the tutorial and video
 * tabs, the topic screens and the simple player. Each test starts a screen and taps views through
 * small helpers that idle the main looper after every click. It then checks titles, list data,
 * pager position, saved files or the next started activity. Ad behaviour comes from static fields
 * on AdConfig and AdBaseActivity, which are reset before each test. Tests that set adMode to 2
 * answer the unlock dialog before a video starts, and assertPlays reads the intent for
 * SimplePlayer and checks its title and url extras.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.edit.lthree.activity.ImageActivity;
import com.bramerel.edit.lthree.activity.SimplePlayer;
import com.bramerel.edit.lthree.activity.VideoActivity;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.ads.AdConfig;
import com.bramerel.edit.lthree.entity.ImageModel;
import com.bramerel.edit.lthree.entity.VideoModel;
import com.bramerel.edit.lthree.fragment.TypeFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.shinichi.library.ImagePreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** 壁纸 (wallpaper grids and their preview), 教程 (TabFrament), 视频 (VideoFrament, VideoActivity) and SimplePlayer. */
@RunWith(RobolectricTestRunner.class)
public class MediaTabsTest {
  /**
   * The fourth grid's expected list is built from this prefix, and the download test uses it for
   * its own picture list.
   */
  private static final String ASSET = "file:///android_asset/wallpaper/";

  @Before
  public void setUp() throws Exception {
    // These statics outlive a test, so each test starts with ads enabled, adMode 0, the dialog
    // shown and no pending activity; tearDown puts back the two fields that tests change.
    AdConfig.adsRemoved = false;
    AdConfig.adMode = 0;
    AdBaseActivity.showAdDialog = true;
    AdBaseActivity.pendingAdActivity = null;
  }

  @After
  public void tearDown() {
    AdConfig.adMode = 0;
    AdBaseActivity.showAdDialog = true;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void tap(View view) {
    view.performClick();
    idle();
  }

  private static View item(RecyclerView list, int position) {
    // Scrolling first gets the holder bound; findViewHolderForAdapterPosition returns null for a
    // position with no bound holder, which would throw on the next call.
    list.scrollToPosition(position);
    idle();
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static List<?> data(RecyclerView list) {
    // Only works for lists backed by a BaseQuickAdapter; any other adapter fails the cast.
    return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
  }

  private static String title(Activity activity) {
    CharSequence title = ((QMUITopBarLayout) activity.findViewById(R.id.topbar)).getTopBar().getTitle();
    // Returns null when the top bar has no title, which the out-of-range topic test relies on.
    return title == null ? null : title.toString();
  }

  private static List<String> titles(List<?> videos) {
    List<String> titles = new ArrayList<>();
    // Lists of VideoModel are compared by their titles, so two lists match when the same titles
    // come in the same order.
    for (Object video : videos) {
      titles.add(((VideoModel) video).title);
    }
    return titles;
  }

  /** The tab's fragment view, after its bottom-bar button was tapped. */
  private static View tab(MainActivity main, int button, int index) {
    tap(main.findViewById(button));
    // Bottom-bar fragments are found by the tag "tab" plus their index, so the index must belong
    // to the tapped button.
    return main.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
  }

  /** Answers the ad gate's unlock dialog: 观看广告 (the stand-in has no ad, so the action runs) or 取消. */
  private static void answer(boolean watch) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Uses the latest alert dialog, so the gate's dialog must be the last one shown. The tap idles
    // the looper, so whatever the chosen button does has run before the caller checks.
    tap(dialog.getButton(watch ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE));
  }

  private static void assertPlays(Activity host, VideoModel video) {
    // getNextStartedActivity removes the intent it returns, so each call checks a newer start.
    Intent intent = shadowOf(host).getNextStartedActivity();
    assertEquals(SimplePlayer.class.getName(), intent.getComponent().getClassName());
    assertEquals(video.title, intent.getStringExtra("title"));
    assertEquals(video.url, intent.getStringExtra("url"));
  }

  /** A quick finger stroke from right to left across the view. */
  private static void swipeLeft(View view) {
    // The stroke starts at 0.9 of the width and moves 0.1 of it every 10 ms for eight moves. For a
    // 1000-wide view the x values are 900, 800, ... 100, with the up at 100 after 90 ms.
    float w = view.getWidth(), y = view.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
    for (int i = 1; i <= 8; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
    idle();
  }

  private static View withText(Activity activity, String text) {
    ArrayList<View> found = new ArrayList<>();
    activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    // Throws when no view shows the text, so a missing button fails here.
    return found.get(0);
  }

  /** The preview's pager: the first view of the screen it builds in code. */
  private static RecyclerView pages(Activity preview) {
    // The content frame's first child is the screen's root, and the root's first child is the
    // pager; this lookup depends on that child order.
    ViewGroup root = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
    return (RecyclerView) root.getChildAt(0);
  }

  private static int shownPage(Activity preview) {
    // Returns -1 when no page is fully visible, as during a scroll, which is why callers wait for
    // the expected index.
    return ((LinearLayoutManager) pages(preview).getLayoutManager()).findFirstCompletelyVisibleItemPosition();
  }

  private static byte[] asset(String name) throws Exception {
    // Reads the bundled file so a saved download can be compared byte for byte.
    try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("wallpaper/" + name)) {
      return in.readAllBytes();
    }
  }

  @Test
  public void wallpaperEntriesOpenTheirGridsAndATapPreviewsThatPicture() {
    int[] entries = {R.id.img1, R.id.img2, R.id.img3, R.id.img4};
    String[] titles = {"风景壁纸", "美女壁纸", "卡通壁纸", "动态壁纸"};
    List<String> dong = new ArrayList<>();
    for (int i = 1; i <= 4; i++) {
      dong.add(ASSET + "dong" + i + ".png");
    }
    // The order matches entries and titles, so index i pairs a button with its title and its data.
    List<List<String>> lists =
        Arrays.asList(ImageModel.getDatas(), ImageModel.getDatas2(), ImageModel.getDatas3(), dong);
    for (int i = 0; i < 4; i++) {
      MainActivity main = AppDriver.start(MainActivity.class, new Intent());
      tap(tab(main, R.id.rb_main_tab2, 2).findViewById(entries[i]));
      ImageActivity grid = AppDriver.follow(main);
      assertEquals(titles[i], title(grid));
      RecyclerView list = grid.findViewById(R.id.list);
      assertEquals(lists.get(i), data(list));
      ImageView first = item(list, 0).findViewById(R.id.iv_item);
      // Waits, with a limit of 20000, until the first thumbnail has a drawable before opening the
      // preview.
      AppDriver.waitUntil(() -> first.getDrawable() != null, 20000);

      // Tapping the i-th picture checks that the preview starts on the tapped position rather than
      // always on the first.
      tap(item(list, i));
      assertEquals(i, shownPage(AppDriver.follow(grid)));
    }
  }

  @Test
  public void previewSwipesDownloadsTheShownPictureAndCloses() throws Exception {
    ImageActivity grid = AppDriver.start(ImageActivity.class, new Intent().putExtra("type", 0));
    tap(item(grid.findViewById(R.id.list), 1));
    Activity preview = AppDriver.follow(grid);
    assertEquals(1, shownPage(preview));
    // One swipe moves from page 1 to page 2; shownPage reads -1 while scrolling, hence the wait.
    swipeLeft(pages(preview));
    AppDriver.waitUntil(() -> shownPage(preview) == 2, 20000);

    tap(withText(preview, "下载"));
    // The saved file is named after the page shown after the swipe, not the one tapped.
    File saved = new File(App.getContext().getSavePath(), "scenery3.png");
    AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
    assertEquals("图片已保存至：" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    assertArrayEquals(asset("scenery3.png"), Files.readAllBytes(saved.toPath()));

    tap(withText(preview, "关闭"));
    assertTrue(preview.isFinishing());
  }

  @Test
  public void downloadSavesTheStartingPictureOrSaysItFailed() throws Exception {
    // The first entry names an asset that does not exist, so its download must fail.
    List<String> list = Arrays.asList(ASSET + "missing.png", ASSET + "cartoon2.png");
    Activity host = AppDriver.start(ImageActivity.class, new Intent());
    for (int index = 0; index < 2; index++) {
      // Clearing toasts lets the wait see only this round's toast.
      ShadowToast.reset();
      ImagePreview.getInstance().setContext(host).setIndex(index).setImageList(list).setShowCloseButton(true)
          .setShowDownButton(true).start();
      Activity preview = AppDriver.follow(host);
      tap(withText(preview, "下载"));
      AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
      assertEquals(index == 0, "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
    File dir = new File(App.getContext().getSavePath());
    // Only the second picture is saved; the failed download leaves no file behind.
    assertArrayEquals(new String[] {"cartoon2.png"}, dir.list());
    assertArrayEquals(asset("cartoon2.png"), Files.readAllBytes(new File(dir, "cartoon2.png").toPath()));
  }

  @Test
  public void tutorialTabsSwitchThePagerAndAVideoPlaysAfterTheAd() {
    // With adMode 2 the video tap below raises the unlock dialog that answer handles.
    AdConfig.adMode = 2;
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    View tabView = tab(main, R.id.rb_main_tab, 1);
    RecyclerView tabList = tabView.findViewById(R.id.tabList);
    ViewPager pager = tabView.findViewById(R.id.pager);
    RecyclerView list = null;
    // Tabs are tapped from the last to the first, so every tap moves the pager and the loop ends
    // on page 0.
    for (int n = 3; n >= 0; n--) {
      tap(item(tabList, n));
      assertEquals(n, pager.getCurrentItem());
      // android:switcher:<pager id>:<position> is the tag a FragmentPagerAdapter gives its pages.
      TypeFragment page = (TypeFragment) main.getSupportFragmentManager().findFragmentByTag("tab1")
          .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n);
      list = page.getView().findViewById(R.id.list1);
      // Page n shows the videos of type n + 1, so page 0 shows type 1, the full list.
      assertEquals(titles(page.getVideosForType(n + 1)), titles(data(list)));
    }
    // A swipe leaves the pager on page 0, so its pages change only through the tab list.
    swipeLeft(pager);
    assertEquals(0, pager.getCurrentItem());

    tap(item(list, 2));
    answer(true);
    // Page 0's list is the full list, so its third item is video 2.
    assertPlays(main, VideoModel.getVideos().get(2));
  }

  @Test
  public void restoredTutorialPagesStillPlayAVideo() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
    tab(controller.get(), R.id.rb_main_tab, 1);
    // Recreating rebuilds the activity and its fragments; the test checks that a page of the
    // recreated screen still starts the player.
    MainActivity main = controller.recreate().get();
    tab(main, R.id.rb_main_tab, 1);
    TypeFragment page = (TypeFragment) main.getSupportFragmentManager().findFragmentByTag("tab1")
        .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    // adMode stays 0 from setUp, and the player starts with no dialog answered.
    tap(item(page.getView().findViewById(R.id.list1), 1));
    assertPlays(main, VideoModel.getVideos().get(1));
  }

  @Test
  public void tutorialSlicesStayInsideTheTwentyVideos() {
    List<String> all = titles(VideoModel.getVideos());
    TypeFragment page = new TypeFragment();
    // Type 1 is all twenty videos; types 2 to 4 are the consecutive slices 0-10, 10-15 and 15-20;
    // type 0 gives the same slice as type 4.
    assertEquals(all, titles(page.getVideosForType(1)));
    assertEquals(all.subList(0, 10), titles(page.getVideosForType(2)));
    assertEquals(all.subList(10, 15), titles(page.getVideosForType(3)));
    assertEquals(all.subList(15, 20), titles(page.getVideosForType(4)));
    assertEquals(all.subList(15, 20), titles(page.getVideosForType(0)));
  }

  @Test
  public void videoCoversOpenTheirTopicsWhoseItemsAndTheFullListPlay() {
    String[] titles = {"滤镜教学", "拼图教学", "裁剪教学", "抠图教学", "涂鸦教学"};
    List<List<VideoModel>> lists = Arrays.asList(VideoModel.getVideos1(), VideoModel.getVideos2(),
        VideoModel.getVideos3(), VideoModel.getVideos4(), VideoModel.getVideos5());
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    View videoTab = tab(main, R.id.rb_main_video, 3);
    for (int i = 0; i < 5; i++) {
      // Covers 0 to 4 open topics whose titles and lists follow these arrays in order.
      tap(item(videoTab.findViewById(R.id.tabList), i));
      VideoActivity topic = AppDriver.follow(main);
      assertEquals(titles[i], title(topic));
      RecyclerView list = topic.findViewById(R.id.list1);
      assertEquals(titles(lists.get(i)), titles(data(list)));
      // Item i of topic i is tapped, so each topic plays a different position.
      tap(item(list, i));
      assertPlays(topic, lists.get(i).get(i));
    }
    // The tab's own list of all videos plays straight from the main screen.
    tap(item(videoTab.findViewById(R.id.list1), 7));
    assertPlays(main, VideoModel.getVideos().get(7));
  }

  @Test
  public void aChosenVideoWinsOverACoverAndNeitherIsReplayed() {
    AdConfig.adMode = 2;
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    View videoTab = tab(main, R.id.rb_main_video, 3);
    tap(item(videoTab.findViewById(R.id.tabList), 1));
    // Cancelling the cover's dialog starts nothing.
    answer(false);
    assertNull(shadowOf(main).getNextStartedActivity());
    tap(item(videoTab.findViewById(R.id.list1), 4));
    answer(true);
    // The watched dialog plays the chosen video, not the cancelled cover.
    assertPlays(main, VideoModel.getVideos().get(4));

    // A later cover opens its topic with type 2 without another answer. Video 4 is not started
    // again, because the next intent is the topic's.
    tap(item(videoTab.findViewById(R.id.tabList), 2));
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(2, intent.getIntExtra("type", -1));
  }

  @Test
  public void topicTypesOutsideTheRangeOpenEmptyAndNoTypeIsTheFirst() {
    for (Class<? extends Activity> screen : Arrays.asList(ImageActivity.class, VideoActivity.class)) {
      int list = screen == ImageActivity.class ? R.id.list : R.id.list1;
      // Type 5 is outside the topics, giving an empty list and no title.
      Activity none = AppDriver.start(screen, new Intent().putExtra("type", 5));
      assertEquals(0, ((RecyclerView) none.findViewById(list)).getAdapter().getItemCount());
      assertNull(title(none));
      // Without the extra, both screens show their first topic.
      Activity first = AppDriver.start(screen, new Intent());
      assertEquals(screen == ImageActivity.class ? "风景壁纸" : "滤镜教学", title(first));
    }
  }

  @Test
  public void playerShowsTheTitlePlaysTheUrlAndBackCloses() {
    MainActivity main = AppDriver.start(MainActivity.class, new Intent());
    tap(item(tab(main, R.id.rb_main_video, 3).findViewById(R.id.list1), 0));
    VideoModel video = VideoModel.getVideos().get(0);
    SimplePlayer player = AppDriver.follow(main);
    assertEquals(video.title, title(player));
    // The player's VideoView is the first child of the video_player container.
    ShadowVideoView view = shadowOf((VideoView) ((ViewGroup) player.findViewById(R.id.video_player)).getChildAt(0));
    assertEquals(video.url, view.getVideoURIString());
    // START shows that playback was begun, not only that the URI was set.
    assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

    // The top bar's back button finishes the player.
    tap(player.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back));
    assertTrue(player.isFinishing());
  }
}
