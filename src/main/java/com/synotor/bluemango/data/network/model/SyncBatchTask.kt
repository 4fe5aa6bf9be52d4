/*
 * Wraps one JSON array from a batch sync, parsing it into SyncObject entries at construction and
 * exposing the highest sync id among them.
 */
package com.synotor.bluemango.data.network.model

import com.google.gson.Gson
import org.json.JSONArray

class SyncBatchTask(
    val syncType : SyncType,
    val jsonArray: JSONArray
) {

    val syncObjList = mutableListOf<SyncObject>()

    init {
        parseSyncObjectList()
    }

    private fun parseSyncObjectList() {
        val gson = Gson()
        // For elements that are not objects, optJSONObject returns null and they are skipped, so
        // the list can be shorter than the array.
        for (i in 0 until jsonArray.length()) {
            jsonArray.optJSONObject(i)?.also {
                val obj = gson.fromJson(it.toString(), SyncObject::class.java)
                syncObjList.add(obj!!)
            }
        }
    }

    val maxSyncId: Long get() {
        // For example, ids 3, 7 and 5 give 7, and an empty list gives -1.
        return syncObjList.maxOfOrNull { it.syncId } ?: -1L
    }

    override fun toString(): String {
        return "SyncBatchType(syncType=$syncType, jsonArray=$jsonArray, syncObjList=$syncObjList)"
    }
}
