package cn.draritro.component.tools.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object K3DateUtils {
    /**
     * The current time formatted with the given pattern, e.g. "yyyy-MM-dd".
     */
    @JvmStatic
    fun getDate(pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
    }

    /**
     * Parses text with the given pattern. Returns null when the text is missing or does not
     * match.
     */
    @JvmStatic
    fun strToDate(text: String?, pattern: String): Date? {
        if (text == null) {
            return null
        }
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(text)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
