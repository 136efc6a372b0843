package cn.draritro.component.tools.network.volley

/**
 * 网络请求的回调
 * VolleyRequests calls it on the main thread. Some callers hand it null when no request was made.
 */
interface K3RequestCallback {
    fun onResponse(info: K3ResultInfo?)
}
