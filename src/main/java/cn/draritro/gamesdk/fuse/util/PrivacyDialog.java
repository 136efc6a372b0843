/*
 * Shows a privacy dialog around a WebView that holds either a bundled asset page or a remote page,
 * with title and button areas whose visibility the caller picks. A caller constructs it, sets a
 * PrivacyCallback, chooses modes and title, calls loadContent and then shows it. Every way out
 * dismisses the dialog and then reports to the callback. Close, know and yes report onConfirm. No
 * opens a DisagreeDialog whose yes reports onConfirm and whose no reports onDecline. maJiaFlag is
 * read once at construction and steers both the background and the remote URL.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.view.K3ResUtils;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

public class PrivacyDialog extends Dialog {
    private View titleLine;
    /**
     * Read at click time, so it may be set after construction; while it is null, every exit path
     * still dismisses but reports nothing.
     */
    PrivacyCallback listener;
    private WebView webView;
    private LinearLayout confirmLayout;
    private Context context;
    private Button knowButton;
    private LinearLayout titleTab;
    private TextView titleView;
    /**
     * Replaced with a new DisagreeDialog each time the no button is pressed.
     */
    private DisagreeDialog disagreeDialog;
    /**
     * Read once in initView; it picks the container background there and, in loadContent, whether
     * the remote URL gets theme=dark.
     */
    private boolean maJiaFlag = false;


    public PrivacyDialog(Context context) {
        super(context);
        initView(context);
    }

    public int getResId(Context context, String resName, String resType) {
        return K3ResUtils.getViewId(context, resName, resType);
    }

    private void initView(Context context) {
        this.context = context;
        maJiaFlag = MetaDataUtil.getMaJiaFlag(context);

        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(getResId(context, "kkk_fuse_yinsi_dialog", "layout"), null);
        setContentView(view);
        Window dialogWindow = getWindow();
        // Unlike DisagreeDialog, the cast runs in both orientations, so the context must always be
        // an Activity.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait sets only the width: 1080 / 8 * 7 = 945 for a 1080-pixel-wide display.
            lp.width = (display.getWidth() / 8) * 7;
        } else {
            // Landscape also fixes the height. For a 2340 by 1080 display, 1080 / 5 * 4 = 864
            // high, and 2340 / 8 = 292 (remainder dropped) times 5 = 1460 wide.
            lp.height = (display.getHeight() / 5) * 4;
            lp.width = (display.getWidth() / 8) * 5;
        }
        dialogWindow.setAttributes(lp);
        webView = (WebView) findViewById(getResId(this.context, "kkk_fuse_yinsi_wv", "id"));
        LinearLayout container = (LinearLayout) findViewById(getResId(this.context, "kkk_fuse_yinsi_container", "id"));
        ImageView closeView = (ImageView) findViewById(getResId(this.context, "kkk_fuse_iv_header_close", "id"));
        confirmLayout = (LinearLayout) findViewById(getResId(this.context, "kkk_fuse_ll_confirm", "id"));
        knowButton = (Button) findViewById(getResId(this.context, "kkk_fuse_btn_i_know", "id"));
        Button noButton = (Button) findViewById(getResId(this.context, "kkk_fuse_dialog_btn_let", "id"));
        Button yesButton = (Button) findViewById(getResId(this.context, "kkk_fuse_dialog_btn_right", "id"));
        titleTab = (LinearLayout) findViewById(getResId(this.context, "kkk_fuse_title_tab", "id"));
        titleView = (TextView) findViewById(getResId(this.context, "kkk_fuse_tv_title", "id"));
        titleLine = findViewById(getResId(this.context, "kkk_fuse_title_tab_line", "id"));

        if (maJiaFlag) {
            container.setBackgroundDrawable(context.getResources().getDrawable(getResId(this.context, "kkk_fuse_dialog_bg_bottom_white", "drawable")));
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
        }

        // The WebView starts transparent so the container background shows through; loadContent
        // types 1 and 2 switch it to white.
        webView.setBackgroundColor(0);// 设置背景色
        webView.getBackground().setAlpha(0);// 设置填充透明度 范围：0-255
        webView.getSettings().setDefaultTextEncodingName("utf-8");//防止乱码
        // JavaScript is on for every page, but the KKKSDK bridge object is only added by
        // loadContent type 3.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);

        // Closing counts as agreement: it reports onConfirm just like the know and yes buttons.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog stays open beneath the new one. The DisagreeDialog close icon only
                // closes itself, returning here with no callback.
                disagreeDialog = new DisagreeDialog(context);
                disagreeDialog.setYesListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both dialogs close before the callback, the inner one first. The no
                        // handler below is the only path to onDecline.
                        disagreeDialog.dismiss();
                        dismiss();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
                disagreeDialog.setNoListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disagreeDialog.dismiss();
                        dismiss();
                        if (listener != null) {
                            listener.onDecline();
                        }
                    }
                });
                disagreeDialog.show();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

    }

    /**
     * Types 1 and 2 load bundled asset pages and ignore url. Type 3 loads url with extra query
     * parameters and a JavaScript bridge. Any other type leaves the WebView as it was.
     */
    public void loadContent(int type, String url) {
        if (type == 1) {
            //加载本地适龄提示内容
            K3Logger.d("加载本地适龄提示内容");
            webView.setBackgroundColor(Color.WHITE);// 设置背景色
            webView.getSettings().setDefaultTextEncodingName("utf-8");//防止乱码
            webView.loadUrl("file:///android_asset/age.html");
            // The client is set after loadUrl; it governs link navigations from the page, each
            // loaded into this same WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        } else if (type == 2) {
            K3Logger.d("加载本地防沉迷提示内容");
            webView.setBackgroundColor(Color.WHITE);// 设置背景色
            webView.getSettings().setDefaultTextEncodingName("utf-8");//防止乱码
            webView.loadUrl("file:///android_asset/addiction.html");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        } else if (type == 3) {
            // A null url only logs, so the WebView keeps whatever it showed before.
            if (url == null) {
                K3Logger.e("yinsi dialog setContentViewType url is null");
                return;
            }
            //加载隐私政策网络H5内容
            String u = url;
            // A first parameter is added when there is no query, so each later parameter can start
            // with &. For "/page" with the flag off and both lists empty, the result is
            // "/page?a=1&theme=dark&os=1"; for "/page?x=2" it is "/page?x=2&theme=dark&os=1".
            if (!u.contains("?")) {
                u = u + "?a=1";
            }
            if (!maJiaFlag) {
                u = u + "&theme=dark";
            }
            // Each list value is appended exactly as MetaDataUtil returns it and is skipped when
            // null or empty.
            String AuthKey = MetaDataUtil.getPermissionList(context);
            if (!TextUtils.isEmpty(AuthKey)) {
                u = u + "&auth_key=" + AuthKey;
            }
            String SDKKey = MetaDataUtil.getSDKList(context);
            if (!TextUtils.isEmpty(SDKKey)) {
                u = u + "&sdk_key=" + SDKKey;
            }
            u = u + "&os=1";

            final YinSiJavaScript bridge = new YinSiJavaScript(context);
            // The finished URL is kept as the origin that later navigations are compared against.
            final String pageUrl = u;
            // Registered before the first load so the first page can reach the bridge under the
            // name KKKSDK.
            webView.addJavascriptInterface(bridge, "KKKSDK");
            K3Logger.d("webview url : " + u);
            webView.loadUrl(u);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each navigation is compared with the first URL, not the page it starts from.
                    // The bridge stays for the same scheme, host and port and is removed
                    // otherwise, and a later return to that origin adds it back.
                    if (isSameOrigin(pageUrl, url)) {
                        view.addJavascriptInterface(bridge, "KKKSDK");
                    } else {
                        view.removeJavascriptInterface("KKKSDK");
                    }
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }
    }

    /**
     * Scheme and host match ignoring case. Ports must be equal as Uri reports them, with -1 when
     * none is written, so an explicit :443 and no port count as different origins. A null
     * argument, or a base without scheme or host, gives false.
     */
    private static boolean isSameOrigin(String base, String target) {
        if (base == null || target == null) {
            return false;
        }
        Uri b = Uri.parse(base);
        Uri t = Uri.parse(target);
        return b.getScheme() != null && b.getScheme().equalsIgnoreCase(t.getScheme())
                && b.getHost() != null && b.getHost().equalsIgnoreCase(t.getHost())
                && b.getPort() == t.getPort();
    }

    public void setTitleText(String title) {
        // A null or empty title is ignored and the current text stays.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * 顶部模式
     *
     * @param mode 1：标题模式   2：顶部导航模式
     */
    public void setTitleMode(int mode) {
        // All three are hidden first, so a mode other than 1 or 2 shows no title area at all.
        titleTab.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        titleLine.setVisibility(View.GONE);
        switch (mode) {
            case 1:
                titleView.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleTab.setVisibility(View.VISIBLE);
                titleLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setButtonMode(int mode) {
        // Same pattern as setTitleMode: mode 1 shows only the know button, mode 2 only the confirm
        // layout, and any other mode shows neither.
        knowButton.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.GONE);
        switch (mode) {
            case 1:
                knowButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                confirmLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * onConfirm comes from close, know, yes and the DisagreeDialog yes; onDecline comes only from
     * the DisagreeDialog no. Each call follows the dismissals.
     */
    public static interface PrivacyCallback {
        void onConfirm();

        void onDecline();
    }

    /**
     * Overwrites any earlier callback; only one is kept.
     */
    public void setListener(PrivacyCallback listener) {
        this.listener = listener;
    }
}
