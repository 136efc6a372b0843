package cn.draritro.component.tools.file

import android.content.Context

object AppInfoUtils {
    /**
     * The game's label as the launcher shows it.
     */
    @JvmStatic
    fun getAppName(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}
