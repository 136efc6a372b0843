/*
 * Downloads one URL into a file with several threads, after a probe request learns the size and
 * whether the server honours byte ranges. Progress lives in the parts array, which worker threads,
 * the progress reporter and later start() calls share. A coordinator thread launched by start()
 * runs workers for unfinished parts and joins them. It then reports an error, completion or a
 * silent pause. The probe runs only on the first start, so a resume reuses the stored ranges and
 * offsets.
 */
package cn.draritro.component.tools.network.download

import android.content.Context
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.thread.K3MainThreadExecutor
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

/**
 * 多线程分段下载
 * The file is split into threadCount ranges, each fetched by its own thread with a Range request.
 * pause() stops the threads; start() again resumes every range from where it stopped. A server
 * without range support gets one thread that starts over. Listener calls arrive on the main thread.
 */
class FileDownload(
    context: Context,
    private val threadCount: Int,
    private val url: String?,
    private val dirPath: String?,
    private val fileName: String?
) {
    private var listener: OnDownloadListener? = null

    @Volatile
    private var paused = false

    @Volatile
    private var running = false

    /**
     * Stays -1 until the probe runs, and stays -1 when the server sends no length.
     */
    private var fileSize = -1L

    /** Each part is {first byte, last byte, bytes done}; null until the size is known. */
    private var parts: Array<LongArray>? = null

    /**
     * True only when the probe got a 206 with a Content-Range total; it decides whether workers
     * send Range headers.
     */
    private var ranged = false
    /**
     * Holds the last percent posted, so downloading() fires once per whole-percent change.
     */
    private var lastPercent = -1

    /**
     * Set by any failing worker and read after all workers are joined; cleared at the start of
     * each run.
     */
    @Volatile
    private var failure: Exception? = null

    fun setOnDownloadListener(listener: OnDownloadListener?) {
        this.listener = listener
    }

    /**
     * 开始或恢复下载
     */
    @Synchronized
    fun start() {
        // A second start during a run is ignored; download() resets running in its finally block.
        if (running) {
            return
        }
        running = true
        paused = false
        Thread({ download() }, "k3-download").start()
    }

    /**
     * 暂停下载
     */
    fun pause() {
        // Workers check the flag between reads, so they stop after the current buffer and keep
        // their byte counts for a resume.
        paused = true
    }

    private fun download() {
        try {
            val file = File(dirPath, fileName)
            file.parentFile?.mkdirs()
            // Only the first run probes and reports start(size); a resume keeps the existing
            // parts.
            if (parts == null) {
                probe()
                val size = fileSize
                post { it.start(size) }
            }
            failure = null
            // Finished parts get no thread, and each worker writes only its own part's array.
            val workers = parts!!.filter { !isDone(it) }.map { part ->
                Thread({ fetch(part, file) }, "k3-download-part").apply { start() }
            }
            workers.forEach { it.join() }
            val error = failure
            // An error outranks a pause, and a pause is only logged, with no listener call.
            when {
                error != null -> post { it.error("下载失败：" + error.message) }
                paused -> K3Logger.d("download paused: $url")
                // A run that ends with no error and no pause but leaves a part short falls to the
                // incomplete-data error below.
                parts!!.all { isDone(it) } -> post { it.end(file.absolutePath) }
                else -> post { it.error("下载失败：数据不完整") }
            }
        } catch (e: Exception) {
            K3Logger.e("download $url failed: $e")
            post { it.error("下载失败：" + e.message) }
        } finally {
            running = false
        }
    }

    /**
     * Asks for the first byte: a 206 answer gives the size and allows ranges.
     */
    private fun probe() {
        val connection = open()
        connection.setRequestProperty("Range", "bytes=0-0")
        val status = connection.responseCode
        // Any 2xx is accepted, because a server may ignore the range and answer 200 with the whole
        // body.
        if (status / 100 != 2) {
            throw IllegalStateException("HTTP $status")
        }
        val contentRange = connection.getHeaderField("Content-Range")
        ranged = status == HttpURLConnection.HTTP_PARTIAL && contentRange != null && contentRange.contains("/")
        // The total after the slash is the size, e.g. "bytes 0-0/1000" gives 1000; without ranges
        // Content-Length is used, or -1 if it is absent.
        fileSize = if (ranged) contentRange!!.substringAfter("/").trim().toLongOrNull() ?: -1L
        else connection.contentLengthLong
        connection.disconnect()
        // Without ranges or a size, one part spans 0 to size-1; with an unknown size its end is -1
        // until the stream ends.
        if (!ranged || fileSize <= 0) {
            ranged = false
            parts = arrayOf(longArrayOf(0, fileSize - 1, 0))
            return
        }
        // A file smaller than threadCount bytes gets one part, and a threadCount below 1 is raised
        // to 1.
        val count = if (fileSize < threadCount) 1 else threadCount.coerceAtLeast(1)
        // With size 1000 and 3 threads, block is 333 and the parts are 0-332, 333-665 and 666-999;
        // the last part takes the remainder.
        val block = fileSize / count
        parts = Array(count) { i ->
            longArrayOf(i * block, if (i == count - 1) fileSize - 1 else (i + 1) * block - 1, 0)
        }
        // The file is pre-sized so each part can write at its own offset.
        RandomAccessFile(File(dirPath, fileName), "rw").use { it.setLength(fileSize) }
    }

    private fun isDone(part: LongArray): Boolean {
        // A part is done when its byte count covers last-first+1; an end of -1 (unknown size) is
        // never done.
        return part[1] >= 0 && part[2] >= part[1] - part[0] + 1
    }

    private fun fetch(part: LongArray, file: File) {
        try {
            val connection = open()
            if (ranged) {
                // Resumes at first+done, e.g. part 333-665 with 100 bytes done asks for
                // bytes=433-665.
                connection.setRequestProperty("Range", "bytes=" + (part[0] + part[2]) + "-" + part[1])
            } else {
                // Without range support the body always starts at byte 0, so the count restarts
                // and the file is rewritten from the start.
                part[2] = 0
            }
            if (connection.responseCode / 100 != 2) {
                throw IllegalStateException("HTTP " + connection.responseCode)
            }
            RandomAccessFile(file, "rw").use { out ->
                out.seek(part[0] + part[2])
                connection.inputStream.use { input ->
                    val buffer = ByteArray(8192)
                    while (!paused) {
                        val read = input.read(buffer)
                        if (read < 0) {
                            // Without a known size, the end of the stream is the end of the file.
                            if (part[1] < 0) {
                                // Setting the end to done-1 makes isDone true for this part.
                                part[1] = part[2] - 1
                            }
                            break
                        }
                        out.write(buffer, 0, read)
                        part[2] += read.toLong()
                        progress()
                    }
                }
            }
            connection.disconnect()
        } catch (e: Exception) {
            K3Logger.e("download part of $url failed: $e")
            failure = e
        }
    }

    @Synchronized
    private fun progress() {
        // Sums every part's count to get total bytes, e.g. 500 of 1000 bytes gives 50%;
        // synchronized so workers post in order.
        val done = parts!!.sumOf { it[2] }
        val percent = if (fileSize > 0) (done * 100 / fileSize).toInt() else 0
        if (percent != lastPercent) {
            lastPercent = percent
            post { it.downloading(done, percent) }
        }
    }

    private fun open(): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        return connection
    }

    private fun post(call: (OnDownloadListener) -> Unit) {
        // With no listener the event is dropped; the listener is read at the moment the event
        // happens.
        val target = listener ?: return
        K3MainThreadExecutor.execute { call(target) }
    }
}
