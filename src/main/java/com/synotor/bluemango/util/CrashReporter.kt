/*
 * Forwards crash data to Firebase Crashlytics through the CrashStatsProvider contract. Exceptions
 * are recorded as non-fatal reports, and the device id, device model and user id are attached as
 * custom keys or the user identifier on reports sent afterwards.
 */
package com.synotor.bluemango.util

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import crash.CrashStatsProvider
import app.logging.Logger

object CrashReporter : CrashStatsProvider {
    /**
     * Only writes a log line; no Crashlytics call is made here.
     */
    override fun init(context: Context) {
        Logger.info("CrashStatsHelper crashlytics init")
    }

    override fun recordException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    fun reportDeviceId(context: Context, deviceId: String) {
        FirebaseCrashlytics.getInstance().setCustomKey("deviceId", deviceId)
    }

    fun reportDeviceModel(context: Context, deviceModel: String) {
        FirebaseCrashlytics.getInstance().setCustomKey("deviceModel", deviceModel)
    }

    override fun setUserId(context: Context, userUuid: String) {
        FirebaseCrashlytics.getInstance().setUserId(userUuid)
    }
}
