package cn.draritro.component.tools.file

import android.content.Context
import java.io.InputStream
import java.util.Properties

/**
 * Reads .properties files shipped with the game, from assets (source 1000) or from the APK's
 * META-INF (source 2000).
 */
object K3PropertiesUtils {
    const val SOURCE_ASSETS = 1000
    const val SOURCE_META_INF = 2000

    @JvmStatic
    fun accessProFromAssets(context: Context, fileName: String, key: String): String? {
        return getProperties(context, fileName, SOURCE_ASSETS)?.getProperty(key)
    }

    @JvmStatic
    fun accessProFromMetaInf(context: Context, fileName: String, key: String): String? {
        return getProperties(context, fileName, SOURCE_META_INF)?.getProperty(key)
    }

    /**
     * Null when the file is missing, unreadable or the source is unknown. Read as UTF-8.
     */
    @JvmStatic
    fun getProperties(context: Context, fileName: String, source: Int): Properties? {
        return try {
            val input: InputStream = when (source) {
                SOURCE_ASSETS -> context.assets.open(fileName)
                SOURCE_META_INF -> context.classLoader.getResourceAsStream("META-INF/$fileName")
                else -> null
            } ?: return null
            input.reader(Charsets.UTF_8).use { reader ->
                Properties().apply { load(reader) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
