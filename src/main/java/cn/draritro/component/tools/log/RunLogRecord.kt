/*
 * Holds one upload request for a batch of run logs and turns it into the flat JSON object that
 * K3RunLogManager posts. The batch arrives already serialized as a JSON array string in logJson,
 * so it is sent as a string value inside the outer object, not as a nested array. toJson adds two
 * constant fields, datasdk_ver and os, that the record does not carry.
 */
package cn.draritro.component.tools.log

import org.json.JSONException
import org.json.JSONObject

data class RunLogRecord(
    val pn: String,
    val utma: String,
    val imei: String,
    val userId: String,
    val tkid: String,
    val gameId: String,
    val packageId: String,
    val channelId: String,
    val logJson: String,
    val service: Int
) {
    /**
     * Overrides the data-class default and prints under the name K3RunLog instead of the class
     * name.
     */
    override fun toString(): String {
        return "K3RunLog(pn=" + pn + ", utma=" + utma + ", imei=" + imei + ", userId=" + userId +
                ", tkid=" + tkid + ", gameId=" + gameId + ", packageId=" + packageId +
                ", channelId=" + channelId + ", logJson=" + logJson + ", service=" + service + ")"
    }

    companion object {
        @JvmStatic
        fun toJson(record: RunLogRecord): JSONObject {
            val json = JSONObject();
            try {
                json.put("pn", record.pn);
                json.put("datasdk_ver", "1.2.3");
                json.put("utma", record.utma);
                json.put("imei", record.imei);
                json.put("user_id", record.userId);
                json.put("tkid", record.tkid);
                json.put("game_id", record.gameId);
                json.put("package_id", record.packageId);
                json.put("channel_id", record.channelId);
                json.put("os", 1);
                json.put("service", record.service);
                // The receiver must parse log_json a second time to get the entries, because they
                // travel as text.
                json.put("log_json", record.logJson);
            } catch (e: JSONException) {
                e.printStackTrace();
            }
            return json;
        }
    }

}
