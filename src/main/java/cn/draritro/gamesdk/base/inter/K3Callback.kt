package cn.draritro.gamesdk.base.inter

import android.app.Activity

import cn.draritro.component.tools.network.volley.K3RequestCallback

/**
 * Most callbacks report a status as code plus message. onRequestFuseRealName instead hands a
 * request to the implementer, which must report the outcome through the given callback.
 */
interface K3Callback {

    /**
     * SDK初始化的状态回调
     */
    fun onInit(code: Int, msg: String)

    /**
     * SDK的注销的状态回调
     */
    fun onSwitchUser(code: Int, msg: String)

    /**
     * SDK的支付结果的返回
     */
    fun onPayFinish(code: Int, msg: String)

    /**
     * SDK的登录的状态回调
     */
    fun onLogin(code: Int, msg: String)

    /**
     * SDK的退出的状态回调
     */
    fun onExit(code: Int, msg: String)

    /**
     * 调用CPS请求接口
     *
     * @param activity 当前的activity
     * @param url      请求地址
     * @param params   body参数
     * @param tag      请求的tag
     * @param callback 请求回调
     */
    fun onRequestFuseRealName(activity: Activity, url: String, params: String, tag: String, callback: K3RequestCallback)

    /**
     * 实名认证的状态回调
     */
    fun onRealName(code: Int, msg: String)
}
