/*
 * Builds a non-cancelable, screen-sized dialog that shows HTML content in a WebView, together with
 * an agreement check icon, an agreement link and a mode text. Title and agreement text come from
 * the ParentModelBean singleton, and colors follow the flag from MetaDataUtil.getMaJiaFlag.
 * Tapping the check icon flips the public agreed field and swaps its icon; the agreement link
 * opens FuseWebActivity with the bean's agreement_url. Callers attach the mode handler with
 * setModeClickListener and fill the WebView with showContent.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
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
import cn.draritro.gamesdk.fuse.FuseWebActivity;
import cn.draritro.gamesdk.fuse.entity.ParentModelBean;

public class ParentModeDialog extends Dialog {
    private WebView webView;
    private Context context;
    private TextView modeText;
    private boolean useDarkStyle = false;
    /**
     * Starts false and is flipped by each tap on the check icon; nothing else in this class reads
     * it.
     */
    public boolean agreed = false;

    public int getViewId(Context context, String ids, String type) {
        return K3ResUtils.getViewId(context, ids, type);
    }

    public ParentModeDialog(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(final Context mcontext) {
        context = mcontext;
        // Read once here; it sets the initial colors, the tint applied on each check tap and the
        // wrapping in showContent.
        useDarkStyle = MetaDataUtil.getMaJiaFlag(context);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        View mView=LayoutInflater.from(mcontext).inflate(getViewId(mcontext,"kkk_fuse_parent_mode_dialog","layout"),null);
        setContentView(mView);
        Window dialogWindow = this.getWindow();
        // The context must be an Activity for this cast.
        Display d = ((Activity) mcontext).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        if(mcontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // Divides before multiplying, so the width is rounded down. A 1000px screen gives
            // 1000/8=125, then 125*7=875.
            lp.width = d.getWidth() / 8 * 7; // 宽度为屏幕宽度的7/8
        }else{
            // Landscape also sets the height, again rounding down, e.g. a 1079px height gives
            // 1079/5=215, then 215*4=860 rather than 863.
            lp.height = d.getHeight()/5*4;
            lp.width = d.getWidth() / 8 * 5; // 宽度为屏幕宽度的5/8
        }
        dialogWindow.setAttributes(lp);
        webView = (WebView) findViewById(K3ResUtils.getViewId(context, "kkk_fuse_parent_wv", "id"));
        LinearLayout yinsiContainer=findViewById(K3ResUtils.getViewId(context, "kkk_fuse_yinsi_container", "id"));
        Button closeBtn = (Button) findViewById(K3ResUtils.getViewId(context, "kkk_fuse_dialog_btn_close", "id"));
        ImageView check = findViewById(K3ResUtils.getViewId(context, "kkk_iv_check", "id"));
        TextView agreeWeb = findViewById(K3ResUtils.getViewId(context, "kkk_tv_parent_xie_yi", "id"));
        modeText = (TextView) findViewById(K3ResUtils.getViewId(context, "kkk_fuse_dialog_txt_mode", "id"));
        TextView readTipsTV = (TextView) findViewById(K3ResUtils.getViewId(context, "kkk_tv_read_tips","id"));
        TextView titleTV = (TextView) findViewById(K3ResUtils.getViewId(context, "kkk_fuse_tv_title","id"));

        // A zero color and zero background alpha leave the WebView transparent, so the layout
        // behind it shows through; showContent picks its text color to match.
        webView.setBackgroundColor(0);
        webView.getBackground().setAlpha(0);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        // The client only logs each finished URL and does not override navigation.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                K3Logger.d("青少年模式web加载内容："+url);
            }
        });

        // When the flag is true, the container gets the white bottom drawable and the icon and
        // tips turn black; otherwise the icon is white and the tips gray on a transparent
        // container.
        if(useDarkStyle){
            yinsiContainer.setBackgroundDrawable(mcontext.getResources().getDrawable(getViewId(mcontext, "kkk_fuse_dialog_bg_bottom_white", "drawable")));
            check.setColorFilter(Color.BLACK);
            readTipsTV.setTextColor(Color.BLACK);
        }else{
            yinsiContainer.setBackgroundColor(Color.TRANSPARENT);
            check.setColorFilter(Color.WHITE);
            readTipsTV.setTextColor(Color.GRAY);
        }

        // Empty bean values leave the layout's own text in place.
        if(!TextUtils.isEmpty(ParentModelBean.getInstance().title)){
            titleTV.setText(ParentModelBean.getInstance().title);
        }
        if(!TextUtils.isEmpty(ParentModelBean.getInstance().agreement_title)){
            agreeWeb.setText(ParentModelBean.getInstance().agreement_title);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each tap flips agreed and picks the matching icon; e.g. the first tap sets agreed to
        // true and shows the checked icon.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable drawable;
                if(!agreed){
                    agreed = true;
                    drawable = mcontext.getResources().getDrawable(getViewId(mcontext, "kkk_fuse_icon_checked", "drawable"));
                }else{
                    agreed = false;
                    drawable = mcontext.getResources().getDrawable(getViewId(mcontext, "kkk_fuse_icon_check", "drawable"));

                }
                // The icon is wrapped so DrawableCompat can tint it black or white to match the
                // style, then set as the view's background.
                drawable = DrawableCompat.wrap(drawable);
                if(useDarkStyle){
                    DrawableCompat.setTint(drawable,Color.BLACK);
                }else {
                    DrawableCompat.setTint(drawable,Color.WHITE);
                }
                check.setBackground(drawable);
            }
        });

        // The URL is read from the bean at tap time, not when the dialog was built.
        agreeWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FuseWebActivity.start(context,ParentModelBean.getInstance().agreement_url);
            }
        });
    }

    /**
     * modeText has no handler until this is called.
     */
    public void setModeClickListener(View.OnClickListener clickListener) {
        modeText.setOnClickListener(clickListener);
    }

    /**
     * content is placed into the page as HTML markup. Without the flag it is wrapped in a white
     * paragraph so it reads on the transparent WebView; with the flag it goes into a bare body.
     */
    public void showContent(String content) {
        K3Logger.d("加载青少年提示内容："+content);
        String weburlcontent = "";
        if(useDarkStyle){
            weburlcontent="<html><body>" + content + "</body></html>";
        }else{
            weburlcontent="<html><body><p style=\"color: #FFFFFF;\">" + content + "</p></body></html>";

        }
        K3Logger.d("加载青少年富文本："+weburlcontent);
        // The string itself is the page, with no base URL; its utf-8 encoding matches the default
        // set on the WebView settings.
        webView.loadDataWithBaseURL(null, weburlcontent, "text/html", "utf-8", null);
    }
}
