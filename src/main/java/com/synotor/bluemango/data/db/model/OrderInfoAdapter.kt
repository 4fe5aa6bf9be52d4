/*
 * Builds an OrderInfo from a server JSON object by copying known keys one by one. Seven snake_case
 * keys are read. channel, used_global_discount and discount_code are never read here, so those
 * fields keep their defaults.
 */
package com.synotor.bluemango.data.db.model

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import org.json.JSONObject
import json.asStringOrDefault as toStringValue
import java.lang.reflect.Type

@Keep
class OrderInfoAdapter : JsonDeserializer<OrderInfo> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): OrderInfo {
        val ret = OrderInfo()
        // Keys not listed here keep their default values
        json.asJsonObject.keySet().forEach { key ->
            val value = json.asJsonObject.get(key)
            when(key){
                "order_uuid"-> ret.orderUuid = value.toStringValue()
                "product_id"-> ret.productId = value.toStringValue()
                "checked_user_uuid"-> ret.checkedUserUuid = value.toStringValue()
                "wx_pay_params"-> ret.wxPayParams = JSONObject(value.asJsonObject.toString())
                "ali_pay_params"-> ret.aliPayParams = value.toStringValue()
                "err_msg"-> ret.errMsg = value.toStringValue()
                "err_code"-> ret.errCode = value.toStringValue()
            }
        }
        return ret
    }
}
