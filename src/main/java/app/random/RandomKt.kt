package app.random

/**
 * Index of the highest set bit: 8 gives 31 - 28 = 3, and 0 gives -1.
 */
internal inline fun floorLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

/**
 * The mask is all ones for bitCount 1 to 32 and zero for 0, where ushr 32 would wrap to 0. For
 * example, bitCount 4 of 0xF0000000 gives 15.
 */
internal fun takeUpperBits(value: Int, bitCount: Int): Int = value ushr (32 - bitCount) and (-bitCount).shr(31)

/**
 * Rejects an empty or reversed range, so a call with from equal to until fails.
 */
internal fun checkRangeInt(from: Int, until: Int) {
    require(until > from) { rangeErrorMessage(from, until) }
}

internal fun checkRangeLong(from: Long, until: Long) {
    require(until > from) { rangeErrorMessage(from, until) }
}

internal fun checkRangeDouble(from: Double, until: Double) {
    require(until > from) { rangeErrorMessage(from, until) }
}

internal fun rangeErrorMessage(from: Any, until: Any): String =
    "Random range is empty: [${from}, ${until})."
