/*
 * Gson deserializer for ClockInContinuousFeedback. A "templates" object becomes a dictionary of
 * name to template JSON text, and an "other_templates" array becomes a list of JSON text.
 * Top-level null values are skipped, and the raw input is stored last in originJson.
 */
package com.synotor.bluemango.data.db.adapter

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.synotor.bluemango.data.db.model.ClockInContinuousFeedback
import io.realm.RealmDictionary
import io.realm.RealmList
import java.lang.reflect.Type

class ClockInContinuousFeedbackAdapter : JsonDeserializer<ClockInContinuousFeedback> {
    /**
     * Keeps array order: [{"a":1},{"b":2}] gives ["{\"a\":1}", "{\"b\":2}"]; each element must be
     * an object, so a null or primitive element throws.
     */
    private fun deserializeOtherTemplates(array: JsonArray): RealmList<String> {
        val list = RealmList<String>()
        array.forEach {
            list.add(it.asJsonObject.toString())
        }
        return list
    }

    /**
     * Null entries are left out: {"x":{"n":1},"y":null} gives a dictionary with only key "x".
     */
    private fun deserializeTemplates(obj: JsonObject): RealmDictionary<String> {
        val map = RealmDictionary<String>()
        obj.keySet().forEach {
            // Never null here, because the key comes from this object's own keySet.
            val jsonElement = obj[it]
            if (!jsonElement.isJsonNull) {
                map[it] = jsonElement.asJsonObject.toString()
            }
        }
        return map
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ClockInContinuousFeedback {
        val feedback = ClockInContinuousFeedback()
        val obj = json.asJsonObject
        // Unknown keys are ignored; a "templates" value that is not an object, or an
        // "other_templates" value that is not an array, throws.
        obj.keySet().forEach { key ->
            val jsonElement = obj[key]
            if (!jsonElement.isJsonNull) {
                when (key) {
                    "templates" -> {
                        feedback.templates = deserializeTemplates(jsonElement.asJsonObject)
                    }
                    "other_templates" -> {
                        feedback.otherTemplates = deserializeOtherTemplates(jsonElement.asJsonArray)
                    }
                }
            }
        }
        // The raw input, with every key, null or not.
        feedback.originJson = obj.toString()
        return feedback
    }
}
