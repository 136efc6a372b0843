/*
 * Robolectric tests for three dialogs. The first checks that PrivacyDialog's web view loads a
 * remote page with extra query parameters and keeps the KKKSDK JavaScript interface only while
 * navigation stays on the loaded page's scheme, host and port. The second checks that declining
 * passes through a DisagreeDialog before the listener hears it. The third checks that a link in
 * NoticeDialog2's text reaches the listener given with it.
 */
package cn.draritro.gamesdk.fuse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.draritro.component.tools.view.K3ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own freshly
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The id name is turned into a resource id of type "id" through K3ResUtils. The result is cast
     * to whatever type the caller assigns it to, so a wrong type fails there with a
     * ClassCastException.
     */
    private <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(K3ResUtils.getViewId(activity, id, "id"));
    }

    @Test
    public void remotePageGetsItsQueryAndTheBridgeOnlyOnItsOrigin() {
        PrivacyDialog dialog = new PrivacyDialog(activity);
        WebView webView = view(dialog, "kkk_fuse_yinsi_wv");
        ShadowWebView web = shadowOf(webView);
        dialog.loadContent(3, "http://127.0.0.1:8080/page/privacy");
        // The page had no query, so the added parameters start with '?': a=1, theme=dark and os=1.
        assertEquals("http://127.0.0.1:8080/page/privacy?a=1&theme=dark&os=1", web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("KKKSDK"));

        // This is the client PrivacyDialog installed; calling it directly stands in for a
        // navigation.
        WebViewClient client = web.getWebViewClient();
        // Same host and scheme but another port, so the bridge is removed.
        client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:9090/page/privacy");
        assertNull(web.getJavascriptInterface("KKKSDK"));
        // The scheme differs only in case and the port matches, so the bridge comes back; the
        // scheme is compared ignoring case.
        client.shouldOverrideUrlLoading(webView, "HTTP://127.0.0.1:8080/page/person");
        assertNotNull(web.getJavascriptInterface("KKKSDK"));
        // Switching to https counts as another origin, so the bridge is removed again.
        client.shouldOverrideUrlLoading(webView, "https://127.0.0.1:8080/page/person");
        assertNull(web.getJavascriptInterface("KKKSDK"));

        dialog.loadContent(3, "http://127.0.0.1:8080/page/privacy?v=2");
        // An existing query is kept and only theme and os are appended after '&'; a=1 is not added
        // in this case.
        assertEquals("http://127.0.0.1:8080/page/privacy?v=2&theme=dark&os=1", web.getLastLoadedUrl());
    }

    @Test
    public void declineGoesThroughDisagreeDialog() {
        final StringBuilder result = new StringBuilder();
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.setListener(new PrivacyDialog.PrivacyCallback() {
            @Override
            public void onConfirm() {
                result.append("confirm");
            }

            @Override
            public void onDecline() {
                result.append("decline");
            }
        });
        // This is set before show(); in mode 2 the view named kkk_fuse_dialog_btn_let acts as the
        // decline button.
        dialog.setButtonMode(2);
        dialog.show();
        view(dialog, "kkk_fuse_dialog_btn_let").performClick();
        // The most recently shown dialog is the one the click opened, over the still-showing
        // privacy dialog.
        Dialog disagree = ShadowDialog.getLatestDialog();
        assertTrue(disagree instanceof DisagreeDialog);
        assertTrue(disagree.isShowing() && dialog.isShowing());
        // Empty means neither callback has run yet; opening the disagree dialog reports nothing.
        assertEquals("", result.toString());

        view(disagree, "kkk_fuse_btn_no").performClick();
        // The no button gives exactly one decline, and both dialogs close.
        assertEquals("decline", result.toString());
        assertFalse(disagree.isShowing() || dialog.isShowing());
    }

    @Test
    public void noticeLinkTapReachesTheGivenListener() {
        NoticeDialog2 dialog = new NoticeDialog2(activity);
        final List<String> tapped = new ArrayList<>();
        dialog.setContentText("详见<a href=\"http://127.0.0.1:8080/page/news\">公告</a>", (widget, url) -> tapped.add(url));
        TextView content = view(dialog, "kkk_fuse_dialog_content");
        // The cast holds only if setContentText stores styled text; plain text would throw here.
        Spanned text = (Spanned) content.getText();
        // a tap runs the first clickable span under it, as LinkMovementMethod does
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        // The listener gets the anchor's href unchanged, and only once.
        assertEquals(List.of("http://127.0.0.1:8080/page/news"), tapped);
    }
}
