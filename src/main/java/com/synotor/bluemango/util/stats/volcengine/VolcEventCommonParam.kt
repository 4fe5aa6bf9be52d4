package com.synotor.bluemango.util.stats.volcengine

import androidx.annotation.NonNull
import com.google.gson.annotations.SerializedName
import java.util.HashMap
import vip.VipLastDayFormatter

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
     * These keys match the SerializedName values, so the map and the JSON form use the same names.
     */
    fun toMap(): HashMap<String, String> = hashMapOf(
        "user_instrument" to userInstrument,
        "vip_last_day" to vipLastDay,
    )

    companion object {
        // dateString may be null; vipLastDay holds whatever VipLastDayFormatter returns for it.
        fun create(instrument: String, dateString: String?): VolcEventCommonParam {
            return VolcEventCommonParam(
                instrument,
                VipLastDayFormatter.format(dateString),
            )
        }
    }
}
