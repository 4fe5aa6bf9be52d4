/*
 * Keeps server and API URL overrides in one JSON string, data, each override with its own enable
 * key. Every accessor parses data into a new object, and every setter writes the whole object
 * back, so data is the only state. The URL getters return an empty string while their switch is
 * off, and the raw getters and functions read the stored value regardless. shouldShowDevOptions
 * reports whether either override is on.
 */
package com.synotor.bluemango.data.db.model

import androidx.annotation.Keep as KeepAnnotation
import io.realm.internal.Keep
import org.json.JSONException
import org.json.JSONObject

@KeepAnnotation
@Keep
class LocalDevModeConfig(var data: String = "") {

    /**
     * Unparseable text gives an empty object, so getters return defaults and the next setter
     * replaces the text with only its own key.
     */
    private fun getDataJson(): JSONObject {
        return try {
            JSONObject(data)
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    /** 是否启用自定义 Server URL（默认false） */
    var isBlueMangoServerUrlEnabled: Boolean
        get() = getDataJson().optBoolean(KEY_BLUEMANGO_SERVER_URL_ENABLED, false)
        set(value) { getDataJson().put(KEY_BLUEMANGO_SERVER_URL_ENABLED, value).also { data = it.toString() } }

    /** 自定义 Server URL（仅在启用时生效） */
    var blueMangoServerUrl: String
        get() = if (isBlueMangoServerUrlEnabled) getDataJson().optString(KEY_BLUEMANGO_SERVER_URL, "") else ""
        set(value) {
            val dataJson = getDataJson()
            dataJson.put(KEY_BLUEMANGO_SERVER_URL, value)
            // A non-empty URL also switches the override on, while an empty one leaves the switch
            // unchanged.
            if (value.isNotEmpty()) {
                dataJson.put(KEY_BLUEMANGO_SERVER_URL_ENABLED, true)
            }
            data = dataJson.toString()
        }

    /** 获取 Server URL 原始存储值（不受开关影响） */
    val blueMangoServerUrlRaw: String
        get() = getDataJson().optString(KEY_BLUEMANGO_SERVER_URL, "")

    /** 是否启用自定义 API URL（默认false） */
    var isCustomApiEnabled: Boolean
        get() = getDataJson().optBoolean(KEY_CUSTOM_API_ENABLED, false)
        set(value) { getDataJson().put(KEY_CUSTOM_API_ENABLED, value).also { data = it.toString() } }

    /** 自定义 API URL（仅在启用时生效） */
    var customApiUrl: String
        get() = if (isCustomApiEnabled) getDataJson().optString(KEY_CUSTOM_API_URL, "") else ""
        set(value) { getDataJson().put(KEY_CUSTOM_API_URL, value).also { data = it.toString() } }

    /** 获取自定义API URL原始存储值（不受开关影响） */
    val customApiUrlRaw: String
        get() = getDataJson().optString(KEY_CUSTOM_API_URL, "")


    /**
     * This depends only on the enable keys, so a stored URL whose switch is off does not count.
     */
    val shouldShowDevOptions: Boolean
        get() = isBlueMangoServerUrlEnabled || isCustomApiEnabled

    /** 获取 Server URL 原始存储值 */
    fun getBlueMangoServerUrlRawValue(): String = getDataJson().optString(KEY_BLUEMANGO_SERVER_URL, "")

    /** 设置 Server URL 原始值（不改变启用开关） */
    fun setBlueMangoServerUrlRawValue(value: String) {
        // Unlike the blueMangoServerUrl setter, this never touches the enable key, so a value can
        // be stored while the override stays off.
        val dataJson = getDataJson()
        dataJson.put(KEY_BLUEMANGO_SERVER_URL, value)
        data = dataJson.toString()
    }

    /** 获取自定义API URL原始存储值 */
    fun getCustomApiUrlRawValue(): String = getDataJson().optString(KEY_CUSTOM_API_URL, "")

    /** 设置自定义API URL原始值 */
    fun setCustomApiUrlRawValue(value: String) {
        val dataJson = getDataJson()
        dataJson.put(KEY_CUSTOM_API_URL, value)
        data = dataJson.toString()
    }

    @KeepAnnotation
    companion object {
        private const val KEY_BLUEMANGO_SERVER_URL_ENABLED = "bluemango_server_url_enabled"
        private const val KEY_BLUEMANGO_SERVER_URL = "bluemango_server_url"
        private const val KEY_CUSTOM_API_ENABLED = "custom_api_enabled"
        private const val KEY_CUSTOM_API_URL = "custom_api_url"
        const val API_URL_STAGING = "https://staging-server.example"
        const val API_URL_DEV = "https://dev-server.example"
        const val WEB_URL_TEST = "https://test-api.example"
    }
}
