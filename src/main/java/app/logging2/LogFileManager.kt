/*
 * Manages the app's log files under filesDir/logs: it creates per-day main and debug files,
 * appends text, prunes old files, and zips the newest logs or the database file for upload.
 * Listing filters names by a date regex and sorts them newest first. Pruning relies on that order
 * by deleting from the tail, and zipping by taking from the head.
 */
package app.logging2

import android.content.Context
import android.text.format.Formatter
import java.io.File
import java.io.IOException
import java.util.regex.Pattern
import kotlin.math.min
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import timber.log.Timber

object LogFileManager {

    @JvmStatic
    fun getLogDir(context: Context): File {
        // Creates the directory on demand; a mkdirs failure is not reported, so callers get the
        // File even when it does not exist.
        val logDir = File(String.format("%s/%s", context.filesDir, "logs"))
        if (!logDir.exists()) {
            logDir.mkdirs()
        }
        return logDir
    }

    private fun getConfigFile(context: Context): File {
        return File(String.format("%s/%s", context.filesDir, "default.realm"))
    }

    fun writeLog(logFile: File, content: String) {
        // Write errors are printed and swallowed, so a failed append loses that line without
        // reaching Timber.
        kotlin.runCatching { logFile.appendText(content) }.onFailure { it.printStackTrace() }
    }

    private fun listLogFiles(context: Context, regex: String): List<File> {
        val logDir = getLogDir(context)
        val logFilePattern = Pattern.compile(regex)
        // listFiles returns null when the directory cannot be read; orEmpty turns that into an
        // empty list.
        return logDir.listFiles { _, name -> logFilePattern.matcher(name).find() }?.sortedWith(
            LogFileComparator()
        ).orEmpty()
    }

    // Orders files by the last "_" segment of the name (ignoring a "_debug" suffix), descending
    private class LogFileComparator : Comparator<File> {

        override fun compare(o1: File, o2: File): Int {
            // Compares the text after the last "_" (once any "_debug" suffix is removed) as
            // strings, descending, so zero-padded names sort newest first.
            val f1 = o1.nameWithoutExtension.removeSuffix("_debug").split("_").last()
            val f2 = o2.nameWithoutExtension.removeSuffix("_debug").split("_").last()
            return compareValues(f2, f1)
        }
    }

    fun deleteOldLogs(context: Context, maxCount: Int): Boolean {
        return kotlin.runCatching {
            // The plain regex needs the digits to be followed directly by one optional character
            // and then log, so _debug files never match it. With 10 files and maxCount 7, diff is
            // 3 and the three oldest files at the tail are deleted.
            val files = listLogFiles(context, "\\d{4}[-.]?\\d{1,2}[-.]?\\d{1,2}.?log$")
            val diff = files.size - maxCount
            if (files.size > maxCount) {
                val newMaxList = files.takeLast(diff)
                newMaxList.forEach {
                    it.delete()
                }
            }
            val debugFiles = listLogFiles(context, "\\d{4}[-.]?\\d{1,2}[-.]?\\d{1,2}_debug.?log$")
            if (debugFiles.size > maxCount) {
                val newMaxList = debugFiles.takeLast(debugFiles.size - maxCount)
                newMaxList.forEach {
                    it.delete()
                }
            }
            true
        }.onFailure {
            Timber.e("deleteLogFilesBeforeDays error = $it")
        }.getOrDefault(false)
    }

    fun deleteUploadedLogs(context: Context, feedbackUuid: String) {
        // Searches filesDir, the config file's parent, and deletes entries whose names end in the
        // uuid plus .zip, ignoring case.
        val configFile = getConfigFile(context)
        val logDir = configFile.parentFile!!
        logDir.listFiles()?.filter {
            it.name.endsWith("$feedbackUuid.zip", ignoreCase = true)
        }?.forEach {
            val result = it.delete()
            Timber.i("delete upload success log files = ${it.name} result = $result")
        }
    }

    fun getRtmLogPath(context: Context): String {
        return String.format("%s/%s", getLogDir(context), "agorartm.log")
    }

    fun getDebugLogFile(fileName: String, context: Context): File {
        val logDir = getLogDir(context)
        val debugLogFile = File(String.format("%s/%s_debug.log", logDir, fileName))
        // A failed create is only printed; the File is returned either way.
        if (!debugLogFile.exists()) {
            try {
                debugLogFile.createNewFile()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return debugLogFile
    }

    fun zipRecentLogs(context: Context, destName: String, numToUpload: Int, debug: Boolean): File? {
        val logDir = getLogDir(context)
        val regex = if (debug) {
            "\\d{4}[-.]?\\d{1,2}[-.]?\\d{1,2}_debug.?log$"
        } else {
            "\\d{4}[-.]?\\d{1,2}[-.]?\\d{1,2}.?log$"
        }
        val files = listLogFiles(context, regex)
        val totalCount = files.size
        // With 5 matching files and numToUpload 3, the three newest are zipped; with no files, or
        // a count of 0 or less, the method returns null.
        val needConcatFiles = min(totalCount, numToUpload)
        if (needConcatFiles <= 0) return null

        val filesToZip = files.take(needConcatFiles)
        val zipFile = "$logDir/$destName.zip"
        return try {
            zipFiles(zipFile, filesToZip)
            File(zipFile)
        } catch (e: ZipException) {
            e.printStackTrace()
            null
        }
    }

    fun getLogFile(fileName: String, context: Context): File {
        val logDir = getLogDir(context)
        val logFile = File(String.format("%s/%s.log", logDir, fileName))
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return logFile
    }

    fun zipRealmFile(context: Context, destName: String): File? {
        val realmFile = getConfigFile(context)
        val realmDir = realmFile.parentFile ?: return null
        val zipFile = realmDir.absolutePath + "/$destName.zip"
        val realmFileSize = Formatter.formatFileSize(context, realmFile.length())
        Timber.i("realm size = %s", realmFileSize)
        val filesToZip = listOf(realmFile)
        return try {
            zipFiles(zipFile, filesToZip)
            File(zipFile)
        } catch (e: ZipException) {
            e.printStackTrace()
            null
        }
    }

    @Throws(ZipException::class)
    fun zipFiles(destFilePath: String, srcFiles: List<File>) {
        // An empty list returns before any archive is opened, so nothing is created at
        // destFilePath.
        if (srcFiles.isEmpty()) return
        val zipArchive = ZipFile(destFilePath)
        srcFiles.forEach {
            zipArchive.addFile(it)
        }
    }
}
