package cn.draritro.component.tools.schedule

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Runs tasks at a fixed rate on its own threads. cancel stops the scheduled tasks only; the
 * worker stays usable for the next invokeAtFixedRate.
 */
class K3ScheduledWorker(poolSize: Int) {
    private val executor: ScheduledExecutorService = ScheduledThreadPoolExecutor(poolSize)
    private val tasks = ArrayList<ScheduledFuture<*>>()

    @Synchronized
    fun invokeAtFixedRate(runnable: Runnable, initialDelay: Long, period: Long, unit: TimeUnit) {
        tasks.add(executor.scheduleAtFixedRate(runnable, initialDelay, period, unit))
    }

    @Synchronized
    fun cancel() {
        for (task in tasks) {
            task.cancel(false)
        }
        tasks.clear()
    }
}
