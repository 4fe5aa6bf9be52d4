/*
 * Drives the login screen. It checks user input, builds login, bind-mobile, WeChat and one-step
 * requests, and passes them to the injected LoginPresenter, which does the network work and
 * publishes progress and error events. Mobile, email and bind requests get device info through
 * ensureDeviceInfo, which first fills in an empty device UUID. WeChat login takes two calls:
 * loginWithWechat sends an auth request tagged with a random state, and onWechatAuthResponse logs
 * in only when a successful response carries that same state. Voice codes go straight through
 * userManager, and their results come back on the main thread.
 */
package com.synotor.bluemango.ui.login

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.data.AppDataManager
import app.wechat.auth.formatAuthResponse
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.model.DeviceInfo
import com.synotor.bluemango.data.network.model.ApiError
import com.synotor.bluemango.data.network.model.GetSmsCodeRequest
import com.synotor.bluemango.data.network.model.LoginRequest
import com.synotor.bluemango.data.network.model.LoginRequest.EmailLoginRequest
import com.synotor.bluemango.data.network.model.LoginRequest.LoginBindMobileRequest
import com.synotor.bluemango.data.network.model.LoginRequest.MobileLoginRequest
import com.synotor.bluemango.data.network.model.LoginRequest.OneStepLoginRequest
import com.synotor.bluemango.data.network.model.LoginRequest.WechatLoginRequest
import com.synotor.bluemango.data.network.model.LoginType
import com.synotor.bluemango.ui.base.BaseViewModel
import com.synotor.bluemango.ui.login.fragment.LoginPresenter
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.WeChatPayManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import com.androidnetworking.error.ANError as ApiException
import org.apache.http.conn.ConnectTimeoutException
import java.net.SocketTimeoutException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow

/** The presenter's events are posted as LiveData values are: without waiting for a collector. */
private fun <T> MutableSharedFlow<T>.post(value: T) {
    // The Boolean from tryEmit is ignored, so a value the flow cannot take without suspending is
    // dropped rather than awaited.
    tryEmit(value)
}

