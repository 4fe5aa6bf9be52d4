/*
 * Daily WorkManager worker. When run under the date-change tag, it publishes the new date if the
 * stored last date is no longer today and reschedules itself. Then, for a logged-in user, it
 * reports low-priority events, triggers a sync and enqueues a one-time worker. Two periodic
 * requests use this class: a plain daily one tagged "PerDayJob" that needs a connection, and a
 * unique daily date-change request that carries the last date as input and is replaced on each
 * reschedule.
 */
package com.synotor.bluemango.service.job

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.logging.Logger
import com.synotor.bluemango.service.CoroutinesOneTimeWorker
import com.synotor.bluemango.service.base.BaseEventWorker
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.SubjectHolder
import java.util.Date
import java.util.concurrent.TimeUnit

class PerDayJob(private val appContext: Context, workerParams: WorkerParameters) : BaseEventWorker(appContext, workerParams) {
    override fun doWork(): Result {
        Logger.info("PerDayJob, will do PerDayJob")

        // Only the date-change request carries this tag; the plain daily request goes straight to
        // the login check.
        if(tags.contains(DATE_CHANGE_TAG)){
            val lastDate = inputData.getString(DATE_CHANGE_LAST_KEY)
            val newDate = Date()
            Logger.info("data changed worker lastDate = $lastDate, newDate = $newDate")
            // 只有日期变更后，才需要触发这个事件.
            if(!DateUtils.isToday(lastDate)){
                SubjectHolder.getSubjectD().onNext(newDate)
                // Replaces the unique work with a request holding the new date and a one-day
                // delay, so the next run compares against this date.
                scheduleDateChange(appContext, newDate, 1L)

            }
        }

        if (!dataManager.isLoggedIn()) {
            Logger.error("PerDayJob -> network not connect or user not login.")
            // This check comes after the date handling, so date events are still published when no
            // user is logged in.
            return Result.failure()
        }

        reportEventsByPriority("low")


        Logger.info("sync job per day.")
        SyncJobManager.sync()
        CoroutinesOneTimeWorker.enqueue()

        return Result.success()
    }

    companion object {
        fun buildRequest(): PeriodicWorkRequest {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            return PeriodicWorkRequest.Builder(PerDayJob::class.java, 1, TimeUnit.DAYS)
                    .setConstraints(constraints)
                    .addTag("PerDayJob")
                    .build()
        }


        /**
         * 调度每个日期变更
         * @param date Date
         * @param initialDelay Long
         */
        fun scheduleDateChange(context: Context, date: Date, initialDelay: Long = 0) {
            // 1. 准备参数
            val params = hashMapOf<String, Any>(
                    DATE_CHANGE_LAST_KEY to DateUtils.formatDashDate(date)
            )

            // REPLACE swaps out any existing date-change work, so the stored input date follows
            // the latest call.
            val policy = ExistingPeriodicWorkPolicy.REPLACE
            val workData = Data.Builder().putAll(params).build()

            // 2. 调度
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(DATE_CHANGE_TAG,
                    policy,
                    buildDateChangeRequest(workData, initialDelay))

        }

        private fun buildDateChangeRequest(workData: Data, initialDelay: Long): PeriodicWorkRequest {
            return PeriodicWorkRequest.Builder(PerDayJob::class.java, 1, TimeUnit.DAYS)
                    .setInitialDelay(initialDelay, TimeUnit.DAYS)
                    .addTag(DATE_CHANGE_TAG)
                    .setInputData(workData)
                    .build()
        }


        val DATE_CHANGE_TAG = "date_change_tag"
        val DATE_CHANGE_LAST_KEY = "date_change_last_key"

    }
}
