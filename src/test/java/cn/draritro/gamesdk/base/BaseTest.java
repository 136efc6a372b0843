/*
 * Robolectric tests for the base SDK layer: reading game settings from fuse_cfg.properties,
 * narrowing permission requests, the JSON forms and restore of login info, and posting track
 * events. The config test wraps the application context so that its class loader sees only a
 * temporary META-INF folder and its assets are either the app's own or empty. The permission test
 * inspects the activity the SDK starts and the answers its callback gets. The track test points
 * the track listener at a local PlatformServer and polls that server until the report shows up.
 */
package cn.draritro.gamesdk.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import cn.draritro.gamesdk.api.PermissionCallBack;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.FuseLoginStack;
import cn.draritro.gamesdk.base.track.EventTrackManager;
import cn.draritro.gamesdk.base.track.TrackListener;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.PermissionUtil;
import cn.draritro.stubserver.PlatformServer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    /** A game context whose fuse_cfg.properties lies in META-INF and, with gameAssets, in the game's assets too. */
    private static Context gameContext(Context base, String metaInfCfg, boolean gameAssets) throws Exception {
        // The temp folder acts as a classpath root, so META-INF/fuse_cfg.properties inside it is
        // what a resource lookup through the loader finds.
        File dir = Files.createTempDirectory("game").toFile();
        new File(dir, "META-INF").mkdirs();
        Files.write(new File(dir, "META-INF/fuse_cfg.properties").toPath(), metaInfCfg.getBytes(StandardCharsets.UTF_8));
        // A null parent means only this folder and the bootstrap loader are searched, so no other
        // fuse_cfg.properties on the test classpath can be found.
        final ClassLoader loader = new URLClassLoader(new URL[]{dir.toURI().toURL()}, null);
        // An AssetManager built by reflection has no asset paths, so an assets lookup finds
        // nothing and the reader must use the META-INF copy.
        final AssetManager assets = gameAssets ? base.getAssets() : AssetManager.class.getDeclaredConstructor().newInstance();
        // Only the class loader and assets are replaced; every other call goes to the base
        // context.
        return new ContextWrapper(base) {
            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void metaDataUtilReadsAssetsBeforeMetaInf() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each key set here is checked by its own getter; channel and package id are left out to
        // check their defaults.
        Context metaInf = gameContext(app, "3KWAN_GAMEID=200\n3KWAN_HOST=http://127.0.0.1:9\n3KWAN_MAJIA=true\n", false);
        assertEquals(200, MetaDataUtil.getGameId(metaInf));
        assertEquals("http://127.0.0.1:9", MetaDataUtil.getHost(metaInf));
        assertTrue(MetaDataUtil.getMaJiaFlag(metaInf));
        // No channel key in the file, so the getter returns 0 and the package id getter returns
        // "".
        assertEquals(0, MetaDataUtil.getPlatformChannelId(metaInf));
        assertEquals("", MetaDataUtil.get3kPackageId(metaInf));

        // the example game's assets/fuse_cfg.properties (game id 1001, channel 22) wins over META-INF
        Context both = gameContext(app, "3KWAN_GAMEID=200\n", true);
        assertEquals(1001, MetaDataUtil.getGameId(both));
        // Channel 22 exists only in the assets file, so this also shows the assets are read.
        assertEquals(22, MetaDataUtil.getChanleId(both));
    }

    @Test
    public void permissionUtilRequestsOnlyNonCommonPermissions() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Slots hold granted, denied and a marker, since granted can be null even when the
        // callback ran.
        final Object[] result = new Object[3];
        PermissionCallBack callBack = new PermissionCallBack() {
            @Override
            public void checkPermissionResult(String[] granted, String[] denied) {
                result[0] = granted;
                result[1] = denied;
                result[2] = "answered";
            }
        };
        // only the common SDK's own permission: nothing to ask, answered at once
        PermissionUtil.INSTANCE.applyPermissionWithTips(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, callBack, "");
        assertEquals("answered", result[2]);
        // With nothing left to ask, the callback gets null rather than an empty granted array.
        assertNull(result[0]);

        // READ_PHONE_STATE must be dropped from this request, leaving only CAMERA.
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        PermissionUtil.INSTANCE.applyPermissionWithTips(activity, asked, callBack, "");
        // Runs work posted to the main looper before the started activity is looked at.
        shadowOf(Looper.getMainLooper()).idle();
        // The request is made by starting an activity whose "permissions" extra holds the narrowed
        // list.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getNextStartedActivity().getStringArrayExtra("permissions"));

        // With CAMERA granted, the same request starts no activity and the callback reports CAMERA
        // as granted and null as denied.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        result[2] = null;
        PermissionUtil.INSTANCE.applyPermissionWithTips(activity, asked, callBack, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, (String[]) result[0]);
        assertNull(result[1]);
    }

    @Test
    public void loginInfoJsonFormsAndRestore() throws Exception {
        // A single shared instance, whose fields the test sets directly.
        CommonBackLoginInfo info = CommonBackLoginInfo.getInstance();
        info.userId = "u1";
        info.cpUserId = "cp1";
        info.authCode = "code1";
        info.extChannelResp = new JSONObject("{\"k\":1}");
        // The auth code form takes its user_id from cpUserId, not from userId, and adds auth_code.
        JSONObject auth = new JSONObject(info.toJsonAuthCode());
        assertEquals("cp1", auth.getString("user_id"));
        assertEquals("code1", auth.getString("auth_code"));
        // This form nests extChannelResp under ext_channel_resp.
        assertEquals(1, new JSONObject(info.toJsonForJunhai()).getJSONObject("ext_channel_resp").getInt("k"));
        JSONObject old = new JSONObject(info.toJson());
        assertEquals("cp1", old.getString("user_id"));
        // The plain form has user_id but leaves out the auth code.
        assertFalse(old.has("auth_code"));

        // the login stack keeps a copy that a failed login restores after release
        FuseLoginStack.putLoginInfo(CommonBackLoginInfo.copyNew(info));
        // release blanks the fields to "", as the cpUserId check shows.
        info.release();
        assertEquals("", info.cpUserId);
        // The copy saved in the stack is found by lastLoginUserId and loaded back into the
        // instance.
        info.setLoginInfo(FuseLoginStack.getLoginInfo(FuseLoginStack.lastLoginUserId));
        assertEquals("code1", CommonBackLoginInfo.instance.authCode);
        // setLoginInfo fills the existing instance rather than replacing it.
        assertSame(info, CommonBackLoginInfo.instance);
        // reset blanks userId too.
        info.reset();
        assertEquals("", info.userId);
    }

    @Test
    public void trackEventsReachTheTrackUrl() throws Exception {
        // Port 0 lets the OS pick a free port; url() gives the address actually bound.
        final PlatformServer server = PlatformServer.start(0);
        try {
            // The listener supplies the common params and the track endpoint, here the stub
            // server's /sdk/track.
            EventTrackManager.getInstance().setTrackListener(new TrackListener() {
                @Override
                public JSONObject getCommonParam() {
                    try {
                        return new JSONObject("{\"game_id\":\"7\"}");
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }

                @Override
                public JSONObject getRoleParam() {
                    return null;
                }

                @Override
                public String getFuseDomain() {
                    return server.url() + "/sdk/track";
                }
            });
            // The 10001 passed here comes back as the string opt_type, and the event is named
            // log_point_init.
            EventTrackManager.getInstance().invokeTrackEvent(RuntimeEnvironment.getApplication(), 1, 10001);
            // Waits up to 250 rounds of 20 ms, about 5 seconds, since the report need not be there
            // when invokeTrackEvent returns.
            for (int i = 0; i < 250 && server.fuse.reports("/sdk/track").isEmpty(); i++) {
                Thread.sleep(20);
            }
            // get(0) throws if the wait ended with no report.
            JSONObject event = server.fuse.reports("/sdk/track").get(0);
            assertEquals("log_point_init", event.getString("pn"));
            assertEquals("10001", event.getString("opt_type"));
            // The listener's common params arrive nested under "common".
            assertEquals("7", event.getJSONObject("common").getString("game_id"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
