package cn.draritro.component.tools.network

import android.content.Context
import cn.draritro.component.tools.log.K3LogMode
import cn.draritro.component.tools.network.volley.K3RequestCallback
import cn.draritro.component.tools.network.volley.VolleyRequests

import java.util.HashMap

import org.json.JSONObject

/**
 * 网络请求的辅助类
 * 提供Post，Get等常见的请求方式
 */
object K3NetworkHelper {
    /**
     * Post请求
     * @param context
     * @param requestUrl url请求地址
     * @param params 请求参数
     * @param tag
     * @param callback 网络请求的回调
     * @param logMode 日志的打印模式
     */
    @JvmStatic
    fun postRequest(
        context: Context?,
        requestUrl: String?,
        params: HashMap<String,String>?,
        tag: JSONObject?,
        callback: K3RequestCallback?,
        logMode: K3LogMode
    ) {
        // Each method here forwards its arguments unchanged to VolleyRequests and adds no checks
        // of its own. Null arguments and failures behave as VolleyRequests makes them.
        VolleyRequests.postRequest(context, requestUrl, params, tag, callback, logMode)
    }

    /**
     * 使用POST的ApplicationJson请求数据
     * @param context
     * @param requestUrl 目标地址的URL
     * @param params 请求参数
     * @param callback 请求回调
     */
    @JvmStatic
    fun postByApplicationJson(
        context: Context?,
        requestUrl: String?,
        params: JSONObject?,
        callback: K3RequestCallback?
    ) {
        // Unlike postRequest, the body is a JSONObject, and there is no tag or log mode.
        VolleyRequests.postByApplicationJson(context, requestUrl, params, callback)
    }

    /**
     * 带签名的请求
     * @param context
     * @param requestUrl
     * @param requestParams
     * @param requestCallback
     * @param logMode
     */
    @JvmStatic
    fun getRequestBySign(
        context: Context?,
        requestUrl: String?,
        requestParams: JSONObject?,
        requestCallback: K3RequestCallback?,
        logMode: K3LogMode
    ) {
        // Parameters come as a JSONObject here, while getRequest takes a plain string map.
        VolleyRequests.getRequestBySign(context, requestUrl, requestParams, requestCallback, logMode)
    }

    /**
     * 通用网络请求
     * @param context 初始化上下文的Context
     * @param requestUrl 目标地址的URL
     * @param requestParams 请求的参数
     * @param requestListener 请求监听
     * @param logMode LogCat日志的打印模式
     */
    @JvmStatic
    fun getRequest(
        context: Context?,
        requestUrl: String?,
        requestParams: Map<String,String>?,
        requestListener: K3RequestCallback?,
        logMode: K3LogMode
    ) {
        VolleyRequests.getRequest(context, requestUrl, requestParams, requestListener, logMode)
    }

    /**
     * 下载图片
     * @param context
     * @param requestUrl 下载图片的地址
     * @param requestListener 请求回调
     */
    @JvmStatic
    fun downImageFile(
        context: Context?,
        requestUrl: String?,
        requestListener: K3RequestCallback?
    ) {
        // An image download takes neither request parameters nor a log mode.
        VolleyRequests.downImageFile(context, requestUrl, requestListener)
    }
}
