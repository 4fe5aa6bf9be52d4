/*
 * Delivers push messages through JPushInterface and checks what the app does with them. The first
 * test changes the user's display name on the backend, delivers REFRESH_USER_INFO and waits for
 * the stored user to show the new name. It then delivers a tapped notification and reads the
 * activity that was started. The second test starts MainActivity, loads its ClassroomFragment's
 * web view in BridgedPage and delivers a WEBVIEW_POST_EVENT aimed at that page.
 */
package com.synotor.bluemango.push

import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.synotor.bluemango.service.SignedInApp
import com.synotor.bluemango.ui.classroom.ClassroomFragment
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.web.BridgedPage
import com.synotor.bluemango.ui.web.WebActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageReceiverTest {
    /**
     * Pushes as the push service delivers them to the manifest's receiver: REFRESH_USER_INFO has
     * the app fetch the user again, and a tapped feedback notification opens the feedback page.
     */
    @Test
    fun refreshPushFetchesTheUserAndATappedNotificationOpensItsPage() {
        val signedIn = SignedInApp()
        // The name is changed on the backend only, so the stored user shows it only after the app
        // fetches the user again.
        signedIn.http("PUT", "/api/v1/users/${signedIn.user.uuid}", "{\"display_name\":\"Mia\"}")
        JPushInterface.deliverCustomMessage(signedIn.app, "{\"version\":1,\"ctype\":\"REFRESH_USER_INFO\"}")
        // awaitUntil's result is asserted, so the test fails if the new name never appears.
        assertTrue(signedIn.awaitUntil { signedIn.repo.getCurrentUser()!!.displayName == "Mia" })

        val tapped = NotificationMessage().apply { notificationExtras = "{\"customView\":\"feedback\"}" }
        JPushInterface.deliverNotification(signedIn.app, tapped, true)
        // Work the delivery queued on the main looper runs here, before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(signedIn.app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, opened.component!!.className)
        // The page url must carry the signed-in user's uuid as user_uuid.
        assertTrue(opened.getStringExtra("url")!!.contains("user_uuid=${signedIn.user.uuid}"))
    }

    /** A WEBVIEW_POST_EVENT push naming the classroom page reaches that page on the main screen. */
    @Test
    fun webViewPostEventReachesItsPage() {
        val web = BridgedPage()
        web.signIn("13907003131")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(web.app, MainActivity::class.java)).setup().get()
        web.idle()
        // The main screen must hold exactly one ClassroomFragment. Its web view is the page the
        // push names as classroom.
        val classroom = main.supportFragmentManager.fragments.filterIsInstance<ClassroomFragment>().single()
        web.load(classroom.webView)
        val config = JSONObject().put("event", "reload_lessons")
        JPushInterface.deliverCustomMessage(web.app, JSONObject().put("version", 1).put("ctype", "WEBVIEW_POST_EVENT")
            .put("msg_content", JSONObject().put("webview_name", "classroom").put("event_config", config)).toString())
        // Each main-thread task is looked at: a domain check ending meanwhile may speak to the page after the push.
        val looper = shadowOf(Looper.getMainLooper())
        // Tasks run one at a time until the page's last message carries the config or no task is
        // left. The assertion then checks that last message.
        while (web.sent(classroom.webView)?.optJSONObject("data")?.toString() != config.toString() && !looper.isIdle) looper.runOneTask()
        assertEquals(config.toString(), web.sent(classroom.webView)!!.getJSONObject("data").toString())
    }
}
