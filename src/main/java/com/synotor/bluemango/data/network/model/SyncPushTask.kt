/*
 * Tracks pending push sync ids for one sync type in a concurrent queue. Before a push the queue is
 * collapsed to its largest id, and that id is removed once synced.
 */
package com.synotor.bluemango.data.network.model

import java.util.concurrent.ConcurrentLinkedQueue

class SyncPushTask(
    val syncType : SyncType
) {

    var pushSyncId = -1
    val pushSyncQueue = ConcurrentLinkedQueue<Int>()

    fun addDefaultSyncId() = pushSyncQueue.add(-1)

    /**
     * Reading this changes state: a queue of 4, 9, 2 becomes just 9 and returns 9, and an empty
     * queue becomes -1. Read it before removeCurrentSyncedId, which removes that stored id.
     */
    val maxPushSyncId: Int get() {
        pushSyncId = pushSyncQueue.maxOrNull() ?: -1
        pushSyncQueue.clear()
        pushSyncQueue.add(pushSyncId)
        return pushSyncId
    }

    val isTaskQueueClear get() = pushSyncQueue.isEmpty()

    fun removeCurrentSyncedId() = pushSyncQueue.remove(pushSyncId)

    fun reset(){
        pushSyncId = -1
        pushSyncQueue.clear()
    }

    override fun toString(): String {
        return "SyncTask(syncType=$syncType, currentSyncId=$pushSyncId, waitingQueue=$pushSyncQueue)"
    }


}
