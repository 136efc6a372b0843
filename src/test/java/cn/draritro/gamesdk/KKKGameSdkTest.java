package cn.draritro.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.gamesdk.fuse.FuseSdkImpl;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.stubserver.PlatformServer;

import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK as a game calls it: channel 22 (the vivo stand-in) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKKGameSdkTest.Game.class)
public class KKKGameSdkTest {

    /** The game's Application: its assets add the game's fuse_cfg.properties to the SDK's own. */
    public static class Game extends Application {
        static File gameAssets;
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            if (gameAssets == null) {
                return super.getAssets();
            }
            if (assets == null) {
                try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
                    Properties config = new Properties();
                    config.load(in);
                    assets = AssetManager.class.getDeclaredConstructor().newInstance();
                    AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, config.getProperty("android_resource_apk"));
                    AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, gameAssets.getPath());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return assets;
        }
    }

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
        Game.gameAssets = File.createTempFile("game", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Game.gameAssets))) {
            zip.putNextEntry(new ZipEntry("assets/fuse_cfg.properties"));
            zip.write(("3KWAN_GAMEID=100\n3KWAN_PackageID=1001\n3KWAN_GROUP_ID=1\n3KWAN_Platform_ChanleId=22\n"
                    + "3KWAN_APPID=vivo_app_1\n3KWAN_HOST=" + server.url() + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    @After
    public void tearDown() {
        server.stop();
        Game.gameAssets.delete();
    }

    @Test
    public void startUpPicksTheChannelAndTellsItOfThePrivacyAgreement() {
        Game app = (Game) RuntimeEnvironment.getApplication();
        KKKGameSdk.getInstance().attachBaseContext(app, app);
        KKKGameSdk.getInstance().initApplication(app);

        FuseSdkImpl fuse = FuseSdkImpl.getInstance();
        assertEquals(22, fuse.getChannelId());
        assertEquals("vivo", fuse.getChannelName());
        assertEquals("4.7.7.1", fuse.getChannelVersion());
        assertEquals(server.url() + "/sdk/init", HostFuse.BASIC_URL_INIT_SDK);
        assertFalse(VivoUnionSDK.privacyAgreed);

        // the next start after the privacy dialog was agreed to passes the process gate
        K3FileHelper.setBoolToSp(app, "dialog_yinsi_is_agree", "is_agree", true);
        KKKGameSdk.getInstance().initApplication(app);
        assertTrue(VivoUnionSDK.privacyAgreed);
    }
}
