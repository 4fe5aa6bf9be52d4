/*
 * Creates a Coupon from a JSON object by mapping each known key onto a field and lower-casing the
 * id. Unlike several neighbouring adapters, it keeps no copy of the whole object.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.Coupon
import java.lang.reflect.Type
import java.util.Locale

@Keep
class CouponTypeAdapter : JsonDeserializer<Coupon> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Coupon {
        val bean = Coupon()
        val jsonObject = json.asJsonObject
        for (key in jsonObject.keySet()) {
            val value = jsonObject[key]
            // Keys outside the _ML ones have no null check, so an explicit null there makes the
            // getter throw.
            when (key) {
                "uuid" -> bean.uuid = value.asString.lowercase(Locale.ROOT)
                "ctime" -> bean.ctime = value.asString
                "discount_amount" -> bean.discountAmount = value.asFloat
                "discount_rate" -> bean.discountRate = value.asFloat
                "coupon_type" -> bean.type = value.asString
                "status" -> bean.status = value.asString
                "expired_time" -> bean.expiredTime = value.asString
                "description_ML" -> bean.descML = if (value.isJsonNull) "" else value.toString()
                "price_prefix" -> bean.pricePrefix = value.asString
                "usage_condition_ML" -> bean.usageConditionML =
                    if (value.isJsonNull) "" else value.toString()

                "title_ML" -> bean.titleML = if (value.isJsonNull) "" else value.toString()
            }
        }
        return bean
    }
}
