/*
 * Declares a four-argument function type that a Kotlin lambda can implement.
 */
package app.functiontypes

fun interface Function4Arg<P1, P2, P3, P4, R> : Function<R> {
    fun invoke(arg1: P1, arg2: P2, arg3: P3, arg4: P4): R
}
