package session

import java.util.concurrent.ConcurrentHashMap

/**
 * Values kept for the signed-in session only; cleared when the session ends.
 */
object SessionCache {
    private val values = ConcurrentHashMap<String, Any>()

    fun clear() = values.clear()
}
