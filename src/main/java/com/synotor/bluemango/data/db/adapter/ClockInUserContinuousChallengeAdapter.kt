/*
 * Builds a ClockInUserContinuousChallenge from one JSON object by copying known keys into a new
 * bean after skipping JSON nulls, then saves the full object as originJson. Scalar fields are read
 * as Int or String, while the _ML texts and staged are stored as serialized JSON objects.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInUserContinuousChallenge
import java.lang.reflect.Type

@Keep
class ClockInUserContinuousChallengeAdapter : JsonDeserializer<ClockInUserContinuousChallenge> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ClockInUserContinuousChallenge {
        val bean = ClockInUserContinuousChallenge()
        val jsonObject = json.asJsonObject
        for (key in jsonObject.keySet()) {
            val value = jsonObject[key]
            if (value.isJsonNull) continue

            if (key == null) {
                continue
            }
            when (key) {
                "continuous_count" ->
                    bean.continuousCount = value.asInt
                "target_continuous_count" ->
                    bean.targetContinuousCount = value.asInt
                "uuid" ->
                    bean.uuid = value.asString
                "challenge_id" ->
                    bean.challengeId = value.asString
                "status" ->
                    bean.status = value.asString
                "desc_ML" ->
                    bean.descML = value.asJsonObject.toString()
                "title_ML" ->
                    bean.titleML = value.asJsonObject.toString()
                "start_date" ->
                    bean.startDate = value.asString
                "last_clock_date" ->
                    bean.lastClockDate = value.asString
                "staged" ->
                    bean.staged = value.asJsonObject.toString()
            }
        }
        bean.originJson = jsonObject.toString()
        return bean
    }
}
