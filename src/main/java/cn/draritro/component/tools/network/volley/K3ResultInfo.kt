package cn.draritro.component.tools.network.volley

/**
 * 网络请求的结果
 * code 0: the request got a 2xx answer and data holds the body; -1: it failed, msg says why.
 */
class K3ResultInfo {
    @JvmField
    var code: Int = 0

    @JvmField
    var data: String? = null

    @JvmField
    var msg: String? = null

    override fun toString(): String {
        return "K3ResultInfo(code=$code, msg=$msg, data=$data)"
    }
}
