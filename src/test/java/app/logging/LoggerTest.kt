package app.logging

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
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
        while (!file.readText().contains("joined") && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val text = file.readText()
        assertTrue(text, text.contains(" I/(LoggerTest.kt:") && text.contains(" - lesson A1 joined\n"))
    }
}
