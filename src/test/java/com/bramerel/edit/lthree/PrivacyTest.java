/*
 * Robolectric tests for the privacy dialog's links and the policy page. RxHttp is pointed at a
 * MockWebServer that serves the policy text, and unusable answers must fall back to the bundled
 * HTML. A custom WebView shadow records every evaluated script, so the names injected after page
 * load can be checked. openLink taps a ClickableSpan in the dialog text, and assertNamesFilledIn
 * fires onPageFinished by hand, then checks the two scripts and that the bundled page defines the
 * functions they call.
 */
package com.bramerel.edit.lthree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.bramerel.edit.lthree.activity.PrivacyActivity;
import com.bramerel.edit.lthree.activity.StartActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import rxhttp.wrapper.param.RxHttp;

/** The privacy dialog's links and PrivacyActivity's pages: the server's policy, the bundled fallbacks, the names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrivacyTest.ScriptsWebView.class)
public class PrivacyTest {
  @Rule
  public final MockWebServer server = new MockWebServer();

  /** Keeps every script a WebView runs (Robolectric keeps only the last). */
  @Implements(WebView.class)
  public static class ScriptsWebView extends ShadowWebView {
    /**
     * Static and shared by every WebView and every test; assertNamesFilledIn clears it before
     * reading.
     */
    static final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
      // The callback is never called, so the page code gets no script result in these tests.
      scripts.add(script);
    }
  }

  @Before
  public void setUp() {
    // Sends RxHttp's requests to the mock server so the enqueued response answers the policy
    // request.
    RxHttp.setBaseUrl(server.url("/").toString());
  }

  private static ShadowWebView web(PrivacyActivity page) {
    return shadowOf((WebView) page.findViewById(R.id.webView));
  }

  /** Taps the link with this text in the dialog's message and follows the page it opens. */
  private static PrivacyActivity openLink(StartActivity start, TextView text, String link) {
    int at = text.getText().toString().indexOf(link);
    ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
    return AppDriver.follow(start);
  }

  /** When the page has loaded, the company and app names go to the page's own functions. */
  private static void assertNamesFilledIn(PrivacyActivity page, String asset) throws Exception {
    ScriptsWebView.scripts.clear();
    WebView view = page.findViewById(R.id.webView);
    // The client's onPageFinished is invoked by hand with the asset URL to trigger the name
    // scripts.
    shadowOf(view).getWebViewClient().onPageFinished(view, "file:///android_asset/" + asset);
    assertEquals(Arrays.asList("setCompany('图片编辑工作室')", "textModify('图片编辑')"), ScriptsWebView.scripts);
    try (InputStream in = page.getAssets().open(asset)) {
      String html = new String(in.readAllBytes(), "UTF-8");
      // The injected scripts only work if the bundled page defines these two functions.
      assertTrue(html.contains("function setCompany(") && html.contains("function textModify("));
    }
  }

  @Test
  public void dialogLinksOpenTheServersPolicyAndTheBundledAgreement() throws Exception {
    // The body uses unquoted keys and single quotes and carries the policy HTML-escaped; the page
    // must unescape it before loading it as data.
    server.enqueue(new MockResponse().setBody("{code:200,obj:{privContent:'&lt;h1&gt;政策&lt;/h1&gt;'}}"));
    StartActivity start = AppDriver.start(StartActivity.class, new Intent());
    TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_content);
    PrivacyActivity policy = openLink(start, text, "《隐私政策》");
    AppDriver.waitUntil(() -> web(policy).getLastLoadDataWithBaseURL() != null, 20000);
    assertEquals("<h1>政策</h1>", web(policy).getLastLoadDataWithBaseURL().data);
    RecordedRequest request = server.takeRequest();
    // The request goes to /api/getPolicy with umengid set to the package name.
    assertEquals("/api/getPolicy umengid=com.bramerel.edit.lthree", request.getPath() + " " + request.getBody().readUtf8());
    assertNamesFilledIn(policy, "privacy_policy.html");

    PrivacyActivity agreement = openLink(start, text, "《用户协议》");
    // The agreement loads the bundled asset by URL.
    assertEquals("file:///android_asset/user_agreement.html", web(agreement).getLastLoadedUrl());
    assertNamesFilledIn(agreement, "user_agreement.html");
  }

  @Test
  public void anUnusablePolicyAnswerFallsBackToTheBundledPage() {
    // A non-200 code, a missing obj, an empty privContent and an HTTP 500 each count as unusable;
    // each round enqueues one answer for a fresh page.
    for (MockResponse answer : new MockResponse[] {new MockResponse().setBody("{code:500,obj:{privContent:'x'}}"),
        new MockResponse().setBody("{code:200}"), new MockResponse().setBody("{code:200,obj:{privContent:''}}"),
        new MockResponse().setResponseCode(500)}) {
      server.enqueue(answer);
      PrivacyActivity page = AppDriver.start(PrivacyActivity.class, new Intent().putExtra("type", 0));
      AppDriver.waitUntil(() -> web(page).getLastLoadedUrl() != null, 20000);
      assertEquals("file:///android_asset/privacy_policy.html", web(page).getLastLoadedUrl());
      // The fallback loads the asset by URL and never loads server data.
      assertNull(web(page).getLastLoadDataWithBaseURL());
    }
  }
}
