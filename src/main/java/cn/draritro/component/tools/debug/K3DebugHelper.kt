package cn.draritro.component.tools.debug

import android.content.Context
import android.content.pm.ApplicationInfo

object K3DebugHelper {
    /**
     * True when the game is built debuggable; that turns on the SDK's own debug output.
     */
    @JvmStatic
    fun isOwnDebug(context: Context?): Boolean {
        val info = context?.applicationInfo ?: return false
        return (info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
