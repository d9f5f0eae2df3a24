/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the int "type"
 * extra that start passes in. The agreement always comes from a bundled asset page. The policy is
 * first requested from the server and falls back to the bundled privacy page when the reply is
 * unusable or the request fails. After any page finishes loading, two JavaScript functions on that
 * page are called with the company name and app name strings.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.base.BaseActivity;
import com.bramerel.edit.lthree.entity.PolicyModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.observers.DefaultObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 隐私政策
 */
public class PrivacyActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    /**
     * A type of 0 opens the privacy policy; any other value opens the user agreement.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.privacy_ui;
    }

    @Override
    protected void initViews() {
        // A missing extra reads as 0, so the privacy policy is the default.
        int type = getIntent().getIntExtra("type", 0);

        webView.getSettings().setJavaScriptEnabled(true);          //设置WebView支持JavaScript
        webView.getSettings().setDefaultTextEncodingName("UTF-8"); //设置字符集

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, including the server-provided HTML. Each string
                // resource is placed inside single quotes in the script, and the empty callbacks
                // ignore the results.
                webView.evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
                webView.evaluateJavascript("textModify('" + getString(R.string.app_name) + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });

        if (type == 0) {
            topBar.setTitle("隐私政策");
            loadPolicy();
        } else {
            topBar.setTitle("用户协议");
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClick);
    }

    private void loadPolicy() {
        showLoading("加载中...");
        // Posts a form to api/getPolicy with the package name as the umengid field.
        // RxLife.to(this) ties the subscription to this activity's lifecycle.
        RxHttpFormParam httpParams = RxHttp.postForm("api/getPolicy");
        httpParams.add("umengid", "com.bramerel.edit.lthree");
        httpParams.asClass(PolicyModel.class).to(RxLife.to(this)).subscribe(new DefaultObserver<PolicyModel>() {
            @Override
            public void onNext(PolicyModel policyModel) {
                hideLoading();
                // A non-200 code, a missing obj or an empty privContent each fall back to the
                // bundled privacy page.
                if (policyModel.code != 200 || policyModel.obj == null || TextUtils.isEmpty(policyModel.obj.privContent)) {
                    webView.loadUrl("file:///android_asset/privacy_policy.html");
                    return;
                }
                // fromHtml decodes entities and drops tags, so content sent as escaped markup such
                // as &lt;p&gt; becomes real tags that the WebView then renders.
                String html = Html.fromHtml(policyModel.obj.privContent).toString();
                // With a null base URL, relative links in the content resolve against about:blank.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // Network and parse errors show the bundled copy instead of leaving an empty page.
                webView.loadUrl("file:///android_asset/privacy_policy.html");
            }

            @Override
            public void onComplete() {
                // Also reached after a successful onNext(), so hideLoading can run twice for one
                // request.
                hideLoading();
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }
}
