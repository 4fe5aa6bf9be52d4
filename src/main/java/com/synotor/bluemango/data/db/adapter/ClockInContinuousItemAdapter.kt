/*
 * Gson deserializer that copies "item_key" and "count" from a JSON object into a
 * ClockInContinuousItem, skipping null values and other keys, and stores the raw object in
 * originJson.
 */
package com.synotor.bluemango.data.db.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInContinuousItem
import java.lang.reflect.Type

class ClockInContinuousItemAdapter : JsonDeserializer<ClockInContinuousItem> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ClockInContinuousItem {
        val obj = json.asJsonObject
        val item = ClockInContinuousItem()
        obj?.entrySet()?.forEach {
            // return@forEach skips just this entry and goes on to the next; it does not leave
            // deserialize.
            if (it.value.isJsonNull) return@forEach
            when (it.key) {
                "item_key" -> item.itemKey = it.value.asString
                "count" -> item.count = it.value.asInt
            }
        }
        // Kept even when neither key was present, so the raw input is always available.
        item.originJson = obj.toString()
        return item
    }
}
