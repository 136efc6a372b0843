/*
 * Holds one parsed ping summary; each field keeps the text ping printed, and an empty string means
 * the value was not found.
 */
package cn.draritro.component.tools.network.ping

/**
 * 一次 ping 的结果：目标、解析到的 IPv4、延迟（ms）和丢包率
 */
class K3PingResult(val domain: String) {
    var ipv4: String = ""
    var minDelay: String = ""
    var avgDelay: String = ""
    var maxDelay: String = ""
    var lossPercent: String = ""

    override fun toString(): String {
        return "K3PingResult(domain=$domain, ipv4=$ipv4, min=$minDelay, avg=$avgDelay, max=$maxDelay, loss=$lossPercent)"
    }
}
