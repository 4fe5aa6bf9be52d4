/*
 * Maps one parts-layout JSON object onto DiscoveryPartsLayout by copying recognized keys into a
 * new bean and ignoring the rest.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.DiscoveryPartsLayout
import java.lang.reflect.Type
import json.asText

@Keep
class DiscoveryPartsLayoutListTypeAdapter : JsonDeserializer<DiscoveryPartsLayout> {
    /**
     * Only keys present in the object are visited, so an absent key keeps whatever default
     * DiscoveryPartsLayout gives it.
     */
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): DiscoveryPartsLayout {
        // total_count is read with asInt, so it must be a JSON number or a numeric string. For the
        // string fields, orEmpty turns a null result of asText into an empty string.
        val bean = DiscoveryPartsLayout()
        json.asJsonObject.apply {
            // Gson's JsonObject returns a JsonNull element, not null, for a key whose value is
            // null, so the !! below only satisfies the Kotlin type.
            this.keySet().forEach {
                val jsonElement: JsonElement? = this.get(it)
                // The _ML keys keep the raw JSON text of their value rather than a plain string,
                // and a JSON null becomes "".
                when (it) {
                    "total_count" -> bean.totalCount = jsonElement!!.asInt
                    "display_style" -> bean.displayStyle = jsonElement!!.asText().orEmpty()

                    "title_ML" -> bean.titleML = if (jsonElement!!.isJsonNull) "" else jsonElement.toString()
                    "part_type" -> bean.partType = jsonElement!!.asText().orEmpty()
                    "sub_title_ML" -> bean.subTitleML = if (jsonElement!!.isJsonNull) "" else jsonElement.toString()
                    "sub_display_style" -> bean.subDisplayStyle = jsonElement!!.asText().orEmpty()
                    "part_url" -> bean.partUrl = jsonElement!!.asText().orEmpty()
                    "sub_background_url" -> bean.subBackgroundUrl = jsonElement!!.asText().orEmpty()

                }
            }
        }
        return bean
    }


}
