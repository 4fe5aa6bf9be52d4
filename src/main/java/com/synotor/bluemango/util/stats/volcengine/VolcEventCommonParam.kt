/*
 * Bundles the two strings sent with events, user_instrument and vip_last_day, as a data class.
 * create converts a raw date through DateUtils before storing it, and toMap returns the same pair
 * under the JSON key names.
 */
package com.synotor.bluemango.util.stats.volcengine

import androidx.annotation.NonNull
import com.google.gson.annotations.SerializedName
import java.util.HashMap
import com.synotor.bluemango.util.DateUtils

data class VolcEventCommonParam(
    /**
     * 用户设备
     */
    @SerializedName("user_instrument")
    @NonNull
    private val userInstrument: String,

    /**
     * 会员有效期
     */
    @SerializedName("vip_last_day")
    @NonNull
    private val vipLastDay: String
) {
    /**
     * Each call builds a new mutable map, so a caller may add keys without changing this object.
     */
    fun toMap(): HashMap<String, String> = hashMapOf(
        "user_instrument" to userInstrument,
        "vip_last_day" to vipLastDay,
    )

    companion object {
        // dateString may be null; vipLastDay holds its day as yyyy-MM-dd, or "" when it is null.
        fun create(instrument: String, dateString: String?): VolcEventCommonParam {
            return VolcEventCommonParam(
                instrument,
                DateUtils.formatDashDate(DateUtils.parseUtcDate(dateString)),
            )
        }
    }
}
