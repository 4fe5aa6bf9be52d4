/*
 * Moves log file writes onto a single background HandlerThread. enqueue wraps the tag and text in
 * a Message, and LogHandler formats a timestamped line and appends it to the current day's files.
 * start must run first; until then enqueue discards every message.
 */
package app.logging2

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import java.util.Date

internal object AsyncLogger {

    /**
     * Produces "<timestamp> D/Tag: text" plus a newline, using the shared thread-local formatter.
     */
    private fun buildLine(priority: Int, tag: String, message: String): String {
        return String.format(
            "%s %s/%s: %s\n",
            LogPaths.dateFormat.get()!!.format(Date()),
            levelName(priority),
            tag, message,
        )
    }

    /**
     * Maps a priority to a level letter: INFO and any unknown value both come out as I, and ASSERT
     * becomes WTF.
     */
    private fun levelName(priority: Int): String {
        return when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "WTF"
            else -> "I"
        }
    }

    data class LogMessage(val tag: String, val message: String)

    class LogHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            val what = msg.what
            when (what) {
                MSG_PRINT -> {
                    val logMessage = msg.obj as LogMessage
                    val tag = logMessage.tag
                    val message = logMessage.message
                    val priority = msg.arg1

                    // Echoes to Logcat at the matching level; any priority outside VERBOSE to
                    // ASSERT prints as verbose.
                    when (priority) {
                        Log.VERBOSE -> Log.v(tag, message)
                        Log.DEBUG -> Log.d(tag, message)
                        Log.INFO -> Log.i(tag, message)
                        Log.WARN -> Log.w(tag, message)
                        Log.ERROR -> Log.e(tag, message)
                        Log.ASSERT -> Log.wtf(tag, message)
                        else -> Log.v(tag, message)
                    }
                }
                MSG_TO_FILE -> {
                    val logMessage = msg.obj as LogMessage
                    val tag = logMessage.tag
                    val message = logMessage.message
                    val priority = msg.arg1
                    val line = buildLine(priority, tag, message)

                    // DEBUG and higher go to the debug file, and INFO and higher also go to the
                    // main file. So a WARN line lands in both files, while a DEBUG line reaches
                    // only the debug file.
                    if (priority >= Log.DEBUG) {
                        LogPaths.debugLogFile?.let {
                            LogFileManager.writeLog(it, line)
                        }
                    }
                    if (priority >= Log.INFO) {
                        LogPaths.logFile?.let {
                            LogFileManager.writeLog(it, line)
                        }
                    }
                }
            }
        }

        companion object {
            const val MSG_PRINT = 1
            const val MSG_TO_FILE = 2
        }
    }

    private var logThread: HandlerThread? = null
    private var logHandler: LogHandler? = null

    fun start() {
        // Only the first call creates the thread; later calls leave the running one in place.
        if (logThread == null) {
            logThread = HandlerThread("LogThread")
            logThread!!.start()
            logHandler = LogHandler(logThread!!.looper)
        }
    }

    @JvmStatic
    fun enqueue(priority: Int, tag: String, msg: String) {
        // Before start there is no handler, so the message is silently discarded.
        val handler = logHandler ?: return
        val message = handler.obtainMessage()
        message.what = LogHandler.MSG_TO_FILE
        message.arg1 = priority
        message.obj = LogMessage(tag, msg)

        logHandler!!.sendMessage(message)
    }

}
