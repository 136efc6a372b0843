/*
 * Robolectric tests for the fuse HTTP layer: the domain list lookup with its two fallbacks, and
 * how replies and failures are turned into K3ResultInfo. setUp starts a PlatformServer and
 * reserves a dead URL by binding and releasing a free port. await gives a request a callback that
 * records the reply, then sleeps and drains the main looper until that reply arrives. HostFuse's
 * static fields are set before each call, and HostFuse.init() is called between cases to build the
 * URLs again from hostSetting.
 */
package cn.draritro.gamesdk.fuse.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.gamesdk.base.http.HostBase;
import cn.draritro.gamesdk.fuse.entity.init.InitBean;
import cn.draritro.stubserver.PlatformServer;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FuseHttpTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    private String dead;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a request and waits for its answer on the main looper. */
    private K3ResultInfo await(java.util.function.Consumer<K3RequestCallback> request) throws InterruptedException {
        AtomicReference<K3ResultInfo> result = new AtomicReference<>();
        // An array, so the lambda can set it and the polling loop can read it.
        boolean[] answered = {false};
        request.accept(info -> {
            result.set(info);
            answered[0] = true;
        });
        // Up to 500 rounds of 20 ms each, idling the main looper so a reply posted there is
        // delivered.
        for (int i = 0; i < 500 && !answered[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("answered", true, answered[0]);
        return result.get();
    }

    @Test
    public void domainListComesFromHostThenBackupThenBuiltIn() throws Exception {
        // hostSetting is dead, so after init only the URLs set by hand below reach the server.
        HostFuse.hostSetting = dead;
        HostFuse.init();
        // The main list URL points at the server, whose answer rewrites the pay host, the init URL
        // and the downtime URL.
        HostFuse.BASIC_URL_HOST = server.url() + "/domain/list";
        await(cb -> FuseApi.fetchDomains(context, cb));
        assertEquals(server.url(), HostBase.GNPAY_HOST);
        assertEquals(server.url() + "/sdk/init", HostFuse.BASIC_URL_INIT_SDK);
        assertEquals(server.url() + "/cdn/halt_notice", HostBase.BASIC_URL_DOWNTIME);

        HostFuse.init();
        // After init the main list URL is built on the dead host again, so the list must come from
        // this backup URL.
        HostFuse.BASIC_URL_HOST_SERVER = server.url() + "/domain/list_backup";
        await(cb -> FuseApi.fetchDomains(context, cb));
        assertEquals(server.url() + "/user/login", HostFuse.BASIC_URL_USER_LOGIN);

        HostFuse.init();
        // With both list URLs dead and no built-in host, the callback gets -1 and the URLs stay
        // built on the dead host.
        HostBase.GNSDK_HOST = null;
        K3ResultInfo last = await(cb -> FuseApi.fetchDomains(context, cb));
        assertEquals(-1, last.code);
        assertEquals(dead + "/sdk/init", HostFuse.BASIC_URL_INIT_SDK);
    }

    @Test
    public void answersAreUnwrappedAndFailuresGiveMinusOne() throws Exception {
        HostFuse.hostSetting = server.url();
        HostFuse.init();
        // The server sends this notice back inside the init reply.
        server.fuse.announcement = new JSONObject().put("title", "维护公告").put("exit_game", 1);
        K3ResultInfo init = await(cb -> FuseApi.requestFuseInit(context, cb));
        assertEquals(0, init.code);
        // The reply's data is parsed; the notice sits under union, and exit_game becomes exitGame.
        InitBean bean = InitBean.parse(init.data);
        assertEquals("维护公告", bean.union.announcement.title);
        assertEquals(1, bean.union.announcement.exitGame);
        assertEquals(server.url() + "/page/agreement", bean.union.privacyCfg.gameCfgUrl);

        JSONObject nobody = new JSONObject().put("user_id", "nobody");
        // An unknown user makes the server refuse; its code and message come back in the result
        // unchanged.
        K3ResultInfo refused = await(cb -> FuseRequestSender.sendJsonRequest(context, HostFuse.BASIC_URL_REAL_NAME,
                nobody, cb, K3LogMode.NONE));
        assertEquals(4004, refused.code);
        assertEquals("用户不存在", refused.msg);

        // A dead host gives code -1 with data "", not a null result.
        K3ResultInfo failed = await(cb -> FuseRequestSender.sendMapRequest(context, dead + "/domain/list", null, cb,
                K3LogMode.NONE));
        assertNotNull(failed);
        assertEquals(-1, failed.code);
        assertEquals("", failed.data);
    }
}
