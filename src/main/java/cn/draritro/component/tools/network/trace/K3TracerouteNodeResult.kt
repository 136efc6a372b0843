package cn.draritro.component.tools.network.trace

/**
 * traceroute 的一跳：跳数、节点 IP（无应答时为 *）和延迟（ms，无应答时为 *）
 */
class K3TracerouteNodeResult(val hop: Int, val routeIp: String, val delay: String)
