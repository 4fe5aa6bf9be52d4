/*
 * Each draw uses whatever java.util.Random the RandomHolder returns at that moment.
 */
package app.random

internal class PlatformRandom : AbstractPlatformRandom() {
    private val randomHolder = RandomHolder()
    override fun getLegacyRandom(): java.util.Random = randomHolder.get()
}
