/*
 * Persists app settings in Android SharedPreferences, split between a shared file and a per-user
 * file. The shared file is named by the constructor argument; the per-user file is chosen from the
 * stored environment name and the current user id. Account-independent data goes to commonPrefs,
 * such as the access token, device id, configs and web resource versions. Per-user flags, counters
 * and pending state go to userPrefs, which setCurrentUserId and clearCurrentUser swap, so
 * user-scoped calls follow the account set last and fall back to the shared file when nobody is
 * logged in. Opening a user file for the first time copies a few boolean flags into it from an
 * older file or from the shared file.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import app.login.LoginState
import app.logging.Logger
import com.google.gson.Gson
import com.synotor.bluemango.data.db.model.ClientConfig
import com.synotor.bluemango.data.db.model.LocalDebugConfig
import com.synotor.bluemango.data.db.model.LocalDevModeConfig
import com.synotor.bluemango.data.prefs.model.Network
import org.json.JSONArray
import org.json.JSONException

/**
 * The constructor opens both files; prefsName names the shared file, and Gson serialises the login
 * state and the network list.
 */
class AppPreferencesHelper(
    private val context: Context,
    prefsName: String?,
    private val gson: Gson
) : PreferencesHelper {

    companion object {
        private const val ZOOM_KEY = "PREF_KEY_SETTING_ZOOM"
    }

    // 当前登录用户ID
    private var currentUserId: String = ""
        private set

    // SharedPreferences 实例
    private val commonPrefs: SharedPreferences =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    /**
     * Must stay declared after currentUserId and commonPrefs, because Kotlin runs property
     * initialisers in order and this one reads commonPrefs through getCurrentUserId. With no
     * stored user it starts out as the shared file itself.
     */
    private var userPrefs: SharedPreferences =
        getPreferencesForUser(getCurrentUserId())

    // 按环境和用户区分的偏好文件；首次创建时从旧文件或通用偏好迁移标记
    private fun getPreferencesForUser(uuid: String): SharedPreferences {
        // With no user, user-scoped keys are stored in the shared file and sit beside the shared
        // keys until someone logs in.
        if (uuid.isEmpty()) {
            return commonPrefs
        }
        // The environment is read each time a user file is opened. A later setEnvironmentName only
        // takes effect at the next setCurrentUserId; the open userPrefs stays as it is.
        val apiEnvironment = commonPrefs.getString("session_api_environment", "production") ?: "production"
        // Uri.encode keeps letters, digits and '-' as they are, so environment "production" with
        // uuid "ab-cd-ef" gives "lianqinba_pref_production_ab-cd-ef"; other characters are
        // percent-escaped.
        val newName = "lianqinba_pref_${Uri.encode(apiEnvironment)}_${Uri.encode(uuid)}"
        val prefs = context.getSharedPreferences(newName, Context.MODE_PRIVATE)
        // The privacy-dialog flag marks a migrated file. While it is absent this block runs again
        // on every open; once isPrivacyDialogShown writes it, migration stops for that user and
        // environment.
        if (!prefs.contains("has_show_privacy_dialog")) {
            // The older layout used only the first two dash-separated parts of the uuid and no
            // environment, so "ab-cd-ef" maps to "lianqinba_pref_ab_cd".
            val oldName = "lianqinba_pref_${uuid.split('-').take(2).joinToString("_")}"
            val oldPrefs = context.getSharedPreferences(oldName, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            for (key in listOf("has_show_privacy_dialog", "PREF_KEY_IS_FIRST_OPEN_APP", "PREF_KEY_IS_SHOW_DOWNLOAD_ALERT_DIALOG")) {
                // The older per-user file wins for each key and the shared file is the fallback; a
                // key found in neither stays unset, so the getters' defaults apply.
                val source = if (oldPrefs.contains(key)) oldPrefs else commonPrefs
                if (source.contains(key)) {
                    editor.putBoolean(key, source.getBoolean(key, false))
                }
            }
            editor.apply()
        }
        return prefs
    }

    override fun getDeviceUuidInSp(): String {
        // The !! holds because a non-null default is passed; an unset id reads as "".
        return commonPrefs.getString("PREF_KEY_DEVICE_UUID", "")!!
    }

    override fun saveDeviceUuid(deviceUuid: String) {
        // Skips the disk write when the value is unchanged.
        if (deviceUuid != getDeviceUuidInSp()) {
            commonPrefs.edit().putString("PREF_KEY_DEVICE_UUID", deviceUuid).apply()
        }
    }

    override fun isLoggedIn(): Boolean {
        return getCurrentUserId().isNotEmpty()
    }

    override fun getCurrentUserId(): String {
        // The cache is filled lazily from commonPrefs, so the id survives process restarts; a
        // missing key yields "".
        if (currentUserId.isEmpty()) {
            val uuid = commonPrefs.getString("PREF_KEY_CURRENT_USER_ID", "")
            currentUserId = if (uuid != null) uuid else ""
        }
        return currentUserId
    }

    override fun setCurrentUserId(uuid: String) {
        // Cache, stored id and userPrefs are updated together so that isLoggedIn and the
        // user-scoped calls agree. Passing "" stores an empty id and switches userPrefs back to
        // the shared file.
        currentUserId = uuid
        commonPrefs.edit().putString("PREF_KEY_CURRENT_USER_ID", uuid).apply()
        userPrefs = getPreferencesForUser(uuid)
    }

    override fun clearCurrentUser() {
        currentUserId = ""
        commonPrefs.edit().remove("PREF_KEY_CURRENT_USER_ID").apply()
        // After this, user-scoped setters write into the shared file until the next
        // setCurrentUserId.
        userPrefs = commonPrefs
    }

    override fun getAccessToken(): String {
        return commonPrefs.getString("PREF_KEY_ACCESS_TOKEN", "") ?: ""
    }

    override fun setAccessToken(accessToken: String) {
        commonPrefs.edit().putString("PREF_KEY_ACCESS_TOKEN", accessToken).apply()
    }

    override fun clearAccessToken() {
        commonPrefs.edit().remove("PREF_KEY_ACCESS_TOKEN").apply()
    }

    override fun isNeedDatabase(): Boolean {
        return commonPrefs.getBoolean("PREF_KEY_NEED_DATABASE", false)
    }

    /**
     * Writes the key that isNeedDatabase reads; the flag is shared, not per user.
     */
    override fun setNeedUploadDb(needDatabase: Boolean) {
        commonPrefs.edit().putBoolean("PREF_KEY_NEED_DATABASE", needDatabase).apply()
    }

    override fun hasGift(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_NEW_GIFT", false)
    }

    override fun setHasGift(newGift: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_NEW_GIFT", newGift).apply()
    }

    override fun getLastLoginInput(): LoginState {
        val loginInputJSON = userPrefs.getString("PREF_KEY_LAST_LOGIN_INPUT", "")
        // Gson returns null for an empty string, which is what an unsaved key reads as, so a fresh
        // LoginState is returned instead.
        return gson.fromJson(loginInputJSON, LoginState::class.java) ?: LoginState()
    }

    override fun setLastLoginInput(loginInput: LoginState) {
        val loginInputJSON = gson.toJson(loginInput)
        userPrefs.edit().putString("PREF_KEY_LAST_LOGIN_INPUT", loginInputJSON).apply()
    }

    override fun getLastOpenAppDate(): String {
        return userPrefs.getString("PREF_KEY_LAST_OPEN_APP_DATE", "")!!
    }

    override fun setLastOpenAppDate(date: String) {
        userPrefs.edit().putString("PREF_KEY_LAST_OPEN_APP_DATE", date).apply()
    }

    override fun getNeedShowRatingDialog(): Int {
        return userPrefs.getInt("PREF_KEY_NEED_SHOW_RATING_DIALOG", 0)
    }

    override fun setNeedShowRatingDialog(needShowRatingDialog: Int) {
        userPrefs.edit().putInt("PREF_KEY_NEED_SHOW_RATING_DIALOG", needShowRatingDialog).apply()
    }

    override var leftSlideCount: Int
        get() {
            // -1 is the unset value, distinct from a real count of 0.
            return userPrefs.getInt("show_left_slide_count", -1)
        }
        set(count) {
            userPrefs.edit().putInt("show_left_slide_count", count).apply()
        }

    override fun isFirstOpenApp(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_IS_FIRST_OPEN_APP", true)
    }

    override fun setFirstOpenApp(isFirstOpenApp: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_IS_FIRST_OPEN_APP", isFirstOpenApp).apply()
    }

    override fun getClientConfig(): ClientConfig {
        val clientConfigJSON = commonPrefs.getString("PREF_KEY_CLIENT_CONFIG", "")!!
        return ClientConfig(clientConfigJSON)
    }

    override fun saveClientConfig(clientConfig: ClientConfig) {
        commonPrefs.edit().putString("PREF_KEY_CLIENT_CONFIG", clientConfig.data).apply()
        // The log level from the client config goes to userPrefs. It lands in the current user's
        // file, or in the shared file when nobody is logged in.
        setLogUploadState(clientConfig.logEnabledLevel)
    }

    override fun getSpLocalDebugConfig(def: Boolean): LocalDebugConfig {
        val localDebugConfigJSON = commonPrefs.getString("PREF_KEY_LOCAL_DEBUG_CONFIG", "")!!
        return LocalDebugConfig(def, localDebugConfigJSON)
    }

    override fun setLocalDebugConfig(localDebugConfig: LocalDebugConfig) {
        commonPrefs.edit().putString("PREF_KEY_LOCAL_DEBUG_CONFIG", localDebugConfig.data).apply()
    }

    override fun getSpLocalDevModeConfig(): LocalDevModeConfig {
        val localDevModeConfigJSON = commonPrefs.getString("PREF_KEY_LOCAL_DEV_MODE_CONFIG", "")!!
        return LocalDevModeConfig(localDevModeConfigJSON)
    }

    override fun setDevModeConfig(localDevModeConfig: LocalDevModeConfig) {
        commonPrefs.edit().putString("PREF_KEY_LOCAL_DEV_MODE_CONFIG", localDevModeConfig.data).apply()
    }

    /** Developer mode is on while either developer switch of the dev-mode config is on. */
    override fun isDeveloperMode(): Boolean = getSpLocalDevModeConfig().shouldShowDevOptions

    override fun getUploadLogFileFlag(): String {
        // "none" is returned until setLogUploadState or saveClientConfig stores a level.
        return userPrefs.getString("PREF_KEY_UPLOAD_LOG_FILE_FLAG", "none")!!
    }

    override fun setLogUploadState(level: String) {
        userPrefs.edit().putString("PREF_KEY_UPLOAD_LOG_FILE_FLAG", level).apply()
    }

    override fun getTargetClockInTime(): Int {
        // The default target is 60 * 10 = 600.
        return userPrefs.getInt("PREF_KEY_CLOCKIN_TARGET_TIME", 60 * 10)
    }

    override fun setTargetClockInTime(duration: Int) {
        userPrefs.edit().putInt("PREF_KEY_CLOCKIN_TARGET_TIME", duration).apply()
    }

    override var studentQuestionnairePending: String?
        get() {
            return commonPrefs.getString("student_questionnaire_pending", null)
        }
        set(value) {
            commonPrefs.edit().apply {
                // Null and "" both remove the key, so afterwards the getter returns null rather
                // than an empty string.
                if (value.isNullOrEmpty()) remove("student_questionnaire_pending")
                else putString("student_questionnaire_pending", value)
                apply()
            }
        }

    override var notificationPermissionGuideStage: Int
        get() {
            return commonPrefs.getInt("notification_permission_guide_stage", 0)
        }
        set(stage) {
            commonPrefs.edit().putInt("notification_permission_guide_stage", stage).apply()
        }

    override fun isDeviceAttributionReported(): Boolean {
        return commonPrefs.getBoolean("PREF_KEY_DEVICE_ATTRIBUTION_REPORTED", false)
    }

    override fun setDeviceAttributionReported(reported: Boolean) {
        commonPrefs.edit().putBoolean("PREF_KEY_DEVICE_ATTRIBUTION_REPORTED", reported).apply()
    }

    override fun getWebResourceVersion(resourceName: String): String {
        // Each resource has its own version, MD5 and source keys, built by appending resourceName
        // to a fixed prefix; resource "home" uses "PREF_KEY_WEB_RESOURCE_VERSION_home". These keys
        // are shared across users.
        val key = "PREF_KEY_WEB_RESOURCE_VERSION_$resourceName"
        return (commonPrefs.getString(key, null) ?: "")
    }

    override fun getWebResourceMD5(resourceName: String): String {
        val key = "PREF_KEY_WEB_RESOURCE_MD5_$resourceName"
        val md5 = commonPrefs.getString(key, "") ?: ""
        Logger.debug("getWebResourceMD5: resourceName=$resourceName, key=$key, value='$md5' (from commonPrefs)")
        return md5
    }

    override fun getWebResourceSource(resourceName: String): String {
        val key = "PREF_KEY_WEB_RESOURCE_SOURCE_$resourceName"
        // A resource with no recorded source is reported as "LOCAL_ASSET".
        return commonPrefs.getString(key, "LOCAL_ASSET") ?: "LOCAL_ASSET"
    }

    override fun getNetworkList(): List<Network> {
        // saveNetworkList writes this list through Gson, and it is read back here with org.json
        // and Network.fromJson. The Gson form of Network therefore has to be one that
        // Network.fromJson can read.
        val json = userPrefs.getString("PREF_KEY_NETWORK_LIST", "[]")!!
        Logger.info("getNetworkList, networkList = %s", json)
        val networkList = ArrayList<Network>()
        try {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                networkList.add(Network.fromJson(array.getJSONObject(i)))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.info("getNetworkList size = %s", networkList.size)
        return networkList
    }

    override fun saveNetworkList(networkList: List<Network>) {
        val json = gson.toJson(networkList)
        Logger.debug("saveNetworkList, networkList = %s", json)
        userPrefs.edit().putString("PREF_KEY_NETWORK_LIST", json).apply()
    }

    override fun setChatUnreadCount(chatUuid: String, count: Int) {
        // The chat uuid itself is the key, with no prefix, so these counts share the key space of
        // the user file; a chat with no stored count reads 0.
        userPrefs.edit().putInt(chatUuid, count).apply()
    }

    override fun getChatUnreadCount(chatUuid: String): Int {
        return userPrefs.getInt(chatUuid, 0)
    }

    override fun clearChatUnreadCount(chatUuid: String) {
        userPrefs.edit().remove(chatUuid).apply()
    }

    override fun setOaid(oaid: String) {
        commonPrefs.edit().putString("PREF_KEY_OAID", oaid).apply()
    }

    override fun getOaidCache(): String {
        return commonPrefs.getString("PREF_KEY_OAID", "") ?: ""
    }

    override fun setSettingRedPoint(data: String) {
        userPrefs.edit().putString("PREF_KEY_SETTING_RED_POINT", data).apply()
    }

    override fun setRegistrationIdReported(value: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_JPUSH_RID_UPLOADED", value).apply()
    }

    override fun isRegistrationIdReported(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_JPUSH_RID_UPLOADED", false)
    }

    override fun isAutoLoginEnabled(): Boolean {
        // Kept in commonPrefs, so it survives logout and account switches.
        return commonPrefs.getBoolean("PREF_KEY_JVERIFY_PRE_LOGIN_RESULT", false)
    }

    override fun setAutoLoginEnabled(value: Boolean) {
        commonPrefs.edit().putBoolean("PREF_KEY_JVERIFY_PRE_LOGIN_RESULT", value).apply()
    }

    override var isApiNeedVerify: Boolean
        get() {
            return commonPrefs.getBoolean("PREF_KEY_API_NEED_VERIFY", false)
        }
        set(value) {
            commonPrefs.edit().putBoolean("PREF_KEY_API_NEED_VERIFY", value).apply()
        }

    override fun setClockInTargetChanged(value: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_CLOCKIN_TARGET_CHANGED", value).apply()
    }

    override fun getString(key: String, defaultValue: String): String {
        // Gives access to any key in the current user file; the !! relies on the non-null default.
        return userPrefs.getString(key, defaultValue)!!
    }

    override fun putString(key: String, value: String) {
        userPrefs.edit().putString(key, value).apply()
    }

    override fun getVipSubscriptionOrderPendingPageEntry(): String {
        return userPrefs.getString("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_PAGE_ENTRY", "") ?: ""
    }

    override fun getVipSubscriptionOrderPendingPageManualKey(): String {
        return userPrefs.getString("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_PAGE_MANUAL_KEY", "") ?: ""
    }

    override fun getVipSubscriptionOrderPendingTimestamp(): Long {
        return userPrefs.getLong("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_TIMESTAMP", 0L)
    }

    override fun isVipOrderPending(): Boolean {
        // Only the timestamp and the page entry are checked; an order counts as pending without
        // the manual key.
        return userPrefs.contains("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_TIMESTAMP") &&
                userPrefs.contains("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_PAGE_ENTRY")
    }

    override fun setVipPendingPage(pageEntry: String, pageManualKey: String, timestamp: Long) {
        val oldTimestamp = getVipSubscriptionOrderPendingTimestamp()
        if (oldTimestamp > 0) {
            // Timestamps are treated as milliseconds: old 1,000,000 and new 1,600,000 differ by
            // 600,000 ms, which is 10 minutes, so the earlier pending state is cleared. Integer
            // division truncates, so a gap of 9 minutes 59 seconds does not clear.
            val diffMinutes = (timestamp - oldTimestamp) / 1000 / 60
            if (diffMinutes >= 10) {
                Logger.debug("AppPreferencesHelper clearing expired VIP subscription order pending (${diffMinutes}min old)")
                clearVipSubscriptionOrderPending()
            }
        }
        // The new entry, manual key and timestamp are then written in one edit, whether or not the
        // old state was cleared.
        userPrefs.edit().apply {
            putString("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_PAGE_ENTRY", pageEntry)
            putString("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_PAGE_MANUAL_KEY", pageManualKey)
            putLong("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_TIMESTAMP", timestamp)
        }.apply()
        Logger.debug("AppPreferencesHelper setVipPendingPage pageEntry = $pageEntry, pageManualKey = $pageManualKey, timestamp = $timestamp")
    }

    override fun clearVipSubscriptionOrderPending() {
        userPrefs.edit().apply {
            remove("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_PAGE_ENTRY")
            remove("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_PAGE_MANUAL_KEY")
            remove("PREF_KEY_VIP_SUBSCRIPTION_ORDER_PENDING_TIMESTAMP")
        }.apply()
        Logger.debug("AppPreferencesHelper clearVipSubscriptionOrderPending")
    }

    override fun setEnvironmentName(environment: String) {
        commonPrefs.edit().putString("session_api_environment", environment).apply()
    }

    override fun setIndividuationSwitch(value: Boolean) {
        userPrefs.edit().putBoolean("PREF_KEY_INDIVIDUATION_SWITCH", value).apply()
    }

    override fun isIndividuationEnabled(): Boolean {
        // Personalisation reads as on until it is switched off.
        return userPrefs.getBoolean("PREF_KEY_INDIVIDUATION_SWITCH", true)
    }

    override var isNotificationAlert: Boolean
        get() {
            return userPrefs.getBoolean("notification_alert", false)
        }
        set(alert) {
            userPrefs.edit().putBoolean("notification_alert", alert).apply()
        }

    override fun isShowDevicePoor(): Boolean {
        return userPrefs.getBoolean("PREF_KEY_SHOW_DEVICE_POOR", true)
    }

    /**
     * One-way: nothing in this class sets the flag back to true.
     */
    override fun hideDevicePoor() {
        userPrefs.edit().putBoolean("PREF_KEY_SHOW_DEVICE_POOR", false).apply()
    }

    override fun consumeFirstClickRegisterFlag(): Boolean {
        val isFirst = userPrefs.getBoolean("PREF_KEY_FIRST_CLICK_REGISTER_BTN", true)
        // Reads and then overwrites, so the first call for a user returns true and every later
        // call returns false.
        userPrefs.edit().putBoolean("PREF_KEY_FIRST_CLICK_REGISTER_BTN", false).apply()
        return isFirst
    }

    override var isPrivacyDialogShown: Boolean
        get() {
            // This is the same key that getPreferencesForUser checks to decide whether a user file
            // still needs migration.
            return userPrefs.getBoolean("has_show_privacy_dialog", false)
        }
        set(shown) {
            userPrefs.edit().putBoolean("has_show_privacy_dialog", shown).apply()
        }
}
