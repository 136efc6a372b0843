/*
 * Robolectric tests for WeChatShare's static entry points. The first checks that an image file
 * that exists but cannot be decoded ends in the share-image failure toast. The second checks that
 * the loading dialog opens over the activity set last. createApi runs before share, and
 * setActivity runs before showLoading.
 */
package cn.draritro.gamesdk.fuse.util.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.ContextWrapper;

import cn.draritro.gamesdk.fuse.entity.ShareContent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void imageThatDoesNotDecodeFailsAsAMissingOneDoes() throws Exception {
        // decoding answers as on a device: no bitmap for data that is no image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The API is created with the test app id before share is called.
        WeChatShare.createApi(activity, "wx_test");
        File cut = File.createTempFile("share", ".png");
        cut.deleteOnExit();
        // Only four bytes, the start of a PNG header, are written, so the file exists but decodes
        // to no bitmap.
        Files.write(cut.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ShareContent content = new ShareContent();
        content.type = 2;
        content.scene = 1;
        content.imagePath = cut.getPath();
        WeChatShare.share(content);
        // The expected text is the share-image download failure toast ("please retry").
        assertEquals("分享图下载失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingShowsOverTheActivityGivenLast() {
        WeChatShare.setActivity(activity);
        // A second activity set after the first lets the assertion tell the last one from the
        // earlier one.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        WeChatShare.setActivity(next);
        WeChatShare.showLoading();
        // A Dialog wraps the context it is given in a ContextWrapper, so the activity is that
        // wrapper's base context.
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // This closes the loading dialog that the test opened.
        WeChatShare.dismissLoading();
    }
}
