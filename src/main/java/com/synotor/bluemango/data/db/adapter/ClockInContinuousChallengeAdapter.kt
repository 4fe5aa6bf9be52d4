/*
 * Gson deserializer that builds a ClockInContinuousChallenge from a JSON object. It walks the
 * top-level entries, maps the known keys onto fields, skips JSON nulls and ignores unknown keys.
 * Nested objects are stored as their JSON text, not parsed, and the whole input is kept in
 * originJson.
 */
package com.synotor.bluemango.data.db.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInContinuousChallenge
import java.lang.reflect.Type

class ClockInContinuousChallengeAdapter :
    JsonDeserializer<ClockInContinuousChallenge> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ClockInContinuousChallenge {
        val challenge = ClockInContinuousChallenge()
        // Throws IllegalStateException when the input is not a JSON object.
        val obj = json.asJsonObject
        val entries = obj.entrySet()
        for (entry in entries) {
            val value: JsonElement
            value = entry.value
            val key = entry.key
            // A null value leaves the field at its default instead of failing.
            if (value.isJsonNull.not() && key != null) {
                // Gson number parsing accepts numeric strings, so "target_continuous_count":"7"
                // gives 7; for the ML keys and "staged", a value that is not an object throws.
                when(key){
                    "challenge_id" -> challenge.challengeId = value.asString
                    "target_continuous_count" -> challenge.targetContinuousCount = value.asInt
                    "staged" -> challenge.staged = value.asJsonObject.toString()
                    "title_ML" -> challenge.titleML = value.asJsonObject.toString()
                    "desc_ML" -> challenge.descML = value.asJsonObject.toString()
                    "content_ML" -> challenge.contentML = value.asJsonObject.toString()
                }
            }
        }
        // Holds the full input, including null and unrecognised keys.
        challenge.originJson = obj.toString()
        return challenge
    }
}
