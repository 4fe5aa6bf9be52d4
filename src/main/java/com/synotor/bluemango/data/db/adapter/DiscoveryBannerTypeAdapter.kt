/*
 * Builds a DiscoveryBanner from a JSON object. Four string fields go through the imported
 * toStringValue helper, and data is taken as a nested object and handed to the same helper.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.DiscoveryBanner
import java.lang.reflect.Type
import json.asStringOrDefault as toStringValue

@Keep
class DiscoveryBannerTypeAdapter : JsonDeserializer<DiscoveryBanner> {

    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): DiscoveryBanner {
        val banner = DiscoveryBanner()
        val jsonObject = json.asJsonObject
        jsonObject.keySet().forEach { k: String? ->
            val jsonElement1 = jsonObject[k]
            when (k) {
                "uuid" -> banner.uuid = jsonElement1.toStringValue()
                "type" -> banner.type = jsonElement1.toStringValue()
                "banner_url" -> banner.bannerUrl = jsonElement1.toStringValue()
                "banner_open_url" -> banner.bannerOpenUrl = jsonElement1.toStringValue()
                "data" -> banner.data = jsonElement1.asJsonObject.toStringValue()
            }
        }
        // As in the Coupon adapter, no copy of the whole object text is kept on the result.
        return banner
    }
}
