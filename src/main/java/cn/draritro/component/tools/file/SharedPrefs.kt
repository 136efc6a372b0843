/*
 * Wraps Android SharedPreferences for simple key-value storage. One group of methods always uses
 * the fixed preferences file "kkk_tools_data", and another takes the file name from the caller.
 * Nearly every method checks its arguments first and returns quietly (or returns null, false or 0)
 * when the context is null or a name or key is empty; putSerializable's type check is the one
 * place that throws. Writes go through an editor and are committed synchronously. Objects are
 * stored as Base64 text of Java serialization, and shouldShowDialogToday builds a once-a-day gate
 * on top of putString and getString2.
 */
package cn.draritro.component.tools.file

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import cn.draritro.component.tools.date.K3DateUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object SharedPrefs {
    @JvmStatic
    fun putValue(context: Context?, key: String?, value: Any?) {
        // A null value is dropped rather than stored, so this cannot erase a key; removeKey does
        // that.
        if (context == null || TextUtils.isEmpty(key) || value == null) {
            return
        }
        val preferences = context.getSharedPreferences("kkk_tools_data", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // The runtime type picks the typed setter, and the same type must later be passed as the
        // default to getValue, because SharedPreferences throws ClassCastException when a key is
        // read with a different typed getter.
        if (value is String) {
            editor.putString(key, value)
        } else if (value is Int) {
            editor.putInt(key, value)
        } else if (value is Boolean) {
            editor.putBoolean(key, value)
        } else if (value is Float) {
            editor.putFloat(key, value)
        } else if (value is Long) {
            editor.putLong(key, value)
        } else {
            editor.putString(key, value.toString())
        }
        // commit writes to disk on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        editor.commit()
    }

    /**
     * 获取值
     */
    @JvmStatic
    fun getValue(context: Context?, key: String?, value: Any?): Any? {
        // The default doubles as a type selector: getValue(ctx, "count", 0) reads with getInt and
        // returns 0 when "count" is absent, while a null default gives null without reading
        // anything.
        if (context == null || value == null || TextUtils.isEmpty(key)) {
            return null
        }
        val preferences = context.getSharedPreferences("kkk_tools_data", Context.MODE_PRIVATE)
        if (value is String) {
            return preferences.getString(key, value)
        } else if (value is Int) {
            return preferences.getInt(key, value)
        } else if (value is Boolean) {
            return preferences.getBoolean(key, value)
        } else if (value is Float) {
            return preferences.getFloat(key, value)
        } else if (value is Long) {
            return preferences.getLong(key, value)
        }
        // A default of any other type, such as a Double, falls through to null even when a value
        // is stored under the key.
        return null
    }

    /**
     * 存string
     */
    @JvmStatic
    fun putString(context: Context?, filename: String?, key: String?, value: String?) {
        // Unlike the other setters, an empty value is rejected too, so an empty string is never
        // stored and the previous value stays in place.
        if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key) || TextUtils.isEmpty(
                value
            )
        ) {
            return
        }
        val localConfiguration = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val localEditor = localConfiguration.edit()
        localEditor.putString(key, value)
        localEditor.commit()
    }

    /**
     * 读取string
     */
    @JvmStatic
    fun getString2(
        context: Context?,
        filename: String?,
        key: String?,
        defaultValue: String?
    ): String? {
        // On invalid arguments the result is null, not defaultValue; only a valid lookup falls
        // back to the default.
        if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
            return null
        }
        val localConfiguration = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        return localConfiguration.getString(key, defaultValue)
    }

    /**
     * 存boolean
     */
    @JvmStatic
    fun putBoolean(context: Context?, filename: String?, key: String?, value: Boolean) {
        if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
            return
        }
        val localConfiguration = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val localEditor = localConfiguration.edit()
        localEditor.putBoolean(key, value)
        localEditor.commit()
    }

    /**
     * 读取boolean
     */
    @JvmStatic
    fun getBoolean2(context: Context?, filename: String?, key: String?): Boolean {
        // There is no default parameter: an absent key and invalid arguments both give false, and
        // an exception while reading, such as a non-Boolean stored under the key, is printed and
        // also gives false.
        if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
            return false
        }
        var value = false
        try {
            val localConfiguration = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
            value = localConfiguration.getBoolean(key, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * 存int
     */
    @JvmStatic
    fun putInt(context: Context?, filename: String?, key: String?, value: Int) {
        if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
            return
        }
        val localConfiguration = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val localEditor = localConfiguration.edit()
        localEditor.putInt(key, value)
        localEditor.commit()
    }

    /**
     * 读取int
     */
    @JvmStatic
    fun getInt2(context: Context?, filename: String?, key: String?, defaultValue: Int): Int {
        // Invalid arguments return 0 and ignore defaultValue; only a valid lookup of a missing key
        // returns defaultValue.
        if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
            return 0
        }
        val localConfiguration = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        return localConfiguration.getInt(key, defaultValue)
    }

    /**
     * 移除key
     */
    @JvmStatic
    fun removeValue(context: Context?, filename: String?, key: String?) {
        // This is the per-file counterpart of removeKey, which only works on the fixed file.
        if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
            return
        }
        val localConfiguration = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val localEditor = localConfiguration.edit()
        localEditor.remove(key)
        localEditor.commit()
    }

    /**
     * 存储实现了 Serializable 的对象
     */
    @JvmStatic
    fun putSerializable(context: Context?, key: String?, value: Any?) {
        if (context == null || TextUtils.isEmpty(key) || value == null) {
            return
        }
        val preferences = context.getSharedPreferences("kkk_tools_data", Context.MODE_PRIVATE)
        // A non-Serializable value throws IllegalArgumentException to the caller, whereas an
        // IOException during serialization, for example from a field that cannot be serialized, is
        // only printed and nothing is stored.
        if (value !is Serializable) {
            throw IllegalArgumentException("the obj must implement Serializble")
        }
        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(value)
            // Base64 output is ASCII, so decoding it as UTF-8 gives a plain string that putString
            // can hold.
            val str: String =
                String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT), Charsets.UTF_8)
            val editor = preferences.edit()
            editor.putString(key, str)
            editor.commit()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 支持读取任意对象
     */
    @JvmStatic
    fun getSerializable(context: Context?, key: String?): Any? {
        if (context == null || TextUtils.isEmpty(key)) {
            return null
        }
        val preferences = context.getSharedPreferences("kkk_tools_data", Context.MODE_PRIVATE)
        try {
            // A missing key yields the empty default, which is taken to mean nothing is stored and
            // returns null.
            val base64 = preferences.getString(key, "")
            if (base64 == "") {
                return null
            }
            // Any failure in decoding or in readObject, including a stored class that no longer
            // matches, is printed and ends in null.
            val bytes: ByteArray =
                Base64.decode(base64!!.toByteArray(charset("UTF-8")), Base64.NO_PADDING)
            val objectInputStream = ObjectInputStream(ByteArrayInputStream(bytes))
            // The result is untyped, so callers cast it to the class they stored.
            return objectInputStream.readObject()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Removes one key from the fixed file only; keys written by the methods that take a file name
     * are untouched.
     */
    @JvmStatic
    fun removeKey(context: Context?, key: String?) {
        if (context == null || TextUtils.isEmpty(key)) {
            return
        }
        val preferences = context.getSharedPreferences("kkk_tools_data", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.remove(key)
        editor.commit()
    }

    /**
     * Empties the whole fixed file, including serialized objects; per-file stores such as the
     * dialog record survive.
     */
    @JvmStatic
    fun clearAll(context: Context?) {
        if (context == null) {
            return
        }
        val preferences = context.getSharedPreferences("kkk_tools_data", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.clear()
        editor.commit()
    }

    /**
     * Reports whether the key exists in the fixed file, whatever type is stored under it.
     */
    @JvmStatic
    fun containsKey(context: Context?, key: String?): Boolean {
        if (context == null || TextUtils.isEmpty(key)) {
            return false
        }
        val preferences = context.getSharedPreferences("kkk_tools_data", Context.MODE_PRIVATE)
        return preferences.contains(key)
    }


    /**
     * 每天只显示一次dialog，应用死亡，要保证这个也是一天显示一次
     */
    @JvmStatic
    fun shouldShowDialogToday(activity: Activity?, dialogName: String?): Boolean {
        // The last shown day is kept per dialogName in the "APP_DIALOG_LAST_SHOW_DAY" file, so the
        // once-a-day limit survives process death.
        if (activity == null || TextUtils.isEmpty(dialogName)) {
            return false
        }
        var shouldShow = false

        // Whatever K3DateUtils.getDate returns for this pattern is compared as plain text.
        val currentDay = K3DateUtils.getDate("yyyy-MM-dd")
        val shownDay =
            getString2(activity, "APP_DIALOG_LAST_SHOW_DAY", dialogName, null)
        // The first call ever for a name records today and shows the dialog.
        if (shownDay == null) {//从未显示，显示并记录day
            putString(activity, "APP_DIALOG_LAST_SHOW_DAY", dialogName, currentDay)
            shouldShow = true
        } else {
            // If the stored text equals today's, the result is false; any other stored text, even
            // a later day after a clock change, counts as a new day.
            if (TextUtils.equals(
                    shownDay,
                    currentDay
                )
            ) {//今天已经显示过，不显示
                shouldShow = false
            } else {
                // Storing today before returning true makes a second call on the same day return
                // false.
                putString(activity, "APP_DIALOG_LAST_SHOW_DAY", dialogName, currentDay)
                shouldShow = true
            }
        }
        return shouldShow
    }
}
