/*
 * Sends app log lines at DEBUG level and above to Firebase Crashlytics as plain log text, and
 * leaves other priorities to the base tree.
 */
package app.logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.logging2.AppLogTree

class CrashlyticsTree : AppLogTree() {
    /**
     * Drops VERBOSE, whose Android priority of 2 is below DEBUG's 3.
     */
    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= Log.DEBUG

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (!isLoggable(tag, priority)) {
            return
        }
        super.log(priority, tag, message, t)
    }

    override fun logToHandler(priority: Int, tag: String?, message: String, t: Throwable?) {
        when (priority) {
            Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR -> {
                // For example, INFO (4) with tag Net, message ok and no throwable gives
                // "4-Net-ok-null".
                FirebaseCrashlytics.getInstance().log("$priority-$tag-$message-$t")
            }
            else -> {
                super.logToHandler(priority, tag, message, t)
            }
        }
    }
}
