/*
 * Turns one discovery part JSON object into DiscoveryParts. Known keys fill individual fields, and
 * afterwards the whole object's JSON text is stored in data, so fields that are not mapped here
 * can still be read from that string.
 */
package com.synotor.bluemango.data.db.adapter

import app.logging.Logger
import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.DiscoveryParts
import java.lang.reflect.Type
import json.asText

@Keep
class DiscoveryPartDataAdapter : JsonDeserializer<DiscoveryParts> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DiscoveryParts {
        val part = DiscoveryParts()
        json.asJsonObject.apply {
            this.keySet().forEach {
                val jsonElement: JsonElement? = this.get(it)
                when (it) {
                    "online_album_url" -> part.onlineAlbumUrl = jsonElement!!.asText().orEmpty()
                    "need_purchase" -> part.needPurchase = jsonElement!!.asBoolean
                    "uuid", "sheet_uuid" -> {
                        // Both uuid and sheet_uuid write part.uuid. Keys are visited in document
                        // order, so when both hold non-empty text the later one wins. An empty
                        // value is logged and does not overwrite the field.
                        val uuid = jsonElement!!.asText()
                        if (!uuid.isNullOrEmpty()) part.uuid = uuid.orEmpty()
                        else Logger.warn("Discovery Page: part uuid or sheet uuid is empty!!!")
                    }
                }
            }
            part.data = this.toString()
        }
        return part
    }
}
