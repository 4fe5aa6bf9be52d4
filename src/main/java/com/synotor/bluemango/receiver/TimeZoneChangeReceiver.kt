/*
 * Publishes the device's time-zone id to a shared stream whenever the system reports a time-zone
 * change, and ignores every other action.
 */
package com.synotor.bluemango.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.SubjectHolder

class TimeZoneChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val strAction = intent.action
        if (strAction == Intent.ACTION_TIMEZONE_CHANGED) {
            SubjectHolder.timeZoneChanged().onNext(DateUtils.getTimeZoneId())
        }
    }
}
