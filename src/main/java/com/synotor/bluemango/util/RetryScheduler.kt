/*
 * Process-wide singleton that runs two self-rescheduling loops on a main-thread Handler. The first
 * runs a periodic sync through SyncJobManager every five minutes; the second reruns the network
 * check every ten minutes when the last check is waiting or failed. Calling start again clears
 * pending messages and restarts both timers instead of adding loops.
 */
package com.synotor.bluemango.util

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.service.job.SyncJobManager
import timber.log.Timber

class RetryScheduler private constructor() {

    @SuppressLint("HandlerLeak")
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            TAG_SYNC_JOB -> {
                onFiveMinuteSync()
                true
            }
            TAG_RETRY_JOB -> {
                onTenMinuteRetry()
                true
            }
            else -> false
        }
    }

    private fun onTenMinuteRetry() {
        val status = NetworkCheckManager.getCheckStatus()
        // Other statuses skip the check, but the loop still reschedules itself below.
        if (status == NetworkCheckManager.CheckStatus.WAITING || status == NetworkCheckManager.CheckStatus.FAILED) {
            NetworkCheckManager.startCheck(false)
        }
        Timber.i("trigger10Min, retry job: %s (sheet_list retry disabled)", retryJobActive)
        // Each run posts the next one, so the loop continues until the pending messages are
        // removed.
        handler.sendEmptyMessageDelayed(TAG_RETRY_JOB, TEN_MINUTE)
    }

    private fun onFiveMinuteSync() {
        SyncJobManager.doSyncPeriodic()
        handler.sendEmptyMessageDelayed(TAG_SYNC_JOB, FIVE_MINUTE)
    }

    fun start() {
        // Clearing first stops a repeated start from running two copies of each loop.
        handler.removeCallbacksAndMessages(null)
        handler.sendEmptyMessageDelayed(TAG_SYNC_JOB, FIVE_MINUTE)
        // The retry check runs at once, while the first sync waits five minutes.
        handler.sendEmptyMessage(TAG_RETRY_JOB)
    }

    companion object {

        private var retryJobActive = false

        /** 5 分钟同步 */
        private const val TAG_SYNC_JOB = 1

        /** 10 分钟重试 */
        private const val TAG_RETRY_JOB = 2
        private const val FIVE_MINUTE: Long = 5 * 60 * 1000
        private const val TEN_MINUTE: Long = 10 * 60 * 1000

        /**
         * Kotlin's default lazy is synchronized, so concurrent callers of getInstance share a
         * single instance.
         */
        private val instanceLazy = lazy { RetryScheduler() }

        fun getInstance(): RetryScheduler {
            return instanceLazy.value
        }
    }
}
