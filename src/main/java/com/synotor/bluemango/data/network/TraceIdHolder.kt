/*
 * Runs suspend blocks with a trace id held in a ThreadLocal that follows the coroutine across
 * threads. A given id, or the one already set, is kept only if it has 1 to 64 letters, digits, '_'
 * or '-' and starts with a letter or digit. Otherwise a random UUID is used.
 */
package com.synotor.bluemango.data.network

import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.withContext
import java.util.UUID

object TraceIdHolder {
    private val traceIdPattern = Regex("[A-Za-z0-9][A-Za-z0-9_-]{0,63}")
    private val traceIdLocal = ThreadLocal<String?>()

    fun ensureTraceId(traceId: String? = traceIdLocal.get()): String {
        val maybe = traceId?.takeIf { it.matches(traceIdPattern) }
        return maybe ?: UUID.randomUUID().toString()
    }

    suspend fun <T> withTraceId(traceId: String? = traceIdLocal.get(), block: suspend () -> T): T {
        val finalId = ensureTraceId(traceId)
        return withContext(traceIdLocal.asContextElement(finalId)) { block() }
    }
}
