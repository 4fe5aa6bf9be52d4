/*
 * Holds the current day's log files and wires logging up. init replaces every planted Timber tree
 * with the given one, opens files named after today's date, and starts the background writer.
 */
package app.logging2

import android.content.Context
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

internal object LogPaths {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    val dateFormat = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA)
        }
    }

    private var currentLogFile: File? = null

    private var currentDebugFile: File? = null

    val logFile: File? get() = currentLogFile

    val debugLogFile: File? get() = currentDebugFile

    fun init(context: Context, tree: AppLogTree) {
        val logger = Timber.Forest
        logger.uprootAll()
        logger.plant(tree)

        val date = dateFormat.get()!!.format(Date())
        // Keeps the part before the space, which is the yyyy-MM-dd date.
        val today = date.split(" ".toRegex()).toTypedArray()[0]
        currentLogFile = LogFileManager.getLogFile(today, context) // 当天的日志文件
        currentDebugFile = LogFileManager.getDebugLogFile(today, context)
        AsyncLogger.start()
    }

    fun log(priority: Int, tag: String, message: String) {
        // Before init both files are null, so messages are dropped.
        if (currentLogFile == null && currentDebugFile == null) return
        AsyncLogger.enqueue(priority, tag, message)
    }
}
