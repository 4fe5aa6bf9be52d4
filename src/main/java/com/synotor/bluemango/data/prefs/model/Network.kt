/*
 * Holds one network snapshot (a type code, a domain URL, an update time and an SSID) and converts
 * it to and from an org.json object. toJSON and fromJson use the same private key names, so a
 * saved object can be read back.
 */
package com.synotor.bluemango.data.prefs.model

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
class Network(
    var type: Int,
    var domainUrl: String,
    var updateTime: Long,
    var ssid: String? = ""
) {
    /**
     * Builds a new JSONObject on each call. org.json's put drops the key when the value is null,
     * so a null ssid is left out of the output.
     */
    fun toJSON(): JSONObject {
        val result = JSONObject()
        result.put(
            TYPE,
            type
        ).put(
            DOMAIN_URL, domainUrl
        ).put(UPDATE_TIME, updateTime).put(SSID, ssid)
        return result
    }

    override fun toString(): String {
        return toJSON().toString()
    }

    companion object {
        const val TYPE_2G = 1
        const val TYPE_3G = 2
        const val TYPE_4G = 3
        const val TYPE_5G = 4
        const val TYPE_WIFI = 0
        const val TYPE_UNKNOWN = -1
        private const val TYPE = "type"
        private const val DOMAIN_URL = "domainUrl"
        private const val UPDATE_TIME = "updateTime"
        private const val SSID = "ssid"

        /**
         * Missing or unparsable fields fall back to defaults: type becomes TYPE_WIFI (0),
         * domainUrl and ssid become "", and updateTime becomes 0. A null ssid written by toJSON
         * therefore reads back as "".
         */
        @JvmStatic
        fun fromJson(jsonObj: JSONObject): Network {
            val result = Network(0, "", 0)
            result.type = jsonObj.optInt(TYPE, TYPE_WIFI)
            result.domainUrl = jsonObj.optString(DOMAIN_URL, "")
            result.updateTime = jsonObj.optLong(UPDATE_TIME, 0)
            result.ssid = jsonObj.optString(SSID, "")
            return result
        }
    }
}
