/*
 * Gives Java callers static entry points that each pass their argument unchanged to the shared
 * SdkCore held in core. Every call uses a safe call, so while core is null each method does
 * nothing.
 */
package cn.draritro.apm.datasdk

import android.app.Activity

import cn.draritro.apm.datasdk.entity.LogEvent
import cn.draritro.apm.datasdk.entity.RoleInfo
import cn.draritro.apm.datasdk.entity.UserInfo

object K3DataClient {
    /**
     * This is public and mutable, so a caller can replace or clear the instance that every method
     * here forwards to.
     */
    @JvmField
    var core: SdkCore? = SdkCore.getInstance()

    @JvmStatic
    fun init(config: K3DataConfig?) {
        core?.init(config)
    }

    @JvmStatic
    fun updateUserInfo(userInfo: UserInfo?) {
        core?.updateUserInfo(userInfo)
    }

    @JvmStatic
    fun updateRoleInfo(roleInfo: RoleInfo?) {
        core?.updateRoleInfo(roleInfo)
    }

    @JvmStatic
    fun send(realTimeSendModel: RealTimeSendModel?) {
        core?.send(realTimeSendModel)
    }

    @JvmStatic
    fun addLog(content: String?) {
        core?.addLog(content)
    }

    @JvmStatic
    fun flushLog() {
        core?.flushLog()
    }

    @JvmStatic
    fun flushAndUploadLog(logEvent: LogEvent?) {
        core?.flushAndUploadLog(logEvent)
    }

    /**
     * 调用DataSdk上传一条log
     */
    @JvmStatic
    fun uploadLog(logEvent: LogEvent?) {
        core?.uploadLog(logEvent)
    }

    @JvmStatic
    fun onUserAgreed(activity: Activity?) {
        core?.onUserAgreed(activity)
    }

    @JvmStatic
    fun onDestroy() {
        core?.onDestroy()
    }

    /**
     * This is a fixed string and is not read from core.
     */
    val version: String
        get() = "1.3.0"
}
