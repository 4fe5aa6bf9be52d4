/*
 * Keeps one lazily created, process-wide ThreadPoolExecutor sized from the CPU count, with a
 * 256-slot bounded queue and threads named by a counting factory. Callers get the singleton
 * through threadPoolInstance, submit work with submitRunnable, can withdraw waiting work with
 * removeRunnable, and stop everything with shutdown. Shutdown also clears the singleton, so the
 * next access builds a fresh pool.
 */
package com.synotor.bluemango.data.db

import app.logging.Logger
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 应用任务线程池单例
 */
class ThreadPoolManager private constructor() {

    interface ThreadPoolMarker

    companion object {

        /**
         * Volatile lets the double-checked lock in the getter publish a fully built instance to
         * other threads.
         */
        @Volatile
        private var instance: ThreadPoolManager? = null
        val threadPoolInstance: ThreadPoolManager
            get() {
                if (instance == null) {
                    synchronized(ThreadPoolManager::class.java) {
                        if (instance == null) {
                            instance = ThreadPoolManager()
                        }
                    }
                }
                return instance!!
            }
    }

    // ThreadPoolExecutor参数
    private val processorCount = Runtime.getRuntime().availableProcessors()
    /**
     * With 4 processors, core is 5 threads and max is 9.
     */
    private val corePoolSize = processorCount + 1
    private val maxPoolSize = 2 * processorCount + 1
    private val keepAliveSeconds = 60L
    private val queueCapacity = 256
    private val threadFactory: ThreadFactory = AppTaskThreadFactory()
    private val workQueue = LinkedBlockingQueue<Runnable>(queueCapacity)

    /**
     * Threads beyond core start only after the 256-slot queue fills; past max, the default policy
     * throws RejectedExecutionException.
     */
    private val executor = ThreadPoolExecutor(
        corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
        workQueue, threadFactory
    )

    init {
        Logger.instance.debug(
            "threadPoolParams: core = %s, max = %s, active = %s",
            executor.corePoolSize,
            executor.maximumPoolSize,
            executor.activeCount
        )
    }

    /**
     * 从线程池或者等待队列中移除任务，释放资源
     */
    fun removeRunnable(runnable: Runnable?) {
        Logger.instance.debug("ThreadPool $executor disposeRunnable = $runnable")
        if (null != runnable) {
            // Only tasks still waiting in the queue can be removed; a running task is not
            // interrupted.
            executor.remove(runnable)
            workQueue.remove(runnable)
        }
    }

    fun submitRunnable(runnable: Runnable): Future<*> {
        Logger.instance.info("ThreadPool $executor execute runnable $runnable")
        return executor.submit(runnable)
    }

    private class AppTaskThreadFactory : ThreadFactory {

        /**
         * Starts at 1, so the first thread is named app_task_thread_pool#1.
         */
        private val threadCounter = AtomicInteger(1)
        override fun newThread(runnable: Runnable): Thread {
            return Thread(runnable, "app_task_thread_pool#" + threadCounter.getAndIncrement())
        }
    }

    fun getThreadPool(): ThreadPoolExecutor {
        return executor
    }

    fun shutdown() {
        Logger.instance.debug("ThreadPool $executor shutdown thread pool now.")
        // shutdownNow interrupts running tasks and discards queued ones.
        executor.shutdownNow()
        workQueue.clear()
        instance = null
    }
}
