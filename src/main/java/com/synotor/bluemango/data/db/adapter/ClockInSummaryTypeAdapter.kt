/*
 * Reads a user's clock-in totals from a JSON object into a new ClockInSummary. It copies three
 * Long totals and the user id, leaves nulls and unknown keys untouched, and stores the full object
 * text as originJson.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInSummary
import java.lang.reflect.Type

@Keep
class ClockInSummaryTypeAdapter : JsonDeserializer<ClockInSummary> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ClockInSummary {
        val bean = ClockInSummary()
        val jsonObject = json.asJsonObject
        for (key in jsonObject.keySet()) {
            val value = jsonObject[key]
            if (value.isJsonNull) continue

            if (key == null) {
                continue
            }
            // total_practice_duration is read straight as a whole number, unlike the float-based
            // durations in ClockInDetail.
            when (key) {
                "total_days" ->
                    bean.totalDays = value.asLong
                "total_practice_duration" ->
                    bean.totalPracticeDuration = value.asLong
                "total_star_count" ->
                    bean.totalStarCount = value.asLong
                "user_uuid" ->
                    bean.uuid = value.asString
            }
        }
        // This is built from the whole object after the loop, so the saved text still holds the
        // null and ignored keys.
        bean.originJson = jsonObject.toString()
        return bean
    }
}
