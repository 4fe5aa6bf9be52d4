package orientation

/**
 * Orientation as the engines exchange it: degrees written as text.
 */
object OrientationConverter {
    fun parse(orientation: String): Int = orientation.trim().toIntOrNull() ?: 0

    fun format(orientation: Int): String = orientation.toString()
}
