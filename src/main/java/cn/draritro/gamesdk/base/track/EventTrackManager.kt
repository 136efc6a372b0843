/*
 * Builds analytics events as JSON and forwards them for sending. A single lazily created instance,
 * obtained from getInstance, holds a TrackListener. The listener supplies role data, common data
 * and the target domain. invokeTrackEvent maps a numeric event type to a builder method. Each
 * builder writes "pn", "opt_type" and event-specific fields, then passes the object to
 * sendWithCommonInfo. That method adds the "common" block and hands the result to EventTrackSender
 * only when the listener reports a domain. Until setTrackListener has been called, events are
 * built and logged but never sent.
 */
package cn.draritro.gamesdk.base.track

import android.content.Context

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo

import org.json.JSONException
import org.json.JSONObject

/**
 * 事件统计管理器
 *
 *
 * 通过此类对象，注入数据
 */
class EventTrackManager private constructor() {

    /**
     * Stays null until setTrackListener runs. While it is null, the three getters return null and
     * sendWithCommonInfo skips sending.
     */
    private var trackListener: TrackListener? = null

    // 返回前台传入的角色信息
    val roleInfo: JSONObject?
        get() = if (trackListener == null) null else trackListener!!.roleParam

    // 返回前台传入的公共信息
    val commonInfo: JSONObject?
        get() = if (trackListener == null) null else trackListener!!.commonParam

    // 返回正域名的信息
    private val fuseDomain: String?
        get() = if (trackListener == null) null else trackListener!!.fuseDomain

    /**
     * 注册TrackListener，使用该对象应尽早设置
     */
    fun setTrackListener(listener: TrackListener) {
        // Replaces any earlier listener; only the most recent one is used for later events.
        trackListener = listener
    }

