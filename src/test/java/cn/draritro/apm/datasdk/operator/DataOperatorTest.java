/*
 * Robolectric tests of DataOperator's batching and retry bookkeeping and of DomesticDataOperator's
 * size-based split, reading the operators' pending and retryList fields directly. URL points at
 * port 1 on the loopback address.
 */
package cn.draritro.apm.datasdk.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.draritro.apm.vision.Avenger;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataOperatorTest {
    private static final String URL = "http://127.0.0.1:1/datasdk/report";

    /**
     * An item whose text holds size 'x' characters, e.g. item(8) holds eight.
     */
    private static JSONObject item(int size) throws Exception {
        char[] text = new char[size];
        Arrays.fill(text, 'x');
        return new JSONObject().put("text", new String(text));
    }

    /** At 10 queued the 11th enqueue sends the ten; the retry list holds failed sends, capped at 41. */
    @Test
    public void sendsAtTenAndCapsRetries() throws Exception {
        List<List<QueueItem>> built = new ArrayList<>();
        DataOperator operator = new DataOperator(DataType.EXTENDED, "key") {
            @Override
            protected List<RequestEntity> buildRequests(List<QueueItem> pendingList) {
                built.add(pendingList);
                return null;
            }
        };
        for (int i = 0; i < 10; i++) {
            operator.enqueue(URL, "pn", item(8));
        }
        assertEquals(0, built.size());
        operator.enqueue(URL, "pn", item(8));
        assertEquals(1, built.size());
        assertEquals(10, built.get(0).size());
        assertEquals(1, operator.pending.size());

        RequestEntity failing = new RequestEntity();
        // Port 0 picks a free port; the socket closes when the try block ends, leaving a port with
        // no listener, so the send fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            failing.url = "http://127.0.0.1:" + socket.getLocalPort() + "/datasdk/report";
        }
        failing.body = new byte[]{1};
        operator.send(failing, true);
        // Waits up to 5 seconds, in 50ms steps, for the failed send to create the retry list.
        for (int i = 0; i < 100 && operator.retryList == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(failing, operator.retryList.get(0));
        for (int i = 0; i < 45; i++) {
            operator.requeueForRetry(new RequestEntity());
        }
        // 1 failed request plus 45 requeues is 46, trimmed to 41.
        assertEquals(41, operator.retryList.size());
    }

    /** Up to 2 MiB in total the items go in one request; above it each item gets its own. A null item is left out. */
    @Test
    public void domesticSplitsAboveTwoMebibytes() throws Exception {
        Avenger.getInstance().initSystem(RuntimeEnvironment.getApplication());
        String key = Avenger.getInstance().getAvengerConfig().getLocalMap().get("DataSDK_Public_Key");
        DomesticDataOperator operator = new DomesticDataOperator(DataType.DOMESTIC, key);
        List<QueueItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three items of 700 KiB of text each.
            items.add(new QueueItem(DataType.DOMESTIC, URL, "pn" + i, item(700 * 1024)));
        }
        // The null goes in at index 1, giving item0, null, item1, item2.
        items.add(1, null);
        // The first three entries hold two items, about 1400 KiB, under 2 MiB, so they make one
        // request.
        assertEquals(1, operator.buildRequests(items.subList(0, 3)).size());
        // All four entries hold about 2100 KiB, over 2048 KiB, so each non-null item gets its own
        // request, three in all.
        List<RequestEntity> requests = operator.buildRequests(items);
        assertEquals(3, requests.size());
        // Requests keep item order, so the third one carries pn2 in its mpn query parameter.
        assertTrue(requests.get(2).url.contains("mpn=pn2&"));
    }
}
