/*
 * Handles linking and unlinking a WeChat account for the signed-in user, and checks whether that
 * account can be deleted. startWechatAuth sends a WeChat auth request tagged with a per-instance
 * state token. The response arrives on SubjectHolder.weChatRespSubject, where the init block
 * checks it and passes the code to bindWechat. Results reach the screen as UiResult values on
 * uiEvents and DeleteCheckResult values on deleteEvents, while several helpers read the current
 * user's social JSON.
 */
package com.synotor.bluemango.ui.setting.account

import android.app.Application
import app.logging.Logger
import io.reactivex.Completable
import io.reactivex.Single
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.ApiError
import com.synotor.bluemango.ui.base.BaseViewModel
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.WeChatPayManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import java.security.SecureRandom
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import com.androidnetworking.error.ANError as ApiException
import org.json.JSONObject

class AccountBindViewModel(application: Application) : BaseViewModel(application) {
    private val wxApi: IWXAPI = WeChatPayManager.INSTANCE.wxApi
    /**
     * Created once per ViewModel, so a WeChat response is only accepted if it echoes back the
     * token from a request this instance sent.
     */
    private val wechatAuthState = SecureRandom().nextInt().toString() + "_wechat_auth_state"

    /**
     * With replay 0 and an extra buffer of 5 using DROP_OLDEST, tryEmit never suspends or fails,
     * but events sent while no collector is active are dropped.
     */
    private val _uiEvents = MutableSharedFlow<UiResult>(0, 5, BufferOverflow.DROP_OLDEST)
    val uiEvents: MutableSharedFlow<UiResult> = _uiEvents

    private val _deleteEvents = MutableSharedFlow<DeleteCheckResult>(0, 5, BufferOverflow.DROP_OLDEST)
    val deleteEvents:  MutableSharedFlow<DeleteCheckResult> = _deleteEvents

    init {
        // Stays subscribed for the ViewModel's lifetime through disposables, so startWechatAuth
        // must run before a response can be matched.
        disposables.add(SubjectHolder.weChatRespSubject
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { intent ->
                val resp = SendAuth.Resp()
                // The auth response is rebuilt from the "resp" bundle extra of the delivered
                // intent.
                val resBundle = intent.getBundleExtra("resp")
                resp.fromBundle(resBundle)

                // A nonzero errCode means WeChat itself reported failure or cancellation, so no
                // bind is attempted.
                if (resp.errCode != 0) {
                    Logger.error("get wechat auth code error, wechat error = ${resp.errCode} - ${resp.errStr}")
                    _uiEvents.tryEmit(UiResult.FailureRes(R.string.account_bind_toast_bind_fail))
                    // Every branch completes right away; the bind runs in its own subscription, so
                    // a failing bind does not end this stream.
                    return@flatMapCompletable Completable.complete()
                } else {
                    if (wechatAuthState != resp.state) {
                        Logger.error("get wechat auth code error, state is not equal.")
                        _uiEvents.tryEmit(UiResult.FailureRes(R.string.account_bind_toast_bind_fail))
                        return@flatMapCompletable Completable.complete()
                    }
                    val code = resp.code
                    bindWechat(code)
                    return@flatMapCompletable Completable.complete()
                }
            }
            .subscribe({
                Logger.info("get wechat auth code success.")
            }, {
                // An Rx error ends the subscription, so later WeChat responses are not handled
                // after this point.
                it.printStackTrace()
                Logger.error("get wechat auth code error = ${it.message}")
                _uiEvents.tryEmit(UiResult.FailureRes(R.string.account_bind_toast_bind_fail))
            })
        )
    }

    sealed class UiResult {
        object Loading : UiResult()
        object BindSuccess : UiResult()
        object UnbindSuccess : UiResult()
        data class FailureRes(val errMsgRes: Int) : UiResult()
        data class Failure(val errorMsg: String) : UiResult()
    }

    sealed class DeleteCheckResult {
        data class Deletable(val userUuid: String) : DeleteCheckResult()
        data class UnDeletable(val reason: String) : DeleteCheckResult()
    }

    /**
     * Only ApiException failures emit an event; any other throwable produces nothing here. Known
     * server error names show the server's message, and the rest show the failureRes string.
     */
    private fun handleBindError(it: Throwable, failureRes: Int) {
        if (it is ApiException) {
            val apiError = ApiError.convertToApiError(it)
            if (apiError == null) {
                _uiEvents.tryEmit(UiResult.FailureRes(failureRes))
                return
            }
            when (apiError.name) {
                "WEIXIN_HAVE_BOUND_APP_ACCOUNT" -> {
                    // The mobile number of the other account is read from the error JSON for the
                    // log only; it is not shown to the user.
                    val bindUser = JSONObject(apiError.errorJson).optString("mobile")
                    Logger.error("bind wechat error, already bind to $bindUser")
                    _uiEvents.tryEmit(UiResult.Failure(apiError.message))
                }

                "WEIXIN_BIND_FAILED",
                "WEIXIN_UNBIND_FAILED" -> {
                    _uiEvents.tryEmit(UiResult.Failure(apiError.message))
                }

                else -> {
                    _uiEvents.tryEmit(UiResult.FailureRes(failureRes))
                }
            }
        }
    }

