/*
 * Shows a URL in a full-screen WebView activity with JavaScript and DOM storage on, keeps link
 * navigation inside the page, and lets Back step through page history before the activity closes.
 * start(context, url, callback) parks the callback in a static field, and the next onCreate takes
 * that field and clears it. That instance then fires onSuccess once, from onDestroy. A later start
 * call made before that onCreate runs replaces the parked callback.
 */
package cn.draritro.gamesdk.fuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.fuse.dispatch.FuseInitManager;

/**
 * 内置网页：GM 客服、公告详情、协议等。链接在页内打开，返回键先回退网页再关闭。
 * A callback handed to start gets onSuccess once the page is closed.
 */
public class FuseWebActivity extends Activity {
    private static final String EXTRA_URL = "url";
    // Taken by the page that start(context, url, callback) opens next.
    private static FuseInitManager.InitCallback pendingCallback;
    private FuseInitManager.InitCallback callback;
    private WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FuseWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // A non-Activity context has no task to start into, so the activity needs
        // FLAG_ACTIVITY_NEW_TASK; from an Activity it joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, String url, FuseInitManager.InitCallback callback) {
        pendingCallback = callback;
        start(context, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking and clearing the static here ties the callback to this one instance, so a later
        // start(context, url) without a callback opens a page that reports nothing.
        callback = pendingCallback;
        pendingCallback = null;
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient makes clicked links load in this WebView instead of going to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        K3Logger.d("FuseWebActivity url : " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
        // Only an instance that took a callback in onCreate reports, and it reports after the
        // WebView is destroyed.
        if (callback != null) {
            callback.onSuccess();
            callback = null;
        }
    }
}
