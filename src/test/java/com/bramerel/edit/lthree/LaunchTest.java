/*
 * Tests the launcher's config request against a MockWebServer. Each test queues responses, starts
 * LauncherActivity, and expects it to open MainActivity and finish. Afterwards it checks the
 * static AdConfig and AdBaseActivity fields set from the response. The rule helper sets a channel
 * and splash id first, so those launches ask by channel rather than by package. Tests run several
 * responses in a row against the same statics, and tearDown resets the statics because they
 * outlive each test.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bramerel.edit.lthree.activity.LauncherActivity;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.ads.AdConfig;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rxhttp.wrapper.param.RxHttp;

/** LauncherActivity: the config request, the rules that decide ads, the retries, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  /**
   * As a JUnit rule the server starts before each test and shuts down after it.
   */
  @Rule
  public final MockWebServer server = new MockWebServer();

  @Before
  public void setUp() {
    // Points RxHttp at the mock server so the launcher's requests receive the queued responses.
    RxHttp.setBaseUrl(server.url("/").toString());
  }

  @After
  public void tearDown() {
    // These statics keep their values across tests, so each test leaves them at these values for
    // the next one.
    AdConfig.setChannel("1");
    AdConfig.setSplashCodeId("");
    AdConfig.adsRemoved = false;
    AdConfig.adMode = 0;
    AdBaseActivity.adInterval = 3600000;
  }

  /** Starts the launcher with these answers queued; it must open MainActivity. */
  private void launch(MockResponse... answers) {
    for (MockResponse answer : answers) {
      // Responses are served in order, one per request, so a retrying launcher takes the next
      // queued answer.
      server.enqueue(answer);
    }
    LauncherActivity launcher = AppDriver.start(LauncherActivity.class, new Intent());
    // Waits up to 20000 ms, enough time for the failure test's three requests.
    AppDriver.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);
    assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    assertTrue(launcher.isFinishing());
  }

  /** Launches asking by channel (channel and splash id known); checks the ad switches (mode -1: not checked). */
  private void rule(String json, boolean removed, int mode) {
    AdConfig.setChannel("xiaomi");
    AdConfig.setSplashCodeId("s1");
    launch(new MockResponse().setBody(json));
    // The JSON is the assertion message, so a failure names the case; a mode of -1 skips the mode
    // check.
    assertEquals(json, removed, AdConfig.adsRemoved);
    assertTrue(json, mode < 0 || mode == AdConfig.adMode);
  }

  private static String form(RecordedRequest request) {
    // Every config request goes to this path; the form body is returned, e.g. "key=xiaomi".
    assertEquals("/api/queryConfigByKey", request.getPath());
    return request.getBody().readUtf8();
  }

  @Test
  public void firstLaunchAsksByPackageSetsTheAdsAndOpensMain() throws Exception {
    // Gson-style lenient JSON with unquoted keys. appName becomes the channel, and the huawei,
    // vivo, xiaomi and oppo values become the splash, full-screen, interstitial and banner ids, as
    // asserted below.
    launch(new MockResponse().setBody("{code:200,vacation:2,obj:{appName:'huawei',huawei:'s9',vivo:'f9',"
        + "xiaomi:'i9',oppo:'b9',status:'1'}}"));
    assertEquals("key=com.bramerel.edit.lthree", form(server.takeRequest()));
    assertEquals("huawei s9 f9 i9 b9", String.join(" ", AdConfig.getChannel(), AdConfig.getSplashCodeId(),
        AdConfig.getFullScreenCodeId(), AdConfig.getInterstitialCodeId(), AdConfig.getBannerCodeId()));
    assertEquals(false, AdConfig.adsRemoved);
    assertEquals(2, AdConfig.adMode);
  }

  @Test
  public void statusZeroWithChannelVersionOneOneRemovesAds() throws Exception {
    // With status '0', key '1' set to '1.1' removes ads and '1.0' does not; the mode is 0 in both
    // cases.
    rule("{code:200,vacation:2,obj:{status:'0','1':'1.1'}}", true, 0);
    // takeRequest returns the first recorded request, here the one made by the first launch above.
    assertEquals("key=xiaomi", form(server.takeRequest()));
    rule("{code:200,vacation:2,obj:{status:'0','1':'1.0'}}", false, 0);
  }

  @Test
  public void closeAdObeysOnlyHuaweiAndVivoSoChannelOneFollowsTheVersion() {
    // The channel is xiaomi: closeAd 1 leaves ads on, while closeAd -1 or 0 removes them only when
    // key '1' is '1.1'.
    rule("{code:200,closeAd:1,obj:{status:'1'}}", false, -1);
    rule("{code:200,closeAd:-1,obj:{status:'1','1':'1.1'}}", true, -1);
    rule("{code:200,closeAd:-1,obj:{status:'1','1':'1.0'}}", false, -1);
    rule("{code:200,closeAd:0,obj:{status:'1','1':'1.1'}}", true, -1);
  }

  @Test
  public void vacationSetsTheModeStatusZeroClearsItMeizuOverridesBoth() {
    // vacation sets the mode while status is '1', status '0' gives 0, and a meizu value of '1' or
    // '2' sets the mode, while '3' gives 2.
    rule("{code:200,vacation:1,obj:{status:'1'}}", false, 1);
    rule("{code:200,vacation:2,obj:{status:'0'}}", false, 0);
    rule("{code:200,vacation:0,obj:{status:'0',meizu:'2'}}", false, 2);
    rule("{code:200,vacation:2,obj:{status:'1',meizu:'1'}}", false, 1);
    rule("{code:200,vacation:2,obj:{status:'1',meizu:'3'}}", false, 2);
  }

  @Test
  public void baiduGivesTheBannerIntervalInMinutesAndABadNumberKeepsIt() {
    // '3' minutes gives 3 * 60000 = 180000 ms; 'x' cannot be parsed, and 180000 stays because
    // adInterval is not reset between the two launches.
    rule("{code:200,obj:{status:'1',baidu:'3'}}", false, -1);
    assertEquals(180000, AdBaseActivity.adInterval);
    rule("{code:200,obj:{status:'1',baidu:'x'}}", false, -1);
    assertEquals(180000, AdBaseActivity.adInterval);
  }

  @Test
  public void withoutADataMapOrWithoutCode200OnlyCloseAdOneRemovesAds() {
    // Without obj, or with code 500, closeAd 1 removes ads and closeAd 0 does not, whatever obj
    // says.
    rule("{code:200,closeAd:1}", true, -1);
    rule("{code:200,closeAd:0}", false, -1);
    rule("{code:500,closeAd:1,obj:{status:'1'}}", true, -1);
    rule("{code:500,closeAd:0,obj:{status:'0','1':'1.1'}}", false, -1);
  }

  @Test
  public void threeFailedRequestsThenMainWithoutAds() {
    MockResponse failure = new MockResponse().setResponseCode(500);
    // Each request gets a 500 response; after the third the launcher opens MainActivity with ads
    // removed.
    launch(failure, failure, failure);
    assertEquals(3, server.getRequestCount());
    assertTrue(AdConfig.adsRemoved);
  }
}
