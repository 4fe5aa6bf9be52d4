/*
 * Robolectric tests of the logging setup. A line logged through Logger must reach the day's log
 * file with its level and call site. Trimming old logs must keep exactly the newest debug logs.
 */
package app.logging

import app.logging2.LogFileManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    @Test
    fun aLineLoggedThroughTheFacadeReachesTheDaysLogFile() {
        val context = RuntimeEnvironment.getApplication()
        LoggingInitializer.initLogging(context)
        Logger.info("lesson %s joined", "A1")

        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        val file = File(context.filesDir, "logs/$day.log")
        // AsyncLogger writes on its own thread.
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s. After the deadline, the assertion below reports the
        // file's whole text.
        while (!file.readText().contains("joined") && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val text = file.readText()
        // Expects the level letter I, the calling file and line in parentheses, and then the
        // formatted message ending in a newline.
        assertTrue(text, text.contains(" I/(LoggerTest.kt:") && text.contains(" - lesson A1 joined\n"))
    }

    /** Trimming the logs at start keeps the newest days' debug logs too. */
    @Test
    fun trimmingKeepsTheNewestDebugLogs() {
        val context = RuntimeEnvironment.getApplication()
        (1..12).forEach { File(LogFileManager.getLogDir(context), "2024-01-%02d_debug.log".format(it)).writeText("$it") }
        fun debugLogs() = LogFileManager.getLogDir(context).list()!!.filter { it.endsWith("_debug.log") }.sorted()
        // The names are zero-padded day numbers, so sorting by name puts them in day order and the
        // last four are the newest.
        val newest = debugLogs().takeLast(4)
        LogFileManager.deleteOldLogs(context, 4)
        assertEquals(newest, debugLogs())
    }
}
