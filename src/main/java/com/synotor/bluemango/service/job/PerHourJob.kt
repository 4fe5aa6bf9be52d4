/*
 * Hourly WorkManager worker that reports medium-priority events for a logged-in user; buildRequest
 * makes its periodic request, tagged "PerHourJob", which only runs with a network connection.
 */
package com.synotor.bluemango.service.job

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import app.logging.Logger
import com.synotor.bluemango.service.base.BaseEventWorker
import java.util.concurrent.TimeUnit

/**
 * Hourly job that reports medium-priority events.
 */
class PerHourJob(appContext: Context, workerParams: WorkerParameters) : BaseEventWorker(appContext, workerParams) {
    override fun doWork(): Result {
        Logger.info("PerHourJob, will do PerHourJob")

        if (!dataManager.isLoggedIn()) {
            Logger.error("PerHourJob -> network not connect or user not login.")
            // Returns failure without reporting when no one is logged in; as periodic work, it is
            // still run again in the next period.
            return Result.failure()
        }

        reportEventsByPriority("medium")
        return Result.success()
    }

    companion object {
        /**
         * 间隔的工作。
         */
        fun buildRequest(): PeriodicWorkRequest {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            return PeriodicWorkRequest.Builder(PerHourJob::class.java, 1, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .addTag("PerHourJob")
                    .build()
        }
    }
}
