package app.io

import java.io.File

/**
 * Relative paths get an empty root; depth excludes the root.
 */
public data class FilePathComponents(val root: File, val segments: List<File>) {
    /**
     * The number of path segments in this [FilePathComponents].
     */
    public val depth: Int get() = segments.size

}
