/*
 * Keeps a synchronized set of request UUIDs marked as pending; callers enqueue an id, test it with
 * isPending and take it out with removePending, and a duplicate id collapses into one entry.
 */
package com.synotor.bluemango.util

import app.logging.Logger
import java.util.Collections
import java.util.HashSet

object RequestQueue {
    private val pendingRequests = Collections.synchronizedSet(
        HashSet<String>()
    )

    fun enqueue(uuid: String) {
        // The size is logged before the add, so it excludes the id being enqueued.
        Logger.debug("net request job, queue size = ${pendingRequests.size}")
        pendingRequests.add(uuid)
    }

    fun clear() {
        pendingRequests.clear()
    }

    fun isPending(uuid: String): Boolean {
        return pendingRequests.contains(uuid)
    }

    /**
     * Returns false when the id was not pending, letting a caller tell whether it removed
     * anything.
     */
    fun removePending(uuid: String): Boolean {
        return pendingRequests.remove(uuid)
    }
}
