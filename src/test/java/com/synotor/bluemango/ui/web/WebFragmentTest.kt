/*
 * Checks WebFragment tab pages inside MainActivity. Messages reach each tab's WebView directly or
 * through BridgedPage, and the test checks MainActivity's views and the messages sent back to the
 * pages. The shown tab is the one WebFragment that is both resumed and visible; the hidden tabs
 * are the ones not resumed. tabPagesHearTheApp signs in a separate account before it changes that
 * account's feature controls on the server.
 */
package com.synotor.bluemango.ui.web

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import cn.jpush.android.api.NotificationMessage
import com.google.android.material.tabs.TabLayout
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.push.PushMessageReceiver
import com.synotor.bluemango.ui.main.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {
    private val web = BridgedPage()

    /** The shown tab's page hides and shows MainActivity's bottom bar; a tab not shown leaves it be. */
    @Test
    fun tabPageHidesAndShowsTheBottomBar() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(web.app, MainActivity::class.java)).setup().get()
        web.idle()
        val bar = main.findViewById<View>(R.id.bottom_navigation_view)!!
        val pages = main.supportFragmentManager.fragments.filterIsInstance<WebFragment>()
        fun tabbar(page: WebFragment, display: Boolean) {
            // The message has no callbackId, so no reply is expected.
            page.webView.onMessage("{\"handlerName\":\"setTabbarUIState\",\"data\":{\"is_display\":$display}}")
            web.idle()
        }
        tabbar(pages.single { it.isResumed && it.isVisible }, false)
        assertEquals(View.GONE, bar.visibility)
        // Pages of hidden tabs asking to show the bar must not change it, so the bar stays GONE.
        pages.filter { !it.isResumed }.forEach { tabbar(it, true) }
        assertEquals(View.GONE, bar.visibility)
        tabbar(pages.single { it.isResumed && it.isVisible }, true)
        assertEquals(View.VISIBLE, bar.visibility)
    }

    /**
     * The shown tab's page lights the Me tab's subject-info entry and hears a domain change and the app going to the
     * background; the event a push left for the message tab reaches its page when that tab shows.
     */
    @Test
    fun tabPagesHearTheApp() {
        web.signIn("13907003102")
        val config = JSONObject().put("event", "refresh_messages")
        // The push arrives before MainActivity exists, so the event it carries must be held until
        // the message tab shows.
        PushMessageReceiver().onNotifyMessageArrived(web.app, NotificationMessage().apply {
            notificationExtras = JSONObject().put("recipient_account_uuid", web.user.uuid).put("customView", "message")
                .put("customViewParams", JSONObject().put("event_config", config)).toString()
        })
        // Turns on student_subject_info_ui for the user before MainActivity starts, so the Me tab
        // has the subject-info entry.
        web.http("PUT", "/api/v1/users/${web.user.uuid}", "{\"feature_control\":{\"student_subject_info_ui\":true}}")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(web.app, MainActivity::class.java)).setup().get()
        web.idle()
        val pages = main.supportFragmentManager.fragments.filterIsInstance<WebFragment>()
        val shown = pages.single { it.isResumed && it.isVisible }
        // The shown page is loaded first so that its bridge is ready before handlers are called.
        web.load(shown.webView)
        web.call(shown.webView, "setEntryBadgeUI", "{\"scope\":\"me\",\"entry\":\"subject_info\",\"badge\":1}")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.view_subject_info_red_point)!!.visibility)
        // A new domain is pushed into NetworkCheckManager's stream, and the shown page is expected
        // to get it in its data's domain field.
        NetworkCheckManager.domainChanges().onNext("https://api2.portal.example/")
        web.idle()
        assertEquals("https://api2.portal.example/", web.sent(shown.webView)!!.getJSONObject("data").getString("domain"))

        val message = pages.single { it.fragmentType == "message" }
        val tabs = main.findViewById<TabLayout>(R.id.bottom_navigation_view)!!
        // Finds the tab labelled Messages by its text and clicks its view, so the test does not
        // rely on the tab order.
        tabs.getTabAt((0 until tabs.tabCount).first { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_tab_text)!!.text == "Messages" })!!.view.performClick()
        web.idle()
        // Its page finishes and its bridge is up before the load completes: the event goes out once it has.
        val view = message.webView
        shadowOf(view).webViewClient.onPageFinished(view, shadowOf(view).lastLoadedUrl)
        view.onBridgeReady()
        web.idle()
        shadowOf(view).webChromeClient.onProgressChanged(view, 100)
        // The data sent must equal the event_config object put in the push, compared as JSON text.
        assertEquals(config.toString(), web.sent(view)!!.getJSONObject("data").toString())
        // The process goes to the background (its lifecycle owner's stop; in the suite earlier tests' activities stay started).
        web.app.onStop(ProcessLifecycleOwner.get())
        web.idle()
        // The shown page is told background as plain string data, not an object.
        assertEquals("background", web.sent(shown.webView)!!.getString("data"))
    }
}
