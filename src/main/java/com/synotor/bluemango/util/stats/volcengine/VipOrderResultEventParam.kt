/*
 * Carries one VIP order result event for Gson: fields marked @SerializedName become JSON keys such
 * as event_status or product_key, and @Transient fields, eventId included, stay out of the JSON.
 * The nine payload fields start as empty strings and are filled together by updateOrderDetails, so
 * serializing before that call sends every key with an empty value.
 */
package com.synotor.bluemango.util.stats.volcengine

import androidx.annotation.NonNull
import com.google.gson.annotations.SerializedName
import tracking.TrackingEventParam

class VipOrderResultEventParam(

    @Transient
    private val eventId: String

) : TrackingEventParam {

    /**
     * The only outside reader of eventId, which is private and transient.
     */
    fun getEventId(): String = eventId

    @NonNull
    @SerializedName("event_status")
    private var eventStatus: String = ""

    @NonNull
    @SerializedName("event_status_explain")
    private var eventStatusExplain: String = ""

    @NonNull
    @SerializedName("event_type")
    private var eventType: String = ""

    @NonNull
    @SerializedName("channel")
    private var channel: String = ""
    
    @NonNull
    @SerializedName("product_key")
    private var productId: String = ""

    @NonNull
    @SerializedName("page_entry")
    private var pageEntry: String = ""

    @NonNull
    @SerializedName("page_manual_key")
    private var pageManualKey: String = ""

    @NonNull
    @SerializedName("payment_amount")
    private var paymentAmount: String = ""

    @NonNull
    @SerializedName("period_type")
    private var periodType: String = ""

    @Transient
    private var unusedFieldB: String = ""

    @Transient
    private var unusedFieldC: String = ""

    @Transient
    private var unusedFieldD: String = ""

    /**
     * Overwrites all nine payload fields at once; there is no per-field setter, so a caller
     * changing one value must pass the others again. The parameter order differs from the field
     * order: productId and pageEntry come first, then status goes to eventStatus and statusExplain
     * to eventStatusExplain, so named arguments avoid positional mix-ups.
     */
    fun updateOrderDetails(
        productId: String,
        pageEntry: String,
        status: String,
        statusExplain: String,
        eventType: String,
        channel: String,
        pageManualKey: String,
        paymentAmount: String,
        periodType: String,
    ) {
        // The label qualifier picks the class property, because Kotlin parameters are read-only
        // and an unqualified productId = productId would not compile.
        this@VipOrderResultEventParam.productId = productId
        this@VipOrderResultEventParam.pageEntry = pageEntry
        this@VipOrderResultEventParam.eventStatus = status
        this@VipOrderResultEventParam.eventStatusExplain = statusExplain
        this@VipOrderResultEventParam.eventType = eventType
        this@VipOrderResultEventParam.channel = channel
        this@VipOrderResultEventParam.pageManualKey = pageManualKey
        this@VipOrderResultEventParam.paymentAmount = paymentAmount
        this@VipOrderResultEventParam.periodType = periodType
    }

    /**
     * Starts with eventId and appends each payload field only when non-empty. For eventId "pay"
     * with only channel "c1" set, the result is VipOrderResultEventParam(eventId='pay',
     * channel='c1'). productId is shown under its JSON key product_key.
     */
    override fun toString(): String {
        return buildString {
            append("VipOrderResultEventParam(")
            append("eventId='${getEventId()}'")
            if (eventStatus.isNotEmpty()) {
                append(", eventStatus='$eventStatus'")
            }
            if (eventStatusExplain.isNotEmpty()) {
                append(", eventStatusExplain='$eventStatusExplain'")
            }
            if (eventType.isNotEmpty()) {
                append(", eventType='$eventType'")
            }
            if (channel.isNotEmpty()) {
                append(", channel='$channel'")
            }
            if (productId.isNotEmpty()) {
                append(", product_key='$productId'")
            }
            if (pageEntry.isNotEmpty()) {
                append(", pageEntry='$pageEntry'")
            }
            if (pageManualKey.isNotEmpty()) {
                append(", pageManualKey='$pageManualKey'")
            }
            if (paymentAmount.isNotEmpty()) {
                append(", paymentAmount='$paymentAmount'")
            }
            if (periodType.isNotEmpty()) {
                append(", periodType='$periodType'")
            }
            append(")")
        }
    }
}
