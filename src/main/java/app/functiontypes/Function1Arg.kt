/*
 * Declares a one-argument lambda-implementable type, used for SubjectInfoGate's eligibility
 * checks.
 */
package app.functiontypes

fun interface Function1Arg<P1, R> : Function<R> {
    fun invoke(arg1: P1): R
}
