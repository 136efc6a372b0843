/*
 * Exercises the SDK's tool methods on channel 22 against PlatformServer: ids, GM page, agreements,
 * real name, phone binding, permissions, host switching, extend functions, splash, crash handling,
 * push and data reports. Each test restarts the SDK with freshStart on a new Activity, after
 * setting VivoUnionSDK's channel info. After each test it clears that value and calls onDestroy on
 * the Activity. Most tests first reach init or login through inited or loggedIn, then poll with
 * waitFor, which fails the test if its condition never holds.
 */
package cn.draritro.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.draritro.component.tools.permission.K3PermissionsGrantActivity;
import cn.draritro.component.tools.setting.K3Host;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.api.PermissionCallBack;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.framework.ErrorHandlerManager;
import cn.draritro.gamesdk.framework.PushManager;
import cn.draritro.gamesdk.fuse.FuseWebActivity;
import cn.draritro.gamesdk.fuse.dispatch.FuseInitManager;
import cn.draritro.gamesdk.fuse.util.PrivacyDialog;
import cn.draritro.gamesdk.fuse.util.RealNameAuthDialog;
import cn.draritro.gamesdk.fuse.util.TeenagerConfirmDialog;
import cn.draritro.stubserver.DataReports;
import cn.draritro.stubserver.FuseData;

import com.vivo.unionsdk.open.VivoUnionSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's tools as the game calls them, channel 22 against the server stand-in. */
public class KKKGameSdkToolsTest extends GameFixture {

    /** A game activity whose assets hold no kkk_splash.png. */
    public static class BareActivity extends Activity {
        /**
         * Returns an AssetManager built through its no-argument constructor, so the SDK finds no
         * splash image in it, as splashShowsTheGamesImageOrTellsItIsMissing expects.
         */
        @Override
        public AssetManager getAssets() {
            try {
                return AssetManager.class.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Calls calls = new Calls();
    private Application app;
    private Activity game;

    @Before
    public void start() throws Exception {
        // Set before freshStart, so the restarted SDK sees it; getDataJson returns it at the end
        // of extendFunctionsRunInTheSdkOrReachTheChannel.
        VivoUnionSDK.channelInfo = "vivo_ad_1";
        app = freshStart();
        game = activity();
    }

    @After
    public void leave() {
        VivoUnionSDK.channelInfo = null;
        // onDestroy stops what the test started through the SDK; game is null only if start()
        // failed before building it.
        if (game != null) KKKGameSdk.getInstance().onDestroy(game);
    }

    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // seconds * 20 polls of 50 ms each, so waitFor(..., 10) polls up to 200 times, about 10 s.
        // Unlike await, it ends with an assertion.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void inited() throws InterruptedException {
        initGame(game, calls, false);
        // Both the initSuccess callback and the init manager's own flag must hold before a test
        // goes on.
        waitFor(() -> calls.got.toString().contains("initSuccess") && FuseInitManager.getInstance().isInitComplete(), 10);
    }

    private void loggedIn() throws InterruptedException {
        inited();
        KKKGameSdk.getInstance().login(game);
        waitFor(() -> calls.got.toString().contains("loginSuccess"), 10);
    }

    /** The dialog's input field with this hint. */
    private static EditText field(View root, String hint) {
        // Searches depth-first and returns the first EditText whose hint matches. A null hint
        // becomes the string "null", and no match returns null.
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText v = field(((ViewGroup) root).getChildAt(i), hint);
            if (v != null) return v;
        }
        return null;
    }

    private Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call yields the next started activity
        // or null.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void idsComeFromTheGameConfig() {
        // The package id comes from the game config; with no user logged in, the current user id
        // is empty.
        assertEquals("2002", KKKGameSdk.getInstance().getPackageId(game));
        // no 3KWAN_DEPLOY_ID: the platform channel id
        assertEquals(22, KKKGameSdk.getInstance().getDeployId(game));
        assertEquals("", KKKGameSdk.getInstance().getCurrentUserId(game));
    }

