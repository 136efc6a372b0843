/*
 * Shared setup for the SDK tests. Before each test it opens PlatformServer on port 18080, the port
 * the game config points at, and after each test it closes it. freshStart wipes the SDK's static
 * singletons and starts the SDK again on the Robolectric Application. initGame stores the privacy
 * agreement and grants the phone permission before calling init, so init skips those prompts.
 * Calls records every game callback as a string, while settle, texts and click let tests wait for
 * background replies, read dialogs and tap their views.
 */
package cn.draritro.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.example.ExampleApplication;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.framework.SdkCore;
import cn.draritro.gamesdk.fuse.FuseSdkImpl;
import cn.draritro.gamesdk.fuse.dispatch.ChannelCallbackManager;
import cn.draritro.gamesdk.fuse.dispatch.ChargeManager;
import cn.draritro.gamesdk.fuse.dispatch.FuseCommonManager;
import cn.draritro.gamesdk.fuse.dispatch.FuseInitManager;
import cn.draritro.gamesdk.fuse.dispatch.FuseLoginHelper;
import cn.draritro.gamesdk.fuse.dispatch.PrivacyManager;
import cn.draritro.gamesdk.fuse.dispatch.RealNameManager;
import cn.draritro.gamesdk.fuse.dispatch.ShareManager;
import cn.draritro.stubserver.PlatformServer;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the game tests share: the example game's Application, which starts the SDK, with the example game's
 * assets/fuse_cfg.properties (channel 22, 3KWAN_HOST on 127.0.0.1:18080), and the server stand-in there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class GameFixture {

    /** Every callback the game gets, as "name code msg". */
    public static class Calls implements KKKGameCallBack {
        /**
         * Callbacks are appended in arrival order, each as its name followed by its arguments
         * joined by spaces. A null argument is written as "null".
         */
        public final List<String> got = new ArrayList<>();

        public void onInitSuccess(String msg) { got.add("initSuccess " + msg); }
        public void onInitFail(String msg) { got.add("initFail " + msg); }
        public void onLoginSuccess(long code, String data) { got.add("loginSuccess " + code + " " + data); }
        public void onLoginFail(int code) { got.add("loginFail " + code); }
        public void onLogout(long code, String msg) { got.add("logout " + code + " " + msg); }
        public void onRelogin(int code, String msg) { got.add("relogin " + code + " " + msg); }
        public void onPayFinish(long code, String msg) { got.add("pay " + code + " " + msg); }
        public void onExit(long code, String msg) { got.add("exit " + code + " " + msg); }
        public void onCallback(int code, String msg) { got.add("callback " + code + " " + msg); }
        public void onRealNameResult(String result) { got.add("realName " + result); }

        /**
         * Returns null when no callback has arrived yet, so comparisons against it fail instead of
         * throwing.
         */
        public String last() { return got.isEmpty() ? null : got.get(got.size() - 1); }
    }

    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so state set on server.fuse by one test never leaks into the
        // next.
        server = PlatformServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Activity activity() {
        // setup() takes the Activity through create, start and resume, so dialogs can be shown on
        // it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the network threads answer, then runs what they posted to the main thread. */
    protected static void settle() throws InterruptedException {
        // Ten rounds of a 100 ms sleep followed by an idle give about one second of wall time.
        // Anything posted after the last idle stays queued until the next idle.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A fresh process: drops the SDK's singletons that earlier tests left, then starts the SDK
     * again as the example game's Application does.
     */
    protected static Application freshStart() throws Exception {
        // The timer is cancelled before the instance fields are nulled below. Once
        // RealNameManager's instance is dropped, nothing could reach the old timer to stop it.
        RealNameManager.getInstance().cancelOnlineTimer();
        for (Class<?> c : new Class<?>[]{KKKGameSdk.class, SdkCore.class, FuseSdkImpl.class, FuseInitManager.class,
                ChannelCallbackManager.class, PrivacyManager.class, FuseLoginHelper.class, FuseCommonManager.class,
                ChargeManager.class, RealNameManager.class, ShareManager.class}) {
            // Each class listed must declare a static field named instance, or getDeclaredField
            // throws and the test fails. Setting it with a null receiver works only because the
            // field is static.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // PARAMS is cleared in place, so any code already holding the map sees it empty too.
        Field params = CommonParamMap.class.getDeclaredField("PARAMS");
        params.setAccessible(true);
        ((Map<?, ?>) params.get(null)).clear();
        KKKGameSdk.setBeforeInited(false);
        CommonBackLoginInfo.getInstance().reset();
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is started in the order an Application runs it: attachBaseContext first, then
        // initApplication.
        KKKGameSdk.getInstance().attachBaseContext(app, app.getBaseContext());
        KKKGameSdk.getInstance().initApplication(app);
        return app;
    }

    /** Starts the game's init once the user agreed to this privacy version and granted the phone permission. */
    protected static void initGame(Activity activity, Calls calls, boolean newLoginMode) {
        Application app = activity.getApplication();
        // Without these two stored values, init first shows the PrivacyDialog, as
        // firstInitAsksForTheAgreementThenRefusesAnInitWithoutProductName shows.
        K3FileHelper.setIntToSp(app, "dialog_yinsi_show_count", "version", 1);
        K3FileHelper.setBoolToSp(app, "dialog_yinsi_is_agree", "is_agree", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        KKKGameInitInfo info = new KKKGameInitInfo();
        // A product name and a non-negative rate are required, or init fails with the toast that
        // same test checks.
        info.setProductName("元宝");
        info.setRate(10);
        info.isNewLoginMode = newLoginMode;
        KKKGameSdk.getInstance().init(activity, info, calls);
    }

    /** The visible texts of a dialog in layout order, joined by "|". */
    protected static String texts(Dialog dialog) {
        // Every text is followed by '|', so a dialog showing A then B yields "A|B|", and a dialog
        // with no visible text yields an empty string.
        StringBuilder out = new StringBuilder();
        for (TextView v : textViews(dialog)) out.append(v.getText()).append('|');
        return out.toString();
    }

    /** Taps the visible view of the dialog that shows this text. */
    protected static void click(Dialog dialog, String text) {
        // Only the first match in layout order is tapped. contentEquals compares the characters,
        // so styled texts still match. performClick runs the listener at once, on this thread.
        for (TextView v : textViews(dialog)) {
            if (text.contentEquals(v.getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + texts(dialog));
    }

    /**
     * Depth-first with a stack. Children are pushed from last to first, so the first child is
     * popped first and the result follows layout order. A view that is not VISIBLE is skipped
     * together with its whole subtree, because the continue comes before its children are pushed.
     */
    private static List<TextView> textViews(Dialog dialog) {
        List<TextView> found = new ArrayList<>();
        Deque<View> todo = new ArrayDeque<>();
        todo.push(dialog.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.pop();
            if (v.getVisibility() != View.VISIBLE) continue;
            if (v instanceof TextView) found.add((TextView) v);
            if (v instanceof ViewGroup) {
                for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) todo.push(((ViewGroup) v).getChildAt(i));
            }
        }
        return found;
    }
}
