/*
 * Caches downloaded attachments on disk at root/<sha256 of account>/<sha256 of
 * identity>/content/<name>, with a .completed marker file next to the content directory. A caller
 * gets an Entry from entryFor, downloads into newTempFile, then calls store, which renames the
 * part file into place and writes the marker. cachedFileFor then returns the file only while it
 * still matches the marker. purgeExpired deletes whole identity directories by age, and every age
 * is measured with the injected now clock.
 */
package com.synotor.bluemango.ui.web.plugin

import java.io.File
import java.security.MessageDigest
import java.util.UUID

class AttachmentCache(private val root: File, private val now: () -> Long = System::currentTimeMillis) {
    data class Entry(val file: File, val completed: File) {
        /**
         * The temp file is created in the same content directory as the final file, so the
         * renameTo in store moves it within one directory.
         */
        fun newTempFile() = File(file.parentFile, "${UUID.randomUUID()}.part")
    }

    fun entryFor(account: String, identity: String, name: String): Entry {
        val parent = File(File(root, KeyHasher.hashKey(account)), KeyHasher.hashKey(identity))
        if (!parent.isDirectory && !parent.mkdirs()) error("Cannot create attachment cache")
        val content = File(parent, "content").also { if (!it.isDirectory) check(it.mkdirs()) }
        return Entry(File(content, FileNames.resolveFileName(name, "", "")), File(parent, ".completed"))
    }

    // The marker file holds the expected length; entries older than a week are treated as stale.
    fun cachedFileFor(entry: Entry) = entry.file.takeIf {
        val expected = entry.completed.takeIf(File::isFile)?.readText()?.toLongOrNull()
        expected != null && now() - entry.completed.lastModified() < 604_800_000L && expected > 0 && entry.file.length() == expected && it.isFile
    }

    fun store(entry: Entry, temporary: File): File {
        if (!temporary.isFile || temporary.length() <= 0L) error("Empty attachment")
        // The marker is removed before the rename, so a failure partway leaves the entry uncached
        // instead of pairing an old marker with a new file.
        entry.completed.delete()
        if (!temporary.renameTo(entry.file)) error("Cannot save attachment")
        entry.completed.writeText(entry.file.length().toString())
        if (!entry.completed.setLastModified(now())) error("Check failed.")
        return entry.file
    }

    fun purgeExpired() {
        root.listFiles()?.filter(File::isDirectory)?.forEach { account ->
            account.listFiles()?.filter(File::isDirectory)?.forEach {
                val time = File(it, ".completed").takeIf(File::isFile)?.lastModified() ?: it.lastModified()
                // This uses the same one-week span as cachedFileFor: an entry exactly 604,800,000
                // ms old fails the < check there and is deleted here.
                if (now() - time >= 604_800_000L) it.deleteRecursively()
            }
        }
    }

    companion object KeyHasher {
        private fun hashKey(value: String) = MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
