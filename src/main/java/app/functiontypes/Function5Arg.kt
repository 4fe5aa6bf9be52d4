/*
 * Declares a five-parameter function type with no invoke method.
 */
package app.functiontypes

interface Function5Arg<P1, P2, P3, P4, P5, R> : Function<R>
