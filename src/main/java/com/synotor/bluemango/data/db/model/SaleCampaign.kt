/*
 * Realm model of a sale campaign with its coupons, plus time checks against its UTC start time.
 * validCoupons filters the coupon list by the campaign's action type and each coupon's own checks.
 * The start-time methods parse startTime on every call and fall back to a clock value when parsing
 * yields null.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.SaleCampaignTypeAdapter
import com.synotor.bluemango.util.DateUtils
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.Keep
import java.util.Calendar

@JsonAdapter(SaleCampaignTypeAdapter::class)
@Keep
open class SaleCampaign : RealmObject() {
    @PrimaryKey
    var uuid: String
    var titleML: String
    var descML: String
    var actionType: String // ACTION_TYPE_ASSISTANT, ACTION_TYPE_VIP
    var alertCount: Int = 0
    var alertedCount: Int = 0
    var startTime: String
    var ctime: String
    var coupons: RealmList<Coupon>

    init {
        uuid = ""
        titleML = ""
        descML = ""
        actionType = ""
        startTime = ""
        ctime = ""
        coupons = RealmList()
    }

    fun validCoupons(currentTime: Long): List<Coupon> {
        // Any campaign that is not of type assistant, including vip, yields an empty list.
        // Otherwise a coupon is kept only if it passes all three of its own checks.
        if (actionType != ACTION_TYPE_ASSISTANT) {
            return emptyList()
        }

        val list = ArrayList<Coupon>()
        coupons.forEach {
            if (!it.isExpired(currentTime) && it.isAvailable() && it.isSupportType()) {
                list.add(it)
            }
        }

        return list
    }

    fun serverLeftAlertCount(): Int {
        // For example, alertCount 5 with alertedCount 2 gives 3.
        return alertCount - alertedCount
    }

    fun isCampaignStarted(curTime: Long): Boolean {
        val date = DateUtils.parseUtcDate(startTime)
        // With no parsed date the start is taken as the current clock, so the result is true only
        // when curTime is later than now.
        val startTime = date?.time ?: Calendar.getInstance().time.time
        return curTime > startTime
    }

    fun startTimeDelta(curTime: Long): Long {
        val date = DateUtils.parseUtcDate(startTime)
        val startTime = date?.time ?: curTime
        // This is an absolute gap: with a start of 1000, a curTime of 400 or 1600 both give 600.
        // An unparsed start falls back to curTime and gives 0.
        return Math.abs(startTime - curTime)
    }

    companion object {
        const val ACTION_TYPE_ASSISTANT = "assistant"
        const val ACTION_TYPE_VIP = "vip"
    }
}
