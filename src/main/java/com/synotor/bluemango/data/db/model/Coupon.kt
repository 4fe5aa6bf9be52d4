/*
 * Holds a coupon record stored in Realm, with Gson reading it through CouponTypeAdapter. Status
 * and type are free strings that the methods compare against the companion constants. Expiry is
 * kept as a UTC string and parsed on each call, either to show a dotted date or to decide expiry
 * against a server timestamp.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.CouponTypeAdapter
import com.synotor.bluemango.util.DateUtils
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.Keep
import java.util.Date
import app.logging.Logger

@Keep
@JsonAdapter(CouponTypeAdapter::class)
open class Coupon : RealmObject() {

    companion object {
        const val TYPE_DISCOUNT_AMOUNT = "discount_amount"
        const val TYPE_DISCOUNT_RATE = "discount_rate"
        const val STATUS_READY = "ready"
        private const val STATUS_USED = "used"
        private const val STATUS_INVALIDATED = "invalidated"
        private const val STATUS_PROCESSING = "processing"
        private const val STATUS_EXPIRED = "expired"
        private const val STATUS_UNRECEIVED = "unreceived"
        private const val STATUS_CREATED = "created"
    }

    @PrimaryKey var uuid = ""
    var ctime = ""
    var titleML = ""
    var descML = ""
    var status = ""
    var type = ""
    var discountRate = 0F
    var discountAmount = 0F
    var usageConditionML = ""
    var pricePrefix = ""
    var expiredTime = ""

    /**
     * If the expiry string cannot be parsed, the current date is shown instead.
     */
    fun expiredDateStr(): String = DateUtils.formatDotDate(DateUtils.parseUtcDate(expiredTime)
            ?: Date())

    /**
     * Only "ready" counts as available, so used, expired, processing or any unknown status gives
     * false.
     */
    fun isAvailable() = STATUS_READY == status

    /**
     * Both sides are reduced to formatted day strings and compared as strings. A coupon expiring
     * on the same day as the server date compares equal and is not expired; it becomes expired
     * only on a later day.
     */
    fun isExpired(serverTimeMs: Long): Boolean {
        val dateStr = DateUtils.formatDashDate(Date(serverTimeMs))
        val expired = DateUtils.formatDashDate(DateUtils.parseUtcDate(expiredTime))
        val isExpired = dateStr > expired
        Logger.instance.info("coupon $uuid : server time = $dateStr, expired = $expired, isExpired = $isExpired")
        return isExpired
    }

    /**
     * Rate-type coupons return false here even though discountRate is stored.
     */
    fun isSupportType(): Boolean {
        // Only the discount amount type is supported.
        return TYPE_DISCOUNT_AMOUNT == type
    }
}
