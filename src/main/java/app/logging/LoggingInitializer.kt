/*
 * Sets up logging by handing a new CrashlyticsTree to LogPaths.init together with the app context.
 */
package app.logging

import android.content.Context
import app.logging2.LogPaths

object LoggingInitializer {
    @JvmStatic
    fun initLogging(context: Context) {
        val crashlyticsTree = CrashlyticsTree()
        LogPaths.init(context, crashlyticsTree)
    }
}
