/*
 * Wraps a server-sent JSON config string and exposes typed reads of its fields, each parsed fresh
 * from data through dataJson, so a malformed string yields defaults instead of an exception. The
 * nested version object drives the upgrade prompt: alertType chooses none, normal or force, and
 * needAlertCount subtracts the shown count from alert_count. Within this class, setDisplayCount
 * and updateFromServer rewrite data by serializing a modified tree back into the string. timeDelta
 * is separate local state that shifts localTime and is not stored in data.
 */
package com.synotor.bluemango.data.db.model

import android.graphics.Point
import app.logging.Logger
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ScreenHelper
import java.util.Calendar
import org.json.JSONObject

/**
 * @Description: 服务器返回的动态配置
 */
class ClientConfig(
    var data: String // json
) {
    /**
     * Evaluated once at construction, so later changes to data through setDisplayCount or
     * updateFromServer leave this value as first parsed.
     */
    val realmEnabled: Boolean = dataJson.optBoolean(KEY_REALM) // 默认关闭 realm，如果 server 返回 true，就打开

    val alertType: String
        get() {
            // Without a version object there is nothing to prompt, so the type is none.
            val versionJson = getVersionJson() ?: return ALERT_TYPE_NONE
            var alertType = versionJson.optString(KEY_ALERT_TYPE, "")
            // 服务器没有给 type 时，根据次数和提示内容推断
            if (alertType.isEmpty()) {
                // An alert_count equal to FORCE_UPGRADE marks a forced upgrade; e.g. no alert_type
                // and alert_count 100 gives "force".
                if (getLeftCount() == FORCE_UPGRADE) { // 强升
                    alertType = ALERT_TYPE_FORCE
                } else {
                    // A normal prompt needs alert_count present plus a non-empty title and
                    // description; e.g. alert_count 3 with both texts gives "normal", while a
                    // missing title gives "none". A server-given alert_type is returned as is,
                    // even one outside the three constants.
                    alertType =
                        if (versionJson.has(KEY_ALERT_COUNT) && updateTitle.isNotEmpty() && updateDesc.isNotEmpty()) {
                            ALERT_TYPE_NORMAL
                        } else {
                            ALERT_TYPE_NONE
                        }
                }
            }
            return alertType
        }

    val apiNeedVerify //是否需要强制校验 api，由服务端下发开关
        get() = dataJson.optBoolean(KEY_API_NEED_VERIFY, false)

    /**
     * A missing version object or alert_count reads as 0.
     */
    private fun getAlertCount(): Int {
        val versionJson = getVersionJson()
        return versionJson?.optInt(KEY_ALERT_COUNT) ?: 0
    }

    /**
     * Maps a performance level name to a rank for comparison; unrecognized names rank the same as
     * "normal" (70).
     */
    private fun getDeviceLevel(deviceLevel: String) = when (deviceLevel) {
        "poor" -> 50
        "low" -> 60
        "normal" -> 70
        "high" -> 80
        else -> 70
    }

    /**
     * Reads the same alert_count field as getAlertCount; alertType compares it with FORCE_UPGRADE.
     */
    private fun getLeftCount(): Int {
        val versionJson = getVersionJson()
        return versionJson?.optInt(KEY_ALERT_COUNT) ?: 0
    }

    fun getCustomerServiceQrCode(type: String = SERVICE_QR_CODE_NORMAL): String {
        // The QR object is keyed by type, e.g. SERVICE_QR_CODE_NORMAL or SERVICE_QR_CODE_VIP; a
        // missing object or key yields an empty string.
        return dataJson.optJSONObject(KEY_CUSTOMER_SERVICE_QR_CODE)?.optString(type, "") ?: ""
    }

    /**
     * Parses data on every access and returns a new JSONObject each time, so edits to a returned
     * tree are lost unless written back into data; invalid JSON is logged and gives an empty
     * object.
     */
    val dataJson: JSONObject
        get() = runCatching { JSONObject(data) }.onFailure {
            Logger.instance.error("ClientConfig get dataJson error: ${it.message}")
        }.getOrDefault(JSONObject())

    val deviceCategory: String
        get() = dataJson.optString(KEY_DEVICE_CATEGORY, "NONE").uppercase()

    /**
     * Reads device_performance.level; "unknown" means the object or level is absent, which
     * isPoorDevice treats as not poor.
     */
    val devicePerformance: String
        get() {
            val result = dataJson.optJSONObject(KEY_DEVICE_PERFORMANCE)
            return result?.optString(KEY_LEVEL, "unknown") ?: "unknown"
        }

    val displayCount: Int
        get() {
            val versionJson = getVersionJson()
            return versionJson?.optInt(KEY_DISPLAY_COUNT) ?: 0
        }

    val enable7dVip: Boolean
        get() = dataJson.optBoolean(KEY_ENABLE_7D_VIP, false)

    val latestVersion: String
        get() {
            val versionJson = getVersionJson()
            // An empty or missing new_version falls back to DateUtils.getVersionName().
            return versionJson?.optString(KEY_NEW_VERSION, "")?.takeIf { it.isNotEmpty() }
                ?: DateUtils.getVersionName()
        }

    /**
     * Milliseconds added to the local clock; it is not part of data, so toString reports it
     * separately.
     */
    var timeDelta = 0L // 服务器和本地时间差
    val localTime: Long
        get() = Calendar.getInstance().time.time + timeDelta

    val logEnabledLevel: String
        get() {
            // Upload logging is on only when log.all_logs.enabled is true; a missing object
            // anywhere along that path returns NONE_LOG.
            val logJson = dataJson.optJSONObject(KEY_LOG) ?: return NONE_LOG
            val allLogJson = logJson.optJSONObject(KEY_ALL_LOGS) ?: return NONE_LOG
            val enabled = allLogJson.optBoolean(KEY_ENABLED)
            if (enabled) {
                // The level string is returned as the server sent it, and is empty when enabled is
                // true but no level is given.
                val level = allLogJson.optString(KEY_LEVEL)
                Logger.instance.info("client upload log on it's own, log level is %s", level)
                return level
            }
            return NONE_LOG
        }

    /**
     * Prompts still owed, e.g. alert_count 3 and display_count 1 give 2; the result drops to zero
     * or below once enough have been shown.
     */
    val needAlertCount: Int
        get() = getAlertCount() - displayCount

    val serverTime: String
        get() = dataJson.optString(KEY_SERVER_TIME, "")

    /**
     * tweedle 统计合并时长
     */
    val tweedleMergeDuration: Long
        get() = dataJson.optLong(KEY_TWEEDLE_MERGE_DURATION, 15L)

    val updateDesc: String
        get() {
            val versionJson = getVersionJson()
            return versionJson?.optString(KEY_ALERT_INFO, "") ?: ""
        }

    val updateTitle: String
        get() {
            val versionJson = getVersionJson()
            return versionJson?.optString(KEY_ALERT_TITLE, "") ?: ""
        }

    val videoEvaResolution: Point?
        get() {
            // Walks evaluate.video_resolution, then the "Pad" or "phone" entry chosen by
            // ScreenHelper.isTablet(); any missing object returns null, and a missing width or
            // height becomes 0.
            val evaluateJson = dataJson.optJSONObject(KEY_EVALUATE) ?: return null
            val resolutionJson = evaluateJson.optJSONObject(KEY_VIDEO_RESOLUTION) ?: return null
            Logger.instance.debug("server resolutionJson = $resolutionJson")
            val deviceResolutionJson = resolutionJson.optJSONObject(if (ScreenHelper.isTablet()) "Pad" else "phone") ?: return null
            return Point(deviceResolutionJson.optInt("width"), deviceResolutionJson.optInt("height"))
        }

    val xrUuid: String
        get() = dataJson.optString("x-ruuid", "")

    /**
     * 当前设备是否是 "poor" 及以下等级的设备
     */
    fun isPoorDevice(): Boolean {
        // e.g. "poor" ranks 50 and counts as poor, "low" ranks 60 and does not, and an
        // unrecognized name ranks 70 and does not.
        if (devicePerformance == "unknown") return false
        val minLevel = getDeviceLevel("poor")
        val compareLevel = getDeviceLevel(devicePerformance)
        return compareLevel <= minLevel
    }

    fun isSyncPushMode(): Boolean {
        return dataJson.optString(KEY_SYNC_MODE) == SYNC_MODE_PUSH
    }

    val isBandAccBeta: Boolean
        get() = false

    private fun getVersionJson(): JSONObject? {
        return dataJson.optJSONObject(KEY_VERSION)
    }

    fun setDisplayCount(count: Int) {
        // Without a version object the count is not stored anywhere.
        val json = getVersionJson() ?: return
        json.put(KEY_DISPLAY_COUNT, count)
        // dataJson parses again here, so the edited version object must be put into this fresh
        // root before it is serialized back into data.
        val rootJson = dataJson
        rootJson.put(KEY_VERSION, json)
        this.data = rootJson.toString()
    }

    override fun toString(): String {
        return "ClientConfig(data='$data', timeDelta=$timeDelta)"
    }

    fun updateFromServer(serverConfig: ClientConfig) {
        // Chooses by the incoming config's prompt type; for none or force the incoming data
        // replaces ours wholesale, replacing any local display_count.
        when (serverConfig.alertType) {
            ALERT_TYPE_NONE, ALERT_TYPE_FORCE -> {
                // 无更新或者强制更新直接复制
                data = serverConfig.data
            }
            ALERT_TYPE_NORMAL -> {
                // 两者都是普通更新提示时，保留已经展示的次数
                if (alertType == ALERT_TYPE_NORMAL) {
                    // 读取已经展示的次数，复制给 server
                    serverConfig.setDisplayCount(displayCount)
                }
                data = serverConfig.data
            }
            else -> {
                // Any other type leaves data unchanged.
                Logger.instance.error("unsupported alertType ${serverConfig.alertType}")
            }
        }
    }

    companion object {
        private const val TAG = "ClientConfig"

        const val NONE_LOG = "none"
        const val INFO_LOG = "info"
        const val KEY_LOG = "log"
        const val KEY_ALL_LOGS = "all_logs"
        const val KEY_ENABLED = "enabled"
        const val KEY_LEVEL = "level"
        const val KEY_REALM = "need_upload_db" //realm
        const val KEY_API_NEED_VERIFY = "need_device_info" //客户端是否需要做 api verify 校验
        private const val KEY_VERSION = "version"
        private const val KEY_NEW_VERSION = "new_version"
        private const val KEY_ALERT_TYPE = "alert_type"
        private const val KEY_ALERT_INFO = "alert_info"
        private const val KEY_ALERT_COUNT = "alert_count"
        private const val KEY_ALERT_TITLE = "alert_title"
        private const val KEY_DISPLAY_COUNT = "display_count"
        private const val KEY_DEVICE_CATEGORY = "device_category"
        const val KEY_DEVICE_PERFORMANCE = "device_performance"
        private const val KEY_CUSTOMER_SERVICE_QR_CODE = "customer_service_qrcode"
        private const val KEY_VIDEO_RESOLUTION = "video_resolution"
        private const val KEY_EVALUATE = "evaluate"

        const val ALERT_TYPE_NONE = "none"
        const val ALERT_TYPE_FORCE = "force"
        const val ALERT_TYPE_NORMAL = "normal"

        const val KEY_ENABLE_7D_VIP = "enable_7d_vip"

        private const val KEY_SYNC_MODE = "sync_mode"
        const val SYNC_MODE_PUSH = "push_sync"
        const val KEY_TWEEDLE_MERGE_DURATION = "tweedle_stats_merge_duration_interval"

        const val SERVICE_QR_CODE_NORMAL = "normal"
        const val SERVICE_QR_CODE_VIP = "vip"
        private const val KEY_SERVER_TIME = "server_time"

        /**
         * The alert_count value that alertType reads as a forced upgrade.
         */
        const val FORCE_UPGRADE = 100
    }
}
