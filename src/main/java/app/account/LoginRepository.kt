/*
 * Implements LoginDataSource by wrapping DataApi calls with session checks based on
 * PreferencesHelper, GuestLoginGate and ServerUrls. fetchAndValidateAccount records the user id,
 * token, base URL, restriction flag and gate counter before its request. After each response,
 * validateSessionAccount checks these values again, so a result that arrives after the session has
 * changed is rejected. When the role result is neither true nor false, a profile request fills it
 * in. On success it sets the analytics header and profile, and it may enqueue a worker.
 * Certificate failures go through handleApiSignVerifyFailed, which can post the JSON payload
 * carried by the error.
 */
package app.account

import app.prefs.PreferencesHelper
import io.reactivex.Observable
import io.reactivex.Single
import com.synotor.bluemango.data.db.RealmQueries
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.network.DataApi
import com.synotor.bluemango.data.network.model.LoginRequest
import com.synotor.bluemango.service.CoroutinesOneTimeWorker
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.VolcEventHelper
import com.synotor.bluemango.util.stats.volcengine.VolcEventCommonParam
import com.synotor.bluemango.util.stats.volcengine.VolcUserProfile
import java.security.cert.CertificateException
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class LoginRepository(
    private val apiHelper: DataApi,
    private val preferencesHelper: PreferencesHelper,
    private val dbHelper: RealmQueries
) : LoginDataSource {

    /**
     * 处理api签名校验失败的情况
     */
    override fun handleApiSignVerifyFailed(throwable: Throwable): Boolean {
        val cause = throwable.cause
        Timber.e("handleApiSignVerifyFailed = $throwable")
        // The check matches when the throwable itself or its direct cause is a
        // CertificateException; deeper nesting is not examined. Any other error returns false so
        // the caller handles it.
        if (throwable is CertificateException || (cause != null && cause is CertificateException)) {
            // The payload is read from the message of the cause's own cause. A missing chain gives
            // "{}", which parses to an empty object, and unparseable text becomes null; in both
            // cases nothing is posted.
            val causeJsonStr = cause?.cause?.message ?: "{}"
            val jsonObject: JSONObject? = runCatching { JSONObject(causeJsonStr) }.getOrNull()
            Timber.e("api sign verify error json = $jsonObject")
            if (null != jsonObject && jsonObject.length() > 0) {
                // This is fire-and-forget: the subscription is not kept, and the method returns
                // true whatever this request's outcome.
                apiHelper.syncSettings(jsonObject)
                    .subscribe({
                        Timber.i("postApiSignVerifyFailEvent success = $it")
                    }, {
                        Timber.e("postApiSignVerifyFailEvent failed, error = $it")
                    })
            }

            return true
        }

        return false
    }

    /**
     * 使用本地保存的设备uuid请求
     */
    override fun loginWithSavedDevice(): Single<User> {
        return loginByDeviceUuid(preferencesHelper.deviceUuidInSp)
    }

    /**
     * 登录请求
     */
    override fun login(request: LoginRequest): Observable<JSONObject> {
        return apiHelper.loginWithPassword(request = request)
    }

    /**
     * 指定设备uuid请求，访客会话未登录时返回错误
     */
    override fun loginByDeviceUuid(deviceUuid: String): Single<User> {
        // A guest session without the logged-in flag fails at once with an error Single, so no
        // network call is made.
        if (GuestLoginGate.isGuestSession() && !preferencesHelper.isLoggedIn) {
            return Single.error(IllegalStateException("Account required"))
        }
        return apiHelper.logout(deviceUuid = deviceUuid)
    }

    /**
     * 获取当前用户信息，并校验会话与账号角色
     */
    override fun fetchAndValidateAccount(deviceUuid: String, userUuid: String, enterSheetPageOptimize: Boolean): Single<User> {
        // These values are recorded at call time, and every later check compares against them
        // rather than against fresh reads.
        val targetUserId = preferencesHelper.currentUserId
        val generation = GuestLoginGate.counter
        val restricted = DeviceUtils.isRestricted()
        val requestedAccessToken = preferencesHelper.accessToken
        val requestedBaseUrl = ServerUrls.resolveBaseUrl()
        return apiHelper.updatePassword(preferencesHelper.deviceUuidInSp, targetUserId, preferencesHelper.isAutoLoginEnabled)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { user ->
                validateSessionAccount(user, targetUserId, requestedAccessToken, requestedBaseUrl, restricted, generation)
                // The role result has three states. True passes the user straight through, and
                // false has already thrown inside validateSessionAccount. Null falls through to
                // the profile lookup below.
                if (RoleMatcher.matches(user.position, restricted) == true) {
                    return@flatMap Single.just(user)
                }
                // 角色未知时再查询账号资料补全角色
                apiHelper.fetchUserProfile(requestedAccessToken, requestedBaseUrl).observeOn(AndroidSchedulers.mainThread()).map { profile ->
                    val uuid = profile.optString("account_uuid").ifBlank { profile.optString("user_uuid") }
                    // account_uuid is preferred, with user_uuid used when it is blank, so the uuid
                    // check compares against whichever one is present.
                    val profileUser = User().apply { this.uuid = uuid; this.position = profile.optString("position") }
                    validateSessionAccount(profileUser, targetUserId, requestedAccessToken, requestedBaseUrl, restricted, generation)
                    // After the profile lookup only an explicit true is accepted; null fails here
                    // too.
                    if (RoleMatcher.matches(profileUser.position, restricted) != true) throw IllegalStateException("Account role is missing")
                    // Only the role is copied back, and the original user object is what continues
                    // downstream.
                    user.position = profileUser.position
                    user
                }
            }
            .doOnSuccess { user ->
                if (generation != GuestLoginGate.counter || targetUserId != preferencesHelper.currentUserId) {
                    // Generation and user id are checked again just before the side effects, since
                    // either can change after the flatMap. Throwing here turns the success into an
                    // error.
                    throw IllegalStateException("Account session changed")
                }
                // The analytics id is the saved device uuid, not the account uuid.
                val userId = preferencesHelper.deviceUuidInSp
                val vipLastDay = user.vipLastDay
                VolcEventHelper.setEventHeader(VolcEventCommonParam.create(userId, vipLastDay))
                VolcEventHelper.setUserProfile(VolcUserProfile.create(userId, vipLastDay, user.position))

                scheduleEnterSheetWorker(user)
            }
            .doOnError { e ->
                if (generation != GuestLoginGate.counter || targetUserId != preferencesHelper.currentUserId) return@doOnError
                // Errors from a session that has since changed are ignored. For the current
                // session, a certificate failure also blanks the stored user's VIP date fields
                // inside a Realm transaction.
                if (handleApiSignVerifyFailed(e)) {
                    dbHelper.getRealm().runInTransaction {
                        // Nothing happens when no current user id is stored or the user is not
                        // found.
                        findCurrentUser()?.apply {
                            vipExpiredDateStr = ""
                            vipLastDay = ""
                        }
                    }
                }
            }
    }

    /**
     * 通过请求登录
     */
    override fun loginWithRequest(request: LoginRequest, enterSheetPageOptimize: Boolean): Observable<JSONObject> {
        // The boolean result is discarded, so the original error still reaches the subscriber.
        return apiHelper.loginWithCode(request = request, isAutoLogin = preferencesHelper.isAutoLoginEnabled)
            .doOnError { handleApiSignVerifyFailed(it) }
    }

    /**
     * Throws when any recorded session value differs from its current one, when the role is an
     * explicit mismatch, or when the user uuid differs from the expected id. The checks run in
     * that order.
     */
    private fun validateSessionAccount(
        user: User,
        expectedUserId: String,
        expectedAccessToken: String,
        expectedBaseUrl: String,
        expectedRestricted: Boolean,
        expectedGeneration: Long
    ) {
        if (
            expectedGeneration != GuestLoginGate.counter ||
            expectedUserId != preferencesHelper.currentUserId ||
            expectedAccessToken != preferencesHelper.accessToken ||
            expectedBaseUrl != ServerUrls.resolveBaseUrl()
        ) throw IllegalStateException("Account session changed")
        if (RoleMatcher.matches(user.position, expectedRestricted) == false) {
            // A role mismatch emits a sign-out event built from the recorded values before
            // throwing, so listeners act on the session the request started with.
            SubjectHolder.signOutEvents().onNext(SubjectHolder.SignOutEvent(expectedUserId, expectedAccessToken, expectedBaseUrl))
            throw IllegalStateException("Account role does not match app")
        }
        if (user.uuid != expectedUserId) throw IllegalStateException("Account profile does not match the session")
    }

    private fun scheduleEnterSheetWorker(user: User) {
        // A restriction update is enqueued only when this flag is set on the user.
        if (user.isEnterSheetPageRestriction) {
            CoroutinesOneTimeWorker.enqueueFeatureRestrictionUpdate(restrictionUpdate = false)
        }
    }

    private fun findCurrentUser(): User? {
        val id = preferencesHelper.currentUserId
        // An empty id means no signed-in user, so the database is not queried.
        if (id.isEmpty()) return null
        return dbHelper.findUser(id)
    }
}
