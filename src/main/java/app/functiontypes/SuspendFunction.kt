/*
 * Combines Function with FunctionBase, so implementers must also supply arity.
 */
package app.functiontypes

import kotlin.jvm.internal.FunctionBase

interface SuspendFunction<R> : Function<R>, FunctionBase<R>
