package cn.draritro.component.tools.thread

import android.os.Handler
import android.os.Looper

/**
 * Posts work to the main thread. Work is always posted, even from the main thread, so it runs
 * after the caller returns.
 */
object K3MainThreadExecutor {
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun execute(runnable: Runnable) {
        handler.post(runnable)
    }

    @JvmStatic
    fun executeDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }
}
