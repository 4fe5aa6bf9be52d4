/*
 * Connects a web page's account-binding requests to the Alipay and WeChat authorization SDKs and
 * to Alipay face verification, then reports each outcome back to the page through the JavaScript
 * bridge. attachWebView registers two bridge handlers. "authFundAccount" routes by channel either
 * to an Alipay auth string run on a background thread or to a WeChat SendAuth request.
 * "onFaceVerificationInitial" starts the Alipay verify service. Alipay auth results return to the
 * main thread through AuthHandler, while WeChat responses arrive through onNewIntent; both paths
 * end in postAuthCode, which binds the code to the current user and sends "boundResult" to the
 * page.
 */
package com.synotor.bluemango.ui.web

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import app.logging.Logger
import com.alipay.mobile.android.verify.sdk.ServiceFactory
import com.alipay.mobile.android.verify.sdk.interfaces.IService
import com.alipay.sdk.app.AuthTask
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.web.plugin.DefaultWebPlugin
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import com.synotor.bluemango.util.WeChatPayManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import payment.PayResultMap
import webpage.WebPage
import com.androidnetworking.error.ANError as ApiException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.security.SecureRandom
import wendu.webviewjavascriptbridge.WVJBWebView
import io.reactivex.android.schedulers.AndroidSchedulers

class AuthWebPlugin(webPage: WebPage) : DefaultWebPlugin(webPage) {

    /**
     * pluginType returns this value, and nothing in this class reassigns it.
     */
    private var authType = WebPluginType.AUTH

    /**
     * Set only in attachWebView, so requestAliAuth must not run before the web view is attached or
     * the lateinit access throws.
     */
    private lateinit var alipayAuthService: IService

    /**
     * The handler runs on the main looper and keeps only a weak reference to this plugin, so
     * Alipay results posted from the worker thread are handled on the main thread.
     */
    private val handler = AuthHandler(this)
    private val wxApi: IWXAPI = WeChatPayManager.INSTANCE.wxApi
    /**
     * Holds the state of the latest WeChat request; each new request overwrites it, so only a
     * response for the most recent request passes the check in handleWeixinAuth.
     */
    private var authState = ""

    override val pluginType: WebPluginType get() {
        return authType
    }

    override fun onNewIntent(intent: Intent) {
        // Intents without a "resp" bundle are ignored here.
        val respBundle = intent.getBundleExtra("resp")
        Logger.instance.info("AuthWebPlugin respBundle = $respBundle")
        respBundle?.let {
            val resp = SendAuth.Resp()
            resp.fromBundle(it)
            handleWeixinAuth(resp)
        }
    }

    override fun attachWebView(webView: WVJBWebView) {
        super.attachWebView(webView)

        // The verify SDK is initialized with the application before a service is built for the
        // current activity.
        ServiceFactory.init(MainApplication.getInstance())
        val builder = ServiceFactory.create(webPage.activity)
        alipayAuthService = builder.build()

        webView.registerHandler("authFundAccount") { authInfo, _ ->
            Logger.instance.info("AuthWebPlugin authFundAccount, data = $authInfo")
            handleAuthInfo(authInfo)
        }

        webView.registerHandler("onFaceVerificationInitial") { json, _ ->
            Logger.instance.info("AuthWebPlugin onFaceVerificationInitial, data = $json")
            // optString yields an empty string when certify_id is absent, and that empty id is
            // still passed to the service and echoed back to the page.
            requestAliAuth(
                mapOf(
                    "certifyId" to json.optString("certify_id"),
                    "bizCode" to "FACE_SDK"
                )
            )
        }
    }

