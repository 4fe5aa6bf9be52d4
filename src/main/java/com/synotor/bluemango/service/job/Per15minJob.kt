/*
 * Runs every 15 minutes while a network is connected. When a user is logged in, it reports
 * high-priority events through the base worker; otherwise it returns retry.
 */
package com.synotor.bluemango.service.job

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import com.synotor.bluemango.service.base.BaseEventWorker
import app.logging.Logger
import java.util.concurrent.TimeUnit

/**
 * Job Manager 每 15 分钟运行一次任务
 */
class Per15minJob : BaseEventWorker {
    constructor(context: Context, params: WorkerParameters) : super(context, params)

    override fun doWork(): Result {
        Logger.info("Per15minJob, will do Per15minJob")
        if (!dataManager.isLoggedIn) {
            Logger.debug("Per15minJob -> network not connect or user not login.")
            return Result.retry()
        }

        reportEventsByPriority("high")
        return Result.success()
    }

    override fun onStopped() {
        // Disposes the base worker's subscriptions when WorkManager stops the job.
        disposables.dispose()
    }

    companion object {
        /**
         * No backoff criteria are set, so a retry uses WorkManager's default backoff.
         */
        fun buildRequest(): PeriodicWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            return PeriodicWorkRequest.Builder(
                Per15minJob::class.java,
                15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag("Per15minJob")
                .build()
        }
    }
}
