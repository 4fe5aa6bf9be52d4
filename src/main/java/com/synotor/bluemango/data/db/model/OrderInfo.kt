/*
 * Holds a payment order from the server; Gson reads it only through OrderInfoAdapter, and
 * toPayJsonObject turns it back into an org.json request body.
 */
package com.synotor.bluemango.data.db.model

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import org.json.JSONObject

@Keep
@JsonAdapter(value = OrderInfoAdapter::class)
data class OrderInfo (
    var orderUuid: String = "",
    var productId: String = "",
    var checkedUserUuid: String = "",
    var wxPayParams: JSONObject = JSONObject(),
    var aliPayParams: String = "",
    var channel: String = "",
    var errMsg: String = "",
    var errCode: String = "",
    var usedGlobalDiscount: String = "",
    var discountCode: Int = 0,
){
    @Keep
    companion object {
        const val OPERATION_DENY = "OPERATION_DENY"
    }

    /**
     * Sends six fields: errMsg, errCode, usedGlobalDiscount and discountCode are left out, and
     * wxPayParams goes in as a nested object.
     */
    fun toPayJsonObject(): JSONObject {
        val ret = JSONObject()
        ret.put("order_uuid", orderUuid)
        ret.put("product_id", productId)
        ret.put("checked_user_uuid", checkedUserUuid)
        ret.put("wx_pay_params", wxPayParams)
        ret.put("ali_pay_params", aliPayParams)
        ret.put("channel", channel)
        return ret
    }
}
