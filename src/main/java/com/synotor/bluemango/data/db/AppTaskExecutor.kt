/*
 * A process-wide singleton that sends work to three places: the shared pool from ThreadPoolManager
 * (execute, submit), the main looper through one lazily built Handler (runOnMain, the delayed
 * posts and removals), and a daemon thread that runs queued tasks one at a time. Building the
 * instance starts a HandlerThread and that daemon thread, so the first getInstance() call has
 * these side effects. The companion functions only forward to getInstance(), so callers never hold
 * a reference. shutdownTasks() stops only the daemon thread and release() shuts down only the
 * pool; the two are independent.
 */
package com.synotor.bluemango.data.db

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import app.logging.Logger
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 这个类负责整个APP的子线程任务
 */
class AppTaskExecutor private constructor() {
    /**
     * HandlerThread 实质上是一个线程，起名为：realm_thread
     *
     */
    private val realmThread = HandlerThread("realm_thread")
    private val intervalThread = HandlerThread("interval-task-thread")

    /**
     * mainHandler 懒加载-同步，获取 mainLooper
     */
    private val mainHandlerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createMainHandler() }

    /**
     * A getter, so ThreadPoolManager.threadPoolInstance is read again on every use instead of
     * being cached here.
     */
    private val executor: ThreadPoolManager get() = ThreadPoolManager.threadPoolInstance
    private val mainHandler: Handler get() = mainHandlerLazy.value
    private var threadHandler: Handler? = null
    private val dedicatedThread: DedicatedThread

    /**
     * realmThread must be started before its looper is read, because a HandlerThread has no looper
     * until it runs.
     */
    init {
        realmThread.start()
        threadHandler = Handler(realmThread.looper)
        // Constructing DedicatedThread also starts it, because its own init calls start().
        dedicatedThread = DedicatedThread()
    }

    val threadPool: ThreadPoolExecutor get() = executor.getThreadPool()

    /**
     * A null runnable is silently dropped, and no Future is returned, unlike submit().
     */
    fun execute(runnable: Runnable?) {
        runnable?.let { executor.submitRunnable(it) }
    }

    fun submit(runnable: Runnable): Future<*> {
        return executor.submitRunnable(runnable)
    }

    /**
     * On the main thread the task runs synchronously and has finished when this returns; from any
     * other thread it is queued behind pending main-looper work and this returns at once.
     */
    fun runOnMain(runnable: Runnable) {
        if (isMainThread) {
            runnable.run()
            return
        }
        mainHandler.post(runnable)
    }

    val isMainThread: Boolean
        get() = Looper.getMainLooper().thread == Thread.currentThread()

    /**
     * Same effect as postToMainWithDelay; only the parameter order differs.
     */
    fun postToMainDelayed(delay: Long, runnable: Runnable) {
        Logger.debug("post task $runnable to main with $delay delay.")
        mainHandler.postDelayed(runnable, delay)
    }

    fun postToMainWithDelay(runnable: Runnable, delay: Long) {
        Logger.debug("post task $runnable to main with $delay delay.")
        mainHandler.postDelayed(runnable, delay)
    }

    /**
     * The null token clears every pending callback and message of this mainHandler, including ones
     * other callers posted through it.
     */
    fun removeAllFromMain() {
        Logger.debug("remove all tasks from main.")
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * runnable最好存在变量中，便于以后remove
     */
    fun removeFromMain(runnable: Runnable) {
        Logger.warn("remove task $runnable from main.")
        mainHandler.removeCallbacks(runnable)
    }

    fun shutdownTasks() {
        dedicatedThread.stopThread()
    }

    fun release() {
        executor.shutdown()
    }

    /**
     * A daemon thread, so it never keeps the process alive, and it runs tasks strictly in queue
     * (FIFO) order, one at a time.
     */
    class DedicatedThread internal constructor() :
        Thread("dedicated-algo-thread") {
        private val taskQueue = LinkedBlockingQueue<Runnable>()
        private val running = AtomicBoolean(true)

        init {
            Logger.debug("$TAG init dedicatedThread")
            isDaemon = true
            start()
        }

        /**
         * The flag alone would leave the thread blocked in take() on an empty queue; interrupt()
         * wakes it. If a task is running, the loop exits after that task returns, when running is
         * rechecked.
         */
        fun stopThread() {
            Logger.debug("$TAG closing dedicatedThread")
            running.set(false)
            interrupt()
        }

        override fun run() {
            Logger.debug("$TAG run dedicatedThread")
            try {
                while (running.get()) {
                    try {
                        Logger.warn("$TAG dedicatedThread waiting for task")
                        // Blocks until a task is queued.
                        val task = taskQueue.take()
                        Logger.debug("$TAG dedicatedThread doing: $task")
                        val s = System.currentTimeMillis()
                        task.run()
                        val cost = System.currentTimeMillis() - s
                        Logger.debug("$TAG dedicatedThread done, cost: $cost ms")
                    } catch (ignore: InterruptedException) {
                        Logger.info("$TAG dedicatedThread is interrupted")
                        return
                    } catch (e: Exception) {
                        Logger.error("$TAG dedicatedThread exception: ${e.message}")
                        e.printStackTrace()
                    }
                }
            } finally {
                Logger.debug("$TAG dedicatedThread quit")
            }
        }
    }

    companion object {

        /**
         * Volatile so that a thread taking the unlocked fast path in getInstance() sees a fully
         * constructed instance.
         */
        @Volatile
        private var instance: AppTaskExecutor? = null

        private val TAG: String = "AppTaskExecutor"

        /**
         * Double-checked: the first test skips the lock once an instance exists, and the second,
         * inside the lock, stops two racing threads from each building one.
         */
        fun getInstance(): AppTaskExecutor {
            if (instance != null) return instance!!
            synchronized(AppTaskExecutor::class.java) {
                if (instance == null) {
                    this.instance = AppTaskExecutor()
                }
            }
            return instance!!
        }

        /**
         * The Future from submit() is discarded, so the caller cannot wait on or cancel the task.
         */
        fun submitTask(runnable: Runnable) {
            AppTaskExecutor.getInstance().submit(runnable)
        }

        fun execute(runnable: Runnable?) {
            getInstance().execute(runnable)
        }

        fun runOnMain(runnable: Runnable) {
            getInstance().runOnMain(runnable)
        }


        fun postToMainDelayed(delay: Long, runnable: Runnable) {
            getInstance().postToMainDelayed(delay, runnable)
        }

        fun postToMainWithDelay(runnable: Runnable, delay: Long) {
            getInstance().postToMainWithDelay(runnable, delay)
        }

        /**
         * Passing null does not do nothing: it clears every pending task on the main handler.
         */
        fun removeFromMain(runnable: Runnable?) {
            if (runnable != null) {
                getInstance().removeFromMain(runnable)
                return
            }
            getInstance().removeAllFromMain()
        }

        private fun createMainHandler(): Handler {
            return Handler(Looper.getMainLooper())
        }
    }
}
