/*
 * Runs the game-facing KKKGameSdk API on channel 22 through VivoUnionSDK against PlatformServer,
 * covering start-up, privacy, init dialogs, login, account checks, payment, exit, role reports and
 * lifecycle. Before each test, VivoUnionSDK's static switches and recording lists are reset, the
 * SDK is restarted with freshStart, and a new Activity is built. Tests change the replies through
 * server.fuse, drive the SDK, and then wait with settle or await before reading Calls, toasts,
 * dialogs, server reports and the lists VivoUnionSDK recorded.
 */
package cn.draritro.gamesdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;

import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;
import cn.draritro.gamesdk.fuse.FuseSdkImpl;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.fuse.util.ParentModeDialog;
import cn.draritro.gamesdk.fuse.util.PrivacyDialog;
import cn.draritro.stubserver.DataReports;

import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SDK as the example game calls it: channel 22 (the vivo stand-in) against the server stand-in. */
public class KKKGameSdkTest extends GameFixture {

    private Application app;
    private Activity activity;
    /**
     * JUnit makes a new test instance per test method, so this recorder starts empty in each test.
     */
    private final Calls calls = new Calls();

    @Before
    public void freshGame() throws Exception {
        // Tests below set these static switches and fill these lists, for example payPaid and
        // missedOrders. They are reset so each test starts from the same state whatever ran
        // before.
        VivoUnionSDK.privacyAgreed = false;
        VivoUnionSDK.loginCancel = false;
        VivoUnionSDK.payPaid = false;
        VivoUnionSDK.missedOrders.clear();
        VivoUnionSDK.payments.clear();
        VivoUnionSDK.reportedRoles.clear();
        VivoUnionSDK.completedOrders.clear();
        // The SDK is restarted before the Activity is built, so the Activity meets only the new
        // SDK objects.
        app = freshStart();
        activity = activity();
    }

    private void initAndLogin(boolean newLoginMode) throws InterruptedException {
        // login is called right after init without waiting for initSuccess, so login requests made
        // while init is still running are exercised.
        initGame(activity, calls, newLoginMode);
        KKKGameSdk.getInstance().login(activity);
        await(() -> calls.got.stream().anyMatch(call -> call.startsWith("loginSuccess")));
    }

