package app.io

import java.io.File
import java.io.IOException

/**
 * An exception about a file-system entity, optionally with another file involved and a reason.
 */
open class FileSystemException(
    val file: File,
    val other: File? = null,
    val reason: String? = null
) : IOException(buildFileExceptionMessage(file, other, reason))
