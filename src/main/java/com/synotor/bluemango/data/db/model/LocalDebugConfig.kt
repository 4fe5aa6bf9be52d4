/*
 * Stores local debug switches and URL overrides as one JSON string in data, plus supportProxy as a
 * separate plain flag. Every getter parses data afresh through getDataJson and reads one key with
 * a default. Every setter parses it, puts one key and writes the whole object back to data, so
 * data is the only state and each assignment rewrites it. Most feature getters also require
 * isEnabled, the API test getters accept isEnabled or supportProxy, and the URL getters are gated
 * by their own enable keys. Setters store values regardless of those gates.
 */
package com.synotor.bluemango.data.db.model

import androidx.annotation.Keep as KeepAnnotation
import com.synotor.bluemango.util.ServerUrls
import io.realm.internal.Keep
import org.json.JSONException
import org.json.JSONObject

@KeepAnnotation
@Keep
class LocalDebugConfig(var supportProxy: Boolean = false, var data: String = "") {

    /**
     * Returns a new object on each call, so edits to it are lost unless the caller writes
     * toString() back into data. Text that fails to parse yields an empty object, so a setter
     * called then replaces the unreadable text with an object holding only its own key.
     */
    private fun getDataJson(): JSONObject {
        return try {
            JSONObject(data)
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    var isEnabled: Boolean
        get() = getDataJson().optBoolean(KEY_LOCAL_DEBUG_ENABLED, false)
        set(value) {
            // Put works on the freshly parsed copy, so keys already in data are carried over into
            // the rewritten string.
            getDataJson().put(KEY_LOCAL_DEBUG_ENABLED, value).also {
                data = it.toString()
            }
        }

    /**
     * Example: with data {"is_practice_result_online":true} and no local_debug_enabled key, this
     * returns false. After isEnabled = true it returns true without the flag being written again.
     * Each read parses data twice, once inside isEnabled.
     */
    var isPracticeResultOnline: Boolean
        get() = isEnabled && getDataJson().optBoolean(KEY_IS_PRACTICE_RESULT_ONLINE, false)
        set(value) {
            getDataJson().put(KEY_IS_PRACTICE_RESULT_ONLINE, value).also {
                data = it.toString()
            }
        }

    var isClockInResult: Boolean
        get() = isEnabled && getDataJson().optBoolean(KEY_IS_CLOCKIN_RESULT_ENABLE, false)
        set(value) {
            getDataJson().put(KEY_IS_CLOCKIN_RESULT_ENABLE, value).also {
                data = it.toString()
            }
        }

    var isShowJPushMsg: Boolean
        get() = isEnabled && getDataJson().optBoolean(KEY_IS_SHOW_JPUSH_MESSAGE, false)
        set(value) {
            getDataJson().put(KEY_IS_SHOW_JPUSH_MESSAGE, value).also {
                data = it.toString()
            }
        }

    var isTRTCEnable: Boolean
        get() = isEnabled && getDataJson().optBoolean(KEY_IS_TRTC_ENABLE, false)
        set(value) {
            getDataJson().put(KEY_IS_TRTC_ENABLE, value).also {
                data = it.toString()
            }
        }

    var isDoKitEnable: Boolean
        get() = isEnabled && getDataJson().optBoolean(KEY_IS_DO_KIT_ENABLE, false)
        set(value) {
            getDataJson().put(KEY_IS_DO_KIT_ENABLE, value).also {
                data = it.toString()
            }
        }

    var isClassAudioMusic: Boolean
        get() = isEnabled && getDataJson().optBoolean(KEY_IS_CLASS_AUDIO_TYPE_MUSIC, false)
        set(value) {
            getDataJson().put(KEY_IS_CLASS_AUDIO_TYPE_MUSIC, value).also {
                data = it.toString()
            }
        }

    var isClassPreCheckSkipped: Boolean
        get() = isEnabled && getDataJson().optBoolean(KEY_IS_CLASS_PRE_CHECK_SKIPPED, false)
        set(value) {
            getDataJson().put(KEY_IS_CLASS_PRE_CHECK_SKIPPED, value).also {
                data = it.toString()
            }
        }

    /**
     * Unlike the flags above, this also passes when supportProxy is true while the master switch
     * is off; isUseApiTestWeb follows the same rule.
     */
    var isUseApiTest: Boolean
        get() = (isEnabled || supportProxy) && getDataJson().optBoolean(KEY_IS_API_TEST_ENABLE, false)
        set(value) {
            getDataJson().put(KEY_IS_API_TEST_ENABLE, value).also {
                data = it.toString()
            }
        }

    var isUseApiTestWeb: Boolean
        get() = (isEnabled || supportProxy) && getDataJson().optBoolean(KEY_IS_API_TEST_WEB, false)
        set(value) {
            getDataJson().put(KEY_IS_API_TEST_WEB, value).also {
                data = it.toString()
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
            // Both keys go into one parsed copy and a single write, so the URL and its switch land
            // in the same snapshot.
            val dataJson = getDataJson()
            dataJson.put(KEY_BLUEMANGO_SERVER_URL, value)
            if (value.isNotEmpty()) {
                dataJson.put(KEY_BLUEMANGO_SERVER_URL_ENABLED, true)
            }
            data = dataJson.toString()
        }

    /** 获取 Server URL 原始存储值（不受开关影响） */
    val blueMangoServerUrlRaw: String
        get() = getDataJson().optString(KEY_BLUEMANGO_SERVER_URL, "")

    /**
     * When test_url is absent, this falls back to the first entry of
     * ServerUrls.getCandidateBaseUrls(). It has no enable gate.
     */
    var testUrl: String
        get() = getDataJson().optString(KEY_TEST_URL, ServerUrls.getCandidateBaseUrls().firstOrNull())
        set(value) = getDataJson().put(KEY_TEST_URL, value).run { data = toString() }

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
     * These three integer settings ignore isEnabled. When their key is absent they return 40, 60
     * and 0 for ANS, AEC and AGC.
     */
    var videoClassANS: Int
        get() = getDataJson().optInt(VideoClassConfig.KEY_CLASS_ANS, 40)
        set(value) {
            getDataJson().put(VideoClassConfig.KEY_CLASS_ANS, value).also {
                data = it.toString()
            }
        }

    var videoClassAEC: Int
        get() = getDataJson().optInt(VideoClassConfig.KEY_CLASS_AEC, 60)
        set(value) {
            getDataJson().put(VideoClassConfig.KEY_CLASS_AEC, value).also {
                data = it.toString()
            }
        }

    var videoClassAGC: Int
        get() = getDataJson().optInt(VideoClassConfig.KEY_CLASS_AGC, 0)
        set(value) {
            getDataJson().put(VideoClassConfig.KEY_CLASS_AGC, value).also {
                data = it.toString()
            }
        }

    /**
     * These key names are the JSON field names inside data, so renaming one loses values already
     * stored under the old name.
     */
    @KeepAnnotation
    companion object {
        private const val KEY_LOCAL_DEBUG_ENABLED = "local_debug_enabled"
        private const val KEY_IS_PRACTICE_RESULT_ONLINE = "is_practice_result_online"
        private const val KEY_IS_CLOCKIN_RESULT_ENABLE = "is_clockin_result_enable"
        private const val KEY_IS_SHOW_JPUSH_MESSAGE = "is_show_jpush_message"
        private const val KEY_IS_DO_KIT_ENABLE = "is_do_kit_enable"
        private const val KEY_IS_TRTC_ENABLE = "is_trtc_enable"
        private const val KEY_IS_CLASS_AUDIO_TYPE_MUSIC = "is_class_audio_type_music"
        private const val KEY_IS_CLASS_PRE_CHECK_SKIPPED = "is_class_pre_check_skipped"
        private const val KEY_USE_TEST_URL = "use_test_url"
        private const val KEY_TEST_URL = "test_url"
        private const val KEY_IS_API_TEST_ENABLE = "is_api_test_enable"
        private const val KEY_IS_API_TEST_WEB = "is_api_test_web_enable"
        private const val KEY_BLUEMANGO_SERVER_URL_ENABLED = "bluemango_server_url_enabled"
        private const val KEY_BLUEMANGO_SERVER_URL = "bluemango_server_url"
        private const val KEY_CUSTOM_API_ENABLED = "custom_api_enabled"

        private const val KEY_CUSTOM_API_URL = "custom_api_url"
        const val API_URL_STAGING = "https://staging-server.example"
        const val API_URL_DEV = "https://dev-server.example"

        /**
         * These keys are public, unlike the others, so code outside this class can address these
         * fields by name.
         */
        @KeepAnnotation
        object VideoClassConfig {
            const val KEY_CLASS_ANS = "class_ans"
            const val KEY_CLASS_AEC = "class_aec"
            const val KEY_CLASS_AGC = "class_agc"
        }
    }
}
