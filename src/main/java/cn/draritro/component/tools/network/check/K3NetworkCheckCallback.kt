package cn.draritro.component.tools.network.check

/**
 * 网络检测结束的回调（在检测线程上调用）
 */
interface K3NetworkCheckCallback {
    /** result 为 true 表示被检测地址测到了结果 */
    fun onFinish(result: Boolean)
}
