/*
 * Runs one screen of buttons, each calling a single KKKGameSdk method, and prints every response
 * and callback to standard output. The activity is also the KKKGameCallBack passed to init, so
 * login results arrive in the overrides below and set uid. The checkUser, role, charge and
 * networkCheck buttons read uid when pressed. Init runs automatically at the end of onCreate,
 * after every button exists. Each lifecycle and system callback calls super and then hands its
 * arguments to the SDK.
 */
package cn.draritro.example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.draritro.component.tools.network.check.K3NetworkCheckActivity;
import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.api.PermissionCallBack;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;
import cn.draritro.gamesdk.base.inter.KKKAdCallback;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The example game's one screen: init in onCreate, its lifecycle handed to the SDK, one button per
 * SDK call, and every callback printed as it arrives.
 */
public class ExampleActivity extends Activity implements KKKGameCallBack {

    /** the extend functions the SDK knows, and one it hands to the channel */
    private static final String[] EXTEND = {"callJoinQQGroup", "getUserAge", "playFuseVideoAdEnable",
            "playFuseVideoAd", "openFuseWebView", "getAgreementConfig", "openAgreementTip",
            "shareWechatEnable", "share", "startLiveEnable"};

    /**
     * The one SDK object every button, callback registration and lifecycle forward in this
     * activity goes through.
     */
    private final KKKGameSdk sdk = KKKGameSdk.getInstance();
    /**
     * add appends to this in the order of the add calls in onCreate, so that order is the
     * on-screen order.
     */
    private LinearLayout buttons;
    /** the user_id of the last login */
    private String uid = "";
    /**
     * Sent as a decimal string by roleData and chargeInfo; only the roleLevel button changes it.
     */
    private int roleLevel = 1;

