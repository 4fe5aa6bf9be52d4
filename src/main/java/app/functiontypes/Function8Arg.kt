/*
 * Declares an eight-parameter function type with no invoke method.
 */
package app.functiontypes

interface Function8Arg<P1, P2, P3, P4, P5, P6, P7, P8, R> : Function<R>
