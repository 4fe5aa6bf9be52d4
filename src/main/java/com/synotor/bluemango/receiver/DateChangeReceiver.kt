/*
 * Reacts to time, date and time-zone change broadcasts by publishing the current moment to a
 * shared stream and rescheduling the daily job from it.
 */
package com.synotor.bluemango.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.synotor.bluemango.service.job.PerDayJob
import com.synotor.bluemango.util.SubjectHolder
import app.logging.Logger
import java.util.Date

class DateChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val strAction = intent.action

        if (strAction == Intent.ACTION_TIMEZONE_CHANGED ||
            strAction == Intent.ACTION_TIME_CHANGED ||
            strAction == Intent.ACTION_DATE_CHANGED
        ) {

            // One Date is captured and used twice, so subscribers and the scheduler both receive
            // the same instant.
            val currentDate = Date()
            Logger.i("date changed receiver current date = $currentDate")
            SubjectHolder.getSubjectD().onNext(currentDate)

            PerDayJob.scheduleDateChange(context, currentDate)
        }
    }
}