    @Test
    public void gmPageOpensTheServersPageForTheReportedRole() throws Exception {
        KKKGameSdk.getInstance().openGmPage(game);
        // Before any role is reported, the GM page refuses with a toast.
        assertEquals("角色接口还未调用", ShadowToast.getTextOfLatestToast());

        loggedIn();
        KKKGameRoleData role = new KKKGameRoleData();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setUserMoney("100");
        role.setVipLevel("1");
        role.setRoleCTime("1700000000");
        KKKGameSdk.getInstance().roleLevelUpdate(game, role);
        waitFor(() -> !server.fuse.reports("/sdk/role").isEmpty(), 5);
        KKKGameSdk.getInstance().openGmPage(game);
        final Intent[] page = new Intent[1];
        // nextStarted removes the intent, so the first one found is kept in page[0]. The
        // short-circuit then stops further calls, and the final check in waitFor stays true.
        waitFor(() -> page[0] != null || (page[0] = nextStarted()) != null, 5);
        assertEquals(FuseWebActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals(server.url() + "/page/gm?role_id=r1&server_id=s1", page[0].getStringExtra("url"));
    }

    @Test
    public void agreementsOpenTheConfiguredPageThrottledAndTeenagerModeAfterLogin() throws Exception {
        server.fuse.teenagerInfo = new JSONObject().put("title", "青少年模式").put("user_status", 0)
                .put("rule_show_freq", 1).put("rule_content", "规则");
        // an empty cp_ext in the login answer still lets the teenager info through
        server.fuse.cpExt = "";
        loggedIn();
        KKKGameSdk.getInstance().openPrivacy(game);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        WebView page = privacy.findViewById(game.getResources().getIdentifier("kkk_fuse_yinsi_wv", "id", game.getPackageName()));
        // The WebView is found by its resource name in the game's package, and the loaded URL is
        // the agreement page for the privacy document.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/page/agreement?&fw_doc_type=yinsi&"));

        // within 2 s: dropped
        KKKGameSdk.getInstance().openAgreementView(game, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(privacy, ShadowDialog.getLatestDialog());

        Thread.sleep(2000);
        // After the 2 s pause, type 6 opens the TeenagerConfirmDialog, which the logged-in user
        // can then close with its back button.
        KKKGameSdk.getInstance().openAgreementView(game, 6);
        Dialog teenager = ShadowDialog.getLatestDialog();
        assertTrue(teenager instanceof TeenagerConfirmDialog);
        assertTrue(teenager.isShowing());
        click(teenager, "返回");
        assertFalse(teenager.isShowing());
    }

    @Test
    public void realNamePageSendsTheIdAndTellsTheGameTheAge() throws Exception {
        loggedIn();
        KKKGameSdk.getInstance().openRealNamePage(game, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameAuthDialog && dialog.isShowing());
        // The inputs are found by their hint texts, not by ids.
        field(dialog.getWindow().getDecorView(), "请输入真实姓名").setText("张三");
        field(dialog.getWindow().getDecorView(), "请输入身份证号码").setText("11010519491231002X");
        click(dialog, "立即认证");
        waitFor(() -> calls.got.toString().contains("realName"), 5);

        FuseData.User user = server.fuse.user(CommonBackLoginInfo.getInstance().userId);
        assertEquals("11010519491231002X", user.idNumber);
        // The age in the callback is the one the server derived from the ID number it stored, so
        // the test reads it from the server instead of hard-coding it.
        assertEquals("realName {\"age\":" + user.age + ",\"flag\":false}", calls.last());
        waitFor(() -> !dialog.isShowing(), 2);
    }

    @Test
    public void phoneBoundFollowsTheLastLogin() throws Exception {
        // False before any login; after a login answer with bindPhone 1, true.
        assertFalse(KKKGameSdk.getInstance().checkBindPhoneState());
        server.fuse.bindPhone = 1;
        loggedIn();
        assertTrue(KKKGameSdk.getInstance().checkBindPhoneState());
    }

    @Test
    public void permissionsAskAfterTheTipAndAnswerTheGame() {
        // result[0] receives the granted permissions and result[1] the denied ones.
        final String[][] result = new String[2][];
        PermissionCallBack back = new PermissionCallBack() {
            @Override
            public void checkPermissionResult(String[] granted, String[] denied) {
                result[0] = granted;
                result[1] = denied;
            }
        };
        KKKGameSdk.getInstance().checkPermission(game, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA}, back, "拍照需要相机");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tip dialog shows its title, the reason passed in, then the cancel and confirm
        // buttons.
        assertEquals("权限申请|拍照需要相机|取消|确定|", texts(tip));
        click(tip, "确定");

        // Confirming starts K3PermissionsGrantActivity; building it from that intent runs its
        // request.
        Activity ask = Robolectric.buildActivity(K3PermissionsGrantActivity.class, nextStarted()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // Only CAMERA reaches the system request; READ_PHONE_STATE does not.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, result[0]);
        // With nothing denied, the denied side is null, not an empty array.
        assertNull(result[1]);
        assertTrue(ask.isFinishing());

        assertFalse(KKKGameSdk.getInstance().shouldShowRequestPermissionRationaleCompat(game, Manifest.permission.CAMERA));
        KKKGameSdk.getInstance().goToSettingPage(game);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
    }

    @Test
    public void hostModelIsStoredForTheNextStart() {
        KKKGameSdk.getInstance().changeHostTest(game);
        // changeHostTest only stores the choice: ipModel keeps its value until the next
        // attachBaseContext reads it back as 4 and shows the toast.
        assertEquals(2, K3Host.ipModel);
        KKKGameSdk.getInstance().attachBaseContext(app, app);
        assertEquals(4, K3Host.ipModel);
        assertEquals("融合当前使用环境非正式环境:4", ShadowToast.getTextOfLatestToast());

        KKKGameSdk.getInstance().changeHostOnline(game);
        KKKGameSdk.getInstance().attachBaseContext(app, app);
        // changeHostOnline likewise takes effect on the next start, which sets ipModel back to 2.
        assertEquals(2, K3Host.ipModel);
    }

    @Test
    public void extendFunctionsRunInTheSdkOrReachTheChannel() throws Exception {
        server.fuse.qqGroupSecret = "qq_secret_1";
        inited();
        KKKGameSdk sdk = KKKGameSdk.getInstance();
        sdk.extendFunctionExecute(game, "callJoinQQGroup", null);
        // %3D is the URL encoding of '=', so the started URI ends with the server's QQ-group
        // secret as the k parameter.
        assertTrue(nextStarted().getDataString().endsWith("k%3Dqq_secret_1"));
        // Only init has run, not login, so the user age is 0.
        assertEquals(0, sdk.extendFunctionExecute(game, "getUserAge", null));
        assertEquals(false, sdk.extendFunctionExecute(game, "playFuseVideoAdEnable", null));

        sdk.extendFunctionExecute(game, "openFuseWebView", "{\"url\":\"" + server.url() + "/page/news\"}");
        assertEquals(server.url() + "/page/news", nextStarted().getStringExtra("url"));

        final String[] agreement = new String[1];
        sdk.extendFunctionExecute(game, "getAgreementConfig", null, (KKKCallback) (code, data) -> agreement[0] = code + " " + data);
        // The callback runs synchronously with code 0 and the agreement state as JSON.
        assertEquals("0 {\"agreement_state\":0}", agreement[0]);

        assertEquals(false, sdk.extendFunctionExecute(game, "shareWechatEnable", null));
        sdk.extendFunctionExecute(game, "share", "{\"target\":\"wechat\",\"shareId\":1}");
        assertEquals("未安装微信或未配置微信分享", ShadowToast.getTextOfLatestToast());

        // vivo's ad-channel info, through the channel
        assertEquals("{\"channelInfo\":\"vivo_ad_1\"}", sdk.extendFunctionExecute(game, "getDataJson", null).toString());
    }

    @Test
    public void splashShowsTheGamesImageOrTellsItIsMissing() {
        KKKGameSdk.getInstance().showSplashPage(game);
        Dialog splash = ShadowDialog.getLatestDialog();
        // showSplashPage shows a SplashDialog, and hideSplashPage closes that same dialog.
        assertTrue(splash instanceof SplashDialog && splash.isShowing());
        KKKGameSdk.getInstance().hideSplashPage();
        assertFalse(splash.isShowing());

        KKKGameSdk.getInstance().showSplashPage(Robolectric.buildActivity(BareActivity.class).setup().get());
        assertEquals("找不到：kkk_splash.png", ShadowToast.getTextOfLatestToast());
        // With no image in the assets, only a toast appears and no new dialog is shown.
        assertSame(splash, ShadowDialog.getLatestDialog());
    }

    @Test
    public void crashIsLoggedAndHandedOnToThePreviousHandler() throws Exception {
        // Dropping the ErrorHandlerManager singleton makes initErrorHandler capture the handler
        // installed just below as the one to pass crashes on to.
        Field fresh = ErrorHandlerManager.class.getDeclaredField("instance");
        fresh.setAccessible(true);
        fresh.set(null, null);
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            KKKGameSdk.getInstance().initErrorHandler(app);
            KKKGameSdk.getInstance().configErrorHandler(app, "com.example.game");
            Throwable crash = new IllegalStateException("test crash");
            // Calling the installed default handler directly runs the SDK's handler on this
            // thread. It must log the message with the configured package name, then pass the same
            // Throwable on exactly once.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            boolean logged = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("K3Log")) {
                logged |= item.msg.contains("test crash") && item.msg.contains("com.example.game");
            }
            assertTrue(logged);
        } finally {
            // The original default handler is restored even when an assertion fails, so later
            // tests keep it.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void pushStartsWithTheApplicationAndTheActivity() {
        KKKGameSdk.getInstance().initPushApp(app);
        // The push context follows the latest call: the Application first, then the Activity.
        assertSame(app, PushManager.getInstance().pushContext);
        KKKGameSdk.getInstance().initPush(game);
        assertSame(game, PushManager.getInstance().pushContext);
    }

    @Test
    public void eventsRunLogsAndTrackPointsReachTheServersWhileTheGameLogsIn() throws Exception {
        // Reports already received are skipped, so only those caused by this login count.
        final int before = DataReports.received().size();
        loggedIn();
        waitFor(() -> {
            List<String> all = DataReports.received();
            String data = all.subList(before, all.size()).toString();
            return data.contains("\"pn\":\"sdk_user_login\"") && data.contains("FuseSdk login");
        }, 15);
        // The first track point the server receives is the init one, carrying game id 1001 in its
        // common block.
        JSONObject track = server.fuse.reports("/sdk/track").get(0);
        assertEquals("log_point_init", track.getString("pn"));
        assertEquals("1001", track.getJSONObject("common").getString("game_id"));
    }
}
