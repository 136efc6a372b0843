/*
 * Holds one pending record with its data type, target url, pn and JSON data, all fixed when it is
 * built.
 */
package cn.draritro.apm.datasdk.operator;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 待发送队列中的一条数据；length 为数据正文的字节数
 */
public class QueueItem {
    public final DataType dataType;
    public final String url;
    public final String pn;
    public final JSONObject data;
    public final int length;

    public QueueItem(DataType dataType, String url, String pn, JSONObject data) {
        this.dataType = dataType;
        this.url = url;
        this.pn = pn;
        this.data = data;
        // Counted in UTF-8 bytes, so a text of 5 ASCII and 2 Chinese characters gives 11; null
        // data counts 0.
        this.length = data == null ? 0 : data.toString().getBytes(StandardCharsets.UTF_8).length;
    }
}
