/*
 * Robolectric tests that drive the app's web bridge from the native side. Each test opens an
 * activity through one BridgedPage and calls a handler by name with a JSON argument string. It
 * then checks what follows: a popup, toast, dialog, progress view or started Intent, or the JSON
 * sent back into the page's WebView. Immediate answers are read from the responseData of the
 * object call returns. Answers that come after a click or later work are read through sent, after
 * idle or inside await.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.vip.PurchaseActivity
import com.synotor.bluemango.ui.web.BridgedPage
import com.synotor.bluemango.ui.web.WebActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebPluginsTest {
    private val web = BridgedPage()

    /**
     * Opens WebActivity on the backend's page URL with the helper's token. type becomes the Intent
     * type, which picks the page in the tests below; the null default leaves it unset.
     */
    private fun page(type: String? = null) = web.open(WebActivity::class.java, Intent().setType(type)
        .putExtra("url", web.backend.baseUrl() + "/api/v1/page").putExtra("token", web.token))

    /** channelSelection shows the channel popup; paying with its default channel tells the page payWithChannel ali. */
    @Test
    fun channelSelection() {
        // channelSelection is called on PurchaseActivity, not WebActivity, opened with the
        // online_store purchase type.
        val page = web.open(PurchaseActivity::class.java, Intent().putExtra("purchase_type", "online_store"))
        web.call(page, "channelSelection", "{\"price\":\"30.00\"}")
        // The shadow application records the last PopupWindow shown, which here is the channel
        // picker the call opened.
        val popup: PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<android.view.View>(R.id.tvGoPayIt)!!.performClick()
        // The payWithChannel message follows the click, so pending work is run with idle() before
        // sent() reads it.
        web.idle()
        val sent = web.sent(page.mWebView)!!
        assertEquals("payWithChannel", sent.getString("handlerName"))
        assertEquals("ali", sent.getJSONObject("data").getString("channel"))
    }

    /** A file attachment downloads into the account's cache and the PDF opens in the preview; the cache check then says so. */
    @Test
    fun attachmentDownload() {
        // The credential answer may carry session_token inside data or at its top level, and both
        // shapes are accepted.
        val session = JSONObject(web.http("GET", "/api/v1/credential/cos")).let { it.optJSONObject("data") ?: it }.getString("session_token")
        val url = web.backend.baseUrl() + "/cos/attachment/notes/score.pdf"
        (java.net.URL(url).openConnection() as java.net.HttpURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            setRequestProperty("x-cos-security-token", session)
            outputStream.use { it.write("%PDF-1.4\n%%EOF\n".toByteArray()) }
            assertEquals(200, responseCode)
        }
        val page = page()
        val query = "{\"url\":\"$url\",\"name\":\"score.pdf\"}"
        assertEquals(false, web.call(page, "hasCachedAttachment", query)!!.get("responseData"))
        web.call(page, "downloadAttachment", "{\"url\":\"$url\",\"name\":\"score.pdf\",\"type\":\"file\"}")
        // takeIf turns any started Intent that is not the PDF preview into null, so only the
        // preview is returned.
        val preview = web.await { web.started()?.takeIf { it.component?.className == AttachmentPdfPreviewActivity::class.java.name } }
        assertTrue(preview.toString(), preview.extras!!.keySet().isNotEmpty())
        assertEquals(true, web.call(page, "hasCachedAttachment", query)!!.get("responseData"))
    }

    /** wechatCustomerService with open_way browser opens the customer url outside the app. */
    @Test
    fun customerServiceInBrowser() {
        val page = page()
        web.call(page, "wechatCustomerService", "{\"open_way\":\"browser\",\"customer_url\":\"https://help.example/chat\"}")
        val opened = web.started()!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://help.example/chat", opened.dataString)
    }

    /** On the fund-account page a WeChat binding without WeChat says so; a face verification comes back to the page unfinished. */
    @Test
    fun fundAccountAuth() {
        val page = page("intent_type_teacher_fund")
        web.call(page, "authFundAccount", "{\"channel\":\"wx\"}")
        assertEquals(page.getString(R.string.share_wechat_not_support), ShadowToast.getTextOfLatestToast())
        web.call(page, "onFaceVerificationInitial", "{\"certify_id\":\"c1\"}")
        // Only the message whose handlerName is onFaceVerificationDone counts; it must echo
        // certify_id c1 and carry an error key.
        val done = web.await { web.sent(page.mWebView)?.takeIf { it.optString("handlerName") == "onFaceVerificationDone" } }
        assertEquals("c1", done.getJSONObject("data").getString("certify_id"))
        assertTrue(done.getJSONObject("data").has("error"))
    }

    /** accountRemoved on the delete-account page signs out and leaves the login screen as the only one. */
    @Test
    fun accountRemoved() {
        web.signIn("13907003101")
        val page = page("delete_account")
        web.call(page, "accountRemoved", "{}")
        val login = web.await { web.started()?.takeIf { it.component?.className == LoginMasterActivity::class.java.name } }
        // FLAG_ACTIVITY_CLEAR_TASK on the login Intent is what leaves the login screen as the only
        // one in the task.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(page.mViewModel.userManager.getCurrentUser() != null)
    }

    /** On the notification page the device switch set by the page reads back through getNotifyStatus. */
    @Test
    fun notifyStatus() {
        val page = page("notification")
        web.call(page, "setNotifyStatus", "{\"channel\":\"app_push\",\"status\":\"on\"}")
        // getNotifyStatus answers at once, so its status is read from the call's responseData, not
        // from a later sent message.
        val status = web.call(page, "getNotifyStatus", "{\"channel\":\"app_push\"}")!!.getJSONObject("responseData")
        assertEquals("on", status.getString("status"))
    }

    /** A loading toast stays until dismissToast; a failed order query asks the user and the choice goes back to the page. */
    @Test
    fun alerts() {
        val page = page()
        val loading = page.findViewById<View>(R.id.progress_bar_view)!!
        web.call(page, "showToast", "{\"type\":\"toast_query_order_status\",\"text\":\"Checking\",\"need_loading\":true,\"max_duration\":30}")
        assertEquals(View.VISIBLE, loading.visibility)
        web.call(page, "dismissToast", "{}")
        assertEquals(View.GONE, loading.visibility)
        web.call(page, "showAlert", "{\"type\":\"alert_query_order_failed\",\"data\":{\"title\":\"Not paid yet\",\"desc\":\"Check again?\"}}")
        val alert = ShadowDialog.getLatestDialog()!!
        assertEquals("Not paid yet", alert.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // Confirming the alert answers the showAlert call: the reply carries responseId
        // js_showAlert and click_type requery, and the dialog closes.
        alert.findViewById<View>(R.id.tv_confirm)!!.performClick()
        web.idle()
        val answer = web.sent(page.mWebView)!!
        assertEquals("js_showAlert", answer.getString("responseId"))
        assertEquals("requery", answer.getJSONObject("responseData").getString("click_type"))
        assertFalse(alert.isShowing)
    }

    /** selectAttachment opens the picker; the picked PDF is uploaded to the page's bucket and its JSON answers the page. */
    @Test
    fun attachmentUpload() {
        val page = page()
        web.call(page, "selectAttachment", "{\"type\":\"file\",\"bucket\":\"attachment\",\"path\":\"notes\",\"allowed_extensions\":[\"pdf\"]}")
        val picker = web.started()!!
        // The file to pick is written into the activity's files directory and returned as a
        // content Uri through MediaFiles.toContentUri, as a document picker would return it.
        val file = java.io.File(page.filesDir, "score.pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }
        // receiveResult answers the captured picker Intent with RESULT_OK and that Uri, as if the
        // user had picked the file.
        shadowOf(page).receiveResult(picker, android.app.Activity.RESULT_OK, Intent().setData(com.synotor.bluemango.util.MediaFiles.toContentUri(page, file)))
        // The upload reply arrives after the pick, so it is awaited by its responseId
        // js_selectAttachment.
        val answer = web.await { web.sent(page.mWebView)?.takeIf { it.optString("responseId") == "js_selectAttachment" } }
        assertEquals(answer.toString(), "success", answer.getJSONObject("responseData").getString("result"))
        val attachment = answer.getJSONObject("responseData").getJSONArray("attachments").getJSONObject(0)
        assertEquals("attachment", attachment.getString("bucket_name"))
        assertEquals("score.pdf", attachment.getString("name"))
    }
}