    /**
     * 统计事件的开关方法
     *
     * @param eventType 事件类型
     * @param type      type类型
     * @param params    事件参数
     */
    fun invokeTrackEvent(context: Context, eventType: Int, type: Int, vararg params: String) {
        // Any exception thrown by a builder or by the sender is caught and printed here, so a
        // failed event never reaches the caller.
        try {
            // Only 1, 2, 3, 4, 5, 8 and 10 are handled. Any other eventType, for example 6 or 9,
            // falls through and does nothing, with no log.
            when (eventType) {
                1 -> logEventAppAttach(context, type, *params)
                2 -> logEventLoginReg(context, type)
                3 -> logEventPay(context, type, *params)
                4 -> logEventUserCenter(context, type)
                5 -> logEventExtOpt(context, type)
                8 -> logEventSdkUpdate(context, type, *params)
                10 -> logShare(context, type, *params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * app启动调用事件埋点
     */
    private fun logEventAppAttach(context: Context, type: Int, vararg params: String) {
        var initErrMsg: String
        // The error message is optional: with no params it becomes an empty string, and any params
        // after the first are ignored.
        if (params.size > 0) {
            initErrMsg = params[0]
        } else {
            initErrMsg = ""
        }
        EventTrackLog.d(" ----> logEventAppAttach pn : log_point_init,  opt_type : " + type
                + " , init_error_msg : " + initErrMsg)

        val jsonObject = JSONObject()
        try {
            /**
             * 接口协议中的tag是key
             */
            jsonObject.put("pn", "log_point_init")
            // opt_type is sent as a string, so type 3 is stored as "3".
            jsonObject.put("opt_type", type.toString())
            jsonObject.put("init_error_msg", initErrMsg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        sendWithCommonInfo(context, jsonObject)
    }


    /**
     * 登录注册调用事件埋点
     */
    private fun logEventLoginReg(context: Context, type: Int) {
        EventTrackLog.d(" ----> logEventLoginReg pn : log_point_login_reg"
                + " , opt_type : "
                + type
                + " , user_id : " + CommonBackLoginInfo.instance.userId)

        val jsonObject = JSONObject()
        try {
            /**
             * 接口协议中的tag是key
             */
            jsonObject.put("pn", "log_point_login_reg")
            jsonObject.put("opt_type", type.toString())
            // userId is read from CommonBackLoginInfo at the moment the event is built, so it
            // reflects whoever is logged in at that time.
            jsonObject.put("user_id", CommonBackLoginInfo.instance.userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        sendWithCommonInfo(context, jsonObject)
    }

    /**
     * 充值调用事件埋点
     */
    private fun logEventPay(context: Context, type: Int, vararg params: String) {
        // A pay event requires the amount as the first parameter. Called with no params, it logs
        // nothing and sends nothing, and extra params are ignored.
        if (params.size > 0) {
            val jsonObject = JSONObject()

            EventTrackLog.d(" ----> logEventPay pn : log_point_pay"
                    + " , opt_type : "
                    + type
                    + " , user_id : "
                    + CommonBackLoginInfo.instance.userId
                    + " , amount : " + params[0])
            try {
                /**
                 * 接口协议中的tag是key
                 */
                jsonObject.put("pn", "log_point_pay")
                jsonObject.put("opt_type", type.toString())
                jsonObject.put("user_id", CommonBackLoginInfo.instance.userId)
                jsonObject.put("amount", params[0])
                // When no listener is set, roleInfo is null, and org.json's put with a null value
                // removes the key, so "role_info" is simply absent from the payload.
                jsonObject.put("role_info", roleInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            sendWithCommonInfo(context, jsonObject)
        }
    }

    /**
     * 游戏平台内调用事件埋点
     */
    private fun logEventUserCenter(context: Context, type: Int) {
        val jsonObject = JSONObject()
        EventTrackLog.d(" ----> logEventUserCenter pn : log_point_user_center"
                + " , opt_type : "
                + type
                + " , user_id : "
                + CommonBackLoginInfo.instance.userId)
        try {
            /**
             * 接口协议中的tag是key
             */
            jsonObject.put("pn", "log_point_user_center")
            jsonObject.put("opt_type", type.toString())
            jsonObject.put("user_id", CommonBackLoginInfo.instance.userId)
            jsonObject.put("role_info", roleInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        sendWithCommonInfo(context, jsonObject)
    }

    /**
     * 游戏内调用事件埋点
     */
    private fun logEventExtOpt(context: Context, type: Int) {
        val jsonObject = JSONObject()
        EventTrackLog.d(" ----> logEventExtOpt pn : log_point_opt"
                + " , opt_type : "
                + type
                + " , user_id : "
                + CommonBackLoginInfo.instance.userId)
        try {
            /**
             * 接口协议中的tag是key
             */
            jsonObject.put("pn", "log_point_opt")
            jsonObject.put("opt_type", type.toString())
            jsonObject.put("user_id", CommonBackLoginInfo.instance.userId)
            jsonObject.put("role_info", roleInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        sendWithCommonInfo(context, jsonObject)
    }

    /**
     * 提交sdk更新事件埋点
     *
     * @param params 依次为:
     * task_id,is_auto_cfg,update_url,update_type
     */
    private fun logEventSdkUpdate(context: Context, type: Int, vararg params: String) {
        // Exactly four params are required, in the documented order. Any other count logs a
        // failure and returns without sending.
        if (params.size != 4) {
            EventTrackLog.d(" ----> logEventSdkUpdate fail , params[] is null or it's length is not suitable")
            return
        }

        val jsonObject = JSONObject()
        EventTrackLog.d(" ----> logEventSdkUpdate pn : rh_log_sdk_update"
                + " , opt_type : "
                + type
                + " , task_id : " + params[0]
                + " , is_auto_cfg : " + params[1]
                + " , update_url : " + params[2]
                + " , update_type : " + params[3])
        try {
            /**
             * 接口协议中的tag是key
             */
            jsonObject.put("pn", "rh_log_sdk_update")
            jsonObject.put("opt_type", type.toString())
            jsonObject.put("task_id", params[0])
            jsonObject.put("is_auto_cfg", params[1])
            jsonObject.put("update_url", params[2])
            jsonObject.put("update_type", params[3])
        } catch (e: Exception) {
            e.printStackTrace()
        }

        sendWithCommonInfo(context, jsonObject)
    }

    /**
     * 分享事件埋点
     *
     * @param params 依次为:
     * share_id,option_id,share_type,share_target,share_result,position
     */
    private fun logShare(context: Context, type: Int, vararg params: String) {
        // Exactly six params are required. The debug log prints only the first five, but position
        // (params[5]) is still sent.
        if (params.size != 6) {
            EventTrackLog.d(" ----> logShare fail , params[] is null or it's length is not suitable")
            return
        }

        val jsonObject = JSONObject()
        EventTrackLog.d(" ----> logShare pn : log_share"
                + " , opt_type : "
                + type
                + " , share_id : " + params[0]
                + " , option_id : " + params[1]
                + " , share_type : " + params[2]
                + " , share_target : " + params[3]
                + " , share_result : " + params[4])
        try {
            /**
             * 接口协议中的tag是key
             */
            jsonObject.put("pn", "log_share")
            jsonObject.put("opt_type", type.toString())
            // user_id is included in the payload even though the log line above does not show it.
            jsonObject.put("user_id", CommonBackLoginInfo.instance.userId)
            jsonObject.put("share_id", params[0])
            jsonObject.put("option_id", params[1])
            jsonObject.put("share_type", params[2])
            jsonObject.put("share_target", params[3])
            jsonObject.put("share_result", params[4])
            jsonObject.put("position", params[5])
        } catch (e: Exception) {
            e.printStackTrace()
        }

        sendWithCommonInfo(context, jsonObject)
    }

    /**
     * 发送json数据
     */
    private fun sendWithCommonInfo(context: Context, jsonObject: JSONObject) {
        try {
            // If the listener is missing or returns null, put removes "common", so the event goes
            // out without it.
            jsonObject.put("common", commonInfo)
            // The getter re-reads the listener on every access, so the domain is copied into a
            // local variable. The null check and the send call then see the same value.
            val fuseReFullDomain = fuseDomain
            if (fuseReFullDomain != null) {
                // Only non-null domains reach the sender; a null domain silently drops the event
                // after it has been built.
                EventTrackSender.instance.sendTrackData(context, fuseReFullDomain, jsonObject)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    companion object {

        /**
         * Created on the first getInstance call and kept for the life of the process.
         */
        private var instance: EventTrackManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): EventTrackManager {
            if (instance == null) {
                instance = EventTrackManager()
            }
            return instance!!
        }
    }
}
