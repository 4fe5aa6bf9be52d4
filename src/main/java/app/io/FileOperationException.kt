/*
 * A concrete FileSystemException whose other file and reason default to null.
 */
package app.io

import java.io.File

class FileOperationException(
    file: File,
    other: File? = null,
    reason: String? = null
) : FileSystemException(file, other, reason)
