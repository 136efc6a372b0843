/*
 * Describes one run-log entry as K3RunLogManager builds it and converts it to the JSON object that
 * goes into a batch's log array. Each property maps to a snake_case key, with appVersion written
 * as app_version, and clientTs holds System.currentTimeMillis() from creation time.
 */
package cn.draritro.component.tools.log

import org.json.JSONException
import org.json.JSONObject

class TraceLog(
    val traceId: String,
    val userId: String,
    val utma: String,
    val logLabel: String,
    val requestLabel: String,
    val content: String,
    val clientTs: Long,
    val commonVersion: String,
    val platformVersion: String,
    val appVersion: String,
    val actionId: String,
) {
    companion object {
        fun toJson(log: TraceLog): JSONObject {
            val json = JSONObject();
            try {
                json.put("trace_id", log.traceId);
                json.put("user_id", log.userId);
                json.put("utma", log.utma);
                json.put("log_label", log.logLabel);
                json.put("request_label", log.requestLabel);
                json.put("content", log.content);
                // client_ts stays a JSON number rather than text, unlike every other field here.
                json.put("client_ts", log.clientTs);
                json.put("common_version", log.commonVersion);
                json.put("platform_version", log.platformVersion);
                json.put("app_version", log.appVersion);
                json.put("action_id", log.actionId);
            } catch (e: JSONException) {
                e.printStackTrace();
            }
            return json;
        }

    }


}
