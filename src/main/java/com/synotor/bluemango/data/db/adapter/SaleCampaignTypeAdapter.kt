/*
 * Builds a SaleCampaign from its JSON object by copying scalar fields and keeping the _ML values
 * as raw JSON text. It also decodes user_coupon_list into Coupon objects that are appended to the
 * campaign's coupons list. The uuid is lowercased, so "AB12" is stored as "ab12".
 */
package com.synotor.bluemango.data.db.adapter

import app.logging.Logger
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.Coupon
import com.synotor.bluemango.data.db.model.SaleCampaign
import java.lang.reflect.Type

@Keep
class SaleCampaignTypeAdapter : JsonDeserializer<SaleCampaign> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SaleCampaign {
        val campaign = SaleCampaign()
        json.asJsonObject.apply {
            this.keySet().forEach {
                val jsonElement: JsonElement? = this.get(it)
                when (it) {
                    "uuid" -> campaign.uuid = jsonElement!!.asString.lowercase()
                    "title_ML" -> campaign.titleML = if (jsonElement!!.isJsonNull) "" else jsonElement.toString()
                    "ctime" -> campaign.ctime = jsonElement!!.asString
                    "start_time" -> campaign.startTime = jsonElement!!.asString
                    "description_ML" -> campaign.descML = if (jsonElement!!.isJsonNull) "" else jsonElement.toString()
                    "action_type" -> campaign.actionType = jsonElement!!.asString
                    "alerted_count" -> campaign.alertedCount = jsonElement!!.asInt
                    "alert_count" -> campaign.alertCount = jsonElement!!.asInt
                    "user_coupon_list" -> {
                        val arr = jsonElement!!.asJsonArray
                        // A new plain Gson decodes each coupon from its re-serialized JSON text.
                        // Adapters registered on the Gson that called this deserializer are
                        // therefore not applied to Coupon.
                        val gson = Gson()
                        (0 until arr.size()).forEach {
                            campaign.coupons.add(gson.fromJson(arr[it].toString(), Coupon::class.java))

                        }
                        // Keys are visited in document order, so if uuid comes after
                        // user_coupon_list, the log shows the uuid the campaign held before that
                        // key was read.
                        Logger.info("SaleCampaignAdapter coupon size = ${campaign.coupons.size} in ${campaign.uuid}")
                    }
                }
            }
        }
        return campaign
    }


}
