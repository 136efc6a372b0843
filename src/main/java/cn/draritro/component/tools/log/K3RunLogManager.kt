/*
 * Gathers log entries in a shared pending list and uploads them in batches through
 * DataSdkPluginSdk.postFuseRunLogV2. putLogSdk sends a batch at once when the list is full. The
 * first flush starts a background loop on K3ThreadManager that wakes every second and sends
 * whatever is pending once five seconds have passed since the last flush. Because the loop starts
 * only from a flush, nothing is sent until twelve entries pile up while an SDK instance exists.
 * Set the context, user id and common parameters before logging, since each entry and batch copies
 * them when built.
 */
package cn.draritro.component.tools.log

import android.content.Context
import cn.draritro.apm.datasdk.DataSdkPluginSdk
import cn.draritro.component.tools.thread.K3ThreadManager
import org.json.JSONArray

object K3RunLogManager {
    /**
     * 预备记录日志
     */
    private var pendingLogs: MutableList<TraceLog> =
        ArrayList<TraceLog>()



    /**
     * 上一次上传时间
     */
    private var lastFlushTime = 0L

    /**
     * 日志上传工作线程是否已启动
     */
    private var workerStarted = false

    /**
     * Passed as-is to postFuseRunLogV2 and stays null until setContext is called.
     */
    private var appContext: Context? = null
    private var userId: String = ""

    /**
     * Read by key for every entry and batch; a missing key turns into the text "null".
     */
    private var commonParams: Map<String, Any> = HashMap();
    @JvmStatic
    fun setContext(context: Context) {
        this.appContext=context;
    }

    @JvmStatic
    fun setCommonParamMap(commonParams: Map<String, Any>) {
        this.commonParams = commonParams
    }

    @JvmStatic
    fun setUserID(userId: String) {
        this.userId = userId
    }


    /**
     * 记录日志
     */
    @JvmStatic
    fun putLogSdk(mode: K3LogMode, text: String, requestLabel: String) {
        // The size check runs before the add, so a batch sent here holds at least 12 entries, and
        // the new entry starts the next batch. Without an SDK instance, entries stay in the list.
        // App threads and the flush loop share the list, so each touches it under its lock.
        val logs = pendingLogs
        synchronized(logs) {
            if (logs.size > 11) { //日志超过11条，不等5s直接提交
                if (DataSdkPluginSdk.getInstance() != null) {
                    val batch = ArrayList(logs)
                    logs.clear()
                    flushLogs(batch)
                }
            }

            logs.add(createLogEntry(mode, text, requestLabel))
        }
    }

    /**
     * Synchronized on the object so that concurrent first flushes start only one loop;
     * workerStarted never resets.
     */
    @Synchronized
    private fun startWorker() {
        if (workerStarted) {
            return
        }
        workerStarted = true
        K3ThreadManager.get().execute {
            runFlushLoop()
        }
    }


    /**
     * 日志上传工作循环
     */
    private fun runFlushLoop() {
        // Runs for the life of the process on a pool thread, and the check sits in finally so it
        // still runs when the sleep is interrupted.
        while (true) {
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } finally {
                // For example, if the last flush was 6000 ms ago and two entries are waiting, both
                // are sent; if the list is empty, only the timestamp moves, so the next check
                // waits another five seconds.
                if (System.currentTimeMillis() - lastFlushTime > 5000) {
                    synchronized(pendingLogs) {
                        if (pendingLogs.size > 0) {
                            // This path clears the list even without an SDK instance, in which
                            // case flushLogs sends nothing and the batch is dropped; flushLogs
                            // runs under the lock, so putLogSdk callers block until the post call
                            // returns.
                            val batch = ArrayList(pendingLogs)
                            pendingLogs.clear()
                            flushLogs(batch)
                        } else {
                            lastFlushTime = System.currentTimeMillis()
                        }
                    }
                }
            }
        }
    }


    /**
     * 提交新的日志上传请求
     */
    private fun flushLogs(logs: List<TraceLog?>) {
        // The timestamp is set before posting, so the loop's five-second window counts from the
        // attempt.
        lastFlushTime = System.currentTimeMillis()
        if (!workerStarted) {
            startWorker()
        }
        if (DataSdkPluginSdk.getInstance() != null) {
            DataSdkPluginSdk.getInstance().postFuseRunLogV2(appContext,
                "sdk_process_log_text",
                RunLogRecord.toJson(buildPayload(logs)),
                null
            )
        }
    }

    /**
     * 构建请求包体
     */
    private fun buildPayload(logs: List<TraceLog?>): RunLogRecord {
        val array = JSONArray()
        for (log in logs) {
            if (log != null) {
                array.put(TraceLog.toJson(log))
            }
        }


        val  utmaValue: String = commonParams["utma"].toString()
        val  imeiValue: String  = commonParams["imei"].toString()
        val  tkValue: String  = commonParams["tkid"].toString()
        val  gameValue: String  = commonParams["game_id"].toString()
        val  packageValue: String  = commonParams["package_id"].toString()
        val  channelValue: String  = commonParams["channel_id"].toString()
        // The same label serves as pn here and as the event name passed in flushLogs, and service
        // is always 0.
        return RunLogRecord("sdk_process_log_text",
            utmaValue, imeiValue, userId, tkValue,
            gameValue, packageValue, channelValue,
            array.toString(), 0)
    }

    /**
     * 创建一条日志实体
     */
    private fun createLogEntry(mode: K3LogMode, text: String?, requestLabel: String): TraceLog {
        val utmaValue: String =
            commonParams["utma"].toString()

        val versionValue: String =
            commonParams["version"].toString()

        val platformVersionValue: String =
            commonParams["platform_version"].toString()

        val gameVersionValue: String =
            commonParams["game_version"].toString()
        // Trace and action ids come from K3LogIDUtils for each entry, and log_label is the mode's
        // name lowercased, for example "none" for K3LogMode.NONE.
        return TraceLog(K3LogIDUtils.getSessionID(), userId, utmaValue,
            mode.toString().lowercase(), requestLabel,
            text!!, System.currentTimeMillis(), versionValue, platformVersionValue,
            gameVersionValue, K3LogIDUtils.getActionID()
        )
    }
}
