/*
 * Gson deserializer that reads three integer experience totals from a JSON object and keeps the
 * raw object in originJson; other keys are ignored.
 */
package com.synotor.bluemango.data.db.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInContinuousExperience
import java.lang.reflect.Type

class ClockInContinuousExperienceAdapter : JsonDeserializer<ClockInContinuousExperience> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ClockInContinuousExperience {
        // Throws IllegalStateException for a non-object input.
        val obj = json.asJsonObject
        val experience = ClockInContinuousExperience()
        // A null value is not skipped; asInt on JsonNull throws UnsupportedOperationException. A
        // string such as "12" is parsed to 12.
        obj.entrySet().forEach { entry ->
            when (entry.key) {
                "today_experience" -> experience.todayExperience = entry.value.asInt
                "week_experience" -> experience.weekExperience = entry.value.asInt
                "total_experience" -> experience.totalExperience = entry.value.asInt
            }
        }
        experience.originJson = obj.toString()
        return experience
    }
}
