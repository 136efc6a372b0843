/*
 * A single shared sender posts one event JSON per call to the given address through
 * K3NetworkHelper. It logs both the request and whatever result comes back. The result is only
 * logged, so a failed send is neither retried nor reported to the caller.
 */
package cn.draritro.gamesdk.base.track

import android.content.Context
import cn.draritro.component.tools.network.K3NetworkHelper
import cn.draritro.component.tools.network.volley.K3RequestCallback
import cn.draritro.component.tools.network.volley.K3ResultInfo
import org.json.JSONObject

/**
 * 事件打点的发送：把事件JSON POST 到打点地址
 */
class EventTrackSender private constructor() {

    fun sendTrackData(context: Context, domain: String, data: JSONObject) {
        EventTrackLog.d(" ----> send $domain : $data")
        K3NetworkHelper.postByApplicationJson(context, domain, data, object : K3RequestCallback {
            override fun onResponse(info: K3ResultInfo?) {
                EventTrackLog.d(" <---- result : $info")
            }
        })
    }

    companion object {
        @JvmStatic
        val instance: EventTrackSender = EventTrackSender()
    }
}
