/*
 * Builds a user profile for the statistics layer from an instrument, a VIP end date and a role,
 * plus free-form extra properties. create normalizes the raw inputs: the date is parsed and
 * reformatted through DateUtils, the role becomes a fixed label, and then any JSON keys are merged
 * into a mutable map held by the instance.
 */
package com.synotor.bluemango.util.stats.volcengine

import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.util.DateUtils
import app.logging.Logger
import model.VolcProfile
import androidx.annotation.NonNull
import org.json.JSONObject

data class VolcUserProfile(
    @SerializedName("user_instrument")
    @NonNull
    private val userInstrument: String,

    @SerializedName("vip_last_day")
    @NonNull
    private val userVipLastDay: String,

    @SerializedName("user_position")
    @NonNull
    private val userPosition: String
) : VolcProfile {

    /**
     * Declared in the class body, so equals, hashCode, toString and copy ignore it, and a copied
     * profile starts with an empty map.
     */
    private val dynamicProperties: MutableMap<String, Any> = mutableMapOf()

    fun mergeDynamicProperties(json: JSONObject?) {
        val properties = json ?: return

        try {
            val iterator = properties.keys()

            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = properties.opt(key)

                // JSON null entries are skipped, and a key that is already present is overwritten
                // by the later value.
                if (value != null && value != JSONObject.NULL) {
                    dynamicProperties[key] = value
                }
            }
        } catch (error: Exception) {
            Logger.error("VolcUserProfile mergeDynamicProperties error = $error")
        }
    }

    companion object {
        private fun toRoleLabel(role: String?): String {
            // Nullable equals: a null role or anything other than "teacher" in any case gives the
            // student label, while "TEACHER" gives the teacher label.
            return if (role.equals("teacher", ignoreCase = true)) {
                "老师"
            } else {
                "学生"
            }
        }

        fun create(
            instrument: String,
            vipDate: String?,
            role: String?,
            json: JSONObject? = null
        ): VolcUserProfile {
            return VolcUserProfile(
                userInstrument = instrument,
                userVipLastDay = DateUtils.formatDashDate(DateUtils.parseUtcDate(vipDate)),
                userPosition = toRoleLabel(role)
            ).apply {
                mergeDynamicProperties(json)
            }
        }
    }
}
