/*
 * Drives K3NetworkCheckActivity end to end under Robolectric against the loopback address. The
 * intent extras become the info rows at the top of the screen, and the check itself runs off the
 * main thread. The test polls the main looper until the completion toast appears, then walks the
 * whole view tree for the expected rows, the two IPv4 lines and the first traceroute hop.
 */
package cn.draritro.component.tools.network.check

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class K3NetworkCheckActivityTest {

    @Test
    fun loopbackCheckShowsRowsAndPingResult() {
        K3NetworkCheckUtils.referenceHost = "127.0.0.1"
        val intent = Intent(RuntimeEnvironment.getApplication(), K3NetworkCheckActivity::class.java)
            .putExtra("net", "wifi").putExtra("operator", "op").putExtra("userID", "u1")
            .putExtra("guid", "g1").putExtra("domainDescription", "loopback")
            .putExtra("url", "http://127.0.0.1/")
        // The dialog is fetched right after setup() because the check shows it while the activity
        // starts.
        val activity = Robolectric.buildActivity(K3NetworkCheckActivity::class.java, intent).setup().get()
        // the loading dialog was shown before the check started
        val dialog = ShadowDialog.getLatestDialog()

        // ping and traceroute run on a background thread; the result is posted to the main looper
        val end = System.currentTimeMillis() + 60_000
        // Polls every 100 ms for at most 60 s, so up to about 600 rounds. If time runs out, the
        // toast stays null and the assertEquals below fails instead of the test hanging.
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            // Idling after each sleep runs what the background thread posted, including the toast
            // and the dialog dismissal.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("检测完成，请将检测结果截图发给客服。", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(dialog).hasBeenDismissed())

        val texts = ArrayList<String>()
        collect(activity.window.decorView, texts)
        for (row in listOf("账号：u1", "guid：g1", "联网类型：wifi", "运营商：op", "诊断地址：loopback", "丢包率：0%")) {
            assertTrue(row + " in " + texts, texts.contains(row))
        }
        // one block for the reference target and one for the checked address, both on loopback
        assertEquals(2, texts.count { it == "IPv4：127.0.0.1" })
        // A traceroute to loopback reaches the target on its first hop, so some row begins with
        // hop number 1 and the loopback address.
        assertTrue(texts.any { it.startsWith("1 | 127.0.0.1 | ") })
    }

    /**
     * Walks depth-first, parent before children. Unlike the dialog walk in GameFixture, it also
     * collects TextViews that are not visible.
     */
    private fun collect(view: View, texts: MutableList<String>) {
        if (view is TextView) {
            texts.add(view.text.toString())
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collect(view.getChildAt(i), texts)
            }
        }
    }
}
