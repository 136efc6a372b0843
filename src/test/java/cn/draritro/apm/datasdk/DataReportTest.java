/*
 * Robolectric tests that K3Logger output reaches a local PlatformServer as DataSDK run-log
 * reports, which are read back through DataReports.received(). Each test resets Avenger with
 * onDestory and initSystem, then polls the received reports until the expected lines appear or the
 * wait runs out. tearDown stops the server so that the next test can bind port 18080 again.
 */
package cn.draritro.apm.datasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.draritro.apm.vision.Avenger;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.stubserver.DataReports;
import cn.draritro.stubserver.PlatformServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataReportTest {
    /**
     * Set in each test; still null if a test fails before starting it.
     */
    private PlatformServer server;

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    /** K3Logger lines go out as one run-log record of 12 through Avenger's DataSDK plugin. */
    @Test
    public void loggerLinesReachTheDataServerDecrypted() throws Exception {
        // the example game's fuse_cfg.properties roots the report URL here
        server = PlatformServer.start(18080);
        // Destroying first makes initSystem start a fresh plugin instead of carrying state over
        // from an earlier test.
        Avenger.getInstance().onDestory();
        Avenger.getInstance().initSystem(RuntimeEnvironment.getApplication());

        String marker = "apm-report-" + System.nanoTime();
        // 13 lines, so the first 12 fill one record and the 13th is left beyond it.
        for (int i = 0; i < 13; i++) {
            K3Logger.d(marker + " line " + i);
        }

        JSONObject record = null;
        // Polls every 100ms for up to 15 seconds.
        for (int i = 0; i < 150 && record == null; i++) {
            Thread.sleep(100);
            for (String report : DataReports.received()) {
                JSONArray records = new JSONArray(report);
                for (int j = 0; j < records.length(); j++) {
                    // log_json is raw JSON text, so the quote ties the match to the end of the
                    // line-0 content string.
                    if (records.getJSONObject(j).optString("log_json").contains(marker + " line 0\"")) {
                        record = records.getJSONObject(j);
                    }
                }
            }
        }
        assertNotNull("run log reached the stand-in", record);
        assertEquals("sdk_process_log_text", record.getString("pn"));
        // 12 entries means the 13th line is not in this record.
        assertEquals(12, new JSONArray(record.getString("log_json")).length());
    }

    /** Lines logged from several threads before the plugin is up are kept, and each goes out once. */
    @Test
    public void loggerLinesFromSeveralThreadsAllArriveOnce() throws Exception {
        server = PlatformServer.start(18080);
        // Destroyed without a restart, so the 4000 lines below are logged while no plugin is
        // running.
        Avenger.getInstance().onDestory();
        String marker = "apm-threads-" + System.nanoTime();
        // One latch releases all 8 threads at once so that their logging overlaps.
        CountDownLatch go = new CountDownLatch(1);
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            final String thread = marker + " " + t + "-";
            threads.add(new Thread(() -> {
                try {
                    go.await();
                } catch (InterruptedException e) {
                    return;
                }
                for (int i = 0; i < 500; i++) {
                    K3Logger.d(thread + i);
                }
            }));
            threads.get(t).start();
        }
        go.countDown();
        for (Thread thread : threads) thread.join();
        // Started only after every thread has joined.
        Avenger.getInstance().initSystem(RuntimeEnvironment.getApplication());
        // An extra line logged after startup; the count below excludes it.
        K3Logger.d(marker + " flush");

        List<String> lines = new ArrayList<>();
        // Each pass rescans everything received so far, which is why the list is cleared; waits up
        // to 30 seconds for all 4000 lines (8 threads × 500).
        for (int wait = 0; wait < 300 && lines.size() < 4000; wait++) {
            Thread.sleep(100);
            lines.clear();
            for (String report : DataReports.received()) {
                JSONArray records = new JSONArray(report);
                for (int j = 0; j < records.length(); j++) {
                    JSONArray logs = new JSONArray(records.getJSONObject(j).optString("log_json", "[]"));
                    for (int k = 0; k < logs.length(); k++) {
                        String content = logs.getJSONObject(k).getString("content");
                        if (content.startsWith(marker + " ") && !content.endsWith("flush")) lines.add(content);
                    }
                }
            }
        }
        assertEquals(4000, lines.size());
        // Every line's text is distinct, so 4000 entries in the set means no line arrived twice.
        assertEquals(4000, new HashSet<>(lines).size());
    }
}
