/*
 * Collects hop nodes in the order traceroute printed them.
 */
package cn.draritro.component.tools.network.trace

/**
 * 一次 traceroute 的结果：按跳数排列的节点
 */
class K3TracerouteResult(val domain: String) {
    val nodeResults: MutableList<K3TracerouteNodeResult> = ArrayList()
}
