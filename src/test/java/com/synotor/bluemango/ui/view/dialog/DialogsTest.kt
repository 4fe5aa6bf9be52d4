/*
 * Exercises dialogs that each do a job of their own, opening each one from the app code that shows
 * it: a web page's bridge call, a dialog built over a bare host activity, or a message into a
 * screen's WebView. The shared BridgedPage in web provides the app, its backend, the token and
 * helpers to open pages, call bridge handlers, idle the looper and wait for results. Tests set
 * state through the shared repository, such as client config or the current user's score counts,
 * before showing a dialog, then check its effects: a gallery insert, a started market or WeChat
 * intent, a permission request, or a record on the backend.
 */
package com.synotor.bluemango.ui.view.dialog

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.provider.MediaStore
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.classroom.ClassroomFragment
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import org.robolectric.shadows.ShadowLooper
import java.util.UUID
import java.util.concurrent.TimeUnit
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.officialAccount.SubscribeResult
import com.synotor.bluemango.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import android.view.View
import android.widget.ImageView
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.model.ClientConfig
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.ui.web.BridgedPage
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.RewardEligibility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The dialogs that carry a job of their own, each from the app code that shows it. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * One harness per test instance, shared by every helper below.
     */
    private val web = BridgedPage()
    /**
     * Read through the harness's app on each access.
     */
    private val repo get() = web.app.component.appRepository

    /**
     * The page URL is built on the backend's base URL and opened with the harness token; the type
     * defaults to none and marks the notification pages below.
     */
    private fun page(type: String? = null) = web.open(WebActivity::class.java, Intent().setType(type)
        .putExtra("url", web.backend.baseUrl() + "/api/v1/page").putExtra("token", web.token))

    /** A page's pay-failed alert shows the customer-service QR code; saving it puts it in the gallery. */
    @Test
    fun customerServiceQrCodeIsSavedToTheGallery() {
        val page = page()
        // The alert type selects the customer-service QR code dialog.
        web.call(page, "showAlert", "{\"type\":\"alert_pay_failed_contact_customer\"}")
        val dialog = ShadowDialog.getLatestDialog() as QrCodeDialog
        // Waits until the QR image view holds a drawable before saving.
        web.await { dialog.findViewById<ImageView>(R.id.iv_qr_code)!!.drawable }
        dialog.findViewById<View>(R.id.bt_qr_code_save)!!.performClick()
        assertEquals(page.getString(R.string.action_save_image_alert_title), ShadowToast.getTextOfLatestToast())
        // single fails unless exactly one insert went to external images.
        val saved = shadowOf(page.contentResolver).insertStatements.single { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }
        assertEquals("qin_qr_code_vip.jpg", saved.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        // Saving also closes the dialog.
        assertFalse(dialog.isShowing)
    }

    /** The upgrade prompt opens the market; a forced one has no cancel and stays up, a normal one counts its showing. */
    @Test
    fun upgradePromptOpensTheMarket() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Both alert types run on the same host and repository, one after the other.
        for (type in listOf("force", "normal")) {
            // Each pass writes a client config with the alert type, title, text and an alert_count
            // of 3.
            repo.saveClientConfig(ClientConfig("{\"version\":{\"alert_type\":\"$type\",\"alert_title\":\"New\",\"alert_info\":\"Update\",\"alert_count\":3}}"))
            val dialog = VersionUpgradeDialog(host).apply { show() }
            val cancel = dialog.findViewById<View>(R.id.tvCancel)!!
            // The cancel is gone exactly when the type is force.
            assertEquals(type, type == "force", cancel.visibility == View.GONE)
            dialog.onBackPressed()
            // Back dismisses neither kind.
            assertTrue(type, dialog.isShowing)
            dialog.findViewById<View>(R.id.tvUpgrade)!!.performClick()
            val market = shadowOf(web.app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, market.action)
            assertTrue(market.dataString, market.dataString!!.contains(web.app.packageName))
            // After the tap a forced prompt is still up and a normal one is closed.
            assertEquals(type, type == "force", dialog.isShowing)
        }
        // Two prompts were shown, but only the normal one counted, giving 1.
        assertEquals(1, repo.getClientConfig().displayCount)
    }

    /**
     * Writes the user's other info, carrying the given score counts, inside a realm transaction.
     */
    private fun scores(counts: String) = repo.getCurrentUser()!!.let { user ->
        user.realm.runInTransaction { user.setOtherInfo("{\"score_counts\":$counts}") }
    }

    /** Going to the store from the rating dialog opens the market and ends the rating rewards. */
    @Test
    fun ratingGoesToTheMarketOnce() {
        repo.saveClientConfig(ClientConfig("{\"device_category\":\"A\"}"))
        scores("{\"80\":1}")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With device category A and a single score entry the bonus can be granted.
        assertTrue(RewardEligibility.tryGrantBonus())
        val dialog = RatingDialog(host).apply { show() }
        dialog.findViewById<View>(R.id.tv_positive)!!.performClick()
        // The positive button opens the market page for this app's package.
        assertTrue(shadowOf(web.app).nextStartedActivity.dataString!!.startsWith("market://details?id=" + web.app.packageName))
        scores("{\"80\":1,\"90\":1}")
        // With a second score entry added after the market visit, no bonus is granted.
        assertFalse(RewardEligibility.tryGrantBonus())
    }

    /** A booking with notifications off and no permission shows the app's prompt first; accepting it asks the system. */
    @Test
    fun notificationGuideAfterABooking() {
        // Notifications are off at the system, so the page's request must go through the app's own
        // prompt.
        shadowOf(web.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val page = page("notification")
        web.call(page, "requestNotifyGuide", "{\"channel\":\"app_push\"}")
        val prompt = ShadowDialog.getLatestDialog() as DefaultConfirmDialog
        // The prompt title is the pre-prompt string formatted with the app name.
        assertEquals(page.getString(R.string.notification_pre_prompt_title, page.getString(R.string.app_name)),
            prompt.findViewById<android.widget.TextView>(R.id.tv_default_title)!!.text.toString())
        prompt.findViewById<View>(R.id.tv_default_confirm)!!.performClick()
        // Accepting posts the system request; idling lets it run.
        web.idle()
        // Exactly one permission, POST_NOTIFICATIONS, is asked of the system.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
    }

    /**
     * WeChat notices a page turns on for an account without WeChat go through the official-account
     * subscription: WeChat is asked, its answer is reported to the server, the to-WeChat dialog
     * opens WeChat and coming back to the app finishes the subscription. A mini-program's answer
     * after it leaves the listener: a second subscribe answer still reaches the server.
     */
    @Test
    fun officialAccountSubscription() {
        web.installWeChat()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val results = mutableListOf<SubscribeResult>()
        // Collects only the first element of each pair the subject emits.
        val watch = SubjectHolder.oaSubscribeResultSubject.subscribe { results.add(it.first) }
        val page = page("notification")
        web.call(page, "setNotifyStatus", "{\"channel\":\"weixin\",\"status\":\"on\"}")
        // Waits for the bridge's reply to setNotifyStatus, which must report the subscription as
        // started.
        val answer = web.await { web.sent(page.mWebView)?.takeIf { it.optString("responseId") == "js_setNotifyStatus" } }
        assertEquals("STARTED", answer.getJSONObject("responseData").getString("result"))
        // WeChat answers a subscription with a message whose extra info carries the result.
        val subscribed = { openId: String -> ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply {
            messageExt = "weixin://resp?wx_internal_resptype=subscribemessage&scene=1001&action=confirm&openid=$openId&template_id=t1"
        } } }
        // Delivers that message to the app's WeChat entry activity as a bundle.
        web.fromWeChat(WXEntryActivity::class.java, subscribed("o1")::toBundle)
        val toWeChat = web.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.bt_to_wechat) }
        toWeChat.performClick()
        assertEquals("com.tencent.mm", web.started()!!.component!!.packageName)
        // Pausing and resuming the process lifecycle plays the user leaving for WeChat and coming
        // back.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // Stops collecting before the results are checked, so the list no longer changes.
        watch.dispose()
        assertTrue(results.toString(), SubscribeResult.FinishResult in results)
        // A mini-program answer comes in first, then a second subscription answer with another
        // open id.
        web.fromWeChat(WXEntryActivity::class.java, WXLaunchMiniProgram.Resp().apply { extMsg = "{}" }::toBundle)
        web.fromWeChat(WXEntryActivity::class.java, subscribed("o2")::toBundle)
        // The backend's subscribe record for this user must end up with the second open id, o2.
        web.await { web.backend.record("subscribe", web.user.uuid)!!["open_id"].takeIf { it == "o2" } }
        // Takes main down so it does not outlive the test.
        main.pause().stop().destroy()
    }

    /** A student's lesson from the classroom tab is tested first; the result's enter button reports the check and opens the room. */
    @Test
    fun networkCheckBeforeAClass() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The classroom tab is main's only ClassroomFragment.
        val classroom = main.supportFragmentManager.fragments.filterIsInstance<ClassroomFragment>().single()
        val chat = UUID.randomUUID().toString()
        // The lesson's config asks for a network check, so a NetworkDialog comes up before the
        // room opens.
        classroom.mWebView.onMessage("{\"handlerName\":\"enterVideoLesson\",\"data\":{\"chat_uuid\":\"$chat\",\"owner_uuid\":\"t1\",\"config\":{\"check_network\":true}}}")
        web.idle()
        val dialog = ShadowDialog.getLatestDialog() as NetworkDialog
        val enter = dialog.findViewById<View>(R.id.goto_classroom)!!
        // The test ends when its time is up (15 s); the stand-in's speed test reports the best quality.
        web.await { enter.takeIf { it.isShown }.also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) } }.performClick()
        web.idle()
        // Entering starts the live room from main and closes the dialog.
        assertEquals(LiveRoomActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        assertFalse(dialog.isShowing)
    }
}
