/*
 * Process-wide singleton that runs report POSTs one at a time on a single daemon worker and holds
 * shared running totals of records and bytes. post only queues the work and returns at once; the
 * worker opens the connection, writes the body and tells the SendCallback how it went. On failure
 * the SendCallback hands a first send back to the operator for retry. The counters in ReportData
 * are shared by all callers and change under that object's own lock.
 */
package cn.draritro.apm.hawkeye;

import cn.draritro.apm.datasdk.operator.SendCallback;
import cn.draritro.apm.jarvis.log.JLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts report bodies one after another on a background thread and counts what was handed to it.
 */
public class Hawkeye {

    /**
     * volatile so the double-checked getInstance never hands out a half-built object.
     */
    private static volatile Hawkeye instance;

    public static Hawkeye getInstance() {
        if (instance == null) {
            synchronized (Hawkeye.class) {
                if (instance == null)
                    instance = new Hawkeye();
            }
        }
        return instance;
    }

    /**
     * One thread keeps posts in submission order; daemon so it never holds the process open.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Hawkeye");
        thread.setDaemon(true);
        return thread;
    });
    private final ReportData reportData = new ReportData();

    private Hawkeye() {
    }

    public ReportData obtainReportData() {
        return reportData;
    }

    /**
     * The callback hears success for a 2xx answer and failure for any other answer or I/O error.
     */
    public void post(final String url, final byte[] body, final SendCallback callback) {
        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Connect and read each time out after 10 s, so a stuck server ends as a failure.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream out = conn.getOutputStream()) {
                    // A null body goes out as an empty request.
                    out.write(body == null ? new byte[0] : body);
                }
                int code = conn.getResponseCode();
                // Integer division gives the status class: 204 gives 2 and succeeds, 302 gives 3
                // and fails.
                if (code / 100 == 2) {
                    callback.onSuccess();
                } else {
                    JLog.e(this, "datasdk", "上报失败 code : " + code);
                    callback.onFailure();
                }
            } catch (Exception e) {
                JLog.e(this, "datasdk", "上报失败 : " + e);
                callback.onFailure();
            } finally {
                // Runs on every path, so the connection is released after a failure too.
                if (conn != null)
                    conn.disconnect();
            }
        });
    }

    /**
     * 上报统计：条数与字节数
     */
    public static class ReportData {
        private long records;
        private long totalBytes;

        public synchronized void incrementRecords(int count) {
            records += count;
        }

        public synchronized void incrementTotalbytes(long bytes) {
            totalBytes += bytes;
        }
    }
}
