/*
 * Builds a non-cancelable dialog from a layout with a title, an HTML body and up to two buttons,
 * whose views are looked up by name through K3ResUtils. The body is parsed from HTML, and each
 * link in it is overlaid with a ClickableSpan that can forward the link's URL to a
 * LinkClickListener. newNoticeDialog sets title, body and buttons in one call.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.draritro.component.tools.view.K3ResUtils;

/**
 * Notice dialog with HTML content. The close icon and both buttons start hidden; setLeftButton and
 * newNoticeDialog show the buttons.
 */
public class NoticeDialog2 extends Dialog {
    private TextView titleView;
    private TextView contentView;
    private ImageView closeView;
    private Button leftButton;
    private Button rightButton;

    // 构造函数，传入Context对象
    public NoticeDialog2(final Context context) {
        super(context);
        initViews(context);
    }
    private void initViews(Context context) {
        // The no-title feature is requested before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false); // 设置不可取消
        setCanceledOnTouchOutside(false);
        // Ids are resolved by name, so the layout must contain every one below; a missing id gives
        // null and the setVisibility call on it throws.
        setContentView(K3ResUtils.getViewId(context,"kkk_fuse_notice_dialog","layout"));
        // 初始化控件
        titleView = (TextView) findViewById(K3ResUtils.getViewId(context,"kkk_fuse_dialog_title","id"));
        contentView = (TextView) findViewById(K3ResUtils.getViewId(context,"kkk_fuse_dialog_content","id"));
        closeView = (ImageView) findViewById(K3ResUtils.getViewId(context,"kkk_fuse_close","id"));
        leftButton = (Button) findViewById(K3ResUtils.getViewId(context,"kkk_fuse_dialog_btn_left","id"));
        rightButton = (Button) findViewById(K3ResUtils.getViewId(context,"kkk_fuse_dialog_btn_right","id"));
        // 默认隐藏关闭按钮和左右按钮
        closeView.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    // 设置标题文本
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    // 设置内容文本
    public void setContentText(String content) {
        // Passing no listener keeps each link's own URLSpan, and the added spans do nothing on
        // tap.
        setContentText(content,null);
    }

    // 设置内容文本
    public void setContentText(String content,LinkClickListener listener) {
        // Html.fromHtml turns anchors into URLSpans. The text must be set before applyLinkSpans,
        // because that method reads it back from the view.
        contentView.setText(Html.fromHtml(content));
        applyLinkSpans(contentView, listener);
    }

    /**
     * Copies the text and lays a ClickableSpan over each URLSpan's range that passes the link's
     * URL to the listener. With a listener the copy drops the original URLSpans, so a tap reaches
     * it; without one they stay and open the link.
     */
    private void applyLinkSpans(final TextView textView, final LinkClickListener listener) {
        // The movement method lets the TextView deliver taps to the spans in its text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        // Text that is not a Spannable is left as it is.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            // Text with no links returns early and keeps the view's current text.
            if (urlSpans.length == 0) {
                return;
            }
            // Spans are changed on a copy, and the copy is set back. Start and end offsets are
            // still read from the original, which the copy matches character for character.
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
            for (final URLSpan urlSpan : urlSpans) {
                final String url = urlSpan.getURL();
                // Each span captures its own url; e.g. for <a href="u">Terms</a> apply, the span
                // covers offsets 0 to 5 and hands "u" to the listener.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onLinkClick(widget, url);
                        }
                    }
                };
                // Without a listener the original URLSpan stays beside the new span, whose onClick
                // then does nothing.
                if (listener != null) {
                    spannableBuilder.removeSpan(urlSpan);
                }
                spannableBuilder.setSpan(clickableSpan,
                        spannable.getSpanStart(urlSpan),
                        spannable.getSpanEnd(urlSpan),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableBuilder);
        }
    }

    // 设置左侧按钮文本和点击事件
    public void setLeftButton(String text, final View.OnClickListener listener) {
        leftButton.setText(text);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(listener);
    }

    /**
     * 一步建好的提示框：左键文本为空时为“确定”，右键只在右键文本非空时显示
     */
    public static NoticeDialog2 newNoticeDialog(Activity activity, String leftText, String title, String content,
                                                View.OnClickListener leftListener, String rightText,
                                                View.OnClickListener rightListener) {
        NoticeDialog2 dialog = new NoticeDialog2(activity);
        dialog.setTitleText(title);
        // The body goes through the no-listener path, so its links keep their URLSpans.
        dialog.setContentText(content);
        dialog.setLeftButton(TextUtils.isEmpty(leftText) ? "确定" : leftText, leftListener);
        // The right button is set through the private field directly; when it stays hidden,
        // rightListener is never attached.
        if (!TextUtils.isEmpty(rightText)) {
            dialog.rightButton.setText(rightText);
            dialog.rightButton.setVisibility(View.VISIBLE);
            dialog.rightButton.setOnClickListener(rightListener);
        }
        return dialog;
    }

    /**
     * Receives the tapped view and the href of the tapped link, only when setContentText was given
     * this listener.
     */
    public interface LinkClickListener {
        void onLinkClick(View widget, String url);
    }
}
