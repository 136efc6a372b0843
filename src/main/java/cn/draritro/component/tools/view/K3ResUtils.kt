package cn.draritro.component.tools.view

import android.content.Context

/**
 * 按名字查找资源
 */
object K3ResUtils {
    /**
     * @param name 资源名，如 kkk_fuse_notice_dialog
     * @param type 资源类型，如 layout、id、drawable
     * @return 资源 id；找不到时为 0
     */
    @JvmStatic
    fun getViewId(context: Context, name: String, type: String): Int {
        return context.resources.getIdentifier(name, type, context.packageName)
    }
}
