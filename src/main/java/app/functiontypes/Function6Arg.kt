/*
 * Declares a six-parameter function type with no invoke method.
 */
package app.functiontypes

interface Function6Arg<P1, P2, P3, P4, P5, P6, R> : Function<R>
