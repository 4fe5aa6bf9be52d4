/*
 * Gson deserializer for ClockInContinuousEncouragement. level is read through asIntOrDefault,
 * words_ML is kept as JSON text, and each element of the conditions array is kept as the JSON text
 * of its object. Unlike some sibling adapters, it has no null check, so a null words_ML or
 * conditions value throws.
 */
package com.synotor.bluemango.data.db.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInContinuousEncouragement
import io.realm.RealmList
import java.lang.reflect.Type
import json.asIntOrDefault

class ClockInContinuousEncouragementAdapter :
    JsonDeserializer<ClockInContinuousEncouragement> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ClockInContinuousEncouragement {
        val obj = json.asJsonObject
        val encouragement = ClockInContinuousEncouragement()
        obj.entrySet().forEach { entry ->
            when (entry.key) {
                "level" -> encouragement.level = entry.value.asIntOrDefault()
                "words_ML" -> encouragement.wordsML = entry.value.asJsonObject.toString()
                "conditions" -> {
                    // A fresh list replaces the field, so an empty array gives an empty list, and
                    // element order is kept.
                    val conditions = RealmList<String>()
                    entry.value.asJsonArray.forEach {
                        conditions.add(it.asJsonObject.toString())
                    }
                    encouragement.conditions = conditions
                }
            }
        }
        // The untouched input object, stored alongside the parsed fields.
        encouragement.originJson = obj.toString()
        return encouragement
    }
}
