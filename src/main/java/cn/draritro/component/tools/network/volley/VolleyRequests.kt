/*
 * Sends HTTP requests with HttpURLConnection on the shared background pool and turns each outcome
 * into a K3ResultInfo delivered on the main thread. The public entry points differ in method,
 * content type and body encoding. All but the image download go through send, which opens the
 * connection, writes the body, reads the answer and calls deliver. Failures found before the
 * request starts also go through deliver, so a non-null callback hears about every call.
 */
package cn.draritro.component.tools.network.volley

import android.content.Context
import android.text.TextUtils
import cn.draritro.component.tools.log.K3LogMode
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.thread.K3MainThreadExecutor
import cn.draritro.component.tools.thread.K3ThreadManager
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * 网络请求的实现（HttpURLConnection）
 * Each request runs on K3ThreadManager and its result reaches the callback on the main thread, as
 * Volley delivers it. code is 0 for a 2xx answer, with the raw body in data; otherwise -1 with the
 * reason in msg and data "" (or the error body).
 */
object VolleyRequests {
    private const val TIMEOUT_MS = 15000
    private const val FORM = "application/x-www-form-urlencoded; charset=UTF-8"
    private const val JSON = "application/json; charset=UTF-8"

    /**
     * 表单 POST 请求；tag 只标记请求，写进日志
     */
    @JvmStatic
    fun postRequest(
        context: Context?,
        requestUrl: String?,
        params: HashMap<String, String>?,
        tag: JSONObject?,
        callback: K3RequestCallback?,
        logMode: K3LogMode
    ) {
        // The tag is only logged and is not sent.
        K3Logger.d(logMode, "postRequest tag=$tag")
        // Parameters become a form-encoded body in map order, e.g. a=1 and b="x y" give a=1&b=x+y.
        send(requestUrl, "POST", FORM, encode(params), callback, logMode)
    }

    /**
     * ApplicationJson 的 POST 请求
     */
    @JvmStatic
    fun postByApplicationJson(
        context: Context?,
        requestUrl: String?,
        params: JSONObject?,
        callback: K3RequestCallback?
    ) {
        // A null params object sends "{}".
        send(requestUrl, "POST", JSON, (params ?: JSONObject()).toString(), callback, K3LogMode.NONE)
    }

    /**
     * 带签名的请求：the caller's signed parameters travel as the JSON body.
     */
    @JvmStatic
    fun getRequestBySign(
        context: Context?,
        requestUrl: String?,
        requestParams: JSONObject?,
        requestCallback: K3RequestCallback?,
        logMode: K3LogMode
    ) {
        // Sent as a POST with the signed parameters as the JSON body.
        send(requestUrl, "POST", JSON, (requestParams ?: JSONObject()).toString(), requestCallback, logMode)
    }

    /**
     * GET 请求，参数拼在 URL 上
     */
    @JvmStatic
    fun getRequest(
        context: Context?,
        requestUrl: String?,
        requestParams: Map<String, String>?,
        requestListener: K3RequestCallback?,
        logMode: K3LogMode
    ) {
        val query = encode(requestParams)
        // The query joins with "&" when the URL already has "?", e.g. "a?x=1" plus "y=2" gives
        // "a?x=1&y=2"; a null URL stays null and send reports it as empty.
        val url = if (requestUrl == null || query.isEmpty()) requestUrl
        else requestUrl + (if (requestUrl.contains("?")) "&" else "?") + query
        send(url, "GET", null, null, requestListener, logMode)
    }

    /**
     * 下载图片到缓存目录；成功时 data 是文件路径
     */
    @JvmStatic
    fun downImageFile(context: Context?, requestUrl: String?, requestListener: K3RequestCallback?) {
        // Checked before the file name is derived, because requestUrl!! below relies on it.
        if (context == null || TextUtils.isEmpty(requestUrl)) {
            deliver(requestListener, -1, "", "context or url is empty")
            return
        }
        // The file name is the URL's hash in unsigned hex, so the same URL always reuses and
        // overwrites one file.
        val file = File(File(context.cacheDir, "k3_images"), requestUrl!!.hashCode().toUInt().toString(16))
        K3ThreadManager.get().execute {
            try {
                val connection = open(requestUrl, "GET", null)
                // A non-2xx answer writes no file.
                if (connection.responseCode / 100 != 2) {
                    deliver(requestListener, -1, "", "HTTP " + connection.responseCode)
                    return@execute
                }
                file.parentFile?.mkdirs()
                // The body is copied straight to the file, and data carries the file's path rather
                // than its content.
                connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                deliver(requestListener, 0, file.absolutePath, "")
            } catch (e: Exception) {
                K3Logger.e("downImageFile $requestUrl failed: $e")
                deliver(requestListener, -1, "", e.toString())
            }
        }
    }

    private fun send(
        requestUrl: String?,
        method: String,
        contentType: String?,
        body: String?,
        callback: K3RequestCallback?,
        logMode: K3LogMode
    ) {
        // Reported through deliver, so even this failure reaches the callback later on the main
        // thread.
        if (TextUtils.isEmpty(requestUrl)) {
            deliver(callback, -1, "", "url is empty")
            return
        }
        K3Logger.d(logMode, "request $method $requestUrl ${body ?: ""}")
        K3ThreadManager.get().execute {
            try {
                val connection = open(requestUrl!!, method, contentType)
                // Only the POST entry points pass a body; GET sends none and leaves doOutput off.
                if (body != null) {
                    connection.doOutput = true
                    // The body is written before responseCode is read, because reading it sends
                    // the request.
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                val status = connection.responseCode
                val ok = status / 100 == 2
                // Error answers are read from errorStream, which may be null; readText turns null
                // into "", so data is the error body or "".
                val text = readText(if (ok) connection.inputStream else connection.errorStream)
                connection.disconnect()
                K3Logger.d(logMode, "response $status $requestUrl $text")
                deliver(callback, if (ok) 0 else -1, text, if (ok) "" else "HTTP $status")
            } catch (e: Exception) {
                K3Logger.e(logMode, "request $requestUrl failed: $e")
                deliver(callback, -1, "", e.toString())
            }
        }
    }

    private fun open(requestUrl: String, method: String, contentType: String?): HttpURLConnection {
        val connection = URL(requestUrl).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        // GET and image requests pass null and send no Content-Type.
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType)
        }
        return connection
    }

    private fun readText(input: InputStream?): String {
        if (input == null) {
            return ""
        }
        input.use {
            val out = ByteArrayOutputStream()
            it.copyTo(out)
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8")
        }
    }

    /**
     * Null params give an empty string, which getRequest treats as no query.
     */
    private fun encode(params: Map<String, String>?): String {
        if (params == null) {
            return ""
        }
        return params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
    }

    private fun deliver(callback: K3RequestCallback?, code: Int, data: String, msg: String) {
        // Without a callback the result is dropped, though the request still runs.
        if (callback == null) {
            return
        }
        val info = K3ResultInfo()
        info.code = code
        info.data = data
        info.msg = msg
        // Posted through K3MainThreadExecutor, so onResponse runs on the main thread even when
        // deliver is called from a worker.
        K3MainThreadExecutor.execute { callback.onResponse(info) }
    }
}
