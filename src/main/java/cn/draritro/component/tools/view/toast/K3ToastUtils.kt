/*
 * Wraps Toast in long, short and debug-only helpers that accept null input and all go through one
 * private show method.
 */
package cn.draritro.component.tools.view.toast

import android.content.Context
import android.widget.Toast
import cn.draritro.component.tools.log.K3Logger

/**
 * Toast 工具
 */
object K3ToastUtils {
    @JvmStatic
    fun showLong(context: Context?, message: String?) {
        show(context, message, Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun showShort(context: Context?, message: String?) {
        show(context, message, Toast.LENGTH_SHORT)
    }

    /**
     * 只在调试模式（K3Logger.LOG_DEBUG）下显示
     */
    @JvmStatic
    fun showDebug(context: Context?, message: String?) {
        // The flag is read on each call, so it can change at runtime.
        if (K3Logger.LOG_DEBUG) {
            show(context, message, Toast.LENGTH_LONG)
        }
    }

    private fun show(context: Context?, message: String?, duration: Int) {
        // A null context, or a null or empty message, shows nothing, so callers can pass raw
        // values without checking.
        if (context == null || message.isNullOrEmpty()) {
            return
        }
        Toast.makeText(context.applicationContext, message, duration).show()
    }
}
