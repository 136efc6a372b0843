package cn.draritro.component.tools.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs background work on a shared pool. The pool grows as needed, so a task that never ends
 * (such as the run-log flush loop) does not hold up the others.
 */
object K3ThreadManager {
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmStatic
    fun get(): K3ThreadManager {
        return this
    }

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
