package com.synotor.bluemango.ui.login

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import app.logging.Logger

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.PrivacyBean

import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.LoginRequest
import com.synotor.bluemango.ui.login.fragment.phoneLogin.PhoneLoginFragment
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.VolcEventHelper
import com.synotor.bluemango.util.dpToPxInt

import org.json.JSONObject

import tracking.VolcUserProfiles

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs carrier one-step login through the JVerification SDK and falls back to phone login. The
 * companion's initSdk initializes the SDK and runs pre-login, reporting readiness through onReady;
 * startOneStepLogin then installs the page layout from buildAuthConfig and opens the auth page.
 * AuthEventListener turns page events into loading state, analytics and the loginInProgress flag.
 * onLoginResult routes the final code to the view model's one-step login, an error message or
 * PhoneLoginFragment. An invisible closeButton on the page anchors PrivacyHintPopup, which the SDK
 * shows through hintToast.
 */
class OneStepLoginManager(private val activity: LoginMasterActivity,
                          private val loadingView: View) {

    /**
     * Written only by AuthEventListener: true on event 6, false on event 7.
     */
    private val loginInProgress = AtomicBoolean(false)

    /**
     * Created on first use with the activity; buildAuthConfig sizes and places it, and
     * PrivacyHintToast reads its position, so the config must be built before a hint is shown.
     */
    private val closeButton: ImageView by lazy {
        ImageView(activity)
    }
    private val hintPopup: PrivacyHintPopup by lazy {
        PrivacyHintPopup(activity.layoutInflater)
    }
    /**
     * Handed to the SDK through enableHintToast, so the SDK's hint toast goes to PrivacyHintToast.
     */
    private val hintToast: HintToast by lazy {
        PrivacyHintToast(activity)
    }

    /**
     * Replaces Toast.show without calling super, so the toast itself never appears and only
     * showContent runs.
     */
    abstract class HintToast(context: Context) : Toast(context) {
        override fun show() {
            showContent()
        }

        abstract fun showContent()
    }

    inner class PrivacyHintToast(context: LoginMasterActivity) : HintToast(context) {
        override fun showContent() {
            // The position comes from closeButton's right and top within its parent, shifted 24dp
            // left and down; closeButton must already be laid out, or both values are 0.
            hintPopup.show(closeButton, closeButton.right - dpToPxInt(24),
                    closeButton.top + dpToPxInt(24))
        }
    }

    inner class AuthEventListener(private val loginActivity: LoginMasterActivity) : AuthPageEventListener() {
        override fun onEvent(code: Int, msg: String?) {
            Logger.info("authPage code = $code, msg = $msg")
            // Event 1 clears the view model's loading flag, and events 6 and 7 toggle
            // loginInProgress. Event 8, logged as the one-step login click, shows loading and
            // sends analytics. Other codes are only logged.
            when (code) {
                1 -> loginActivity.viewModel.loading.set(false)
                6 -> loginInProgress.set(true)
                7 -> loginInProgress.set(false)
                8 -> {
                    loginActivity.showLoading(true)
                    loginActivity.viewModel.loading.set(true)
                    AnalyticsEvents.sendEvent(activity, "login_oneStep_clicked")
                    VolcEventHelper.dispatch(VolcUserProfiles.current())
                }
                else -> {}
            }
        }
    }

    private fun buildAuthConfig(): JVerifyUIConfig {
        val loginActivity = activity
        // Each link is a URL template from ServerUrls with the channel substituted through
        // String.format.
        val privacyLink = String.format(ServerUrls.getPrivacyPolicyUrl(),
                DateUtils.getChannel()) // 隐私政策链接
        val serviceLink = String.format(ServerUrls.getTermsOfServiceUrl(),
                DateUtils.getChannel()) // 服务协议链接
        val privacyPolicyText = loginActivity.getString(R.string.login_page_privacy_link)
        val servicePolicyText = loginActivity.getString(R.string.login_page_service_link)

        val pageLogoView = TextView(loginActivity)
        pageLogoView.text = loginActivity.getString(R.string.app_slogan_one_line)
        pageLogoView.textSize = 12f
        pageLogoView.setTextColor(pageLogoView.resources.getColor(R.color.color_login_text_gery))
        val logoTextHeight = dpToPxInt(16)
        val logoTextParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, logoTextHeight).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        logoTextParams.setMargins(0, dpToPxInt(154), 0, 0)
        pageLogoView.layoutParams = logoTextParams

        // 其他登录
        val otherLoginText = TextView(loginActivity)
        otherLoginText.text = loginActivity.getString(R.string.login_oneStep_login_mobile_title)
        otherLoginText.textSize = 16f
        otherLoginText.gravity = Gravity.CENTER
        otherLoginText.setTextColor(otherLoginText.resources.getColor(R.color.all_general_text))
        otherLoginText.setBackgroundResource(R.drawable.bg_rectangle_radius_border_e3_24)
        val otherLoginWidth = dpToPxInt(300)
        val otherLoginHeight = dpToPxInt(48)
        val otherLoginParams = RelativeLayout.LayoutParams(otherLoginWidth, otherLoginHeight).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            setMargins(0, dpToPxInt(390), 0, 0)
        }
        otherLoginText.layoutParams = otherLoginParams

        // 第三方登录底部文字
        val bottomText = TextView(loginActivity)
        bottomText.text = loginActivity.getString(R.string.login_sign_up_third_party)
        bottomText.textSize = 12f
        bottomText.gravity = Gravity.CENTER
        bottomText.setTextColor(bottomText.resources.getColor(R.color.color_login_text_gery))
        val bottomTextParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                dpToPxInt(16)).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }


        bottomTextParams.setMargins(0, 0, 0, dpToPxInt(136))
        bottomText.layoutParams = bottomTextParams

        // 微信第三方登录按钮
        val bottomWx = ImageView(loginActivity)
        bottomWx.setImageResource(R.drawable.ic_wechat_logo_round)
        val bottomWxParams = RelativeLayout.LayoutParams(dpToPxInt(48), dpToPxInt(48)).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }

        bottomWxParams.setMargins(0, 0, 0, dpToPxInt(72))
        bottomWx.layoutParams = bottomWxParams

        // 自定义授权view
        val loadingParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        // Full-size and centered, so the loading view covers the auth page once the SDK adds it.
        loadingView.layoutParams = loadingParams

        // Hides the activity's own loading before the auth page takes over.
        loginActivity.hideLoading()

        // 隐私勾选提示气泡的定位锚点
        val margin = 32
        closeButton.layoutParams = RelativeLayout.LayoutParams(margin, margin).apply {
            // These dp margins match setPrivacyOffsetX(48) and setPrivacyTopOffsetY(280) below,
            // placing the anchor at the privacy checkbox.
            setMargins(dpToPxInt(48), dpToPxInt(280), 0, 0)
        }
        closeButton.setBackgroundColor(Color.RED)
        // INVISIBLE rather than GONE keeps the view laid out, so its right and top stay usable as
        // popup coordinates.
        closeButton.visibility = View.INVISIBLE

        val builder = JVerifyUIConfig.Builder()
        // The privacy entries drop the last character of each string resource, so a resource of 5
        // characters is shown as its first 4, and an empty resource would throw. enableHintToast
        // routes the SDK's hint to hintToast.
        builder.setNavTransparent(true)
                .setNavReturnImgPath("ic_navbar_close")
                .setLogoImgPath("ic_login_logo")
                .setLogoHeight(124)
                .setLogoWidth(84)
                .setLogoOffsetY(30)
                .setSloganHidden(true)
                .setNumberColor(Color.BLACK)
                .setNumberSize(22)
                .setNumberFieldHeight(30)
                .setNumFieldOffsetY(210)
                .setNumberTextBold(true)
                .setCheckedImgPath("ic_login_terms_check_select")
                .setUncheckedImgPath("ic_login_terms_check_normal")
                .setPrivacyCheckboxSize(16)
                .setPrivacyTextSize(12)
                .setPrivacyOffsetX(48)
                .setPrivacyTopOffsetY(280)
                .setPrivacyWithBookTitleMark(true)
                .setPrivacyNavReturnBtnPath("ic_close_blue_32dp")
                .setPrivacyNavColor(Color.TRANSPARENT)
                .setPrivacyNavTitleTextColor(Color.BLACK)
                .setPrivacyVirtualButtonTransparent(true)
                .setAppPrivacyColor(loginActivity.resources.getColor(R.color.color_login_text_gery),
                    loginActivity.resources.getColor(R.color.colorPrimary))
                .setPrivacyNameAndUrlBeanList(listOf(
                    PrivacyBean(privacyPolicyText.substring(0, privacyPolicyText.length - 1),
                            privacyLink, ""),
                    PrivacyBean(servicePolicyText.substring(0, servicePolicyText.length - 1),
                            serviceLink, "")))
                .setLogBtnText(loginActivity.getString(R.string.login_oneStep_login_local_title))
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnTextBold(true)
                .setLogBtnHeight(48)
                .setLogBtnWidth(300)
                .setLogBtnOffsetY(332)
                .setNeedCloseAnim(false)
                .setLogBtnImgPath("selector_login_send_code")
                .setVirtualButtonColor(Color.TRANSPARENT)
                .enableHintToast(true, hintToast)

        // Only otherLoginText is registered with the flag true; closeButton and loadingView take
        // callbacks that do nothing.
        builder
            .addCustomView(otherLoginText, true) { context, view ->
                onOtherLoginClicked(loginActivity, context, view) }
                .addCustomView(closeButton, false) { context, view -> onCloseButtonAttached(context, view) }
                .addCustomView(loadingView, false) { context, view -> onLoadingViewAttached(context, view) }

        return builder.build()
    }


    private fun onOtherLoginClicked(loginActivity: LoginMasterActivity, context: Context, view: View) {
        // Reports the switch with the "sms" login map before replacing the auth flow with
        // PhoneLoginFragment.
        val map: MutableMap<String, String> = LoginRequest.getLoginReportMap("sms")
        AnalyticsEvents.sendEventWithMap(loginActivity, "login_other_clicked", map)
        loginActivity.showFragment(PhoneLoginFragment.newInstance())
    }

    private fun onCloseButtonAttached(context: Context, view: View) {
        // NO-OP
    }

    private fun onLoadingViewAttached(context: Context, view: View) {
        // NO-OP
    }

    fun dismissAuthPage() {
        // The dismiss callback clears the view model's loading flag whatever code it gets.
        JVerificationInterface.dismissLoginAuthActivity(true) { code, msg -> onAuthDismissed(code, msg) }
    }

    private fun onAuthDismissed(code: Int, msg: String?) {
        activity.viewModel.loading.set(false)
    }

    /**
     * Start JVerify login auth page
     */
    fun startOneStepLogin() {
        val loginActivity = activity
        // Must precede loginAuth so the page opens with this layout; each call rebuilds the config
        // but reuses the same lazy closeButton and hintToast.
        JVerificationInterface.setCustomUIWithConfig(buildAuthConfig())
        // Each login gets a 5000 ms timeout and a fresh AuthEventListener; the result arrives in
        // onLoginResult.
        JVerificationInterface.loginAuth(loginActivity, LoginSettings().apply {
            timeout = 5000
            isAutoFinish = true
            authPageEventListener = AuthEventListener(loginActivity)
        }) {
            code, content, operator, operatorReturn -> onLoginResult(loginActivity, code, content, operator, operatorReturn) }
    }

    private fun onLoginResult(activity: LoginMasterActivity, code: Int,
                              content: String?, operator: String?, operatorReturn: JSONObject?) {
        Logger.info("code = $code, content = $content, operator = $operator, operatorReturn = $operatorReturn")
        // Only 6000 passes content to loginOneStep and leaves loading shown; it relies on content
        // being non-null for that code. 6001 and 6004 show an error message with content.
        when (code) {
            6000 -> {
                activity.viewModel.loginOneStep(content!!)
            }
            6001, 6004 -> {
                activity.showMessage(activity.getString(R.string.login_alert_error_type_oneStep) + ": $content")
            }
            else -> {
                Logger.error("one step login error = $content")
            }
        }
        // Every code but 6000 and 6002 also opens PhoneLoginFragment. For example, 6001 shows the
        // message and then the fragment, while 6002 is only logged and stays put.
        if (code != 6000 && code != 6002) {
            activity.showFragment(PhoneLoginFragment.newInstance())
            Logger.error("one step login init error = $content")
        }

        // Any code but 6000 hides loading, so 6002 ends with loading hidden and no fragment.
        if (code != 6000) {
            activity.hideLoading()
        }
    }

    companion object {
        fun initSdk(context: Context, onReady: (Boolean) -> Unit) {
            // Reports not-ready first, so the caller starts from false; onReady may later be
            // called a second time with the pre-login result.
            onReady(false)
            JVerificationInterface.setDebugMode(false)
            JVerificationInterface.setLocationEanable(context, false)
            // The init result code is ignored, because tryPreLogin checks isInitSuccess itself;
            // 5000 is the timeout passed to the SDK.
            JVerificationInterface.init(context, 5000) { code, msg ->
                tryPreLogin(context, onReady)
            }
        }

        private fun tryPreLogin(context: Context, onReady: (Boolean) -> Unit) {
            // If init failed or verification isn't available, onReady is not called again and
            // readiness stays false.
            if (JVerificationInterface.isInitSuccess() && JVerificationInterface.checkVerifyEnable(context)) {
                JVerificationInterface.preLogin(context, 5000) { code, msg, obj ->
                    onPreLoginResult(onReady, code, msg, obj)
                }
            }
        }

        private fun onPreLoginResult(onReady: (Boolean) -> Unit, code: Int, msg: String?, obj: JSONObject?) {
            // Only code 7000 counts as ready: 7000 gives true and any other code gives false.
            onReady(code == 7000)
        }

    }
}
