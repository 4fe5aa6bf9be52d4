/*
 * Declares a three-argument lambda-implementable type, used for SubjectInfoGate's flag writers.
 */
package app.functiontypes

fun interface Function3Arg<P1, P2, P3, R> : Function<R> {
    fun invoke(arg1: P1, arg2: P2, arg3: P3): R
}
