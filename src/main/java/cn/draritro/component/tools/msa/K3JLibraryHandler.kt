/*
 * Calls JLibrary.InitEntry for a non-null Application, printing and swallowing any Exception so an
 * initialization failure does not reach the caller.
 */
package cn.draritro.component.tools.msa

import android.app.Application

import com.bun.miitmdid.core.JLibrary

object K3JLibraryHandler {
    /**
     * 初始化
     * @param application
     */
    @JvmStatic
    fun init(application: Application?) {
        if (application == null) {
            return
        }

        try {
            JLibrary.InitEntry(application)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
