/*
 * Builds a ClockInContinuousSummary from a JSON object by walking its keys, copying four known
 * fields into a new bean, and then saving the whole object's text on it. Unknown keys are ignored,
 * and JSON nulls leave the bean's default values in place.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInContinuousSummary
import java.lang.reflect.Type

@Keep
class ClockInContinuousSummaryTypeAdapter : JsonDeserializer<ClockInContinuousSummary> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ClockInContinuousSummary {
        val bean = ClockInContinuousSummary()
        val jsonObject = json.asJsonObject
        for (key in jsonObject.keySet()) {
            val value = jsonObject[key]
            // An explicit JSON null is skipped so the field keeps its default, because calling
            // asString or asLong on a null would throw.
            if (value.isJsonNull) continue

            if (key == null) {
                continue
            }
            when (key) {
                "next_continuous_target_date" ->
                    bean.nextContinuousTargetDate = value.asString
                "continuous_clock_day" ->
                    bean.continuousClockDay = value.asLong
                "max_continuous_clock_day" ->
                    bean.maxContinuousClockDay = value.asLong
                "user_uuid" ->
                    bean.uuid = value.asString
            }
        }
        // This text is taken after the loop from the whole object, so it still holds the null and
        // unhandled keys.
        bean.originJson = json.toString()
        return bean
    }
}
