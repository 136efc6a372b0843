package cn.draritro.component.tools.file

import android.content.Context
import java.io.File

object K3FileUtils {
    /**
     * App cache entries are small text files, one per key, in the app's files directory, so they
     * outlive the process.
     */
    private fun appCacheFile(context: Context, key: String): File {
        return File(File(context.filesDir, "k3tools_cache"), key)
    }

    @JvmStatic
    fun readAppCache(context: Context, key: String): String? {
        return try {
            val file = appCacheFile(context, key)
            if (file.isFile) file.readText() else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A null value removes the entry.
     */
    @JvmStatic
    fun writeAppCache(context: Context, key: String, value: String?) {
        try {
            val file = appCacheFile(context, key)
            if (value == null) {
                file.delete()
                return
            }
            file.parentFile?.mkdirs()
            file.writeText(value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the whole file; throws when it cannot be read.
     */
    @JvmStatic
    fun loadFileAsString(path: String): String {
        return File(path).readText()
    }

    @JvmStatic
    fun isExistInAssets(context: Context, fileName: String): Boolean {
        return try {
            context.assets.open(fileName).close()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * META-INF entries of the APK are resources of the app's class loader.
     */
    @JvmStatic
    fun isExistInMetaInf(context: Context, fileName: String): Boolean {
        return context.classLoader.getResource("META-INF/$fileName") != null
    }
}
