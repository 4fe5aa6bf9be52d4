/*
 * Gson deserializer that fills a ClockInContinuousDetail from the known top-level keys of a JSON
 * object, skipping null values and ignoring any other key. The raw object is saved in originJson
 * after all fields are set.
 */
package com.synotor.bluemango.data.db.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInContinuousDetail
import java.lang.reflect.Type

class ClockInContinuousDetailTypeAdapter :
    JsonDeserializer<ClockInContinuousDetail> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ClockInContinuousDetail {
        val detail = ClockInContinuousDetail()
        val obj = json.asJsonObject
        val entries = obj.entrySet()
        for (entry in entries) {
            val value: JsonElement
            value = entry.value
            val key = entry.key
            if (value.isJsonNull.not() && key != null) {
                // Gson's asBoolean on a non-boolean primitive parses its text, so "is_done":"true"
                // gives true but "is_done":1 gives false.
                when(key) {
                    "start_date" -> detail.startDate = value.asString
                    "last_clock_date" -> detail.lastClockDate = value.asString
                    "is_done" -> detail.isDone = value.asBoolean
                    "continuous_count" -> detail.continuousCount = value.asLong
                }
            }
        }
        // Holds every key of the input, whether mapped or not.
        detail.originJson = obj.toString()
        return detail
    }
}
