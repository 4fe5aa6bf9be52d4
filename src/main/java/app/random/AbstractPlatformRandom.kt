/*
 * Adapts Kotlin's Random API to a java.util.Random that subclasses supply through getLegacyRandom,
 * which is fetched anew on every call. nextBits keeps the top bitCount bits of one nextInt, and
 * nextBytes fills the given array in place and returns it.
 */
package app.random

import kotlin.random.Random

internal abstract class AbstractPlatformRandom : Random() {

    override fun nextBits(bitCount: Int): Int = takeUpperBits(getLegacyRandom().nextInt(), bitCount)

    override fun nextInt(): Int = getLegacyRandom().nextInt()

    override fun nextInt(until: Int): Int = getLegacyRandom().nextInt(until)

    override fun nextLong(): Long = getLegacyRandom().nextLong()

    override fun nextBoolean(): Boolean = getLegacyRandom().nextBoolean()

    override fun nextDouble(): Double = getLegacyRandom().nextDouble()

    override fun nextFloat(): Float = getLegacyRandom().nextFloat()

    override fun nextBytes(array: ByteArray): ByteArray {
        getLegacyRandom().nextBytes(array)
        return array
    }

    abstract fun getLegacyRandom(): java.util.Random
}