    /** Settles until done: the first requests of a run may take a while. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks before each round, so it returns as soon as the condition holds. At most 20
        // settles, about 20 s. It asserts nothing; callers check the condition themselves
        // afterwards.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) settle();
    }

    private static KKKGameChargeInfo chargeInfo() {
        KKKGameChargeInfo info = new KKKGameChargeInfo();
        // The amount 600 reappears below as the amount of the order stored on the server.
        info.setAmount(600);
        info.setRate(10);
        info.setProductName("元宝");
        info.setProductIdCp("p6");
        info.setServerId("1");
        info.setRoleId("r1");
        return info;
    }

    @Test
    public void startUpPicksTheChannelTellsItOfTheAgreementAndWelcomes() throws Exception {
        FuseSdkImpl fuse = FuseSdkImpl.getInstance();
        // Channel 22 and the init URL come from the game config read at start-up. No agreement is
        // stored yet in a fresh start, so VivoUnionSDK has not been told of one.
        assertEquals(22, fuse.getChannelId());
        assertEquals("vivo", fuse.getChannelName());
        assertEquals("4.7.7.1", fuse.getChannelVersion());
        assertEquals(server.url() + "/sdk/init", HostFuse.BASIC_URL_INIT_SDK);
        assertFalse(VivoUnionSDK.privacyAgreed);

        // the next start after the privacy dialog was agreed to passes the process gate
        K3FileHelper.setBoolToSp(app, "dialog_yinsi_is_agree", "is_agree", true);
        // Running initApplication again after storing the agreement flag is what passes it on to
        // VivoUnionSDK.
        KKKGameSdk.getInstance().initApplication(app);
        assertTrue(VivoUnionSDK.privacyAgreed);

        // beforeInit's privacy event comes before init fills the common parameters, and still reaches the data server
        int before = DataReports.received().size();
        KKKGameSdk.getInstance().beforeInit(activity, (code, msg, t) -> { });
        BooleanSupplier reported = () -> {
            List<String> all = DataReports.received();
            String data = all.subList(before, all.size()).toString();
            return data.contains("\"pn\":\"sdk_privacy\"") && data.contains("\"opt_type\":\"50501\"");
        };
        await(reported);
        assertTrue(reported.getAsBoolean());

        List<String> welcome = new ArrayList<>();
        KKKGameSdk.getInstance().initWelcomeActivity(activity, (code, msg, splash) -> welcome.add(code + msg + splash));
        // No settle comes before this check, so the welcome callback must run synchronously,
        // exactly once, with its three values concatenating to "0null".
        assertEquals(List.of("0null"), welcome);
    }

    @Test
    public void privacyCheckStopsAtTheHaltNoticeElseTakesTheAgreement() throws Exception {
        List<String> answers = new ArrayList<>();
        // This halt window encloses the present, so beforeInit shows the maintenance notice and
        // never answers the callback.
        server.fuse.haltStart = "2000-01-01 00:00:00";
        server.fuse.haltEnd = "2099-12-31 23:59:59";
        KKKGameSdk.getInstance().beforeInit(activity, (code, msg, t) -> answers.add(code + msg));
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(texts(notice), texts(notice).startsWith("公告|服务器维护中|我知道了|"));
        assertTrue(answers.isEmpty());

        notice.dismiss();
        // Moving the end of the window into the past lets the next beforeInit go on to the
        // PrivacyDialog.
        server.fuse.haltEnd = "2000-01-02 00:00:00";
        KKKGameSdk.getInstance().beforeInit(activity, (code, msg, t) -> answers.add(code + msg));
        await(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog);
        // Declining opens a second dialog with the warning. Accepting there stores the agreement,
        // and the callback gets code 0 exactly once.
        click(privacy, "不同意");
        Dialog disagree = ShadowDialog.getLatestDialog();
        assertTrue(texts(disagree).contains("若不同意，将无法进入游戏"));
        click(disagree, "同意并继续");
        assertTrue(K3FileHelper.getBoolFromSp(app, "dialog_yinsi_is_agree", "is_agree"));
        assertEquals(List.of("0"), answers);
    }

    /** The game's init info lacks the product name. */
    @Test
    public void firstInitAsksForTheAgreementThenRefusesAnInitWithoutProductName() throws Exception {
        // A blank KKKGameInitInfo has no product name. A fresh start has no stored agreement, so
        // the PrivacyDialog comes before the parameter check.
        KKKGameSdk.getInstance().init(activity, new KKKGameInitInfo(), calls);
        await(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        click(ShadowDialog.getLatestDialog(), "同意");
        await(() -> !calls.got.isEmpty());
        String error = "初始化失败，初始化参数Rate<0或ProductName为空";
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The refusal is reported twice, once as a toast and once as the only initFail callback,
        // with the same text.
        assertEquals(List.of("initFail " + error), calls.got);
    }

    @Test
    public void initShowsTheForceUpdateThenTheAnnouncementThenSucceeds() throws Exception {
        // the update config carries no task id
        server.fuse.updateCfg = new JSONObject().put("update_url", server.url() + "/page/game.apk").put("update_type", 2)
                .put("task_id", "").put("title", "发现新版本").put("content", "<p>修复了问题</p>");
        server.fuse.announcement = new JSONObject().put("title", "维护公告").put("content", "今晚维护").put("black_show", 1);
        initGame(activity, calls, false);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(texts(update), texts(update).startsWith("发现新版本|修复了问题"));
        // The game hears nothing while the update dialog is open. init reports success only after
        // both dialogs are closed.
        assertTrue(calls.got.isEmpty());

        click(update, "暂不更新");
        Dialog announcement = ShadowDialog.getLatestDialog();
        assertTrue(texts(announcement), texts(announcement).startsWith("维护公告|今晚维护|"));
        click(announcement, "我知道了");
        assertEquals(List.of("initSuccess 融合初始化成功"), calls.got);
    }

    @Test
    public void loginMadeWhileInitRunsSignsInThenShowsTheNoticeAndTeenagerRules() throws Exception {
        server.fuse.loginNotice = new JSONObject().put("title", "登录公告").put("content", "欢迎回来").put("show_again", 1);
        // Both the notice and the teenager rules are enabled, so after login the notice shows
        // first and the ParentModeDialog follows once it is closed.
        server.fuse.teenagerInfo = new JSONObject().put("title", "青少年模式").put("rule_show_freq", 1).put("rule_content", "规则");
        initAndLogin(false);

        assertEquals("initSuccess 融合初始化成功", calls.got.get(0));
        assertTrue(calls.got.get(1).startsWith("loginSuccess 0 "));
        // The login payload is JSON following the "loginSuccess 0 " prefix. platform_chanle_id is
        // the SDK's own key, spelled as it stands.
        JSONObject user = new JSONObject(calls.got.get(1).substring("loginSuccess 0 ".length()));
        assertEquals("cp10001", user.getString("user_id"));
        assertEquals("vivo_player", user.getString("user_name"));
        assertEquals(22, user.getInt("platform_chanle_id"));
        // Exactly two callbacks: the notice and the teenager dialog do not call the game.
        assertEquals(2, calls.got.size());

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(texts(notice), texts(notice).startsWith("登录公告|欢迎回来|"));
        click(notice, "我知道了");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ParentModeDialog);
    }

