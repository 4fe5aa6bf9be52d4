/*
 * Holds one encouragement template as a Realm row with a level, a condition list, words text and
 * its raw JSON. The companion holds placeholder and condition-type constants, and it rebuilds a
 * templates payload from the stored JSON of each row.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.ClockInContinuousEncouragementAdapter

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.internal.Keep

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import io.realm.annotations.PrimaryKey

@Keep
@JsonAdapter(ClockInContinuousEncouragementAdapter::class)
open class ClockInContinuousEncouragement : RealmObject() {

    companion object {
        const val PLACEHOLDER_CC = "%CC"
        const val PLACEHOLDER_NC = "%NC"
        const val PLACEHOLDER_HR = "%HR"

        const val CONDITION_TYPE_CONTINUOUS_COUNT_EQUAL = "continuous_count_equal"
        const val CONDITION_TYPE_CONTINUOUS_CLOCKED = "clocked"
        const val CONDITION_TYPE_CONTINUOUS_NOT_CLOCKED = "not_clocked"
        const val CONDITION_TYPE_FROZEN_YESTERDAY = "frozen_yesterday"
        const val CONDITION_TYPE_DURATION = "duration"

        /**
         * Parses each originJson in list order: two items give {"templates":[a,b]}, and an empty
         * list gives {"templates":[]}. One unparsable item throws JSONException and fails the
         * whole call.
         */
        @Throws(JSONException::class)
        fun serializeToJSONObj(encouragements: List<ClockInContinuousEncouragement>): JSONObject {
            val array = JSONArray()
            encouragements.forEach { encouragement ->
                array.put(JSONObject(encouragement.originJson))
            }
            val obj = JSONObject()
            obj.put("templates", array)
            return obj
        }
    }

    @PrimaryKey
    var uuid: String
    var level: Int = 0
    var originJson: String
    var conditions: RealmList<*>? = null
    var wordsML: String

    init {
        // A random UUID per construction keeps new instances from sharing a primary key unless it
        // is overwritten.
        uuid = UUID.randomUUID().toString()
        wordsML = ""
        originJson = ""
    }

    /**
     * Returns the raw stored JSON, so the output equals the original payload.
     */
    override fun toString(): String {
        return originJson
    }
}
