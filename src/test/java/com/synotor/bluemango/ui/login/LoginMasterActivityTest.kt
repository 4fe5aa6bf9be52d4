/*
 * Drives the login screen under Robolectric the way a person would, against the backend AppStart
 * prepares, and checks what each sign-in path leaves behind. open() builds the activity and moves
 * the main-looper clock forward. click and type go through reach, so only views that show, have a
 * size and are enabled are touched, and await polls until its block yields a non-null value. Codes
 * are read back from backend.lastCode, so a code must be sent before it is read. The phone helpers
 * build on one another: typePhone opens phone login and types the number, requestPhoneCode ticks
 * privacy and sends, and signIn types the code and waits for MainActivity.
 */
package com.synotor.bluemango.ui.login

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.network.ApiPaths
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.qrlogin.QrLoginScannerActivity
import com.synotor.bluemango.util.BlueMangoRoutes
import com.synotor.bluemango.AppStart.await
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.LoginType
import com.synotor.bluemango.ui.login.fragment.codeCheck.CodeCheckFragment
import com.synotor.bluemango.ui.login.fragment.phoneLogin.PhoneLoginFragment
import com.synotor.bluemango.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginMasterActivityTest {
    /**
     * Set by open(); every helper reads it, so each test calls open, directly or through a helper,
     * before anything else.
     */
    private lateinit var activity: LoginMasterActivity

    private fun open() {
        AppStart.prepare()
        // setup() runs create, start, resume and makes the activity visible, so views are laid out
        // before reach checks their size. The idle below grows with the open count, so the first
        // open idles 2 seconds, the second 4 and the third 6, keeping each test's taps past the
        // one-second guard.
        activity = Robolectric.buildActivity(LoginMasterActivity::class.java).setup().get()
        // A tap within a second of the last one is ignored as a repeat; each test's clock starts
        // alike, so each one's taps come later than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2L * ++opened))
    }

    /**
     * The !! fails the test at once when the id is not in the current view tree, instead of
     * passing null along.
     */
    private fun view(id: Int): View = activity.findViewById<View>(id)!!
    /** As a finger taps and types: only a view that shows, has a size and is enabled; text key by key. */
    private fun reach(id: Int): View = view(id).also {
        // The failure message names the view by its resource entry name, so it says which view a
        // finger could not have reached.
        assertTrue("${it.resources.getResourceEntryName(id)} shown, sized and enabled", it.isShown && it.width > 0 && it.height > 0 && it.isEnabled)
    }
    /**
     * Idling the main looper after the click lets posted work, such as fragment transactions, run
     * before the next step looks at the screen.
     */
    private fun click(id: Int) { reach(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun type(id: Int, text: String) {
        val field = reach(id) as TextView
        // The field is cleared first, then filled one character at a time with the looper idled
        // after each, so text listeners see every intermediate value as they would from a
        // keyboard.
        field.text = ""
        text.forEach { field.append(it.toString()); shadowOf(Looper.getMainLooper()).idle() }
    }

    /** The screens the app started, in order. */
    private fun started(): List<String> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .map { it.component!!.className.substringAfterLast('.') }.toList()

    /** Phone login as a person reaches it, with the number typed as plain digits. */
    private fun typePhone(phone: String) {
        open()
        click(R.id.btn_login_phone)
        // One-step sign-in finds no carrier network (JVerification stand-in): phone login opens.
        await("phone login") { activity.supportFragmentManager.fragments.firstOrNull { it is PhoneLoginFragment } }
        // The number can be typed only once the fragment exists, since etPhone lives in its
        // layout.
        type(R.id.etPhone, phone)
    }

    /** The login screen's phone step, as a person reaches it: phone login, number, privacy, send. */
    private fun requestPhoneCode(phone: String): String {
        typePhone(phone)
        // The privacy box is ticked before sending; without it the send shows a hint and no code
        // reaches the backend.
        click(R.id.iv_privacy)
        click(R.id.tvSendPhoneCode)
        // The backend records the code it issued, so the test reads the real one; a non-null value
        // also shows the send request reached the server.
        val code = await("sms code") { backend.lastCode(phone) }
        // The code step has replaced phone login once mEtCodeReal can be found.
        await("code screen") { activity.findViewById<View>(R.id.mEtCodeReal) }
        return code
    }

    @Test
    fun phoneCodeLoginStoresTheUserAndOpensMain() {
        signIn("13800000001")
        // The stored user's mobile matching the typed number shows that the login response was
        // kept.
        assertEquals("13800000001", activity.viewModel.userManager.getCurrentUser()!!.mobile)
    }

    @Test
    fun sendWithTheBoxUntickedShowsTheHintAndSendsNoCode() {
        // Unlike requestPhoneCode, iv_privacy is never tapped here.
        typePhone("13800000006")
        click(R.id.tvSendPhoneCode)
        // The hint is shown in a PopupWindow, outside the activity's own views, so it is looked up
        // through the application's latest popup.
        val hint = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<TextView>(R.id.tvHint)!!
        assertTrue(hint.isShown)
        assertEquals(activity.getString(R.string.login_privacy_check_hint), hint.text.toString())
        // A null last code for this number means the backend never received a send for it.
        assertEquals(null, backend.lastCode("13800000006"))
    }

    @Test
    fun wrongCodeShowsTheErrorUnderTheBoxes() {
        val code = requestPhoneCode("13800000002")
        // Types any code except the issued one: 1111 when the issued code is 0000, otherwise 0000,
        // so an issued 4821 gets 0000.
        type(R.id.mEtCodeReal, if (code == "0000") "1111" else "0000")
        val error = activity.findViewById<TextView>(R.id.tvCodeError)!!
        // Waits until the error text is both shown and non-empty.
        await("error") { error.text.toString().takeIf { error.isShown && it.isNotEmpty() } }
        // No user is stored after the wrong code.
        assertEquals(null, activity.viewModel.userManager.getCurrentUser())
    }

    @Test
    fun emailCodeLogin() {
        open()
        val email = "learner@example.com"
        // The email path is driven through the view model and showFragment rather than by taps,
        // with the phone and area arguments left empty.
        activity.viewModel.sendSmsCode(LoginType.Email, "", "", email)
        activity.showFragment(CodeCheckFragment.newEmailInstance(LoginType.Email, email))
        val code = await("email code") { backend.lastCode(email) }
        // Nothing is tapped after the code is typed, so the code screen submits by itself once the
        // code is complete.
        type(R.id.mEtCodeReal, code)
        await("main screen") { started().takeIf { "MainActivity" in it } }
        assertEquals(email, activity.viewModel.userManager.getCurrentUser()!!.email)
    }

    /**
     * Walks the view tree depth-first and is true when any TextView's text equals the given text
     * exactly; it does not check whether that view is visible.
     */
    private fun onScreen(text: String, v: View = activity.window.decorView): Boolean =
        v is TextView && v.text.toString() == text ||
            v is android.view.ViewGroup && (0 until v.childCount).any { onScreen(text, v.getChildAt(it)) }

    /** WeChat's answer as the WeChat app hands it to the app's WXEntryActivity. */
    private fun wechatAnswers(grant: String, state: String) {
        val extras = Bundle()
        // errCode 0 is success; SendAuth.Resp writes the grant code and the state into the bundle
        // in the form the WeChat SDK reads back.
        SendAuth.Resp().apply { errCode = 0; code = grant; this.state = state }.toBundle(extras)
        val content = "weixin://sendresp"
        // The intent is addressed to WXEntryActivity and carries the content, SDK version and
        // sending package as extras, so it arrives as if the WeChat app had sent it.
        val intent = Intent(activity, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
        // Only create() runs, since WXEntryActivity reads its intent there; it is never resumed.
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).create()
    }

    @Test
    fun wechatLoginBindsAPhoneThenOpensMain() {
        open()
        click(R.id.btn_login_phone)
        // The fragment is kept, not just awaited, because its view model's private state is read
        // below.
        val phoneStep = await("phone login") { activity.supportFragmentManager.fragments.firstOrNull { it is PhoneLoginFragment } as PhoneLoginFragment? }
        click(R.id.iv_privacy)
        click(R.id.iv_login_wechat)
        // The test device has no WeChat app, so the tap ends in the not-installed message and
        // WeChat's answer is sent in by hand.
        await("not installed") { onScreen(activity.getString(R.string.wechat_not_installed)).takeIf { it } }
        // The state the view model puts on its request comes back with WeChat's answer.
        val state = LoginViewModel::class.java.getDeclaredField("wechatAuthState")
            .apply { isAccessible = true }.get(phoneStep.viewModel) as String
        wechatAnswers("grant-1", state)
        // No account has this WeChat id yet: the app asks for a phone to bind.
        await("bind phone") { activity.findViewById<View>(R.id.et_phone_num) }
        type(R.id.et_phone_num, "13800000003")
        // Asks the backend for a code for the number to bind; the test then reads that code back
        // through lastCode.
        click(R.id.tv_auth_code_get)
        type(R.id.et_auth_code, await("voice code") { backend.lastCode("13800000003") })
        // bt_bound submits the number and code, and the main screen should follow.
        click(R.id.bt_bound)
        await("main screen") { started().takeIf { "MainActivity" in it } }
        assertEquals("13800000003", activity.viewModel.userManager.getCurrentUser()!!.mobile)
    }

    /**
     * A getter, so each use goes back to the application's component.
     */
    private val repo get() = MainApplication.getInstance().component.appRepository

    private fun signIn(phone: String) {
        // The code is typed with nothing tapped afterwards; the code screen submits it.
        type(R.id.mEtCodeReal, requestPhoneCode(phone))
        await("main screen") { started().takeIf { "MainActivity" in it } }
    }

    @Test
    fun logoutSignsTheDeviceOutOnTheServer() {
        signIn("13800000004")
        // The token is saved before the call below, after which the repository holds no current
        // user.
        val token = repo.accessToken
        // blockingAwait waits for the Completable to finish, so the checks that follow see its
        // result.
        repo.getSettings().blockingAwait()
        assertEquals(null, repo.getCurrentUser())
        // The same user-info endpoint the app calls, built from the backend's base URL, the
        // /api/v1/ prefix and ApiPaths.USER_INFO.
        val userInfo = URL(backend.baseUrl() + "/api/v1/" + ApiPaths.USER_INFO)
        // Polls until the server answers the old token with HTTP 401, showing the token was
        // revoked on the server and not only dropped on the phone.
        await("token revoked") {
            (userInfo.openConnection() as HttpURLConnection).apply { setRequestProperty("x-access-token", token) }
                .responseCode.takeIf { it == 401 }
        }
    }

    @Test
    fun desktopQrLoginOpensTheConfirmPageWithTheScannedRequest() {
        signIn("13800000005")
        // The camera permission is granted before the scanner is built, so its setup does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The scanner's intent carries GuestLoginGate.counter as session_revision, the current
        // value.
        val scanner = Robolectric.buildActivity(QrLoginScannerActivity::class.java,
            Intent().putExtra("session_revision", GuestLoginGate.counter)).setup().get()
        val barcodeView = scanner.findViewById<DecoratedBarcodeView>(R.id.scanner)!!.barcodeView
        // BarcodeView keeps its decode callback in a private field; reflection hands it to the
        // test, which feeds results as if the camera had decoded them.
        val scanned = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
            .get(barcodeView) as BarcodeCallback
        // Each result carries only text and the QR format, with no raw bytes, result points or
        // source image.
        fun scan(text: String) = scanned.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
        scan("not a login code")
        // Text that is not a login link leaves the scanner open and shows the qr_login_invalid
        // hint.
        assertEquals(scanner.getString(R.string.qr_login_invalid), scanner.findViewById<TextView>(R.id.scan_hint)!!.text.toString())
        val request = "0b6c2a52-6a7e-4d1e-9d0c-2f4f1f0d7a11"
        // A link with a request_uuid query parameter is taken, and its value is what the confirm
        // URL is built from.
        scan("https://desktop.example/login?request_uuid=$request")
        val confirm = shadowOf(scanner).nextStartedActivity
        // The confirm page's URL is this request's route with scanner_return=1 appended, and the
        // access token goes with it as its own extra.
        assertEquals(BlueMangoRoutes.getDesktopLoginConfirmUrl(request) + "&scanner_return=1", confirm.getStringExtra("url"))
        assertEquals(repo.accessToken, confirm.getStringExtra("token"))
    }

    /** A login on another phone with this device, straight against the backend. */
    private fun loginElsewhere(phone: String, device: String) {
        // Each post sends a JSON body and fails the test unless the server answers 200.
        fun post(path: String, body: String) = (URL(backend.baseUrl() + "/api/v1/" + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            // device-info names the device, so the backend counts these logins against the same
            // device as the app.
            setRequestProperty("device-info", """{"device_uuid":"$device"}""")
            outputStream.use { it.write(body.toByteArray()) }
            assertEquals(200, responseCode)
        }
        post(ApiPaths.SMS_CODE, """{"phone":"$phone"}""")
        // The code is read right after the send returned 200, so lastCode already holds it.
        post(ApiPaths.LOGIN_CODE, """{"login_type":"mobile","phone":"$phone","code":"${backend.lastCode(phone)}"}""")
    }

    @Test
    fun accountLimitOfTheDeviceAndARepeatedCodeRequestShowTheAppsErrors() {
        // The code is requested first, so the five other logins happen before this one is
        // submitted.
        val code = requestPhoneCode("13800000010")
        // Five accounts have used this device already.
        (11..15).forEach { loginElsewhere("138000000$it", repo.deviceUuidInSp) }
        type(R.id.mEtCodeReal, code)
        // Waits for an AppCompat AlertDialog that is showing, returning it once it is.
        val limit = await("account limit") { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }
        val message = limit.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // Each number shows masked and numbered, so 13800000011 appears as item 1 as 138****0011
        // and 13800000015 as item 5 as 138****0015.
        assertTrue(message, message.contains("1. 138****0011") && message.contains("5. 138****0015"))
        limit.dismiss()
        // Back on the phone step, a second code within the minute is refused.
        activity.onBackPressedDispatcher.onBackPressed()
        Thread.sleep(1000) // the send button takes one tap a second
        // Idling after the real sleep runs the work the back press posted before the next taps.
        shadowOf(Looper.getMainLooper()).idle()
        click(R.id.iv_privacy)
        click(R.id.tvSendPhoneCode)
        await("rate limit") { onScreen(activity.getString(R.string.login_error_1102)).takeIf { it } }
    }

    companion object {
        private val backend get() = AppStart.backend
        /**
         * Kept in the companion because JUnit builds a new test instance per test, so the count of
         * opens, and with it the idle in open, keeps growing across tests.
         */
        private var opened = 0
    }
}
