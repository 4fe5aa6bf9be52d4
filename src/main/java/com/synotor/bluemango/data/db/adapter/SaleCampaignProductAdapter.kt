/*
 * Reads a sale campaign product JSON object into SaleCampaignProduct and flattens the nested parts
 * to strings. The data and tab notice objects become their JSON text, and the product id array
 * becomes one comma-joined string.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.SaleCampaignProduct
import java.lang.reflect.Type
import json.asText

@Keep
class SaleCampaignProductAdapter : JsonDeserializer<SaleCampaignProduct> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SaleCampaignProduct {
        val product = SaleCampaignProduct()
        json.asJsonObject.apply {
            this.keySet().forEach {
                val jsonElement: JsonElement? = this.get(it)
                // asJsonObject is called on tab_notice_ML and data, so both are expected to be
                // JSON objects. tab_notice_ML may also be null, which gives an empty string.
                when (it) {
                    "campaign_uuid" -> product.campaignUuid = jsonElement!!.asText().orEmpty()
                    "tab_notice_ML" -> product.tabNoticeML = if (jsonElement!!.isJsonNull) "" else jsonElement.asJsonObject.toString()
                    "level" -> product.level = jsonElement!!.asText().orEmpty()
                    "type" -> product.type = jsonElement!!.asText().orEmpty()
                    "data" -> product.data = jsonElement!!.asJsonObject.toString()
                    "product_ids" -> {
                        // Each id is followed by a comma, so ["p1","p2"] becomes "p1,p2," and an
                        // empty array becomes an empty string.
                        val sb = StringBuilder()
                        jsonElement!!.asJsonArray.forEach {
                            sb.append(it.asString)
                                    .append(",")
                        }
                        product.productIds = sb.toString()
                    }
                    "offline_time" -> product.offlineTime = jsonElement!!.asLong
                }

            }
        }
        return product
    }

}
