/*
 * Declares a no-argument function type that a Kotlin lambda can implement.
 */
package app.functiontypes

fun interface Function0Arg<R> : Function<R> {
    fun invoke(): R
}
