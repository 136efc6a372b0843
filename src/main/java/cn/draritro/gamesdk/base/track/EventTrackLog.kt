/*
 * Prefixes every message with [EventTrack] so tracking lines can be filtered in the K3Logger
 * output.
 */
package cn.draritro.gamesdk.base.track

import cn.draritro.component.tools.log.K3Logger

/**
 * 事件打点的日志
 */
object EventTrackLog {

    @JvmStatic
    fun d(msg: String) {
        K3Logger.d("[EventTrack]$msg")
    }
}