    @Test
    public void switchAccountInNewLoginModeLogsOutButNotWithinFiveSecondsOfLogin() throws Exception {
        initAndLogin(true);
        String login = calls.last();
        // In the new login mode the payload carries the auth_code issued by the server.
        assertTrue(login, login.startsWith("loginSuccess 0 ") && login.contains("\"auth_code\":\"ac10001-1\""));

        KKKGameSdk.getInstance().reLogin(activity);
        settle();
        // A reLogin right after login is ignored: the last callback is still the login.
        assertEquals(login, calls.last());
        // A real five-second sleep moves past the window the test name gives, so the next reLogin
        // reaches the game as a logout.
        Thread.sleep(5000);
        KKKGameSdk.getInstance().reLogin(activity);
        settle();
        assertEquals("logout 0 账号登出", calls.last());
    }

    @Test
    public void checkUserClearsTheUserAfterAFailedGameLoginAndFlagsAMismatch() throws Exception {
        initAndLogin(true);
        KKKGameUserInfo user = new KKKGameUserInfo();
        user.setLoginSuccess(false);
        // A game-side login failure clears the SDK's user, so the following charge is refused with
        // a toast rather than an order.
        KKKGameSdk.getInstance().checkUserInfo(activity, user);
        settle();
        assertEquals("账号登录异常，请重新登录", ShadowToast.getTextOfLatestToast());
        KKKGameSdk.getInstance().charge(activity, chargeInfo());
        settle();
        assertEquals("用户信息过期，请重新登录", ShadowToast.getTextOfLatestToast());

        // the player signs in again in vivo's own account screen
        VivoUnionSDK.login(activity);
        settle();
        // The second login counted by the server for user 10001 is this one; the first came from
        // initAndLogin.
        assertEquals(2, server.fuse.user("10001").logins);
        user.setLoginSuccess(true);
        user.setUserId("cp-someone-else");
        user.setDeployId(22);
        // The user is marked logged in, but its id differs from the SDK's user, so the SDK shows a
        // dialog offering only the exit button.
        KKKGameSdk.getInstance().checkUserInfo(activity, user);
        settle();
        assertEquals("账号异常，请点击【退出游戏】按钮，重新登录[0]。|退出游戏|", texts(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void chargeOrdersOnTheServerPaysThroughVivoAndReportsPaidOrders() throws Exception {
        initAndLogin(false);
        KKKGameSdk.getInstance().charge(activity, chargeInfo());
        settle();
        // payPaid is false, so VivoUnionSDK reports this payment as not completed and the game
        // gets code -2. The order was still created on the server and passed to VivoUnionSDK.
        assertEquals("pay -2 支付失败", calls.last());
        VivoPayInfo unpaid = VivoUnionSDK.payments.get(0);
        assertEquals("600", server.fuse.order(unpaid.cpOrderNo).amount);
        assertEquals(server.url() + "/pay/notify", unpaid.notifyUrl);
        assertEquals(VivoUnionSDK.loginOpenId, unpaid.extUid);

        VivoUnionSDK.payPaid = true;
        KKKGameSdk.getInstance().charge(activity, chargeInfo());
        settle();
        assertEquals("pay 0 支付成功", calls.last());
        String paid = VivoUnionSDK.payments.get(1).cpOrderNo;
        server.fuse.markPaid(paid);
        // idleFor advances the main looper clock by 2 s, running delayed posts. The following
        // settle lets the resulting network replies arrive.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // An order is completed with VivoUnionSDK only once the server reports it paid, so only
        // the second order appears here.
        assertEquals(List.of("vivo" + paid), VivoUnionSDK.completedOrders);

        // the store hands over the first order as missed once the server has it paid
        server.fuse.markPaid(unpaid.cpOrderNo);
        VivoUnionSDK.missedOrders.add(new OrderResultInfo(unpaid.cpOrderNo, "vivo" + unpaid.cpOrderNo));
        VivoUnionSDK.queryMissOrderResult(VivoUnionSDK.loginOpenId);
        settle();
        // The missed order is appended after the paid one, giving two completions in the order
        // they happened.
        assertEquals(List.of("vivo" + paid, "vivo" + unpaid.cpOrderNo), VivoUnionSDK.completedOrders);
    }

    @Test
    public void exitShowsVivosChoiceAndTellsTheGame() throws Exception {
        initGame(activity, calls, false);
        await(() -> !calls.got.isEmpty());
        assertTrue(KKKGameSdk.getInstance().hasExitView(activity));
        KKKGameSdk.getInstance().showExitView(activity);
        // The exit dialog and the exit callback are posted to the main looper, so each step needs
        // an idle before it is checked.
        shadowOf(getMainLooper()).idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(exit).getMessage().toString());
        // The negative button keeps the game running and sends code -1; the positive button below
        // sends code 0.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("exit -1 继续游戏", calls.last());

        KKKGameSdk.getInstance().showExitView(activity);
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("exit 0 游戏退出", calls.last());
    }

    @Test
    public void roleReportsAreCheckedThenReachTheServerAndVivo() throws Exception {
        KKKGameRoleData role = new KKKGameRoleData();
        role.setServerId("1");
        role.setRoleId("r1");
        role.setRoleName("阿三");
        role.setRoleLevel("10");
        role.setVipLevel("1");
        // This value has 13 digits, a millisecond timestamp. The SDK wants 10 digits, so the third
        // roleCreate below is refused.
        role.setRoleCTime("1700000000000");
        initGame(activity, calls, false);
        await(() -> !calls.got.isEmpty());
        KKKGameSdk.getInstance().roleCreate(activity, role);
        shadowOf(getMainLooper()).idle();
        // Before login, role reports are refused locally with a toast.
        assertEquals("sendRole：请先登录", ShadowToast.getTextOfLatestToast());
        KKKGameSdk.getInstance().login(activity);
        settle();
        KKKGameSdk.getInstance().roleCreate(activity, role);
        shadowOf(getMainLooper()).idle();
        assertEquals("缺少UserMoney,VipLevel参数，请参考运营统计接口文档", ShadowToast.getTextOfLatestToast());
        role.setUserMoney("100");
        KKKGameSdk.getInstance().roleCreate(activity, role);
        shadowOf(getMainLooper()).idle();
        assertEquals("角色登录：RoleCTime必须传服务器时间，并且是10位时间戳不能变动的", ShadowToast.getTextOfLatestToast());
        // None of the refused reports reached the server.
        assertTrue(server.fuse.reports("/sdk/role").isEmpty());

        // "1700000000" has the 10 digits the check wants, so all three reports below are sent.
        role.setRoleCTime("1700000000");
        KKKGameSdk.getInstance().roleCreate(activity, role);
        KKKGameSdk.getInstance().roleLogin(activity, role);
        KKKGameSdk.getInstance().roleLevelUpdate(activity, role);
        settle();
        // A TreeSet sorts and removes duplicates, so "[0, 1, 2]" proves the three calls produced
        // three distinct upload types, whatever order they arrived in.
        TreeSet<String> types = new TreeSet<>();
        for (JSONObject report : server.fuse.reports("/sdk/role")) {
            assertEquals("10001", report.getString("user_id"));
            assertEquals("r1", report.getString("role_id"));
            types.add(report.getString("upload_type"));
        }
        assertEquals("[0, 1, 2]", types.toString());
        assertEquals("阿三", VivoUnionSDK.reportedRoles.get(VivoUnionSDK.reportedRoles.size() - 1).roleName);
    }

    @Test
    public void lifecycleAndUserCentreReachTheSdkAndOnDestroyStopsReceiverAndHeartbeat() throws Exception {
        // A one-second heartbeat interval lets the 1.5 s sleep after onDestroy show that no more
        // beats arrive.
        server.fuse.addictionCfg = new JSONObject().put("heartbeat_enable", 1).put("heartbeat_interval", 1);
        initAndLogin(false);
        KKKGameSdk sdk = KKKGameSdk.getInstance();
        Dialog shown = ShadowDialog.getLatestDialog();
        sdk.showPersonView(activity);
        sdk.onStart(activity);
        sdk.onRestart(activity);
        sdk.onResume(activity);
        sdk.onWindowFocusChanged();
        sdk.onNewIntent(new Intent());
        sdk.onActivityResult(1, Activity.RESULT_OK, null);
        sdk.onConfigurationChanged(new Configuration());
        sdk.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        sdk.onPause(activity);
        sdk.onStop(activity);
        settle();
        // None of these calls shows a new Dialog, including showPersonView: the latest dialog is
        // still the one from login.
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertEquals(1, networkReceivers());
        assertFalse(server.fuse.reports("/sdk/online_time").isEmpty());

        sdk.onDestroy(activity);
        settle();
        int beats = server.fuse.reports("/sdk/online_time").size();
        Thread.sleep(1500);
        assertEquals(beats, server.fuse.reports("/sdk/online_time").size());
        assertEquals(0, networkReceivers());
    }

    private long networkReceivers() {
        // Receivers are matched by simple class name. The stream count is a long, so it is
        // compared as one.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver().getClass().getSimpleName().equals("NetworkChangeReceiver")).count();
    }
}
