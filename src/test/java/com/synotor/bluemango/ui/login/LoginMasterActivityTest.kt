package com.synotor.bluemango.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.AppStart.await
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.LoginType
import com.synotor.bluemango.ui.login.fragment.codeCheck.CodeCheckFragment
import com.synotor.bluemango.ui.login.fragment.phoneLogin.PhoneLoginFragment
import com.synotor.bluemango.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginMasterActivityTest {
    private lateinit var activity: LoginMasterActivity

    private fun open() {
        AppStart.prepare()
        activity = Robolectric.buildActivity(LoginMasterActivity::class.java).setup().get()
        // A tap within a second of the last one is ignored as a repeat; each test's clock starts
        // alike, so each one's taps come later than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2L * ++opened))
    }

    private fun view(id: Int): View = activity.findViewById<View>(id)!!
    private fun click(id: Int) { view(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun type(id: Int, text: String) { (view(id) as TextView).text = text; shadowOf(Looper.getMainLooper()).idle() }

    /** The screens the app started, in order. */
    private fun started(): List<String> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .map { it.component!!.className.substringAfterLast('.') }.toList()

    /** The login screen's phone step, as a person reaches it: phone login, number, privacy, send. */
    private fun requestPhoneCode(phone: String): String {
        open()
        click(R.id.btn_login_phone)
        // One-step sign-in finds no carrier network (JVerification stand-in): phone login opens.
        await("phone login") { activity.supportFragmentManager.fragments.firstOrNull { it is PhoneLoginFragment } }
        type(R.id.etPhone, phone)
        click(R.id.iv_privacy)
        click(R.id.tvSendPhoneCode)
        val code = await("sms code") { backend.lastCode(phone) }
        await("code screen") { activity.findViewById<View>(R.id.mEtCodeReal) }
        return code
    }

    @Test
    fun phoneCodeLoginStoresTheUserAndOpensMain() {
        type(R.id.mEtCodeReal, requestPhoneCode("13800000001"))
        await("main screen") { started().takeIf { "MainActivity" in it } }
        assertEquals("13800000001", activity.viewModel.userManager.getCurrentUser()!!.mobile)
    }

    @Test
    fun wrongCodeShowsTheErrorUnderTheBoxes() {
        val code = requestPhoneCode("13800000002")
        type(R.id.mEtCodeReal, if (code == "0000") "1111" else "0000")
        val error = activity.findViewById<TextView>(R.id.tvCodeError)!!
        await("error") { error.text.toString().takeIf { error.isShown && it.isNotEmpty() } }
        assertEquals(null, activity.viewModel.userManager.getCurrentUser())
    }

    @Test
    fun emailCodeLogin() {
        open()
        val email = "learner@example.com"
        activity.viewModel.sendSmsCode(LoginType.Email, "", "", email)
        activity.showFragment(CodeCheckFragment.newEmailInstance(LoginType.Email, email))
        val code = await("email code") { backend.lastCode(email) }
        type(R.id.mEtCodeReal, code)
        await("main screen") { started().takeIf { "MainActivity" in it } }
        assertEquals(email, activity.viewModel.userManager.getCurrentUser()!!.email)
    }

    private fun onScreen(text: String, v: View = activity.window.decorView): Boolean =
        v is TextView && v.text.toString() == text ||
            v is android.view.ViewGroup && (0 until v.childCount).any { onScreen(text, v.getChildAt(it)) }

    /** WeChat's answer as the WeChat app hands it to the app's WXEntryActivity. */
    private fun wechatAnswers(grant: String, state: String) {
        val extras = Bundle()
        SendAuth.Resp().apply { errCode = 0; code = grant; this.state = state }.toBundle(extras)
        val content = "weixin://sendresp"
        val intent = Intent(activity, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).create()
    }

    @Test
    fun wechatLoginBindsAPhoneThenOpensMain() {
        open()
        click(R.id.btn_login_phone)
        val phoneStep = await("phone login") { activity.supportFragmentManager.fragments.firstOrNull { it is PhoneLoginFragment } as PhoneLoginFragment? }
        click(R.id.iv_privacy)
        click(R.id.iv_login_wechat)
        await("not installed") { onScreen(activity.getString(R.string.wechat_not_installed)).takeIf { it } }
        // The state the view model puts on its request comes back with WeChat's answer.
        val state = LoginViewModel::class.java.getDeclaredField("wechatAuthState")
            .apply { isAccessible = true }.get(phoneStep.viewModel) as String
        wechatAnswers("grant-1", state)
        // No account has this WeChat id yet: the app asks for a phone to bind.
        await("bind phone") { activity.findViewById<View>(R.id.et_phone_num) }
        type(R.id.et_phone_num, "138 0000 0003")
        click(R.id.tv_auth_code_get)
        type(R.id.et_auth_code, await("voice code") { backend.lastCode("13800000003") })
        click(R.id.bt_bound)
        await("main screen") { started().takeIf { "MainActivity" in it } }
        assertEquals("13800000003", activity.viewModel.userManager.getCurrentUser()!!.mobile)
    }

    companion object {
        private val backend get() = AppStart.backend
        private var opened = 0
    }
}