    /**
     * Sends the auth code to the server as {"code": code}. It emits BindSuccess on success or
     * hands the error to handleBindError with the bind-failure string.
     */
    private fun bindWechat(code: String) {
        disposables.add(userManager.bindThirdParty(JSONObject().put("code", code))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.info("bind wechat success")
                _uiEvents.tryEmit(UiResult.BindSuccess)
            }, {
                Logger.error("bind wechat error = ${it.message}")
                it.printStackTrace()
                handleBindError(it, R.string.account_bind_toast_bind_fail)
            })
        )
    }

    fun startWechatAuth() {
        // Loading is emitted before the install check, so the failure event that follows is what
        // ends the loading state.
        _uiEvents.tryEmit(UiResult.Loading)
        if (!wxApi.isWXAppInstalled) {
            Logger.error("login wechat not installed.")
            _uiEvents.tryEmit(UiResult.FailureRes(R.string.wechat_not_installed))
            return
        }
        val req = SendAuth.Req()
        // The snsapi_userinfo scope asks WeChat for a code that also grants access to profile
        // data.
        req.scope = "snsapi_userinfo"
        req.state = wechatAuthState
        Logger.info("bind wechat scope = ${req.scope}, state = ${req.state}")
        wxApi.sendReq(req)
    }

    /**
     * Success emits Deletable with the uuid that was queried. On failure, UnDeletable is emitted
     * only for an ApiException that converts to an ApiError and has HTTP code 400, carrying the
     * error name as the reason. Every other failure is only logged.
     */
    fun checkAccountDeletable() {
        val userUuid = userManager.currentUserId
        disposables.add(userManager.fetchUserStats(userUuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.info("account delete check result = $it")
                _deleteEvents.tryEmit(DeleteCheckResult.Deletable(userUuid))
            }, {
                it.printStackTrace()
                if (it is ApiException) {
                    val error = ApiError.convertToApiError(it)
                    if (error != null) {
                        Logger.error("account delete check result = $error")
                        if (it.errorCode == 400) {
                            _deleteEvents.tryEmit(DeleteCheckResult.UnDeletable(error.name))
                        }
                    }
                } else {
                    Logger.error("account delete check error ${it.message}")
                }
            })
        )
    }

    /**
     * Nothing runs until the caller subscribes. Each result also refreshes the cached current user
     * before the "weixin_cn" entry is returned as text, which is empty if the entry is absent.
     */
    fun observeWechatName(): Single<String> {
        val uuid = userManager.deviceUuidInSp
        return userManager.getMyInfo(uuid)
            .map {
                userManager.getCurrentUser()?.updateFromServerUser(it)
                JSONObject(it.social).optString("weixin_cn")
            }
    }

    /**
     * Returns true only when a current user exists, its social JSON is non-empty, and that JSON
     * contains a "weixin_cn" key. A malformed social string makes JSONObject throw.
     */
    fun isWechatBound(): Boolean {
        val user = userManager.getCurrentUser() ?: return false
        var bind = false
        if (!user.social.isNullOrEmpty()) {
            val jsonObject = JSONObject(user.social)
            if (jsonObject.has("weixin_cn")) {
                bind = true
            }
        }
        return bind
    }

    fun getWechatNickname(): String {
        // Throws if no user is signed in, so callers must only use this after sign-in.
        val currentUser = userManager.getCurrentUser()!!

        Logger.debug("wechat bind social = ${currentUser.social}")
        val jsonObject = if (isWechatBound()) {
            val social = userManager.getCurrentUser()!!.social
            JSONObject(social).optJSONObject("weixin_cn")
        } else JSONObject()

        Logger.info("wechat bound info = $jsonObject")
        // optJSONObject gives null when "weixin_cn" is not an object, which also yields an empty
        // nickname.
        return jsonObject?.optString("nickname") ?: ""
    }

    /**
     * Emits Loading, then UnbindSuccess when the request succeeds. Failures go through
     * handleBindError with the unbind-failure string.
     */
    fun unbindWechat() {
        _uiEvents.tryEmit(UiResult.Loading)
        disposables.add(
            userManager.fetchServerTime()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.info("unbind wechat success.")
                _uiEvents.tryEmit(UiResult.UnbindSuccess)
            }, {
                Logger.error("unbind wechat error = ${it.message}")
                it.printStackTrace()

                handleBindError(it, R.string.account_bind_toast_unbind_fail)
            })
        )
    }

    companion object {
        fun maskMobile(mobile: String): String {
            if (mobile.length < 4) return mobile  // 手机号太短，直接返回

            // This centres the four masked digits. For "13812345678" (length 11), start = (11-4)/2
            // = 3, so indices 3 to 6 are replaced and the result is "138 **** 5678". A 4-digit
            // input becomes just " **** ".
            val start = (mobile.length - 4) / 2

            return mobile.replaceRange(start, start + 4, " **** ")
        }
    }
}
