/*
 * Runs the phone and email verification-code requests and the login and phone-binding flows for
 * the login screens, and reports every outcome as an emission on one of several shared flows. Each
 * request is an RxJava chain observed on the main thread and added to the shared
 * CompositeDisposable. A login passes through mapVerifiedResponse, which checks the account role,
 * and then parseLoginResponse, which builds the User. On success, completeLogin merges the user
 * with the stored Realm copy and saves it. The attempt counter, the cancellation flag and the
 * server environment captured at the start make results from stale attempts fail instead of being
 * saved. Device-limit, region and too-many-users responses are turned into ApiException codes
 * 1201, 1202 and 1203, which handleLoginError routes to the screen.
 */
package com.synotor.bluemango.ui.login.fragment

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.db.model.Setting
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.data.network.model.ApiError
import com.synotor.bluemango.data.network.model.GetSmsCodeRequest
import com.synotor.bluemango.data.network.model.LoginRequest
import com.synotor.bluemango.data.network.model.LoginResponse
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.onboarding.GuestOnboardingStore
import com.synotor.bluemango.ui.onboarding.GuestQuestionnaireUploader
import com.synotor.bluemango.ui.onboarding.QuestionnaireGate
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.CrashReporter
import com.synotor.bluemango.util.AnalyticsEvents as EventStats
import com.synotor.bluemango.util.VolcEventHelper
import app.account.LoginDataSource
import app.account.RoleMatcher
import app.data.DataManager
import com.androidnetworking.error.ANError as ApiException
import json.JsonHelper
import app.logging.Logger
import tracking.LoginResultEvents
import tracking.SmsCodeEvents
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONArray
import org.json.JSONObject
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Every request subscription goes into compositeDisposable, so cancelLogin's clear() disposes
 * pending code sends and config refreshes as well as logins.
 */
