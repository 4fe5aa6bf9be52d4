/*
 * Declares a two-argument lambda-implementable type, used for SubjectInfoGate's flag readers.
 */
package app.functiontypes

fun interface Function2Arg<P1, P2, R> : Function<R> {
    fun invoke(arg1: P1, arg2: P2): R
}
