/*
 * Routes the app's data requests through one object: network, Realm and preference calls go
 * straight through Kotlin interface delegation, while login, payment, media upload and event work
 * go to the injected repositories. A companion-level DeviceInfo and session key are shared by
 * every instance. The session key is built in init and setCurrentUserId, emptied by
 * clearCurrentUser, and read back by getUserId. Saving a debug or dev-mode config can wipe the
 * local session and restart at the login screen when the target server environment changes.
 */
package app.data

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.text.TextUtils
import app.account.EventDataSource
import app.account.LoginDataSource
import app.account.MediaUploadRepository
import app.account.OrderRepository
import app.prefs.PreferencesHelper
import io.reactivex.Observable
import io.reactivex.Completable
import io.reactivex.Single
import cn.jpush.android.api.JPushInterface
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.db.RealmQueries
import com.synotor.bluemango.data.db.model.AudioPiece
import com.synotor.bluemango.data.db.model.ClientConfig
import com.synotor.bluemango.data.db.model.DiscoveryPartsLayout
import com.synotor.bluemango.data.db.model.DeviceInfo
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.model.LocalDebugConfig
import com.synotor.bluemango.data.db.model.LocalDevModeConfig
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.db.model.VideoTalkEvent
import com.synotor.bluemango.data.network.DataApi
import com.synotor.bluemango.data.network.model.LoginRequest
import com.synotor.bluemango.data.network.tencent.CosUploadRequest
import com.synotor.bluemango.data.network.tencent.UploadState
import com.synotor.bluemango.data.prefs.model.Network
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ServerUrls
import storage.DeviceUuidFiles
import io.realm.Realm
import io.realm.RealmResults
import kotlin.random.Random
import org.json.JSONObject
import session.SessionCache
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * App 门面类 - 通过代理委托将请求路由到子 Repository
 */
