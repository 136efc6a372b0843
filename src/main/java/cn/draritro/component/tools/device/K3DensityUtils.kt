/*
 * Converts dp to whole pixels with the context's display density.
 */
package cn.draritro.component.tools.device

import android.content.Context

object K3DensityUtils {
    /**
     * dp to whole pixels, rounded.
     */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds: 3 dp at 1.5 gives 5.
        return (dpValue * scale + 0.5f).toInt()
    }
}
