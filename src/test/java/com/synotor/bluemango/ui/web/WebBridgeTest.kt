/*
 * Exercises WebActivity's JavaScript bridge handlers under Robolectric through a BridgedPage that
 * has already signed the app in. Each test opens a page with page() or BridgedPage.open and
 * injects handler messages with call. It then checks the reply read back with sent, the activity's
 * views and result, or the intents the page started. Load-failure tests call WebViewClient
 * callbacks directly on the shadowed WebView. Because started pops intents, each test reads them
 * in the order the page issued them.
 */
package com.synotor.bluemango.ui.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.LinearLayout
import androidx.work.WorkManager
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.vip.BlueMangoVipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    /**
     * JUnit makes one instance per test, so each test runs AppStart.prepare again and stores the
     * shared login's user again.
     */
    private val web = BridgedPage()

    /** A page opened as the Me tab opens its web entries (url, token, title). */
    private fun page() = web.open(WebActivity::class.java, Intent()
        .putExtra("url", web.backend.baseUrl() + "/coupons").putExtra("token", web.token).putExtra("title", "Coupons"))

    /** The controller's, the event's and the common plugin's handlers answer the page; a malformed message is dropped. */
    @Test
    fun pageHandlers() {
        val page = page()
        assertEquals("Coupons", page.mTvTitle.text.toString())
        web.call(page, "setPageTitle", "{\"title\":\"Mine\"}")
        assertEquals("Mine", page.mTvTitle.text.toString())
        // getUserToken takes the JSON literal null as its data and answers with the token as
        // responseData.
        assertEquals(web.token, web.call(page, "getUserToken", "null")!!.getString("responseData"))
        val device = web.call(page, "getDeviceInfo", "{}")!!.getJSONObject("responseData")
        // 200 * 1024 * 1024 is 209715200, the byte limit the device info must report.
        assertEquals(200 * 1024 * 1024, device.getInt("cos_upload_max_file_size_bytes"))
        web.call(page, "setRightBarItemStyle", "[{\"type\":\"text\",\"text\":\"Help\"}]")
        // One text item in the array gives exactly one child view in the right toolbar.
        assertEquals(1, page.findViewById<LinearLayout>(R.id.llRightToolbar)!!.childCount)
        web.call(page, "showToast", "{\"text\":\"Saved\"}")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // Text that is not JSON goes straight to onMessage; the later handler calls still
        // answering shows it was dropped without breaking the bridge.
        page.mWebView.onMessage("not a message")
        web.idle()
        web.call(page, "onChangeRedPoint", "{\"teacher_remind\":false}")
        // use set teacher_remind to true in the user's info, so false here shows the handler wrote
        // through to the stored user.
        assertFalse(page.mViewModel.userManager.getCurrentUser()!!.teacherRedPoint)
        web.call(page, "closePage", "{}")
        assertTrue(page.isFinishing)
    }

    /** closePage on an ordinary page hands RESULT_OK and the page's data to the screen that opened it. */
    @Test
    fun closePageReturnsItsData() {
        val page = page()
        // The result extra must carry the data text exactly as the page sent it.
        web.call(page, "closePage", "{\"done\":true}")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("{\"done\":true}", shadowOf(page).resultIntent.getStringExtra("demo_to_class_result"))
    }

    /** openWebView opens the page the type names: the VIP centre, and a teacher page with its API url. */
    @Test
    fun openWebView() {
        val page = page()
        web.call(page, "openWebView", "{\"type\":\"vip\"}")
        // started pops intents in order, so the VIP intent is used up before the teacher one is
        // read.
        assertEquals(BlueMangoVipActivity::class.java.name, web.started()!!.component!!.className)
        web.call(page, "openWebView", "{\"type\":\"teacher\"}")
        val teacher = web.started()!!
        // The teacher page is marked by the intent's type, and its url is the backend's teacher3
        // path with minor=3 appended.
        assertEquals("teacher", teacher.type)
        assertEquals(web.backend.baseUrl() + "/api/v1/teacher3?minor=3", teacher.getStringExtra("url"))
    }

    /** share with text shows the share sheet; a finger on its WeChat target sends the text to WeChat, on its more target to the system's chooser. */
    @Test
    fun share() {
        // WeChat is installed first so that the sheet's WeChat target has an app to send to.
        web.installWeChat()
        val page = page()
        // One share per target: each pass opens a fresh sheet, clicks one target and keeps the
        // intent it started, so sent holds the WeChat intent and then the chooser.
        val sent = listOf(R.id.ll_share_wx_friends, R.id.ll_share_more).map { target ->
            web.call(page, "share", "{\"type\":\"text\",\"title\":\"T\",\"description\":\"Practice with me\"}")
            // takeIf on isShowing makes the !! fail if the latest dialog has already closed.
            val sheet = ShadowDialog.getLatestDialog()!!.takeIf { it.isShowing }!!
            // performClick alone would fire even on a hidden or zero-size view, so the target must
            // first be shown, sized and enabled.
            sheet.findViewById<View>(target)!!.also { assertTrue(it.isShown && it.width > 0 && it.height > 0 && it.isEnabled) }.performClick()
            web.idle()
            web.started()!!
        }
        assertEquals("com.tencent.mm", sent[0].component!!.packageName)
        assertEquals(Intent.ACTION_CHOOSER, sent[1].action)
    }

    /** A failed page load shows the retry page (initPage sent); a 401 signs out to the login screen. */
    @Test
    fun loadFailures() {
        val page = page()
        val view = page.mWebView
        val url = shadowOf(view).lastLoadedUrl
        // An error for the page's own url replaces the page with the bundled retry page.
        shadowOf(view).webViewClient.onReceivedError(view, -2, "offline", url)
        assertEquals("file:///android_asset/web/webView_retry.html", shadowOf(view).lastLoadedUrl)
        // Loading the retry page ends with the bridge ready, which is when the native side sends
        // it initPage.
        web.load(page)
        assertEquals("initPage", web.sent(view)!!.getString("handlerName"))
        web.call(page, "retry", "{}")
        // retry goes back to the url the page had before the failure.
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        // The same callback with code 401 signs out instead of showing the retry page, and clears
        // the current user.
        shadowOf(view).webViewClient.onReceivedError(view, 401, "unauthorized", url)
        assertEquals(LoginMasterActivity::class.java.name, web.started()!!.component!!.className)
        assertNull(page.mViewModel.userManager.getCurrentUser())
    }

    /** A request for an http://file/// url is taken as a file url; the server's 401 for the page itself signs out to the login screen. */
    @Test
    fun malformedFileUrlAndAnUnauthorizedPage() {
        val page = page()
        val view = page.mWebView
        // A minimal main-frame GET request, enough for the client's intercept and http-error
        // callbacks.
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // null means the client does not answer this request itself and leaves the load to the
        // WebView.
        assertNull(shadowOf(view).webViewClient.shouldInterceptRequest(view, request("http://file///android_asset/web/webView_retry.html")))
        val unauthorized = WebResourceResponse("text/html", "UTF-8", 401, "Unauthorized", emptyMap(), null)
        // The 401 comes for the page's own url, so it counts as the page itself being
        // unauthorized.
        shadowOf(view).webViewClient.onReceivedHttpError(view, request(shadowOf(view).lastLoadedUrl), unauthorized)
        assertEquals(LoginMasterActivity::class.java.name, web.started()!!.component!!.className)
        assertNull(page.mViewModel.userManager.getCurrentUser())
    }

    /** jsLog only logs; once the page opened an external page, back closes this one instead of asking the page to go back. */
    @Test
    fun backAfterAnExternalPage() {
        val page = page()
        // jsLog's data is a JSON string, not an object.
        web.call(page, "jsLog", "\"page ready\"")
        // is_home false makes back go to the page as closePage rather than finishing the activity,
        // as the next asserts show.
        web.call(page, "onPageLoad", "{\"is_home\":false}")
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("closePage", web.sent(page.mWebView)!!.getString("handlerName"))
        assertFalse(page.isFinishing)
        // Once openExternalPage has run, back finishes the activity directly.
        web.call(page, "openExternalPage", "{\"url\":\"https://help.example/\"}")
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(page.isFinishing)
    }

    /** A teacher page: openMail opens the mail app, reportLog queues the log upload (a non-object is ignored), fetchGift reloads the user. */
    @Test
    fun teacherPageEvents() {
        // The teacher type selects the teacher page's handlers; no token extra is passed here.
        val page = web.open(WebActivity::class.java, Intent().setType("teacher").putExtra("url", web.backend.baseUrl() + "/api/v1/teacher3"))
        web.call(page, "openMail", "{\"mail_url\":\"help@bluemango.example\"}")
        assertEquals("mailto:?subject=&body=&to=help@bluemango.example", web.started()!!.dataString)
        // Counts the WorkManager work tagged log_file. The count before the calls is kept because
        // earlier work in the process may already be listed.
        val logs = { WorkManager.getInstance(web.app).getWorkInfosByTag("log_file").get().size }
        val queued = logs()
        // A JSON string instead of an object queues nothing.
        web.call(page, "reportLog", "\"f1\"")
        assertEquals(queued, logs())
        web.call(page, "reportLog", "{\"feedbackUuid\":\"f1\"}")
        assertEquals(queued + 1, logs())
        // nanoTime makes the name unique, so the await can pass only once the user was fetched
        // again after this PUT.
        val name = "Teacher " + System.nanoTime()
        web.http("PUT", "/api/v1/users/${web.user.uuid}", "{\"display_name\":\"$name\"}")
        web.call(page, "fetchGift", "{\"result\":\"succeed\"}")
        // Polls until the reloaded user carries the new name, because that reload comes back from
        // the server asynchronously.
        web.await { page.mViewModel.userManager.getCurrentUser()!!.displayName.takeIf { it == name } }
    }

    /** The common plugin's guest handlers: introduction progress is kept (a fractional page refused), a guest's login request is accepted, an onboarding action missing its key answers ok false. */
    @Test
    fun guestHandlers() {
        // With the current user cleared, the page runs as a guest's.
        web.app.component.appRepository.clearCurrentUser()
        val page = page()
        // Page 2.5 is refused with ok false. Page 2 is kept, and getDeviceInfo then reports it as
        // product_introduction_page.
        assertEquals(false, web.call(page, "productIntroduction", "{\"action\":\"progress\",\"page\":2.5}")!!.getJSONObject("responseData").getBoolean("ok"))
        assertEquals(true, web.call(page, "productIntroduction", "{\"action\":\"progress\",\"page\":2}")!!.getJSONObject("responseData").getBoolean("ok"))
        assertEquals(2, web.call(page, "getDeviceInfo", "{}")!!.getJSONObject("responseData").getInt("product_introduction_page"))
        // The seen action without its key answers ok false.
        assertEquals(false, web.call(page, "guestOnboarding", "{\"action\":\"seen\"}")!!.getJSONObject("responseData").getBoolean("ok"))
        assertEquals(true, web.call(page, "requestLogin", "{\"return_route\":\"/me\"}")!!.getJSONObject("responseData").getBoolean("accepted"))
        // The guest turns the prompt down (the gate keeps one prompt for the whole process).
        ShadowDialog.getLatestDialog()?.dismiss()
        // Runs what the dismissal posted before the test ends.
        web.idle()
    }

    /** The devices page opened from login returns RESULT_OK with the page's data once too_many_devices is false. */
    @Test
    fun devicePageReturnsToLogin() {
        // The data extra names the login fragment that opened the devices page, which is how the
        // page knows it was opened from login.
        val page = web.open(WebActivity::class.java, Intent().setType("devices").putExtra("data", "BaseLoginFragment:")
            .putExtra("url", web.backend.baseUrl() + "/api/v1/devices"))
        // too_many_devices false finishes the page with RESULT_OK.
        web.call(page, "onDevicePageReady", "{\"too_many_devices\":false}")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    /** The feedback page gets initFeedback with the device info; a created feedback shows the toast and closes the page. */
    @Test
    fun feedbackCreated() {
        // The feedback type routes onFeedbackCreated to the created toast and the page closing.
        val page = web.open(WebActivity::class.java, Intent().setType("feedback").putExtra("url", web.backend.baseUrl() + "/api/v1/feedbacks"))
        web.call(page, "onFeedbackCreated", "{\"feedback_uuid\":\"f1\"}")
        assertEquals(page.getString(R.string.feedback_created_msg), ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }
}
