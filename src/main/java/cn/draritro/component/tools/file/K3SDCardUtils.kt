package cn.draritro.component.tools.file

import android.content.Context
import java.io.File

object K3SDCardUtils {
    /**
     * The app's private directory for subDir: on external storage when there is one, otherwise
     * in the internal files directory. K3FileProvider shares both.
     */
    @JvmStatic
    fun getPrivatePath(context: Context, subDir: String): String {
        val dir = context.getExternalFilesDir(subDir) ?: File(context.filesDir, subDir)
        return dir.absolutePath
    }

    /**
     * Bytes free where getPrivatePath points, or -1 when that cannot be told.
     */
    @JvmStatic
    fun getFreeSpace(context: Context, subDir: String): Long {
        return try {
            val dir = File(getPrivatePath(context, subDir))
            dir.mkdirs()
            if (dir.isDirectory) dir.usableSpace else -1
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    @JvmStatic
    fun isApkFileExists(file: File?): Boolean {
        return file != null && file.isFile && file.length() > 0
    }
}