    /**
     * Every echo, response and callback goes to standard output here, where the runner's session
     * output shows it between commands.
     */
    static void print(String line) {
        System.out.println(line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the first add call below, which appends to it.
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        setTitle("KKK example game");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(buttons);
        setContentView(scroll);

        // The responses of these first two calls print with a [response] prefix; the SDK's
        // KKKGameCallBack events below print with [callback].
        add("welcome", () -> sdk.initWelcomeActivity(this, (code, msg, splash) ->
                print("[response] initWelcomeActivity " + code + " \"" + msg + "\" " + splash)));
        add("beforeInit", () -> sdk.beforeInit(this, (code, msg, t) ->
                print("[response] beforeInit " + code + " \"" + msg + "\" " + t)));
        // Passes this activity as the callback, so results come back through onInitSuccess,
        // onLoginSuccess and the other overrides below.
        add("init", () -> sdk.init(this, initInfo(), this));
        add("login", () -> sdk.login(this));
        add("reLogin", () -> sdk.reLogin(this));
        add("checkUser", () -> {
            KKKGameUserInfo userInfo = new KKKGameUserInfo();
            // Login counts as successful exactly when onLoginSuccess left a non-empty user_id;
            // after onLogout or an unparsable login payload, uid is empty and this reports false.
            userInfo.setLoginSuccess(!uid.isEmpty());
            userInfo.setUserId(uid);
            userInfo.setDeployId(sdk.getDeployId(this));
            sdk.checkUserInfo(this, userInfo);
        });
        add("charge", () -> sdk.charge(this, chargeInfo()));
        add("exit", () -> {
            print("hasExitView: " + sdk.hasExitView(this));
            sdk.showExitView(this);
        });
        add("roleCreate", () -> sdk.roleCreate(this, roleData()));
        add("roleLogin", () -> sdk.roleLogin(this, roleData()));
        add("roleLevel", () -> {
            // Raised before roleData builds the payload, so the update carries the new level: the
            // first press sends 2, the next 3.
            roleLevel++;
            sdk.roleLevelUpdate(this, roleData());
        });
        add("userCenter", () -> sdk.showPersonView(this));
        add("ids", () -> print("packageId: " + sdk.getPackageId(this) + ", deployId: " + sdk.getDeployId(this)
                + ", currentUserId: \"" + sdk.getCurrentUserId(this) + "\""));
        add("gm", () -> sdk.openGmPage(this));
        // Makes six buttons, agreement1 to agreement6, each passing its own number as the option.
        for (int type = 1; type <= 6; type++) {
            // A copy is needed because a lambda may capture only effectively final locals, and
            // type changes on every round.
            final long option = type;
            add("agreement" + type, () -> sdk.openAgreementView(this, option));
        }
        add("privacyPage", () -> sdk.openPrivacy(this));
        add("realName", () -> sdk.openRealNamePage(this, 1));
        add("phoneBound", () -> print("phone bound: " + sdk.checkBindPhoneState()));
        add("permission", () -> {
            // The rationale is printed before the request. The granted and denied lists come back
            // later through the callback, once onRequestPermissionsResult hands the system's
            // answer to the SDK.
            print("rationale for CAMERA: " + sdk.shouldShowRequestPermissionRationaleCompat(this, Manifest.permission.CAMERA));
            sdk.checkPermission(this, new String[]{Manifest.permission.CAMERA}, new PermissionCallBack() {
                @Override
                public void checkPermissionResult(String[] granted, String[] denied) {
                    print("[response] permission granted " + Arrays.toString(granted) + " denied " + Arrays.toString(denied));
                }
            }, "拍照需要相机权限");
        });
        add("settings", () -> sdk.goToSettingPage(this));
        add("hostDemo", () -> sdk.changeHostDemo(this));
        add("hostTest", () -> sdk.changeHostTest(this));
        add("hostOnline", () -> sdk.changeHostOnline(this));
        // Makes one button per EXTEND entry; the enhanced-for variable is a new effectively final
        // local each round, so each lambda keeps its own name. The return value prints at once,
        // and the two functions with callbacks print again when they answer.
        for (String name : EXTEND) {
            add(name, () -> print("[response] " + name + " -> " + sdk.extendFunctionExecute(this, name, extendParams(name), extendBack(name))));
        }
        add("splashShow", () -> sdk.showSplashPage(this));
        add("splashHide", () -> sdk.hideSplashPage());
        add("crashHandler", () -> {
            // initErrorHandler runs first; configErrorHandler is guarded so that a failure there
            // is printed instead of escaping the click handler.
            sdk.initErrorHandler(this);
            try {
                sdk.configErrorHandler(this, getPackageName());
            } catch (Exception e) {
                print("configErrorHandler: " + e);
            }
        });
        // Throws on a separate named thread, so the click returns normally and the exception goes
        // unhandled on that thread, not the main one.
        add("crash", () -> new Thread(() -> {
            throw new IllegalStateException("example crash");
        }, "example-crash").start());
        add("push", () -> {
            // initPushApp takes the Application, initPush takes this activity; they are called in
            // that order.
            sdk.initPushApp(getApplication());
            sdk.initPush(this);
        });
        // The extras carry the current uid and the host that MetaDataUtil reads, given as the url.
        add("networkCheck", () -> startActivity(new Intent(this, K3NetworkCheckActivity.class)
                .putExtra("net", "wifi").putExtra("operator", "example").putExtra("userID", uid)
                .putExtra("domainDescription", "fuse host").putExtra("url", MetaDataUtil.getHost(this))));

        // Runs init once at start, after every button exists; the init button repeats the same
        // call with a freshly built KKKGameInitInfo.
        sdk.init(this, initInfo(), this);
    }

    /**
     * Makes one button whose click runs action on the main thread and appends it below the earlier
     * ones.
     */
    private void add(String name, Runnable action) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(v -> action.run());
        buttons.addView(button);
    }

    /**
     * Builds a new object for each call, so the automatic init and the init button send the same
     * settings.
     */
    private KKKGameInitInfo initInfo() {
        KKKGameInitInfo info = new KKKGameInitInfo();
        info.isNewLoginMode = true;
        info.setRate(10);
        info.setProductName("钻石");
        return info;
    }

    /**
     * Reads uid and roleLevel when called, so role calls made before a login carry an empty uid;
     * every other field is a fixed example value.
     */
    private KKKGameRoleData roleData() {
        KKKGameRoleData data = new KKKGameRoleData();
        data.setUid(uid);
        data.setServerId("1");
        data.setServerName("一区");
        data.setRoleId("10001");
        data.setRoleName("Hero");
        data.setRoleLevel("" + roleLevel);
        data.setVipLevel("0");
        data.setUserMoney("0");
        data.setRoleCTime("1735689600");
        return data;
    }

