/*
 * Realm-persisted totals of a user's clock-in history (duration, days and five-star count) kept
 * alongside the raw JSON they came from, and serialized by Gson through ClockInSummaryTypeAdapter.
 * Unlike the other models, the uuid primary key starts empty rather than random, so the caller has
 * to supply it.
 */
package com.synotor.bluemango.data.db.model

import androidx.annotation.Keep as KeepAnnotation
import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.ClockInSummaryTypeAdapter
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import io.realm.annotations.PrimaryKey

@JsonAdapter(ClockInSummaryTypeAdapter::class)
@Keep
open class ClockInSummary : RealmObject() {

    @PrimaryKey
    var uuid = ""
    // 累计有效打卡时长
    var totalPracticeDuration: Long = 0
    // 总打卡天数
    var totalDays: Long = 0
    // 总五星天数
    var totalStarCount: Long = 0

    // 原始json
    var originJson = ""

    init {
        uuid = ""
        originJson = ""
    }


    /******************** UI ***********/
    fun toJSON(): JSONObject {
        return JSONObject().apply {
            // The uuid is written under user_uuid, and originJson is left out of the output.
            put("user_uuid", this@ClockInSummary.uuid)
            put("total_practice_duration", totalPracticeDuration)
            put("total_days", totalDays)
            put("total_star_count", totalStarCount)
        }
    }
    override fun toString(): String {
        return toJSON().toString()
    }

    @KeepAnnotation
    companion object {
        @Throws(JSONException::class)
        fun toJSON(summary: ClockInSummary, details: List<ClockInDetail>): JSONObject {
            val json = JSONObject()
            json.put("summary", summary.toJSON())
            val contents = JSONArray()
            for (detail in details) {
                contents.put(detail.toJSON())
            }
            json.put("data", contents)
            return json
        }
    }
}
