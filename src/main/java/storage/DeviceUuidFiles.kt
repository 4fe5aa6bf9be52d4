/*
 * Stores and recovers a device UUID through files on external storage, and also offers
 * storage-size and MIME-type helpers. readDeviceUuid tries three places in order: the app-specific
 * config file, a config file under the external storage root, then a Downloads subfolder entry
 * whose last dot-separated name part is longer than 32 characters. saveDeviceUuid writes the UUID
 * only as an entry name (a dot followed by the UUID) in that subfolder. It either creates that
 * entry or renames an existing one, then deletes every other entry. Each read step catches any
 * Throwable and falls through to the next.
 */
package storage

import android.content.Context
import android.os.Environment
import android.os.StatFs
import app.logging.Logger
import java.io.File
import java.io.FileInputStream

object DeviceUuidFiles {

    /**
     * Every entry whose name differs from file's name is deleted; failures are only logged.
     */
    private fun deleteOtherFiles(files: Array<File>, file: File) {
        val otherFiles = ArrayList<File>()
        files.forEach {
            if (it.name != file.name) {
                otherFiles.add(it)
            }
        }
        otherFiles.forEach {
            val result = it.delete()
            Logger.debug("device uuid cousin file = ${it.name}, delete = $result")
        }
    }

    /**
     * An empty path returns true without touching the disk. Otherwise the result is File.delete's,
     * which is false when nothing was deleted.
     */
    fun deleteFile(filePath: String): Boolean {
        if (filePath.isEmpty()) {
            Logger.error("delete file path is empty")
            return true
        }
        val file = File(filePath)
        val result = file.delete()
        Logger.debug("delete file [$filePath] result = $result")
        return result
    }

    /**
     * When getExternalFilesDir returns null, the path starts at the filesystem root.
     */
    private fun configFilePath(context: Context) =
            (context.getExternalFilesDir(null)?.absolutePath ?: "") + "/qin/.config.txt"

    private fun tunerConfigPath() =
            Environment.getExternalStorageDirectory().absolutePath + "/qin/.config.txt"

    private fun downloadsDirectory() =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/qin/"

    /**
     * Any failure, such as a missing file or denied access, falls back to the Downloads lookup.
     * Text that is read is returned unchanged, including any trailing newline.
     */
    private fun readUuidFromTunerConfig(): String? {
        val file = File(tunerConfigPath())
        var result: String? = null
        try {
            result =
                    FileInputStream(file).bufferedReader().use {
                        it.readText()
                    }
            Logger.debug("FilesUtilsKt device uuid device uuid read id = $result from old tuner path = ${file.absolutePath}")
        } catch (t: Throwable) {
            Logger.error("FilesUtilsKt device uuid device uuid read from tuner config file path error = $t")
            result = readUuidFromDownloads()
        }
        return result
    }

    private fun readUuidFromDownloads(): String? {
        val downloadsDirPath = downloadsDirectory()

        var result: String? = null
        val filesUnderDownloads = File(downloadsDirPath).listFiles()

        try {
            // Example: for ".<33-character name>" the last part after splitting on "." has 33
            // characters, so that part is returned. The first match in listFiles order wins. A
            // missing directory makes listFiles null and the result null.
            result =
                filesUnderDownloads?.find { it.name.split(".").last().length > 32 }?.name?.split(
                    "."
                )
                    ?.last()
        } catch (t: Throwable) {
            Logger.error("FilesUtilsKt device uuid device uuid read from new config file path error = $t")
        }
        Logger.debug("FilesUtilsKt device uuid device uuid read id = $result from new path = $downloadsDirPath, size = ${filesUnderDownloads?.size}")
        return result
    }

    fun availableStorageBytes(): Long {
        // StatFs on the data directory reports the bytes available to this app, which can be fewer
        // than the free bytes.
        return StatFs(Environment.getDataDirectory().absolutePath).availableBytes
    }

    fun totalStorageBytes(): Long {
        return StatFs(Environment.getDataDirectory().absolutePath).totalBytes
    }

    /**
     * Entry point for reads; it returns null only when all three sources fail or the Downloads
     * lookup finds no match.
     */
    fun readDeviceUuid(context: Context): String? {
        val file = File(configFilePath(context))
        var result: String? = null
        try {
            result =
                    FileInputStream(file).bufferedReader().use {
                        it.readText()
                    }
            Logger.debug("FilesUtilsKt device uuid device uuid read id = $result from old qin path = ${file.absolutePath}")
        } catch (t: Throwable) {
            Logger.error("FilesUtilsKt device uuid device uuid read from config file path error = $t")
            result = readUuidFromTunerConfig()
        }
        return result
    }

    fun isImageMimeType(mimetype: String): Boolean {
        // This is a case-sensitive substring test, so any type containing "image" anywhere
        // matches.
        return mimetype.contains("image")
    }

    fun isVideoMimeType(mimetype: String): Boolean {
        return mimetype.contains("video")
    }

    fun saveDeviceUuid(deviceUuid: String) {
        // The name "<dir>/.<uuid>" splits so that its last part is the UUID. The reader accepts it
        // only if that part exceeds 32 characters; a 36-character hyphenated UUID passes.
        val toSaveFileName = downloadsDirectory() + "." + deviceUuid
        val toSaveFileDir = File(toSaveFileName)
        // A null listing and an empty listing both become null, so both take the create branch.
        val filesUnderQin = File(downloadsDirectory()).listFiles().let {
            if (it == null) {
                null
            } else {
                if (it.isEmpty()) {
                    null
                } else {
                    it
                }
            }
        }
        if (filesUnderQin == null) {
            val result = try {
                // The entry is created as a directory; its name alone carries the UUID.
                toSaveFileDir.mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            Logger.debug("device uuid save id $toSaveFileDir result = $result")
        } else {
            // contains compares File paths. If the target entry already exists, only the other
            // entries are removed.
            if (filesUnderQin.contains(toSaveFileDir)) {
                deleteOtherFiles(filesUnderQin, toSaveFileDir)
                return
            }
            // Otherwise the first listed entry is renamed to the new name. Which entry comes first
            // depends on listFiles order.
            val oldUuidFile = filesUnderQin.first()
            val result = try {
                oldUuidFile.renameTo(toSaveFileDir)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            Logger.debug("device uuid rename oldUuid = ${oldUuidFile.name} to ${toSaveFileDir.name} result = ${result}")
            deleteOtherFiles(filesUnderQin, toSaveFileDir)
        }
    }
}
