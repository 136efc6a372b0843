package cn.draritro.component.tools.log

import java.util.UUID

/**
 * Ids written on every run-log entry. The session id is fixed for the process; the action id is
 * replaced each time the game starts a new action (login, charge, ...).
 */
object K3LogIDUtils {
    private val sessionId: String = UUID.randomUUID().toString()

    @Volatile
    private var actionId: String = UUID.randomUUID().toString()

    @JvmStatic
    fun getSessionID(): String {
        return sessionId
    }

    @JvmStatic
    fun getActionID(): String {
        return actionId
    }

    @JvmStatic
    fun resetActionId() {
        actionId = UUID.randomUUID().toString()
    }
}
