/*
 * Builds a DiscoveryCategory from one JSON object by walking its keys and copying the four known
 * ones into a fresh model. Any other key is ignored, and a missing key leaves the model's default
 * value.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.DiscoveryCategory
import java.lang.reflect.Type
import json.asText

@Keep
class DiscoveryCategoryTypeAdapter : JsonDeserializer<DiscoveryCategory> {
    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): DiscoveryCategory {
        val category = DiscoveryCategory()
        json.asJsonObject.apply {
            this.keySet().forEach {
                val jsonElement: JsonElement? = this.get(it)
                // category_title_ML keeps the raw JSON text of its value, so {"en":"Pop"} is
                // stored as that text. A JSON null becomes an empty string.
                when (it) {
                    "type" -> category.type = jsonElement!!.asText().orEmpty()
                    "category_title_ML" -> category.categoryTitleML = if (jsonElement!!.isJsonNull) "" else jsonElement.toString()
                    "category_url" -> category.categoryUrl = jsonElement!!.asText().orEmpty()
                    "category_open_url" -> category.categoryOpenUrl = jsonElement!!.asText().orEmpty()
                }
            }
        }
        return category
    }
}