    private fun postAuthCode(bindType: Int, authCode: String) {
        val userRepository = webPage.viewModel.userManager
        val userId = userRepository.getCurrentUserId()
        // bindType is 1 for WeChat codes and 0 for Alipay codes, by the callers below; the
        // subscription is added to the view model's disposables so it is cleared with them.
        val disposable = userRepository.bindAuthCode(bindType, authCode, userId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ postAuth ->
                Logger.instance.info("AuthWebPlugin postAuthCode succeed, result = $postAuth")
                updateBindUiAndGetUserInfo(postAuth)
            }, { e ->
                val json = JSONObject()
                json.put("success", false)
                if (e is ApiException) {
                    val code = e.getErrorCode()
                    val body = e.getErrorBody()
                    Logger.instance.error("AuthWebPlugin postAuthCode failed, result = $e, errorCode = $code, errorBody = $body")
                    // A 400 whose body has err_msg ACCOUNT_ALREADY_BOUND is reported to the page
                    // as success true; a body that fails to parse leaves success false.
                    if (e.getErrorCode() == 400) {
                        try {
                            if ("ACCOUNT_ALREADY_BOUND" == JSONObject(e.getErrorBody()).optString("err_msg")) {
                                json.put("success", true)
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                } else {
                    Logger.instance.error("AuthWebPlugin postAuthCode failed, result = $e")
                }
                // Every failure still sends "boundResult", so the page always receives an answer.
                updateBindUiAndGetUserInfo(json)
            })
        webPage.viewModel.disposables.add(disposable)
    }

    private fun requestAliAuth(authInfo: Map<String, String>) {
        Logger.instance.info("AuthWebPlugin requestAliAuth, map = $authInfo")
        alipayAuthService.startService(authInfo, true) { task ->
            val map = if ("9000" != task["resultStatus"]) task else null
            val result = JSONObject()
            result.put("certify_id", authInfo.get("certifyId"))
            if (null != map) {
                result.put("error", map)
            }
            Logger.instance.info("AuthWebPlugin ali auth response = $task, result = $result")
            sendToWeb("onFaceVerificationDone", result)
        }
    }

    private fun startAliAuth(authInfo: String) {
        Thread {
            val authResult = AuthTask(webPage.activity).authV2(authInfo, true)
            // The result is handed back to the main thread through the handler
            val msg = handler.obtainMessage(8193, authResult)
            handler.sendMessage(msg)
        }.start()
    }

    private fun requestWeixinAuth() {
        if (!wxApi.isWXAppInstalled()) {
            // Without WeChat installed, only a toast is shown and the page receives nothing.
            webPage.activity.showToast(R.string.share_wechat_not_support)
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = generateState()
        wxApi.sendReq(req)
    }

    private fun updateBindUiAndGetUserInfo(json: JSONObject) {
        Logger.instance.info("AuthWebPlugin updateBindUIAndGetUserInfo, json = $json")
        sendToWeb("boundResult", json)
    }

    private fun sendToWeb(key: String, json: JSONObject) {
        webPage.webView.callHandler(key, json)
    }

    private fun buildAlipayAuthInfo(json: JSONObject): String {
        // app_id, pid, target_id and sign come from the "body" object, and missing fields become
        // empty values in the string; a missing "body" yields "", which handleAuthInfo treats as
        // failure.
        val jBody = json.optJSONObject("body")
        jBody?.let {
            return "apiname=com.alipay.account.auth" +
                    "&app_id=${jBody.optString("app_id")}" +
                    "&app_name=mc" +
                    "&auth_type=AUTHACCOUNT" +
                    "&biz_type=openservice" +
                    "&method=alipay.open.auth.sdk.code.get" +
                    "&pid=${jBody.optString("pid")}" +
                    "&product_id=APP_FAST_LOGIN" +
                    "&scope=kuaijie" +
                    "&sign_type=RSA2" +
                    "&target_id=${jBody.optString("target_id")}" +
                    "&sign=${jBody.optString("sign")}"
        }
        return ""
    }

    // The state is checked again when the WeChat response comes back
    private fun generateState(): String {
        // A random int, which may be negative, followed by the current user id, for example
        // "-4821" plus the id.
        authState = SecureRandom().nextInt().toString() + webPage.viewModel.userManager.getCurrentUserId()
        return authState
    }

    private fun handleAuthInfo(json: JSONObject) {
        // Any channel other than "ali", including a missing one, falls through to WeChat.
        if ("ali" == json.optString("channel")) {
            val authInfo = buildAlipayAuthInfo(json)
            if (!TextUtils.isEmpty(authInfo)) {
                startAliAuth(authInfo)
            } else {
                Logger.instance.error("AuthWebPlugin authInfo is null!")
            }
        } else {
            requestWeixinAuth()
        }
    }

    private fun handleWeixinAuth(resp: SendAuth.Resp) {
        val errorCode = resp.errCode
        val state = resp.state
        Logger.instance.info("AuthWebPlugin handle weixin auth, errorCode = $errorCode, state = $state")
        // Codes are posted only when errCode is 0 and the echoed state equals the one generated
        // for the latest request.
        if (errorCode == 0 && state == authState) {
            val code = resp.code
            postAuthCode(1, code)
        }
    }

    fun handleAlipayResult(result: Map<String, String>) {
        val payResult = PayResultMap(result)
        val resultInfo = payResult.result
        val resultStatus = payResult.resultStatus

        val logger = Logger.instance
        logger.info("AuthWebPlugin auth status = $resultStatus")
        if (TextUtils.equals(resultStatus, "9000")) {
            logger.info("AuthWebPlugin alipay auth succeed, post auth code now")
            // Items are checked in order; for example "result_code=200" gives "200" after skipping
            // the name and the "=" sign.
            val items = resultInfo?.split("&")
            items?.forEach { item ->
                if (item.contains("result_code")) {
                    val resultCode = item.substring("result_code".length + 1)
                    logger.info("AuthWebPlugin result code = $resultCode")
                    if (!TextUtils.equals(resultCode, "200")) {
                        logger.error("AuthWebPlugin alipay auth failed")
                        // This return leaves the whole function, so later items are skipped, but
                        // an auth_code item placed before a failing result_code has already been
                        // posted.
                        return
                    }
                } else if (item.contains("auth_code")) {
                    val authCode = item.substring("auth_code".length + 1)
                    postAuthCode(0, authCode)
                }
            }
        } else {
            logger.error("AuthWebPlugin alipay auth failed")
        }
    }

    companion object {
        /**
         * A nested, non-inner class, so it holds no implicit reference to the plugin beyond the
         * weak one.
         */
        class AuthHandler(authWebPlugin: AuthWebPlugin) :
            Handler(Looper.getMainLooper()) {

            private val pluginRef: WeakReference<AuthWebPlugin> = WeakReference(authWebPlugin)

            override fun handleMessage(msg: Message) {
                val authWebPlugin = pluginRef.get()
                if (null != authWebPlugin && msg.what == 8193) {
                    @Suppress("UNCHECKED_CAST")
                    authWebPlugin.handleAlipayResult(msg.obj as Map<String, String>)
                }
            }
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE)
    annotation class BindType
}