    /**
     * Built anew for each charge press, with uid and roleLevel read at that moment; the rest is
     * fixed, including a rate of 10 equal to initInfo's.
     */
    private KKKGameChargeInfo chargeInfo() {
        KKKGameChargeInfo info = new KKKGameChargeInfo();
        info.setAmount(600);
        info.setRate(10);
        info.setProductName("60钻石");
        info.setProductIdCp("diamond60");
        info.setUid(uid);
        info.setServerId("1");
        info.setServerName("一区");
        info.setRoleId("10001");
        info.setRoleName("Hero");
        info.setRoleLevel("" + roleLevel);
        info.setVipLevel("0");
        info.setLastMoney("0");
        info.setCallBackInfoCP("example");
        return info;
    }

    /**
     * Only openFuseWebView and share get a JSON string: the web view's url is the MetaDataUtil
     * host with a slash appended. Every other name gets the empty string.
     */
    private String extendParams(String name) {
        if ("openFuseWebView".equals(name)) {
            return "{\"url\":\"" + MetaDataUtil.getHost(this) + "/\"}";
        }
        if ("share".equals(name)) {
            return "{\"target\":\"wechat\",\"type\":1,\"text\":\"来玩吧\",\"shareId\":1}";
        }
        return "";
    }

    /**
     * Gives a typed callback to the two functions that answer later; the cast gives each lambda
     * its target type. Every other name gets null.
     */
    private Object extendBack(String name) {
        if ("playFuseVideoAd".equals(name)) {
            return (KKKAdCallback) (code, msg) -> print("[response] playFuseVideoAd " + code + " \"" + msg + "\"");
        }
        if ("getAgreementConfig".equals(name)) {
            return (KKKCallback) (code, data) -> print("[response] getAgreementConfig " + code + " " + data);
        }
        return null;
    }

    // ---- KKKGameCallBack ----

    @Override
    public void onInitSuccess(String msg) {
        print("[callback] onInitSuccess \"" + msg + "\"");
    }

    @Override
    public void onInitFail(String msg) {
        print("[callback] onInitFail \"" + msg + "\"");
    }

    @Override
    public void onLoginSuccess(long code, String data) {
        print("[callback] onLoginSuccess " + code + " " + data);
        // optString gives the empty string when user_id is absent, and data that does not parse
        // lands in the catch; either way uid ends up empty and checkUser then reports no login.
        try {
            uid = new JSONObject(data).optString("user_id");
        } catch (Exception e) {
            uid = "";
        }
    }

    @Override
    public void onLoginFail(int code) {
        print("[callback] onLoginFail " + code);
    }

    @Override
    public void onLogout(long code, String msg) {
        print("[callback] onLogout " + code + " \"" + msg + "\"");
        // Clearing uid makes later checkUser, role and charge calls send an empty user id.
        uid = "";
    }

    @Override
    public void onRelogin(int code, String msg) {
        print("[callback] onRelogin " + code + " \"" + msg + "\"");
    }

    @Override
    public void onPayFinish(long code, String msg) {
        print("[callback] onPayFinish " + code + " \"" + msg + "\"");
    }

    @Override
    public void onExit(long code, String msg) {
        print("[callback] onExit " + code + " \"" + msg + "\"");
        // 0: the player confirmed the exit
        if (code == 0) {
            finish();
        }
    }

    @Override
    public void onCallback(int code, String msg) {
        print("[callback] onCallback " + code + " \"" + msg + "\"");
    }

    @Override
    public void onRealNameResult(String result) {
        print("[callback] onRealNameResult " + result);
    }

    // ---- lifecycle, handed to the SDK ----

    @Override
    protected void onStart() {
        // This method and each one below call super first and then pass the same arguments to the
        // matching SDK method.
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The SDK's method takes no argument, so hasFocus reaches only super.
        sdk.onWindowFocusChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forward is how a permission answer reaches the SDK and then the PermissionCallBack
        // of the permission button; the runner's answerPermissions calls this method.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
