package app.functiontypes

import ca.r0_2
import kotlin.jvm.internal.FunctionBase

@r0_2
interface SuspendFunction<R> : Function<R>, FunctionBase<R>
