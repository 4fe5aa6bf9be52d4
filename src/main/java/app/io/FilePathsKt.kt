package app.io

import java.io.File

private fun indexOfRootEnd(path: String): Int {
    val separatorChar = File.separatorChar
    val i = path.indexOf(separatorChar)
    return when {
        // A path starting with two separators keeps the next two components in its root.
        i == 0 -> if (path.length > 1 && path[1] == separatorChar) {
            // With '/' as separator, "//srv/share/x" returns 12, root "//srv/share/"; "//srv"
            // returns 1.
            path.indexOf(separatorChar, startIndex = 2).let { if (it >= 0) path.indexOf(separatorChar, startIndex = it + 1).let { if (it >= 0) it + 1 else path.length } else i + 1 }
        } else i + 1
        // A separator right after a colon, as in "C:\x", ends the root just after it.
        i > 0 && path[i - 1] == ':' -> i + 1
        // No separator but a colon, as in "C:", makes the whole path the root.
        i == -1 && path.contains(':') -> path.length
        else -> 0
    }
}

/**
 * Returns `true` if the path of this [File] has a root component.
 */
val File.isAbsolute: Boolean get() = indexOfRootEnd(path) > 0

/**
 * Decomposes this [File] into a [FilePathComponents] hierarchy of its [rootName][FilePathComponents.root] ([File])
 * and a [List] of [segments][FilePathComponents.segments].
 */
public fun File.toComponents(): FilePathComponents {
    val path = path
    val rootName = path.substring(0, indexOfRootEnd(path))
    val subPath = path.substring(rootName.length)
    return FilePathComponents(
        File(rootName),
        if (subPath.isEmpty()) emptyList() else subPath.split(File.separatorChar).map(::File)
    )
}
