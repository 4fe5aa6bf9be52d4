/*
 * Fills a ClockInShare from a JSON object. Four known keys are converted with the imported
 * toStringValue helper, other keys are ignored, and the whole object is saved as text in data.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInShare
import java.lang.reflect.Type
import json.asStringOrDefault as toStringValue

@Keep
class ClockInShareTypeAdapter : JsonDeserializer<ClockInShare> {
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): ClockInShare {
        val bean = ClockInShare()
        val jsonObject = json.asJsonObject
        jsonObject.keySet().forEach {
            val element = jsonObject.get(it)
            // Unlike the adapters that skip JSON nulls first, this one passes each listed key's
            // element to toStringValue as it is, null or not.
            when (it) {
                "ctime" -> bean.ctime = element.toStringValue()
                "ctype" -> bean.ctype = element.toStringValue()
                "mtime" -> bean.mtime = element.toStringValue()
                "uuid" -> bean.uuid = element.toStringValue()
            }
        }
        bean.data = jsonObject.toString()
        return bean
    }
}
