package cn.draritro.component.tools.msa

/**
 * Result of K3MsaHandler.init: success with a message, or error with a code and message.
 */
interface K3MsaInitCallback {
    fun success(msg: String)

    fun error(code: Int, msg: String)
}
