/*
 * Describes one sync record, read from the JSON keys sync_id, sync_type and object_uuid, along
 * with the sync_type strings it can carry.
 */
package com.synotor.bluemango.data.network.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SyncObject {

    @Keep
    companion object {
        /**
         * These are the possible values of syncType; SYNC_TYPE_PRACTICE_PREVIEW holds
         * practice_review.
         */
        const val SYNC_TYPE_USER_INFO = "user_info"
        const val SYNC_TYPE_PRACTICE = "practice"
        const val SYNC_TYPE_SHEET_LIST = "sheet_list"
        const val SYNC_TYPE_CLOCK_SHARE = "clock_share"
        const val SYNC_TYPE_PRACTICE_PREVIEW = "practice_review"
        const val SYNC_TYPE_SYMBOL = "symbol"
        const val SYNC_TYPE_COMMENT_SYMBOL = "comment_symbol"
        const val SYNC_TYPE_CLOCK_IN = "user_clock"
        const val SYNC_TYPE_CAMPAIGN_PRODUCT_NEW = "campaign_product_new"
        const val SYNC_TYPE_SALE_CAMPAIGN_ALERT = "user_sale_campaign_alert"
    }

    /**
     * Gson fills these fields through their SerializedName keys, and a key missing from the JSON
     * leaves the default 0 or empty string.
     */
    @SerializedName("sync_id") var syncId : Long = 0
    @SerializedName("sync_type") var syncType : String = ""
    @SerializedName("object_uuid") var objectUuid : String = ""


    override fun toString(): String {
        return "SyncObject(syncId=$syncId, syncType='$syncType', objectUuid='$objectUuid')"
    }



}
