/*
 * Holds one batch sync reply: a server timestamp plus one JSON array per record kind, and each
 * array starts empty rather than null.
 */
package com.synotor.bluemango.data.network.model

import androidx.annotation.Keep
import org.json.JSONArray

@Keep
class BatchSyncResponse {
    /**
     * Stays 0 until assigned.
     */
    var serverTime : Long = 0L
    var userList : JSONArray = JSONArray()
    var practiceList : JSONArray = JSONArray()
    var sheetList : JSONArray = JSONArray()
    var practiceReviewList : JSONArray = JSONArray()
    var symbolList : JSONArray = JSONArray()
    var commentSymbolList : JSONArray = JSONArray()
    var clockInList : JSONArray = JSONArray()
    var clockInContinuousLIst : JSONArray = JSONArray()


    /**
     * Prints every array in full, so the output grows with the size of the batch.
     */
    override fun toString(): String {
        return "BatchSyncResponse(serverTime=$serverTime, userList=$userList, practiceList=$practiceList, sheetList=$sheetList, practiceReviewList=$practiceReviewList, symbolList=$symbolList, commentSymbolList=$commentSymbolList, clockInList=$clockInList, clockInContinuousLIst=$clockInContinuousLIst)"
    }


}
