/*
 * Builds filesystem-safe attachment names and maps extensions to MIME types. resolveFileName tries
 * the given name first, then the last path segment of objectKey, then of url. Each candidate goes
 * through sanitize, which replaces separators, wildcard and control characters with underscores
 * and trims dots and spaces. A missing extension is borrowed from the same sources in the same
 * order.
 */
package com.synotor.bluemango.ui.web.plugin

import java.util.Locale

object FileNames {
    private val mimeTypes = mapOf(
        "pdf" to "application/pdf",
        "txt" to "text/plain",
        "md" to "text/markdown",
        "markdown" to "text/markdown",
        "csv" to "text/csv",
        "rtf" to "application/rtf",
        "doc" to "application/msword",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "ppt" to "application/vnd.ms-powerpoint",
        "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "xls" to "application/vnd.ms-excel",
        "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    )

    fun resolveFileName(fileName: String, objectKey: String, url: String): String {
        val cleaned = sanitize(fileName)
        // Example: fileName " " and objectKey "a/b/report.PDF?x=1" give safeName "report.PDF".
        // nameFromUrl ignores a segment that has no dot.
        val safeName = cleaned.takeIf(String::isNotEmpty) ?: sanitize(objectKey.nameFromUrl()).ifEmpty { sanitize(url.nameFromUrl()) }
        val extension = extensionOf(safeName).ifEmpty { extensionOf(objectKey) }.ifEmpty { extensionOf(url) }
        return when {
            safeName.isEmpty() && extension.isEmpty() -> "attachment"
            safeName.isEmpty() -> "attachment.$extension"
            // Example: fileName "notes" with url "x/y.txt" becomes "notes.txt".
            extensionOf(safeName).isEmpty() && extension.isNotEmpty() -> "$safeName.$extension"
            else -> safeName
        }
    }

    fun extensionOf(path: String) = path.substringBefore('?').substringAfterLast('/').run {
        val dot = lastIndexOf('.')
        // No dot or a trailing dot yields "". The query and directories are stripped first, so
        // "a.b/c" has no extension.
        if (dot < 0 || dot == lastIndex) "" else substring(dot + 1).lowercase(Locale.US)
    }
    fun mimeTypeOf(extension: String) = mimeTypes[extension.lowercase(Locale.US)] ?: "application/octet-stream"
    fun isPdf(extension: String) = extension.lowercase(Locale.US) == "pdf"
    /**
     * Generated "attachment.<ext>" names are shown as the upper-case extension, so
     * "attachment.pdf" gives "PDF" and "attachment." gives "File".
     */
    fun fixAttachmentName(fileName: String) = if (fileName.startsWith("attachment.", true)) extensionOf(fileName).uppercase(Locale.US).ifEmpty { "File" } else fileName
    private fun String.nameFromUrl() = substringBefore('?').substringAfterLast('/').takeIf { '.' in it }.orEmpty()
    private fun sanitize(fileName: String) = fileName.trim().takeIf(String::isNotEmpty)?.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_")?.trim('.', ' ').orEmpty()
}