@HiltViewModel
class LoginViewModel @Inject constructor(
        private val application: Application,
        val repository: LoginPresenter
) : BaseViewModel(application) {

    /**
     * This one instance both checks whether WeChat is installed and sends the auth request.
     */
    private val wxApi: IWXAPI = WeChatPayManager.INSTANCE.wxApi

    /**
     * Starts as Mobile, so the screen shows phone login until a value is written through
     * loginType.
     */
    private val loginTypeLiveData = MutableLiveData<LoginType>().apply {
        value = LoginType.Mobile
    }

    // Random state sent with the WeChat auth request and compared with the response
    private val wechatAuthState: String = "${SecureRandom().nextInt()}_WECHAT_AUTH_STATE"

    /**
     * Returns the shared AppDataManager.getDeviceInfo(). An empty UUID is replaced by a random one,
     * saved through userManager and written back into that object, so later reads see it too.
     */
    private fun ensureDeviceInfo(): DeviceInfo {
        val deviceInfo = AppDataManager.getDeviceInfo()
        // Only an empty string triggers replacement; a UUID that is already set is returned
        // untouched.
        if (deviceInfo.deviceUuid.isEmpty()) {
            Logger.warn("catch device uuid empty error, generate random uuid")
            val deviceUuid = UUID.randomUUID().toString()
            // The UUID is saved first and then assigned, so the stored value and the shared object
            // hold the same UUID.
            userManager.saveDeviceUuid(deviceUuid)
            deviceInfo.deviceUuid = deviceUuid
        }
        return deviceInfo
    }


    /**
     * Only sendVoiceCode calls this, passing itself as model, which is why the tracked event names
     * the voice code.
     */
    private fun onSendCodeSucceeded(model: LoginViewModel) {
        model.repository.getProgressEvents().post("hide_count_down")
        AnalyticsEvents.trackEvent(model.application, "login_auth_send_voice_succeed")
    }

    /**
     * The countdown is hidden first, whatever the cause. A timeout, thrown directly or as the
     * cause of an ApiException, posts login_error_1100. Other ApiExceptions go to
     * handleSmsApiError when convertToApiError returns non-null, and to handleApiErrorCode with
     * the raw code and body otherwise. Any other throwable only hides the countdown.
     */
    private fun onSendCodeError(model: LoginViewModel, throwable: Throwable) {
        val resourceId = R.string.login_error_1100
        model.repository.getProgressEvents().post("hide_count_down")
        if (throwable is SocketTimeoutException || throwable is ConnectTimeoutException) {
            Logger.warn("sendVoiceCode, timeout")
            model.repository.getErrorResEvents().post(resourceId)
            return
        }
        if (throwable is ApiException) {
            val cause = throwable.cause
            if (cause != null && (cause is SocketTimeoutException || cause is ConnectTimeoutException)) {
                Logger.warn("sendVoiceCode, timeout")
                model.repository.getErrorResEvents().post(resourceId)
                return
            }
            val error = ApiError.convertToApiError(throwable)
            if (error != null) {
                Logger.warn("sendVoiceCode error, " + error)
                model.repository.handleSmsApiError(error)
            } else {
                Logger.warn("sendVoiceCode error, errorCode = " + throwable.errorCode + " errorBody = " + throwable.errorBody + " " + throwable.message)
                model.repository.handleApiErrorCode(throwable.errorCode, throwable.errorBody)
            }
        }
    }

    /**
     * Only Mobile and Email build a request. A null or empty code posts login_invalid_code and
     * stops. Past that check, phoneNum for Mobile and email for Email must be non-null, or the !!
     * throws.
     */
    fun login(loginType: LoginType, phoneNum: String?, nationCode: String?, email: String?, code: String?) {
        when (loginType) {
            LoginType.Mobile -> {
                if (TextUtils.isEmpty(code)) {
                    repository.getErrorResEvents().post(R.string.login_invalid_code)
                    return
                }
                repository.getProgressEvents().post("show_progress")
                val mobileLoginRequest = MobileLoginRequest()
                val normalPhone = repository.normalizePhoneNumber(phoneNum!!)
                mobileLoginRequest.mobile = normalPhone
                mobileLoginRequest.nationCode = nationCode
                mobileLoginRequest.code = code
                // Each request carries its own loginType string: mobile here, then email,
                // social_cn and mobile_one_step in the other builders.
                mobileLoginRequest.loginType = "mobile"
                mobileLoginRequest.deviceInfo = ensureDeviceInfo()
                repository.login(mobileLoginRequest)
            }
            LoginType.Email -> {
                if (TextUtils.isEmpty(code)) {
                    repository.getErrorResEvents().post(R.string.login_invalid_code)
                    return
                }
                repository.getProgressEvents().post("show_progress")
                val emailLoginRequest = EmailLoginRequest()
                emailLoginRequest.email = email!!
                emailLoginRequest.code = code!!
                emailLoginRequest.deviceInfo = ensureDeviceInfo()
                emailLoginRequest.loginType = "email"
                repository.login(emailLoginRequest)

            }
            else -> Logger.warn("login from unsupported type.")
        }
    }

    /**
     * Binds a WeChat social id to a phone number. The nation code is fixed to 86, and the code is
     * not checked before the request is sent.
     */
    fun bindMobile(phoneNum: String, code: String, socialId: String) {
        val request = LoginBindMobileRequest()
        val normalPhone = repository.normalizePhoneNumber(phoneNum)
        request.mobile = normalPhone
        request.nationCode = "86"
        request.code = code
        request.socialId = socialId
        request.socialType = "weixin_cn"
        request.bindType = "social_cn"
        request.deviceInfo = ensureDeviceInfo()
        repository.bindMobile(request)
    }

    fun onWechatAuthResponse(resp: SendAuth.Resp) {
        // A failed or cancelled response is logged and dropped before its state is even compared.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Logger.warn("BaseLoginFragment: wechat login error, " + resp.errCode)
            return
        }
        Logger.info("BaseLoginFragment: wxResp = " + resp.formatAuthResponse())
        // For example, a state of "123_WECHAT_AUTH_STATE" from another ViewModel instance fails
        // this check, and no login request is sent.
        if (resp.state != wechatAuthState) {
            Logger.warn("Attention request state is not equal resp state.")
            return
        }
        val wxRequest = WechatLoginRequest()
        // Device info is read directly here, not through ensureDeviceInfo, so an empty UUID is
        // sent as it is.
        wxRequest.deviceInfo = AppDataManager.getDeviceInfo()
        wxRequest.loginType = "social_cn"
        wxRequest.socialType = "weixin_cn"
        wxRequest.wxAuthCode = resp.code
        repository.login(wxRequest)
    }

    fun loginOneStep(token: String) {
        val oneStepRequest = OneStepLoginRequest()
        oneStepRequest.loginType = "mobile_one_step"
        oneStepRequest.loginToken = token
        // As in the WeChat path, device info is used without the empty-UUID replacement.
        oneStepRequest.deviceInfo = AppDataManager.getDeviceInfo()
        repository.login(oneStepRequest)
    }

    /**
     * When WeChat is missing, a message is shown and nothing is sent. Otherwise a click event is
     * reported and the auth request goes out; its response is checked later in
     * onWechatAuthResponse.
     */
    fun loginWithWechat() {
        if (!wxApi.isWXAppInstalled) {
            Logger.warn("login wechat not installed.")
            repository.messages.showMessageRes(R.string.wechat_not_installed)
            return
        }
        val loginSucceedMap = LoginRequest.getLoginReportMap("wechat")
        AnalyticsEvents.sendEvent(application,
                "login_other_clicked", loginSucceedMap)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = wechatAuthState
        Logger.debug("login wechat scope = snsapi_userinfo, state = $wechatAuthState")
        wxApi.sendReq(req)
    }


    /**
     * Mobile sends an SMS code, or a voice code when isVoice is true. Email passes the address
     * through the same normalizer before sending. Any other type is only logged.
     */
    fun sendSmsCode(loginType: LoginType, phoneNumber: String, nationCode: String, email: String,
                    isVoice: Boolean = false) {
        Logger.debug("BaseLoginFragment: send sms code: loginType = " + loginType.name +
                ", phoneNum = " + phoneNumber + ", nationCode = " + nationCode + ", email = " + email)
        when (loginType) {
            LoginType.Mobile -> {
                val normalPhone = repository.normalizePhoneNumber(phoneNumber)
                repository.sendSmsCode(normalPhone, nationCode, isVoice)
            }
            LoginType.Email -> {
                val normalEmail = repository.normalizePhoneNumber(email)
                repository.sendEmailCode(normalEmail)
            }
            else -> Logger.warn("BaseLoginFragment: send sms code error, unknown type.")
        }
    }

    fun sendVoiceCode(phone: String, nationCode: String) {
        val phoneNum = repository.normalizePhoneNumber(phone)
        // This bypasses the presenter. The subscription is kept in disposables, and observeOn
        // makes both helpers post their events from the main thread.
        disposables.add(userManager.requestSmsCode(GetSmsCodeRequest(phoneNum, nationCode, 2))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSendCodeSucceeded(this) }) { throwable -> onSendCodeError(this, throwable)
                }
        )
    }

    fun resetLogin() {
        // Resets the screen by delegating to the presenter's completeLogin.
        repository.completeLogin()
    }

    /**
     * The URL is rebuilt on every read. Only the user id and device UUID fill the two %s
     * placeholders; String.format ignores the locale tag and country code that follow.
     */
    val feedbackUrl: String get() {
        return String.format(ServerUrls.getApiRoot() + "/feedbacks?version=vlogin&user_uuid=%s&device_uuid=%s",
                userManager.getCurrentUserId(), userManager.deviceUuidInSp, DateUtils.getLocaleTag(), DateUtils.getCountryCode())
    }

    val codeLiveData = MutableLiveData<String>()

    val sendLiveData = MutableLiveData<String>()

    /**
     * This returns the same instance as loginTypeLiveData, so a write through it changes the type
     * this class starts from.
     */
    val loginType: MutableLiveData<LoginType>
        get() {
            return loginTypeLiveData
        }

    /**
     * Callers get the same AtomicBoolean instance, so they all share one flag; this class never
     * sets or reads it.
     */
    fun getWechatAuthPending(): AtomicBoolean {
        return wechatAuthPending
    }

    private val wechatAuthPending = AtomicBoolean(false)

    /** The one-step auth page waits for its login result. */
    val loading = AtomicBoolean(false)

    /**
     * This class never writes uiStateLiveData or toastLiveData, so their values must come from
     * outside it.
     */
    val uiStateLiveData = MutableLiveData<String>()

    val toastLiveData = MutableLiveData<String>()

    companion object

}
