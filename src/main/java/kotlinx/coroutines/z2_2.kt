/*
 * a builds a y2_2 with an optional parent, and c runs block inside an x2_2 made from the caller's
 * continuation, handing it to eb.b_2.b.
 */
@file:JvmName("z2_2")

package kotlinx.coroutines

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

fun a(parent: b2_2? = null): z_2 = y2_2(parent)

suspend fun <R> c(block: suspend CoroutineScope.() -> R): R =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        val coroutine = x2_2(uCont.context, uCont)
        eb.b_2.b(coroutine, coroutine, block)
    }
