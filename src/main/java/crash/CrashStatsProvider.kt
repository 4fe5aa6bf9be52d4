package crash

import android.content.Context

/**
 * Crash reporting: the app's reporter forwards these to the crash service.
 */
interface CrashStatsProvider {
    fun init(context: Context)

    fun recordException(throwable: Throwable)

    fun setUserId(context: Context, userUuid: String)
}