class LoginPresenter(
        private val dataManager: DataManager,
        private val authUserRepository: LoginDataSource,
        private val compositeDisposable: CompositeDisposable
) {
    companion object {}

    /**
     * The only event is BlackList, which is emitted on warningEvents for the 401
     * SUBSEQUENT_LOGIN_RESTRICTION and LOGOUT_WARNING errors and carries the ApiError's
     * warningContent.
     */
    sealed class LoginEvent {
        data class BlackList(val errorMsg: String) : LoginEvent()
    }

    /**
     * Thrown from mapVerifiedResponse. handleLoginError checks for it before anything else, so it
     * never counts toward the feedback-dialog threshold and never sends a failure report.
     */
    private class AccountRoleMismatchException : IllegalStateException("Account role does not match app")

    /**
     * Carries plain string commands ("hide_keyboard", "show_progress", "hide_progress",
     * "fragment_code_check", "show_feedback_dialog"). The flows near the end match these exact
     * strings, so any new command needs a matching filter. Like every flow here, it has no replay
     * and a buffer of five that drops the oldest value. tryEmit therefore never suspends, and a
     * value emitted while nobody collects is lost.
     */
    private val progressEvents =
            MutableSharedFlow<String>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Carries Android string resource ids for inline error messages.
     */
    private val errorResEvents =
            MutableSharedFlow<Int>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val toastEvents =
            MutableSharedFlow<String>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Receives R.string.all_api_retry_error only when handleApiErrorCode finds no matching code.
     */
    private val retryEvents =
            MutableSharedFlow<Int>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Receives the parsed user's token when error code 1201 is handled. needDeviceManagement
     * copies that token into loginToken.
     */
    private val tokenEvents =
            MutableSharedFlow<String>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Emits the fixed value "regionError" for code 1202.
     */
    private val regionErrorEvents =
            MutableSharedFlow<String>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Carries the account list decoded from the 1203 error body.
     */
    private val deviceUserEvents =
            MutableSharedFlow<Array<String>>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * true means the saved user has an empty position. saveLoginUser emits here as its last step.
     */
    private val positionEvents =
            MutableSharedFlow<Boolean>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val errorDialogEvents =
            MutableSharedFlow<Int>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val warningEvents =
            MutableSharedFlow<LoginEvent>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Receives the whole login response when it has no user_info. The login is then left
     * unfinished for the screen to continue.
     */
    private val pendingEvents =
            MutableSharedFlow<JSONObject>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Set by parseLoginResponse before the region and device checks run, so it still holds the
     * parsed user when one of those checks throws. The 1201 branch and fireRetryPendingLogin
     * depend on this. login and cancelLogin reset it to null.
     */
    private var user: User? = null
    /**
     * Taken from the login response and read once through consumeShowQuestionnaire. saveLoginUser
     * can also clear it when guest onboarding data was adopted.
     */
    private var showStudentQuestionnaire = false
    /**
     * Counts the login failures that reach the counting step in handleLoginError and is reset
     * after the third.
     */
    private val failureCount = AtomicInteger(0)
    /**
     * The same object is passed to every GuestLoginGate.store clear and save call in this class.
     */
    private val lock = Any()
    /**
     * login increments it and cancelLogin increments it. Each pipeline captures the value at its
     * start and rejects its result if the value has changed since.
     */
    private var loginAttemptId = 0L
    private var loginCancelled = false

    /**
     * Only spaces are removed. For example, "123 4567 8901" becomes "12345678901". Dashes and
     * other separators are kept, and isInvalidPhone then rejects them if
     * DateUtils.containsSpecialChar flags them.
     */
    fun normalizePhoneNumber(phoneNum: String): String {
        return phoneNum.replace(" ", "")
    }

    /**
     * When bind is false, a successful send moves the screen to code entry through
     * "fragment_code_check". When bind is true, the send is only logged and the screen stays where
     * it is.
     */
    fun sendSmsCode(phoneNum: String, nationCode: String, bind: Boolean) {
        val normalizedPhoneNum = normalizePhoneNumber(phoneNum)
        // For example, with nation code "86", the input "123 4567 890" normalizes to 10 digits and
        // is rejected before any request is made.
        if (isInvalidPhone(normalizedPhoneNum, nationCode)) {
            errorResEvents.tryEmit(R.string.login_alert_error_wrong_number)
            return
        }
        progressEvents.tryEmit("hide_keyboard")
        progressEvents.tryEmit("show_progress")
        val request = GetSmsCodeRequest(normalizedPhoneNum, nationCode, 1)
        Logger.info("Requesting verification code")
        // Observing on the main thread keeps the flow emissions and analytics calls below on the
        // UI thread.
        val verificationCode = dataManager.requestSmsCode(request).observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(verificationCode.subscribe({
            progressEvents.tryEmit("hide_progress")
            // The send-code event is reported on both paths: with a null throwable on success and
            // with the error on failure.
            reportVolcEvent(bind, null)
            if (bind) {
                val params = HashMap<String, String>()
                params["type"] = "wechat"
                EventStats.logEvent(getAppContext(), "login_bind_send_auth_succeed", params)
                Logger.info("BaseLoginFragment: do not emit event when bound phone for third party login.")
            } else {
                progressEvents.tryEmit("fragment_code_check")
                EventStats.logSimpleEvent(getAppContext(), "login_auth_send_mobile_succeed_v2")
            }
        }, { th: Throwable? ->
            if (th == null) {
                Logger.error("sendSmsCode failed without throwable.")
                return@subscribe
            }
            progressEvents.tryEmit("hide_progress")
            reportVolcEvent(bind, th)
            // An error that is not an ApiException only hides the progress and is reported. No
            // message event is emitted for it.
            if (th is ApiException) {
                // For ApiException, a timeout shows up as the cause rather than as the exception
                // itself.
                val timeoutError = th.cause
                if (timeoutError != null && (timeoutError is SocketTimeoutException || timeoutError is ConnectTimeoutException)) {
                    Logger.error("sendSmsCode error, timeout")
                    errorResEvents.tryEmit(R.string.login_error_1100)
                } else {
                    // A structured ApiError goes through the SMS name mapping. Otherwise the raw
                    // HTTP error code and body go to handleApiErrorCode.
                    val apiError = ApiError.convertToApiError(th)
                    if (apiError != null) {
                        Logger.error("sendSmsCode error, $apiError")
                        handleSmsApiError(apiError)
                    } else {
                        Logger.error("sendSmsCode error, errorCode = ${th.getErrorCode()} errorBody = ${th.getErrorBody()} ${th.message}")
                        handleApiErrorCode(th.getErrorCode(), th.getErrorBody())
                    }
                }
            }
        }))
    }

    /**
     * Works like sendSmsCode without the bind variant. Success always advances to code entry. A
     * timeout is recognised either as the error itself or as an ApiException's cause, and
     * structured errors reuse the SMS error mapping.
     */
    fun sendEmailCode(email: String) {
        if (!isValidEmail(email)) {
            errorResEvents.tryEmit(R.string.login_alert_error_wrong_email)
            return
        }
        progressEvents.tryEmit("hide_keyboard")
        progressEvents.tryEmit("show_progress")
        val emailResponse = dataManager.sendEmailCode(email).observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(emailResponse.subscribe({
            progressEvents.tryEmit("hide_progress")
            progressEvents.tryEmit("fragment_code_check")
            EventStats.logSimpleEvent(getAppContext(), "login_auth_send_email_succeed")
            Unit
        }, { th: Throwable? ->
            if (th == null) {
                Logger.error("sendMailCode failed without throwable.")
                return@subscribe
            }
            progressEvents.tryEmit("hide_progress")
            if (th is SocketTimeoutException || th is ConnectTimeoutException) {
                Logger.error("sendEmailCode error, timeout")
                errorResEvents.tryEmit(R.string.login_error_1100)
            } else if (th is ApiException) {
                val timeoutError = th.cause
                if (timeoutError != null && (timeoutError is SocketTimeoutException || timeoutError is ConnectTimeoutException)) {
                    Logger.error("sendEmailCode error, timeout")
                    errorResEvents.tryEmit(R.string.login_error_1100)
                } else {
                    val apiError = ApiError.convertToApiError(th)
                    if (apiError != null) {
                        Logger.error("sendEmailCode error, $apiError")
                        handleSmsApiError(apiError)
                    } else {
                        Logger.error("sendEmailCode error, errorCode = ${th.getErrorCode()} errorBody = ${th.getErrorBody()} ${th.message}")
                        handleApiErrorCode(th.getErrorCode(), th.getErrorBody())
                    }
                }
            }
        }))
    }

    /**
     * Incrementing the attempt id and setting the flag make any in-flight login or bind throw in
     * its map step. clear() disposes every subscription added so far but, unlike dispose(), still
     * accepts new ones, so a later login can run on the same composite.
     */
    fun cancelLogin() {
        GuestLoginGate.store.clear(lock)
        loginCancelled = true
        loginAttemptId += 1L
        compositeDisposable.clear()
        user = null
        showStudentQuestionnaire = false
    }

    /**
     * Returns the flag and resets it, so the questionnaire is reported at most once per parsed
     * login.
     */
    fun consumeShowQuestionnaire(): Boolean {
        val shouldShow = showStudentQuestionnaire
        showStudentQuestionnaire = false
        return shouldShow
    }

    /**
     * Does nothing after cancelLogin or before a user has been parsed. The config refresh and the
     * user save both run only for a live login.
     */
    fun completeLogin() {
        if (!loginCancelled && user != null) {
            refreshClientConfig()
            saveLoginUser()
        }
    }

    // Re-fetches the client config once per day, on the first login after the stored open date.
    private fun refreshClientConfig() {
        val appLastOpenDate = dataManager.lastOpenAppDate
        val today = DateUtils.getTodayString()
        Logger.error("appLastOpenDate=$appLastOpenDate,today=$today")
        // `today > appLastOpenDate`
        if (today.compareTo(appLastOpenDate) > 0) {
            compositeDisposable.add(dataManager.fetchClientConfig().observeOn(AndroidSchedulers.mainThread())
                .subscribe({ newClientConfig ->
                    dataManager.setLastOpenAppDate(today)
                    // The stored config object is updated in place from the server copy and then
                    // persisted.
                    dataManager.clientConfig.apply {
                        updateFromServer(newClientConfig)
                        dataManager.saveClientConfig(this)
                    }
                }, { error ->
                    Logger.exception(error)
                }))
        }
    }

    /**
     * Requires user to be non-null, which completeLogin checks. The freshly parsed user takes the
     * locally stored setting, info JSON and other info, and takes attributes and server time from
     * local storage only when the server left them empty.
     */
    private fun saveLoginUser() {
        // Clears the guest token that parseLoginResponse may have saved for a device-limited guest
        // login.
        GuestLoginGate.store.clear(lock)
        val localUser = dataManager.findUser(user!!.uuid)
        if (localUser == null) {
            Logger.info("saveLoginUser, local user is null")
        } else {
            Logger.info("saveLoginUser, local user is not null")
            // This replaces the new Setting built in parseLoginResponse. A fresh Setting is
            // created only when the local copy has none.
            if (localUser.setting == null) {
                user!!.setting = Setting(user!!.uuid)
            } else {
                user!!.setting = localUser.setting
            }
            user!!.setInfoJson(localUser.infoJson.toString())
            user!!.otherInfo = localUser.otherInfo
            if (TextUtils.isEmpty(user!!.attributes)) {
                user!!.attributes = localUser.attributes
            }
            if (TextUtils.isEmpty(user!!.serverTime)) {
                user!!.serverTime = localUser.serverTime
            }
        }
        // Copies each gift's uuid onto its giftDate before the write, and sets the has-gift flag
        // once if it is not already set.
        if (user!!.gifts.isNotEmpty()) {
            for (giftInfo in user!!.gifts) {
                giftInfo.giftDate?.uuid = giftInfo.uuid
            }
            if (!dataManager.hasGift()) {
                dataManager.setHasGift(true)
            }
        }
        // updateSettingFromAttributes receives the local user, which may be null, inside the same
        // transaction that writes the merged user.
        dataManager.getRealm().runInTransaction { realm: Realm ->
            user!!.updateSettingFromAttributes(localUser)
            realm.insertOrUpdate(user!!)
        }
        // The current user id and access token are recorded only after the Realm write.
        dataManager.setCurrentUserId(user!!.uuid)
        dataManager.setAccessToken(user!!.token)
        // For a guest session, the guest onboarding data is linked to the new account. An upload
        // on adoption is requested only for a new user who is also due the questionnaire. If a
        // submission is already pending for this uid, the questionnaire is not shown again. Any
        // failure is only logged, so the login still finishes.
        if (GuestLoginGate.isGuestSession()) {
            val guestQuestionnaireContext = getAppContext()
            val store = GuestOnboardingStore(guestQuestionnaireContext)
            val uid = user!!.uuid
            try {
                val shouldUploadOnAdopt = DateUtils.isNewUser() && showStudentQuestionnaire
                store.linkAccount(uid, shouldUploadOnAdopt, ServerUrls.getEnvironment())
                val adopted = store.isPendingSubmission(uid, ServerUrls.getEnvironment())
                if (adopted) {
                    showStudentQuestionnaire = false
                    QuestionnaireGate.clearPending(dataManager)
                } else if (showStudentQuestionnaire) {
                    QuestionnaireGate.markPending(dataManager, uid)
                }
            } catch (error: Throwable) {
                Logger.warn("Guest questionnaire adoption deferred")
            }
            // The upload is attempted whether or not the linking above succeeded.
            GuestQuestionnaireUploader.maybeUpload(dataManager) { }
        }
        CrashReporter.setUserId(getAppContext(), user!!.uuid)
        Logger.info("save user succeed, login finish")
        // Hiding the progress and then emitting the position check is what the screen treats as
        // the end of login, through the userName flow.
        progressEvents.tryEmit("hide_progress")
        positionEvents.tryEmit(TextUtils.isEmpty(user!!.position))
    }

    /**
     * Two events can fire. The mapped resource is always emitted, and then handleApiError either
     * toasts the message or falls back to code handling. For example, RATE_LIMITING with an empty
     * message emits login_error_1102 and then calls handleApiErrorCode with apiError.code and an
     * empty body, so the JSON step is skipped.
     */
    fun handleSmsApiError(apiError: ApiError) {
        val errorResId = when (apiError.name) {
            "PHONE_FORMAT_ERROR" -> R.string.login_error_1103
            "PHONE_IN_BLACKLIST_OR_UNSUBSCRIBED" -> R.string.login_error_1101
            "SEND_OVERTIME" -> R.string.login_error_1100
            "RATE_LIMITING" -> R.string.login_error_1102
            "SEND_OTHER_PROBLEM" -> R.string.login_error_1109
            else -> R.string.login_error_1109
        }
        errorResEvents.tryEmit(errorResId)
        handleApiError(apiError, apiError.message)
    }

    /**
     * A non-empty server message always wins over the numeric code.
     */
    fun handleApiError(apiError: ApiError, errorBody: String?) {
        if (apiError.message.isNotEmpty()) {
            toastEvents.tryEmit(apiError.message)
            return
        }
        handleApiErrorCode(apiError.code, errorBody)
    }

    /**
     * A message at error.message inside a JSON body wins first. A body that is not a JSON object
     * is logged and falls through to the code table.
     */
    fun handleApiErrorCode(errorCode: Int, errorBody: String?) {
        // try convert to json protocol
        if (!errorBody.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject(errorBody)
                val errObj = jsonObject.optJSONObject("error")
                if (errObj != null) {
                    val msg = errObj.optString("message")
                    if (msg.isNotEmpty()) {
                        toastEvents.tryEmit(msg)
                        return
                    }
                }
            } catch (ex: Exception) {
                Logger.error("Failed to parse errorBody JSON: $errorBody", ex)
            }
        }

        // Only a recognised code is mapped to a specific resource. Note that 1200 reuses the 1130
        // text.
        when (errorCode) {
            1130 -> errorResEvents.tryEmit(R.string.login_error_1130)
            1310 -> errorResEvents.tryEmit(R.string.login_error_1310)
            1210 -> errorResEvents.tryEmit(R.string.login_error_1210)
            1211 -> errorResEvents.tryEmit(R.string.login_error_1211)
            1100 -> errorResEvents.tryEmit(R.string.login_error_1100)
            1101 -> errorResEvents.tryEmit(R.string.login_error_1101)
            1102 -> errorResEvents.tryEmit(R.string.login_error_1102)
            1103 -> errorResEvents.tryEmit(R.string.login_error_1103)
            1104 -> errorResEvents.tryEmit(R.string.login_error_1104)
            1109 -> errorResEvents.tryEmit(R.string.login_error_1109)
            1110 -> errorResEvents.tryEmit(R.string.http_error_1110)
            1111 -> errorResEvents.tryEmit(R.string.http_error_1111)
            1112 -> errorResEvents.tryEmit(R.string.http_error_1112)
            1200 -> errorResEvents.tryEmit(R.string.login_error_1130)
            // This reads the current user's token. parseLoginResponse assigns user before it
            // throws 1201.
            1201 -> tokenEvents.tryEmit(user!!.token)
            1202 -> regionErrorEvents.tryEmit("regionError")
            // The body for 1203 is the JSON array string built by parseLoginResponse from
            // login_accounts. The JSON-object attempt above fails on it, logs the failure and lets
            // control reach this branch.
            1203 -> {
                try {
                    val jsonArray = JSONArray(errorBody)
                    val deviceUsers = Array(jsonArray.length()) { index ->
                        jsonArray.getString(index)
                    }
                    deviceUserEvents.tryEmit(deviceUsers)
                } catch (ex: Exception) {
                    Logger.error("login 1203, " + ex.message)
                    ex.printStackTrace()
                }
            }
            else -> retryEvents.tryEmit(R.string.all_api_retry_error)
        }
    }

    /**
     * A response without user_info passes through unchanged, and parseLoginResponse then hands it
     * to pendingEvents.
     */
    fun mapVerifiedResponse(response: JSONObject, environment: String): Single<JSONObject> {
        val isTeacher = DeviceUtils.isTeacherApp()
        val userInfo = response.optJSONObject("user_info") ?: return Single.just(response)
        // RoleMatcher.matches is three-valued. True accepts the response, false rejects it, and null
        // means the role cannot be told from user_info, so it is checked against the profile
        // below.
        when (RoleMatcher.matches(userInfo.optString("position"), isTeacher)) {
            true -> return Single.just(response)
            false -> return Single.error(AccountRoleMismatchException())
            null -> Unit
        }
        // Role unknown from the login response: check it against the account's profile.
        val token = response.optString("token")
        var accountUuid = response.optString("account_uuid")
        if (accountUuid.isBlank()) {
            accountUuid = response.optString("user_uuid")
        }
        if (token.isBlank() || accountUuid.isBlank()) {
            return Single.error(AccountRoleMismatchException())
        }
        val expectedUuid = accountUuid
        // The profile must name the same account id and a role that matches exactly true. On
        // success, the profile's position is written into the response's own user_info object, so
        // parseLoginResponse sees the checked role.
        return dataManager.fetchUserProfile(token, environment).map { profile: JSONObject ->
            val profileUuid = profile.optString("account_uuid")
            if ((if (profileUuid.isBlank()) profile.optString("user_uuid") else profileUuid) != expectedUuid
                    || RoleMatcher.matches(profile.optString("position"), isTeacher) != true) {
                throw AccountRoleMismatchException()
            }
            userInfo.put("position", profile.getString("position"))
            response
        }
    }

    /**
     * Each call resets the per-attempt state and starts a new attempt id.
     */
    fun login(loginRequest: LoginRequest) {
        GuestLoginGate.store.clear(lock)
        loginCancelled = false
        user = null
        showStudentQuestionnaire = false

        val currentAttempt = loginAttemptId + 1L
        loginAttemptId = currentAttempt
        // Captured at the start so that a change of server environment during the request can be
        // detected before anything is saved.
        val environment = ServerUrls.getEnvironment()

        progressEvents.tryEmit("show_progress")
        compositeDisposable.add(
                authUserRepository.login(loginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapSingle { verifiedResponse -> mapVerifiedResponse(verifiedResponse, environment) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { response: JSONObject ->
                        // drop results of a cancelled or superseded attempt
                        if (loginCancelled || currentAttempt != loginAttemptId) {
                            throw IllegalStateException("Cancelled login attempt")
                        }
                        // A response from the old environment is rejected rather than saved under
                        // the new one.
                        if (environment != ServerUrls.getEnvironment()) {
                            throw IllegalStateException("Login environment changed")
                        }
                        parseLoginResponse(loginRequest, response)
                    }
                .subscribe({ loginUser ->
                    progressEvents.tryEmit("hide_progress")
                    // An empty uuid is the pending result from parseLoginResponse. Nothing is
                    // saved in that case, and the screen continues from pendingEvents.
                    if (!loginUser.uuid.isNullOrEmpty()) {
                        val reportType = loginRequest.reportType
                        reportNewUserRegistration(reportType, null)
                        DateUtils.saveLoginType(reportType)
                        finishLoginWithUuid(loginUser.uuid)
                    } else {
                        Logger.info("BaseLoginFragment: login success, need auth phone.")
                    }
                    Logger.debug("reportType = ${loginRequest.reportType}, id = ${loginUser.uuid}")
                }, { th ->
                    if (!loginCancelled && currentAttempt == loginAttemptId) {
                        Logger.error("Login request failed")
                        handleLoginError(th, loginRequest.reportType)
                        reportNewUserRegistration(loginRequest.reportType, th)
                    }
                })
        )
    }

    /**
     * Besides building the user, this sets DateUtils' new-user flag and showStudentQuestionnaire
     * and assigns user. The region, device-limit and too-many-users checks then run in that order,
     * and only the first one that applies is thrown.
     */
    private fun parseLoginResponse(loginRequest: LoginRequest, response: JSONObject): User {
        val eachUserInfo = response.optJSONObject("user_info")
        // without user info the raw response is handed over and a user without uuid is returned
        if (eachUserInfo == null) {
            pendingEvents.tryEmit(response)
            val newUser = User()
            newUser.uuid = ""
            return newUser
        }

        val serverTime = response.optString("server_time")
        DateUtils.setNewUser(response.optBoolean("is_new", false))
        showStudentQuestionnaire = response.optBoolean("show_student_questionnaire", false)
        // The response is deserialized again as LoginResponse, and the user's uuid and token are
        // copied from its top level.
        val loginResponse = JsonHelper.fromJson(response.toString(), LoginResponse::class.java) as LoginResponse
        val currentUser = loginResponse.user
        currentUser.uuid = loginResponse.uuid
        if (loginRequest is LoginRequest.FaceBookLoginRequest) {
            currentUser.socialId = loginRequest.socialId
        }
        currentUser.serverTime = serverTime
        currentUser.setting = Setting()
        currentUser.setting!!.userUuid = loginResponse.uuid
        val instrument = eachUserInfo.optString("instrument")
        // An empty or missing instrument defaults to "piano".
        if (TextUtils.isEmpty(instrument)) {
            currentUser.setting!!.instrument = "piano"
        } else {
            currentUser.setting!!.instrument = instrument
        }
        currentUser.token = loginResponse.token

        user = currentUser
        if (eachUserInfo.optBoolean("is_not_same_region")) {
            val error = ApiException()
            error.setErrorCode(1202)
            throw error
        }
        if (response.optBoolean("is_device_limited")) {
            // For a guest session, the token is kept in the guest store with the current
            // environment and counter. saveLoginUser and the next login or cancel clear it again.
            if (GuestLoginGate.isGuestSession()) {
                GuestLoginGate.store.save(
                        lock,
                        currentUser.token,
                        ServerUrls.getEnvironment(),
                        GuestLoginGate.counter
                )
            }
            val error = ApiException()
            error.setErrorCode(1201)
            throw error
        }
        if (eachUserInfo.optBoolean("device_too_many_users")) {
            val error = ApiException()
            error.setErrorCode(1203)
            // A missing login_accounts array becomes "[]", so the 1203 handler emits an empty
            // array.
            val users = eachUserInfo.optJSONArray("login_accounts") ?: JSONArray()
            error.setErrorBody(users.toString())
            throw error
        }
        return currentUser
    }

    /**
     * Rejects an empty number or one containing characters flagged by
     * DateUtils.containsSpecialChar. For nation code "86" only, it also rejects any length other
     * than 11.
     */
    private fun isInvalidPhone(phoneNum: String, nationCode: String): Boolean {
        return TextUtils.isEmpty(phoneNum) || DateUtils.containsSpecialChar(phoneNum) || ("86" == nationCode && normalizePhoneNumber(
                phoneNum
        ).length != 11)
    }

    /**
     * Uses Android's built-in email address pattern, which must match the whole string.
     */
    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * reportType defaults to "", which is how bindMobile skips the failure report.
     */
    fun handleLoginError(throwable: Throwable, reportType: String = "") {
        CrashReporter.recordException(throwable)
        progressEvents.tryEmit("hide_progress")
        // A role mismatch gets a sign-in-again message that depends on whether this is the teacher
        // app, and skips the counting and the other handling below.
        if (throwable is AccountRoleMismatchException) {
            errorResEvents.tryEmit(
                    if (DeviceUtils.isTeacherApp()) R.string.teacher_account_sign_in_again
                    else R.string.family_account_sign_in_again
            )
            return
        }
        if (reportType.isNotEmpty()) {
            reportLoginFailure(throwable, reportType)
        }
        // The third counted failure shows the feedback dialog instead of an error and resets the
        // count. Failures 1 and 2 show their messages, failure 3 shows the dialog, and failure 4
        // counts as 1 again.
        val count = failureCount.incrementAndGet()
        if (count == 3) {
            progressEvents.tryEmit("show_feedback_dialog")
            failureCount.set(0)
            return
        }
        // Timeouts and unknown hosts, whether direct or as an ApiException's cause, show the
        // network message and start a domain check.
        if (isNetworkError(throwable)) {
            Logger.error("Login error, timeout, try check domain url")
            errorResEvents.tryEmit(R.string.login_error_1100)
            NetworkCheckManager.startCheck(fromError = true)
        } else if (throwable is ApiException) {
            val timeoutError = throwable.cause
            if (timeoutError != null && isNetworkError(timeoutError)) {
                Logger.error("Login error, timeout, try check domain url")
                errorResEvents.tryEmit(R.string.login_error_1100)
                NetworkCheckManager.startCheck(fromError = true)
            } else {
                // Errors the app synthesizes in parseLoginResponse reach handleApiErrorCode
                // through the else branch here when ApiError.convertToApiError yields null for
                // them.
                val error = ApiError.convertToApiError(throwable)
                if (error != null) {
                    Logger.errorWithCause(
                            throwable,
                            "login error errorCode ${throwable.getErrorCode()} errorMsg ${throwable.getErrorBody()}"
                    )
                    handleLoginApiError(throwable, error)
                } else {
                    handleApiErrorCode(throwable.getErrorCode(), throwable.getErrorBody())
                    Logger.error("Login error, errorCode = ${throwable.getErrorCode()} errorBody = ${throwable.getErrorBody()}, msg = ${throwable.message}")
                }
            }
        } else {
            Logger.error("Login error, msg = ${throwable.message}")
            errorResEvents.tryEmit(R.string.login_unknown_error)
        }
    }

    private fun isNetworkError(throwable: Throwable): Boolean {
        return throwable is SocketTimeoutException || throwable is ConnectTimeoutException || throwable is UnknownHostException
    }

    /**
     * A non-empty message is toasted and nothing else happens. Otherwise the status code and error
     * name choose the event.
     */
    private fun handleLoginApiError(throwable: ApiException, error: ApiError) {
        if (error.message.isNotEmpty()) {
            toastEvents.tryEmit(error.message)
            return
        }
        when (throwable.getErrorCode()) {
            // 400 errors that do not return go on to the generic handling below
            400 -> when (error.name) {
                "NO_SOCIAL_TYPE_OR_ACCESS_TOKEN" -> errorDialogEvents.tryEmit(R.string.login_social_faield)
                "AUTH_VERIFY_LIMIT_FAILED" -> {
                    errorResEvents.tryEmit(R.string.login_alert_error_request_limited)
                    return
                }
                "AUTH_VERIFY_FREQUENTLY_FAILED" -> {
                    errorResEvents.tryEmit(R.string.login_alert_error_request_frequently)
                    return
                }
                "AUTH_WITH_FB_FAILED" -> errorDialogEvents.tryEmit(R.string.login_social_faield)
                "AUTH_TOKEN_CHECK_FAILED" -> {
                    errorResEvents.tryEmit(R.string.login_alert_error_token_invalid)
                    return
                }
                "DB_FAILED" -> errorDialogEvents.tryEmit(R.string.login_error_db_failed)
                "NO_LOGIN_FIELD" -> errorDialogEvents.tryEmit(R.string.login_error_no_login_field)
                "UNKNOWN_LOGIN_TYPE" -> errorResEvents.tryEmit(R.string.login_error_no_login_type)
                else -> errorDialogEvents.tryEmit(R.string.login_social_faield)
            }

            // The 401 branch always returns, so only its else case reaches handleApiError. Status
            // codes other than 400 and 401 go straight to handleApiError.
            401 -> {
                when (error.name) {
                    "LACK_DEVICE_INFO" -> errorDialogEvents.tryEmit(R.string.login_error_lack_device_info)
                    "AUTH_VERIFY_LIMIT_FAILED" -> errorResEvents.tryEmit(R.string.login_alert_error_request_limited)
                    "AUTH_VERIFY_FREQUENTLY_FAILED" -> errorResEvents.tryEmit(R.string.login_alert_error_request_frequently)
                    "AUTH_CODE_CHECK_FAILED" -> errorResEvents.tryEmit(R.string.login_error_code)
                    "AUTH_TOKEN_CHECK_FAILED" -> errorResEvents.tryEmit(R.string.login_alert_error_token_invalid)
                    "ACCESSTOKEN_FBID_OR_EMAIL_NOT_MATCH" -> errorDialogEvents.tryEmit(R.string.login_social_faield)
                    "UNKNOWN_LOGIN_TYPE" -> errorDialogEvents.tryEmit(R.string.login_error_unknown_login_type_401)
                    "SUBSEQUENT_LOGIN_RESTRICTION", "LOGOUT_WARNING" ->
                        warningEvents.tryEmit(LoginEvent.BlackList(error.warningContent))
                    else -> handleApiError(error, throwable.getErrorBody())
                }
                return
            }
        }
        handleApiError(error, throwable.getErrorBody())
    }

    /**
     * Classifies the failure as "network_error", "sms_code_error" for sms or email logins,
     * "third_part_auth_error" for other ApiExceptions, or "other". It then adds that to the report
     * map for the login type.
     */
    private fun reportLoginFailure(th: Throwable, reportType: String) {
        if (reportType.isEmpty()) {
            return
        }
        val error =
                if (isNetworkError(th)) {
                    "network_error"
                } else if (th is ApiException) {
                    if (reportType == "sms" || reportType == "email") "sms_code_error"
                    else "third_part_auth_error"
                } else {
                    "other"
                }
        Logger.info("reportUserLoginFailEvent, reportType = $reportType, error = $error")
        val params = LoginRequest.getLoginReportMap(reportType)
        params["error"] = error
        EventStats.logEvent(getAppContext(), "user_login_failed", params)
    }

    /**
     * Whether the result counts as a registration or a login depends on DateUtils' new-user flag,
     * which parseLoginResponse sets. The registration-succeeded analytics event is sent only for a
     * new user with no error. Nothing is reported for an empty reportType, although the call is
     * still logged.
     */
    private fun reportNewUserRegistration(reportType: String, th: Throwable?) {
        val isNewUser = DateUtils.isNewUser()
        Logger.info("reportNewUserRegistration, reportType = $reportType, error = $th, isNewUser = $isNewUser")
        if (reportType.isEmpty()) {
            return
        }
        val type = LoginResultEvents.ReportTypes.displayName(reportType)
        val result = if (th == null) "succeed" else "failed"
        val error = th?.toString() ?: ""
        if (DateUtils.isNewUser()) {
            if (th == null) {
                EventStats.logEvent(getAppContext(), "user_registration_succeed", LoginRequest.getLoginReportMap(reportType))
            }
            val volcanoEvent = LoginResultEvents.registerResult()
            volcanoEvent.setEventStatus(result)
            volcanoEvent.setEventType(type)
            volcanoEvent.setEventStatusExplain(error)
            VolcEventHelper.reportResult(volcanoEvent)
        } else {
            val volcanoEvent = LoginResultEvents.loginResult()
            volcanoEvent.setEventStatus(result)
            volcanoEvent.setEventType(type)
            volcanoEvent.setEventStatusExplain(error)
            VolcEventHelper.reportResult(volcanoEvent)
        }
    }

    /**
     * Chooses the bind or login send-code event and passes along the throwable, which is null on
     * success.
     */
    private fun reportVolcEvent(bind: Boolean, throwable: Throwable?) {
        val volcanoEvent = if (bind) SmsCodeEvents.bindSendCode() else SmsCodeEvents.loginSendCode()
        VolcEventHelper.reportResult(volcanoEvent, throwable = throwable)
    }

    /**
     * The reason is the ApiException's error body or the throwable's message, and "unknown" is
     * used when that is null.
     */
    private fun reportBindFailed(throwable: Throwable) {
        val reason: String = if (throwable is ApiException) {
            throwable.getErrorBody() ?: "unknown"
        } else {
            throwable.message ?: "unknown"
        }
        val params = HashMap<String, String>()
        params["reason"] = reason
        params["type"] = "wechat"
        EventStats.logEvent(getAppContext(), "login_bind_failed", params)
        val volcanoEvent = LoginResultEvents.bindResult()
        volcanoEvent.setEventStatus("failed")
        volcanoEvent.setEventType("\u5fae\u4fe1")
        volcanoEvent.setEventStatusExplain(reason)
        VolcEventHelper.reportResult(volcanoEvent)
    }

    /**
     * login_type is "register" when the parsed user has an empty uuid, and "login" otherwise.
     */
    private fun reportBindSucceed(bindUser: User) {
        val loginType = if (TextUtils.isEmpty(bindUser.uuid)) "register" else "login"
        val params = HashMap<String, String>()
        params["login_type"] = loginType
        params["type"] = "wechat"
        EventStats.logEvent(getAppContext(), "login_bind_succeed", params)
        val volcanoEvent = LoginResultEvents.bindResult()
        volcanoEvent.setEventStatus("succeed")
        volcanoEvent.setEventType("\u5fae\u4fe1")
        VolcEventHelper.reportResult(volcanoEvent)
    }

    /**
     * Tags analytics with the uuid before completing, so completeLogin's cancellation check still
     * applies.
     */
    private fun finishLoginWithUuid(uuid: String) {
        VolcEventHelper.setUserUuid(uuid)
        completeLogin()
    }

    /**
     * Unlike login, this does not start a new attempt. It reuses the current attempt id, so a
     * later login or cancelLogin still invalidates it. It emits no progress events and does not
     * reset user.
     */
    fun bindMobile(loginRequest: LoginRequest) {
        if (loginCancelled) {
            return
        }
        val currentAttempt = loginAttemptId
        val environment = ServerUrls.getEnvironment()
        Logger.info("loginBindMobile reportType = ${loginRequest.reportType}, type = ${loginRequest.javaClass.simpleName}")
        compositeDisposable.add(
                authUserRepository.loginWithRequest(loginRequest, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapSingle { verifiedResponse -> mapVerifiedResponse(verifiedResponse, environment) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { response: JSONObject ->
                        // drop results of a cancelled or superseded attempt
                        if (loginCancelled || currentAttempt != loginAttemptId) {
                            throw IllegalStateException("Cancelled login attempt")
                        }
                        if (environment != ServerUrls.getEnvironment()) {
                            throw IllegalStateException("Login environment changed")
                        }
                        // Bind success is reported inside map, before the subscriber runs.
                        // doOnError below sees every error, including a cancelled attempt and a
                        // role mismatch.
                        val bindUser = parseLoginResponse(loginRequest, response)
                        reportBindSucceed(bindUser)
                        bindUser
                    }
                    .doOnError { th -> reportBindFailed(th) }
                .subscribe({ bindUser ->
                    val reportType = loginRequest.reportType
                    reportNewUserRegistration(reportType, null)
                    DateUtils.saveLoginType(reportType)
                    Logger.info("loginBindMobile success, reportType = $reportType")
                    finishLoginWithUuid(bindUser.uuid)
                }, { th ->
                    Logger.error("loginBindMobile failed: ${th.javaClass.simpleName}")
                    // No reportType is passed, so handleLoginError sends no failure report for
                    // binding.
                    handleLoginError(th)
                    reportNewUserRegistration(loginRequest.reportType, th)
                })
        )
    }

    /**
     * Retries the login held back by the device limit once device management reports room: the
     * user parsed from that login is saved as any finished login is.
     */
    fun fireRetryPendingLogin() {
        // Uses the user that parseLoginResponse kept before throwing 1201, and does nothing if
        // none is held. completeLogin still refuses after cancelLogin.
        user?.let { finishLoginWithUuid(it.uuid) }
    }

    /** Messages a login screen raises itself reach the screen as the presenter's own errors do. */
    inner class Messages {
        fun showMessageRes(resId: Int) {
            errorResEvents.tryEmit(resId)
        }
    }

    val messages = Messages()

    // The screen's state, as the login fragments and LoginMasterActivity read it, follows the
    // events above.
    val isLoading: Flow<Boolean> =
            progressEvents.filter { it == "show_progress" || it == "hide_progress" }.map { it == "show_progress" }
    /**
     * Maps every "hide_keyboard" command to true.
     */
    val isDataLoading: Flow<Boolean?> = progressEvents.filter { it == "hide_keyboard" }.map { true }
    val isDataLoadingFailed: Flow<Boolean?> = errorDialogEvents.map { true }
    // saveLoginUser reports the position last, once the user is stored.
    val userName: Flow<Boolean?> = positionEvents.map { true }
    /**
     * Updated only while needDeviceManagement is being collected, because onEach runs once for
     * each collector.
     */
    val loginToken = MutableStateFlow<String?>(null)
    val needDeviceManagement: Flow<Boolean?> = tokenEvents.onEach { loginToken.value = it }.map { true }
    val needAccountSelect: Flow<Array<String>?> = deviceUserEvents
    /**
     * Fires on the third counted login failure in handleLoginError.
     */
    val showFeedbackAlert: Flow<Boolean?> = progressEvents.filter { it == "show_feedback_dialog" }.map { true }
    /**
     * Fires after a successful code send, on the same command that sendSmsCode and sendEmailCode
     * emit.
     */
    val preLogin: Flow<Boolean?> = progressEvents.filter { it == "fragment_code_check" }.map { true }
    val preLogout: Flow<Boolean?> = progressEvents.filter { it == "hide_count_down" }.map { true }

    private fun getAppContext(): Context = MainApplication.getAppContext()

    /**
     * These getters return the mutable flows themselves, so callers can emit into them as well as
     * collect.
     */
    fun getErrorResEvents() = errorResEvents

    fun getToastEvents() = toastEvents

    fun getProgressEvents() = progressEvents

    fun getTokenEvents() = tokenEvents

    fun getRegionErrorEvents() = regionErrorEvents

    fun getDeviceUserEvents() = deviceUserEvents

    fun getPositionEvents() = positionEvents

    fun getPendingEvents() = pendingEvents

    fun getWarningEvents() = warningEvents

    fun getRetryEvents() = retryEvents
}
