/*
 * Robolectric tests for the fuse SDK's init, login and charge flow against a local PlatformServer.
 * setUp drops the singletons by reflection, resets login info, starts the server and points both
 * the game activity's assets and the SDK's base context at a fuse_cfg.properties that names that
 * server as host. Game and channel callbacks are dynamic proxies that log each method name to
 * calls and its latest arguments to args. Tests count those calls, and pull out the fuse callback
 * handed to the channel to act as the channel. waitFor polls while draining the main looper,
 * because replies can land after the calling method returns.
 */
package cn.draritro.gamesdk.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.draritro.component.tools.view.dialog.K3TipsDialog;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.Config;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.inter.IChannelCharge;
import cn.draritro.gamesdk.base.inter.IChannelInit;
import cn.draritro.gamesdk.base.inter.IChannelLogin;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.fuse.dispatch.ChannelCallbackManager;
import cn.draritro.gamesdk.fuse.dispatch.FuseInitManager;
import cn.draritro.gamesdk.fuse.dispatch.PrivacyManager;
import cn.draritro.gamesdk.fuse.entity.InitState;
import cn.draritro.gamesdk.fuse.http.FuseApi;
import cn.draritro.stubserver.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FuseSdkImplTest {

    /** The game's activity: its assets hold the game's fuse_cfg.properties. */
    public static class GameActivity extends Activity {
        /**
         * Static because Robolectric builds the activity itself; setUp sets it before
         * buildActivity so the activity reads the right config.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    private PlatformServer server;
    private Activity activity;
    /**
     * Every recorded call appends its name here, so count can see repeats.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the latest arguments for each method name; a second call with the same name
     * overwrites the first.
     */
    private final Map<String, Object[]> args = new ConcurrentHashMap<>();

    private static AssetManager gameAssets(String host) throws Exception {
        // A zip laid out like an APK, with the config under assets/ where an AssetManager looks.
        File apk = File.createTempFile("game", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/fuse_cfg.properties"));
            // Game id 1001, package id 2002 and the given host, so tests can send the SDK to the
            // stub server or to a dead port.
            zip.write(("3KWAN_GAMEID=1001\n3KWAN_PackageID=2002\n3KWAN_HOST=" + host + "\n").getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        // addAssetPath is called by reflection to make the new manager read assets from the zip.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return assets;
    }

    /** The game's application context, configured for the given host. */
    private static Context gameContext(String host) throws Exception {
        final AssetManager assets = gameAssets(host);
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }

            @Override
            public Context getApplicationContext() {
                // Returning itself keeps code that asks for the application context on the
                // overridden assets instead of the real application.
                return this;
            }
        };
    }

    /** Records each call's method name and arguments. */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object methods are answered without logging: equals by identity, hashCode 0,
                // toString the interface name.
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : type.getName();
            }
            calls.add(m.getName());
            // A no-arg call gives a null array, stored as an empty one so every entry in args is
            // an array.
            args.put(m.getName(), a == null ? new Object[0] : a);
            // Each logged call returns null, so the proxy suits methods returning void or an
            // object.
            return null;
        });
    }

    private int count(String name) {
        return Collections.frequency(calls, name);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each round so posted
        // callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold once the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    /** Drops the singletons, so each test starts from a fresh process's state. */
    private static void fresh(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            // Each class passed must have a static field named instance; nulling it makes the next
            // getInstance build a new object.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        fresh(FuseSdkImpl.class, FuseInitManager.class, ChannelCallbackManager.class, PrivacyManager.class);
        // Login info is a singleton too but is not dropped by fresh, so it is reset here.
        CommonBackLoginInfo.getInstance().reset();
        server = PlatformServer.start(0);
        // Must come before buildActivity, since GameActivity reads this static field in getAssets.
        GameActivity.assets = gameAssets(server.url());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Config config = new Config();
        config.channelName = "test";
        // The SDK's base context reads the same config, so its requests also go to the stub
        // server.
        FuseSdkImpl.getInstance().attachBaseContext2(gameContext(server.url()), config);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game's init; answers the fuse side's callback that the channel receives. */
    private IFuseResponse init() {
        KKKGameInitInfo initInfo = new KKKGameInitInfo();
        initInfo.setProductName("元宝");
        initInfo.setRate(10);
        // init2 hands the channel a fuse callback as the second argument of channelInit.
        FuseSdkImpl.getInstance().init2(activity, initInfo, record(KKKGameCallBack.class), record(IChannelInit.class));
        // Needs channelInit to have been called before init2 returns; otherwise args has no entry
        // and this throws.
        return (IFuseResponse) args.get("channelInit")[1];
    }

    @Test
    public void initStatesRetryLimitAndAgreementUrls() throws Exception {
        FuseInitManager m = FuseInitManager.getInstance();
        // Before startInit, a fresh manager already reports initializing and not complete.
        assertTrue(m.isInitializing());
        assertFalse(m.isInitComplete());
        // The agreement URL stays "" until init has succeeded.
        assertEquals("", m.getAgreementUrl(1));
        // The test sets the game-side state to SUC in both runs, so the result depends on the
        // server request.
        m.setGameInitState(InitState.SUC);
        String dead;
        // Binding and closing a free port gives a URL with nothing listening, so requests to it
        // fail fast.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort();
        }
        // Tracking is pointed at the dead host, so this startInit fails and leaves init not
        // complete.
        FuseApi.initEventTracking(gameContext(dead));
        m.startInit(activity);
        waitFor(() -> !m.isInitializing());
        assertFalse(m.isInitComplete());
        // Three retries each start a new attempt, and each of them fails again.
        for (int i = 1; i <= 3; i++) {
            m.retryInit(activity);
            assertTrue("retry " + i, m.isInitializing());
            waitFor(() -> !m.isInitializing());
        }
        // The fourth retry starts nothing and only shows the init-failed toast.
        m.retryInit(activity);
        assertFalse(m.isInitializing());
        assertEquals("融合初始化失败，请重启游戏重试", ShadowToast.getTextOfLatestToast());

        FuseApi.initEventTracking(gameContext(server.url()));
        // A new manager starts with its retry count back at zero, now talking to the live server.
        fresh(FuseInitManager.class);
        FuseInitManager ok = FuseInitManager.getInstance();
        ok.setGameInitState(InitState.SUC);
        ok.startInit(activity);
        waitFor(ok::isInitComplete);
        assertFalse(ok.isInitializing());
        // Types 1 to 5 map to these names in order; type 3, for example, gives server.url() +
        // "/page/agreement?&fw_doc_type=yinsi".
        String[] docs = {"age", "xieyi", "yinsi", "person", "share"};
        for (int type = 1; type <= 5; type++) {
            assertEquals(server.url() + "/page/agreement?&fw_doc_type=" + docs[type - 1], ok.getAgreementUrl(type));
        }
    }

    @Test
    public void loginDuringInitIsParkedAndCarriedOutOnceInitCompletes() throws Exception {
        IFuseResponse fuse = init();
        // Login before the channel has reported init success must not reach the channel yet.
        FuseSdkImpl.getInstance().login(activity, record(IChannelLogin.class));
        assertEquals(0, count("channelLogin"));
        // A zero code counts as success: onInitSuccess fires and the waiting login runs once.
        fuse.onInit(0, "渠道初始化成功");
        waitFor(() -> count("onInitSuccess") == 1);
        assertEquals(1, count("channelLogin"));
        // A second success report is ignored; both counts stay at 1.
        fuse.onInit(0, "渠道初始化成功");
        assertEquals(1, count("onInitSuccess"));
        assertEquals(1, count("channelLogin"));
    }

    @Test
    public void chargeStopsAtEachFailedCheckInOrder() throws Exception {
        IChannelCharge channel = record(IChannelCharge.class);
        KKKGameChargeInfo info = new KKKGameChargeInfo();
        info.setAmount(600);
        info.setProductName("元宝");
        info.setProductIdCp("p1");
        info.setState(true);
        FuseSdkImpl sdk = FuseSdkImpl.getInstance();
        // With init not done, charge stops at the first check and the channel is not called.
        sdk.charge(activity, info, channel);
        assertEquals("初始化失败，停止充值", ShadowToast.getTextOfLatestToast());

        IFuseResponse fuse = init();
        fuse.onInit(0, "");
        waitFor(() -> count("onInitSuccess") == 1);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network makes the second check fail; the old network is put back after.
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.charge(activity, info, channel);
        assertEquals("请检查您的网络配置，稍后重试！", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // Without a login, charge stops with the expired-user toast and sets the charge info's
        // state to false.
        sdk.charge(activity, info, channel);
        assertEquals("用户信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isState());

        // The channel reports a login through the fuse callback, which makes the SDK log the game
        // in.
        ChannelLoginResult channelUser = new ChannelLoginResult(new JSONObject().put("openid", "open-1"));
        channelUser.userId = "open-1";
        fuse.onLogin(0, "", channelUser, null);
        waitFor(() -> count("onLoginSuccess") == 1);
        // A uid that differs from the logged-in cpUserId opens a tips dialog before the channel is
        // asked for order params.
        info.setUid("cp-someone-else");
        sdk.charge(activity, info, channel);
        assertTrue(ShadowDialog.getLatestDialog() instanceof K3TipsDialog);
        assertEquals(0, count("getOrderExtParams"));

        // With a matching uid every check passes: an order is placed on the server and
        // channelCharge gets the order JSON as its third argument.
        info.setUid(CommonBackLoginInfo.getInstance().cpUserId);
        sdk.charge(activity, info, channel);
        waitFor(() -> count("channelCharge") == 1);
        JSONObject order = (JSONObject) args.get("channelCharge")[2];
        // The SDK writes the new order id back into the charge info, and the channel gets the same
        // id.
        assertEquals(order.getString("order_id"), info.getOrderId());
        // The server kept the amount from the charge info, 600, as the string "600".
        assertEquals("600", server.fuse.order(info.getOrderId()).amount);
        assertNotNull(order.getJSONObject("ext_channel_resp").getString("notifyUrl"));
    }
}
