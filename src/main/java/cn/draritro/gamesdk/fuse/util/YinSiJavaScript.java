/*
 * A bridge object whose openUrl the privacy page calls to open a link in FuseWebActivity, using
 * the context given at construction.
 */
package cn.draritro.gamesdk.fuse.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.fuse.FuseWebActivity;

/**
 * 隐私政策页面的 "KKKSDK" 桥（window.KKKSDK），只给与隐私页同源的页面使用（见 PrivacyDialog）
 */
public class YinSiJavaScript {
    private final Context context;

    public YinSiJavaScript(Context context) {
        this.context = context;
    }

    /**
     * 在内置网页中打开隐私页里的链接（个人信息清单、第三方共享清单等）
     */
    @JavascriptInterface
    public void openUrl(String url) {
        // Runs from JavaScript on a WebView thread, not the main thread; a null or empty url is
        // logged and then ignored.
        K3Logger.d("yinsi openUrl : " + url);
        if (!TextUtils.isEmpty(url)) {
            FuseWebActivity.start(context, url);
        }
    }
}