class AppDataManager(
    private val application: Application,
    private val apiHelper: DataApi,
    private val dbHelper: RealmQueries,
    private val preferencesHelper: PreferencesHelper,
    private val authUserRepository: LoginDataSource,
    private val paymentRepository: OrderRepository,
    private val mediaUploadRepository: MediaUploadRepository,
    private val classroomRepository: EventDataSource,
) : DataManager, DataApi by apiHelper, RealmQueries by dbHelper, PreferencesHelper by preferencesHelper {

    /**
     * Shared by all instances. deviceInfo starts with an empty uuid and is filled by init and
     * saveDeviceUuid. An empty sessionKey means no session.
     */
    companion object {
        // 设备信息
        private val deviceInfo: DeviceInfo = DeviceInfo("")

        fun getDeviceInfo(): DeviceInfo = deviceInfo
        private var sessionKey: String = ""
    }

    init {
        // Copies the stored device uuid into the shared DeviceInfo so getHeaders sends it in the
        // device-info header.
        deviceInfo.deviceUuid = getDeviceUuidInSp()
        if (!TextUtils.isEmpty(getCurrentUserId()) && getDeviceUuidInSp().isNotEmpty()) {
            // The dash-stripped uuid must have at least 26 characters for substring. Example: user
            // "u1" and device "123e4567-e89b-12d3-a456-426614174000" give
            // "u1_123e4567e89b12d3a456426614".
            sessionKey = getCurrentUserId() + "_" + getDeviceUuidInSp().replace("-", "").substring(0, 26)
        }
    }

    /**
     * 根据环境切换需求处理会话清理，并在环境变化时跳转至登录页
     *
     * @param currentConfig 调试配置
     * @param newConfig 开发模式配置
     * @param updatePreferences 持久化新的配置
     */
    private inline fun switchEnvironment(
        currentConfig: LocalDebugConfig,
        newConfig: LocalDevModeConfig,
        updatePreferences: () -> Unit,
    ) {
        // A null override means the target is production.
        val targetOverride = ServerUrls.resolveOverrideUrl(currentConfig, newConfig)
        // Clears only in developer mode and when the normalized current environment differs from
        // the target. Example: current "test" with a null override compares against "production",
        // so the session is cleared.
        val shouldClear = isDeveloperMode() &&
            ServerUrls.normalizeEnvironmentName(ServerUrls.resolveBaseUrl()) !=
            (targetOverride?.let { ServerUrls.normalizeEnvironmentName(it) } ?: "production")

        // The session is wiped first, the new config is persisted next, and the login screen opens
        // last.
        if (shouldClear) {
            clearUserSession()
        }
        updatePreferences()
        if (shouldClear) {
            // NEW_TASK is required when starting an activity from an Application context.
            // CLEAR_TASK drops the existing back stack.
            application.startActivity(
                Intent(application, LoginMasterActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    /**
     * 清理本地用户相关数据
     */
    override var isAppReady: Boolean = false

    /**
     * The user id is read before clearCurrentUser empties it, because the push-alias step and the
     * Realm deletion need it. With an empty id, the cache, notifications, stored user and token
     * are still cleared, but the alias and Realm steps are skipped.
     */
    override fun clearUserSession() {
        SessionCache.clear()
        val userId = preferencesHelper.getCurrentUserId()
        val notificationManager = application.getSystemService(NotificationManager::class.java)
        notificationManager?.cancelAll()
        if (userId.isNotEmpty()) {
            // Passes a random int as the sequence number for the alias deletion.
            JPushInterface.deleteAlias(application, Random.Default.nextInt())
        }
        clearCurrentUser()
        clearAccessToken()
        if (userId.isEmpty()) {
            return
        }
        // Inside one Realm transaction, deletes the User row whose uuid matches. If there is no
        // such row, nothing is deleted.
        getRealm().runInTransaction { realm ->
            val user = realm.where(User::class.java)
                .equalTo("uuid", userId)
                .findFirst()
            user?.deleteFromRealm()
        }
    }



    override fun loginWithPassword(request: LoginRequest): Observable<JSONObject> {
        return authUserRepository.login(request)
    }

    override fun loginWithCode(request: LoginRequest, isForget: Boolean): Observable<JSONObject> {
        return authUserRepository.loginWithRequest(request, isForget)
    }

    /**
     * Guests get an IllegalStateException before any request is made. Otherwise this logs in with
     * the saved device.
     */
    override fun getNetworkConfig(): Single<User> {
        if (GuestLoginGate.shouldPromptLogin(this)) {
            return Single.error(IllegalStateException("Account required"))
        }
        return authUserRepository.loginWithSavedDevice()
    }

    override fun fetchVersionInfo(uuid: String): Single<*> {
        return apiHelper.fetchVersionInfo(uuid)
    }

    /**
     * Despite its name, this returns a device-uuid login from authUserRepository. Guests are
     * rejected the same way as in getNetworkConfig.
     */
    override fun logout(deviceUuid: String): Single<User> {
        if (GuestLoginGate.shouldPromptLogin(this)) {
            return Single.error(IllegalStateException("Account required"))
        }
        return authUserRepository.loginByDeviceUuid(deviceUuid)
    }

    /**
     * Records the logout analytics event, then runs fetchTokenRefresh with the stored device uuid.
     */
    override fun getSettings(): Completable {
        // 记录登出事件埋点
        AnalyticsEvents.instance.trackEvent(application, "user_logout", getCurrentUserId())
        // 服务端登出，然后清理本地会话数据
        return fetchTokenRefresh(getDeviceUuidInSp())
    }

    override fun fetchTokenRefresh(deviceUuid: String): Completable {
        // The server call is created first and the local session is cleared next. The call is then
        // subscribed, and any failure is only logged, so the Completable finishes whatever the
        // server answers.
        return Completable.fromAction {
            val logoutRequest = apiHelper.fetchTokenRefresh(deviceUuid)
            clearUserSession()
            logoutRequest.subscribe({}, { Timber.w("Device logout notification failed") })
        }
    }

    /**
     * 请求客户端配置，并根据结果更新是否需要 API 校验
     */
    override fun fetchClientConfig(deviceUuid: String, apiNeedVerify: Boolean): Single<ClientConfig> {
        // The request uses the stored device uuid and the current isApiNeedVerify flag. The flag
        // is sticky: success can only OR it to true. Example: false plus config true gives true,
        // and a later config false leaves it true. On error, the flag is set to true only when the
        // repository reports a sign-verification failure.
        return apiHelper.fetchClientConfig(getDeviceUuidInSp(), isApiNeedVerify)
            .doOnSuccess { config -> isApiNeedVerify = isApiNeedVerify || config.apiNeedVerify }
            .doOnError { error ->
                if (authUserRepository.handleApiSignVerifyFailed(error)) {
                    isApiNeedVerify = true
                }
            }
    }

    override fun getHeaders(): Map<String, String> {
        // Holds at most six headers, so a capacity of 8 avoids resizing.
        val map = HashMap<String, String>(8)
        map["x-access-token"] = getAccessToken()
        map["accept-language"] = DateUtils.getLanguageCode()
        map["Time-Zone"] = DateUtils.getTimeZoneId()
        map["device-info"] = deviceInfo.toJsonString()
        val user = getCurrentUser()
        // The position header is sent only when a current user exists with a non-empty position.
        // The isEmpty check also rules out null before the non-null assertion.
        if (user != null && !TextUtils.isEmpty(user.position)) {
            map["position"] = user.position!!
        }
        // Routes requests to the test proxy only when the debug config asks for it.
        if (getDebugConfig().isUseApiTest) {
            map["x-qin-proxy"] = "api-test"
        }
        return map
    }



    override fun updatePassword(
        deviceUuid: String,
        userUuid: String,
        forgetPassword: Boolean,
    ): Single<User> {
        return authUserRepository.fetchAndValidateAccount(deviceUuid, userUuid, forgetPassword)
    }

    override fun fetchPageList(
        page: Int,
        authCode: String,
        userUuid: String
    ): Single<*> {
        return paymentRepository.fetchPageList(page, authCode, userUuid)
    }

    override fun updateUser(
        userUuid: String,
        userJsonObj: JSONObject
    ): Observable<JSONObject> {
        return apiHelper.updateUser(userUuid, userJsonObj)
    }

    override fun uploadRecord(
        orderUuid: String,
        payResp: JSONObject,
        channel: String,
        orderType: String
    ): Single<*> {
        return paymentRepository.uploadRecord(orderUuid, payResp, channel, orderType)
    }

    override fun loginWithTencent(request: CosUploadRequest): Observable<UploadState> {
        return mediaUploadRepository.uploadMedia(request)
    }


    override fun queryPending(userUuid: String): RealmResults<Event> {
        return classroomRepository.queryEvents(userUuid)
    }

    override fun saveEvent(event: Event) {
        classroomRepository.saveEvent(event)
    }

    override fun acknowledgePush(pushUuid: String): Completable {
        return classroomRepository.deleteEventsByUuid(pushUuid)
    }

    override fun postEvent(json: JSONObject): Single<*> {
        return classroomRepository.uploadEvents(json)
    }

    override fun findEvent(eventUuid: String): Event? {
        return classroomRepository.findEventById(eventUuid)
    }

    override fun uploadEvent(event: Event): Completable {
        return classroomRepository.updateEvent(event)
    }

    override fun saveVideoTalkEvent(videoTalkEvent: VideoTalkEvent): Disposable {
        // Throws a NullPointerException if the repository returns null.
        return classroomRepository.sendVideoTalkEvent(videoTalkEvent)!!
    }

    override fun findVideoTalkEvent(uuid: String): VideoTalkEvent? {
        return classroomRepository.findVideoTalkEvent(uuid)
    }

    override fun getCurrentUser(): User? {
        // Returns null when there is no current user id, without a database lookup.
        return if (TextUtils.isEmpty(getCurrentUserId())) {
            null
        } else {
            findUser(getCurrentUserId())
        }
    }

    override fun findUser(uuid: String): User? {
        return dbHelper.findUser(uuid)
    }

    override fun queryAll(): RealmResults<VideoTalkEvent> {
        return dbHelper.queryAll()
    }

    override fun setLocalDebugConfig(localDebugConfig: LocalDebugConfig) {
        preferencesHelper.setLocalDebugConfig(localDebugConfig)
    }

    override fun getSpLocalDebugConfig(allowUseProxy: Boolean): LocalDebugConfig {
        return preferencesHelper.getSpLocalDebugConfig(allowUseProxy)
    }

    override fun getDebugConfig(): LocalDebugConfig {
        val currentUser: User? = getCurrentUser()
        // Proxy settings are allowed only when a current user exists and permits them.
        return getSpLocalDebugConfig(currentUser != null && currentUser.allowUseProxy())
    }

    override fun queryByUserId(userId: String): RealmResults<AudioPiece> {
        return dbHelper.queryByUserId(userId)
    }

    override fun queryByTwoKeys(instrument: String, userId: String): RealmResults<DiscoveryPartsLayout> {
        return dbHelper.queryByTwoKeys(instrument, userId)
    }

    override fun isEmpty(): Boolean {
        return dbHelper.isEmpty()
    }

    override fun deleteAccount(registrationId: String): Completable {
        // Guests complete at once without deleting anything.
        if (GuestLoginGate.shouldPromptLogin(this)) {
            return Completable.complete()
        }
        return classroomRepository.deleteVideoTalkEvents(registrationId)
    }

    override fun getRealm(): Realm {
        return dbHelper.getRealm()
    }

    override fun getAccessToken(): String {
        return preferencesHelper.getAccessToken()
    }

    override fun clearCurrentUser() {
        // 如果之前有登录用户，先更新 session 计数
        val previousUserId = preferencesHelper.getCurrentUserId()
        // The guest counter advances only when someone was logged in. The session key is emptied
        // before the stored user is cleared.
        if (previousUserId != null && previousUserId.isNotEmpty()) {
            GuestLoginGate.advanceCounter()
        }
        sessionKey = ""
        preferencesHelper.clearCurrentUser()
    }

    override fun saveDeviceUuid(deviceUuid: String) {
        preferencesHelper.saveDeviceUuid(deviceUuid)
        // Keeps the shared DeviceInfo in step with the stored value so later headers carry the new
        // uuid. The session key is not rebuilt here.
        deviceInfo.deviceUuid = deviceUuid
    }

    override fun saveDeviceUuidToFile(deviceUuid: String?) {
        // A null uuid is ignored and nothing is written to the file.
        if (deviceUuid == null) return
        DeviceUuidFiles.saveDeviceUuid(deviceUuid)
    }

    override fun saveNetworkList(networkList: List<Network>) {
        preferencesHelper.saveNetworkList(networkList)
    }

    override fun setAccessToken(accessToken: String) {
        preferencesHelper.setAccessToken(accessToken)
        // Mirrors the token into the API header builder so that later requests use it.
        buildApiHeader().setApiHeaderToken(accessToken)
    }

    override fun saveSetting(type: String, enabled: Boolean, userId: String) {
        dbHelper.saveSetting(type, enabled, userId)
    }

    /**
     * Read from the device-uuid file, not from preferences.
     */
    override val token: String?
        get() = DeviceUuidFiles.readDeviceUuid(application)

    fun isApiVerifyRequired(): Boolean {
        return preferencesHelper.isApiNeedVerify
    }

    override fun getCurrentUserId(): String = preferencesHelper.getCurrentUserId()

    /**
     * 设置当前用户ID。
     * 如果用户ID发生切换（例如游客变为登录用户，或登录用户变为另一个用户），则自动更新 session 计数。
     */
    override fun setCurrentUserId(uuid: String) {
        val previousUserId = preferencesHelper.getCurrentUserId()
        // Any change advances the counter, including switching to or from an empty id.
        if (uuid != previousUserId) {
            // 用户切换时更新 session 计数
            GuestLoginGate.advanceCounter()
        }

        // The environment name is recorded only for a real user id.
        if (uuid.isNotEmpty()){
            val apiBaseUrl = ServerUrls.normalizeEnvironmentName(ServerUrls.resolveBaseUrl())
            preferencesHelper.setEnvironmentName(apiBaseUrl)
        }
        preferencesHelper.setCurrentUserId(uuid)
        // If either id is empty, the previous session key is left unchanged.
        if (TextUtils.isEmpty(uuid) || getDeviceUuidInSp().isEmpty()) {
            return
        }
        // Uses the same 26-character rule as init.
        val deviceUuid = getDeviceUuidInSp().replace("-", "").substring(0, 26)
        sessionKey = "$uuid${"_"}$deviceUuid"

    }
    override fun getDeviceUuidInSp(): String = preferencesHelper.getDeviceUuidInSp()

    override fun setDevModeConfig(localDevModeConfig: LocalDevModeConfig) {
        preferencesHelper.setDevModeConfig(localDevModeConfig)
    }

    override fun getDevModeConfig(): LocalDevModeConfig {
        return preferencesHelper.getSpLocalDevModeConfig()
    }

    override fun saveDevModeConfig(value: LocalDevModeConfig) {
        // Compares the current debug config from ServerUrls with the new dev-mode value.
        switchEnvironment(
            currentConfig = ServerUrls.getLocalDebugConfig(),
            newConfig = value,
        ) {
            preferencesHelper.setDevModeConfig(value)
        }
    }

    override fun saveDebugConfig(value: LocalDebugConfig) {
        // Compares the new debug value with the stored dev-mode config.
        switchEnvironment(
            currentConfig = value,
            newConfig = getDevModeConfig(),
        ) {
            setLocalDebugConfig(value)
        }
    }

    override fun isDebugEnabled(): Boolean {
        // Enabled for any flag other than exactly "none".
        return getUploadLogFileFlag() != "none"
    }

    override fun setOaid(oaid: String) {
        preferencesHelper.setOaid(oaid)
    }

    override fun getOaidCache(): String {
        return preferencesHelper.getOaidCache()
    }

    override fun setVipPendingPage(
        pageEntry: String,
        pageManualKey: String,
        updatedAt: Long,
    ) {
        preferencesHelper.setVipPendingPage(pageEntry, pageManualKey, updatedAt)
    }

    override fun getVipSubscriptionOrderPendingPageManualKey(): String {
        return preferencesHelper.getVipSubscriptionOrderPendingPageManualKey()
    }

    override fun getVipSubscriptionOrderPendingPageEntry(): String {
        return preferencesHelper.getVipSubscriptionOrderPendingPageEntry()
    }

    override fun clearAccessToken() {
        preferencesHelper.clearAccessToken()
        // Blanks the header token as well, so later requests carry no token.
        buildApiHeader().setApiHeaderToken("")
    }

    override fun getUserId(): String {
        // Returns the session key (user id plus part of the device uuid), not the bare user id. It
        // is empty when there is no session.
        return sessionKey
    }

}
