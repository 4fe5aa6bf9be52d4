/*
 * Builds messages such as "a.txt -> b.txt: denied", leaving out each absent part together with its
 * separator.
 */
package app.io

import java.io.File

internal fun buildFileExceptionMessage(file: File, other: File?, reason: String?): String =
    StringBuilder().apply {
        append(file)
        other?.let { append(" -> $it") }
        reason?.let { append(": $it") }
    }.toString()
