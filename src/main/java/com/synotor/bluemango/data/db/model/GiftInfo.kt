/*
 * Defines a Realm-stored gift record for a user, holding its title, type, creation time, optional
 * expiry and a nested GiftDate with the VIP-day count. The helpers check expiry against the device
 * clock and choose which of two gifts grants more VIP days.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.util.DateUtils
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.Keep

@Keep
open class GiftInfo : RealmObject() {
    @PrimaryKey
    open var uuid: String = ""

    @SerializedName("ctime")
    open var createTime: String = ""

    @SerializedName("gift_title")
    open var giftTitle: String = ""

    open var type: String = ""

    @SerializedName("user_uuid")
    open var userUuid: String = ""

    @SerializedName("data")
    open var giftDate: GiftDate? = null

    @SerializedName("expire_time")
    open var expireTime: String? = null

    open var infoJson: String = ""
    override fun toString(): String {
        return "GiftInfo(" +
                "uuid='$uuid', " +
                "createTime='$createTime', " +
                "giftTitle='$giftTitle', " +
                "type='$type', " +
                "userUuid='$userUuid', " +
                "giftDate=${giftDate.toString()}," +
                " expireTime=$expireTime, " +
                "infoJson='$infoJson')"
    }

    // A gift without a parsable expiry date never expires
    fun isGiftNotExpired(): Boolean {
        // A gift counts as not expired only when its expiry is strictly later than the current
        // time in milliseconds.
        val expireDate = DateUtils.parseUtcDate(this.expireTime)
        val currentTime = System.currentTimeMillis()
        return expireDate?.let { date ->
            date.time > currentTime
        } ?: true
    }

    /**
     * A missing GiftDate or vipDays counts as 0 days. Ties keep this, so comparing 30 against 30
     * returns the receiver, and 45 against 30 returns the argument.
     */
    fun maxVipDayGiftInfo(giftInfo: GiftInfo): GiftInfo {
        val dis = giftInfo.giftDate?.vipDays?.toInt() ?: 0
        val dis2 = giftDate?.vipDays?.toInt() ?: 0
        return if (dis > dis2)  giftInfo else this
    }
}
