/*
 * Signs a user in through the login view model against the AppStart backend, lets SplashActivity
 * start MainActivity after the privacy agreement, then drives MainActivity's tabs, intents, web
 * pages, dialogs, broadcast receivers and background work. signInAndStart sets data, token, main
 * and controller and must come first in each signed-in test; guest tests call AppStart.prepare and
 * open directly instead. After each action the main looper is idled or AppStart.await polls, so
 * posted work has run before the asserts. leaveTheScreen destroys the screen after every test, so
 * nothing it showed reaches the next test.
 */
package com.synotor.bluemango.ui.main

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.net.Uri
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.work.WorkManager
import app.data.DataManager
import cn.jpush.android.api.JPushInterface
import com.google.android.material.tabs.TabLayout
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.receiver.DateChangeReceiver
import com.synotor.bluemango.receiver.NetworkConnectivityReceiver
import com.synotor.bluemango.receiver.TimeZoneChangeReceiver
import com.synotor.bluemango.data.network.model.LoginType
import com.synotor.bluemango.ui.feedback.FeedbackActivity
import com.synotor.bluemango.ui.classroom.ClassroomFragment
import com.synotor.bluemango.ui.qrlogin.QrLoginScannerActivity
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.setting.SettingActivity
import com.synotor.bluemango.ui.splash.SplashActivity
import com.synotor.bluemango.ui.vip.BlueMangoVipActivity
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.ui.web.WebFragment
import com.synotor.bluemango.util.SubjectHolder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowStatFs
import com.synotor.bluemango.util.NotificationGuideManager
import com.synotor.bluemango.ui.view.dialog.DefaultConfirmDialog
import java.time.Duration
import java.util.TimeZone

/** MainActivity as a signed-in user reaches it: a phone-code login, then the launcher (Splash). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Set by signInAndStart from the application's component; guest tests never set it.
     */
    private lateinit var data: DataManager
    /**
     * The access token at sign-in, compared later to show the session was kept, or revoked on the
     * backend.
     */
    private lateinit var token: String
    private lateinit var main: MainActivity
    /**
     * The lifecycle handle for the current MainActivity, used to send new intents, pause, resume,
     * recreate and destroy it.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>
    /**
     * A getter, so after a rebuild it finds the new activity's TabLayout rather than the old
     * one's.
     */
    private val tabs get() = main.findViewById<TabLayout>(R.id.bottom_navigation_view)!!

    /** A phone-code login on the login screen, then the launcher as Android starts it. */
    private fun signInAndStart() {
        // prepare returns the launcher intent, which starts Splash as Android would from the home
        // screen.
        val launcher = AppStart.prepare()
        data = MainApplication.getInstance().component.appRepository as DataManager
        // logins counts across tests, so each sign-in gets a fresh number: the first is
        // 13800121001, the second 13800121002.
        val phone = "1380012" + (1000 + ++logins)
        val login = Robolectric.buildActivity(LoginMasterActivity::class.java).setup().get()
        login.viewModel.sendSmsCode(LoginType.Mobile, phone, "86", "")
        // The backend records the code it issued for this number, and await returns it once it
        // exists.
        val code = AppStart.await("sms code") { AppStart.backend.lastCode(phone) }
        login.viewModel.login(LoginType.Mobile, phone, "86", null, code)
        // Waits until the repository reports a login, then returns its token.
        token = AppStart.await("login") { data.accessToken.takeIf { data.isLoggedIn } }
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // Splash first shows the privacy dialog; agreeing is what lets it go on to the next
        // screen.
        AppStart.await("privacy dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnAgree) }.performClick()
        // The intent Splash started is opened as MainActivity's own, so main starts with whatever
        // Splash put on it.
        val next = AppStart.await("main screen") { shadowOf(splash).nextStartedActivity }
        open(next)
    }

    /** The screen is left as a person leaves it, so what it showed (a login prompt) does not outlive the test. */
    @After
    fun leaveTheScreen() {
        // controller is unset when a test failed before opening the screen, and main is already
        // destroyed when the test destroyed it itself; both cases are skipped.
        if (::controller.isInitialized && !main.isDestroyed) controller.pause().stop().destroy()
    }

    private fun open(intent: Intent) {
        // setup() runs create, start and resume and makes the screen visible, so tabs and pages
        // exist before the idle.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        main = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Tabs use a custom view, so the title is read from its tv_tab_text, not from the tab's own
     * text.
     */
    private fun tabTitle(i: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tv_tab_text)!!.text.toString()

    /** A finger's tap on the Messages tab; returns the latest dialog. */
    private fun tapMessages(): android.app.Dialog? {
        // A real down and up pair at 1,1 in the tab's own coordinates, rather than performClick,
        // so the tab's touch handling runs as for a finger.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            tabs.getTabAt(2)!!.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the last dialog shown, which may be an earlier one; the rebuild test compares
        // identities to tell a new prompt from an old one.
        return ShadowDialog.getLatestDialog()
    }

    private fun select(title: String) {
        // first throws when no tab has that title, which fails the test.
        tabs.getTabAt((0 until tabs.tabCount).first { tabTitle(it) == title })!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsTabsAndTheMeTabShowsTheUserAndOpensItsEntries() {
        signInAndStart()
        // An unchanged token shows that launching through Splash kept the session.
        assertEquals("the start keeps the session", token, data.accessToken)
        // The fixed order matters elsewhere: index 1 is Schedule for the badge, 2 is Messages for
        // tapMessages.
        assertEquals(listOf("Classroom", "Schedule", "Messages", "Me"), (0 until tabs.tabCount).map { tabTitle(it) })
        select("Me")
        assertEquals(data.getCurrentUser()!!.getDisplayName(), main.findViewById<TextView>(R.id.tv_display_name)!!.text.toString())
        // Waits for a loaded drawable and no pending layout, so width and height below are final.
        val avatar = AppStart.await("avatar") { main.findViewById<android.widget.ImageView>(R.id.iv_me_avatar)!!.takeIf { it.drawable != null && !it.isLayoutRequested } }
        val guestSize = main.getDrawable(R.drawable.me_default_avatar)!!.intrinsicWidth // the guest's avatar
        // Both sides must lie between 1 and the default avatar drawable's intrinsic width.
        assertTrue("the avatar keeps the guest's size", avatar.width in 1..guestSize && avatar.height in 1..guestSize)
        // Neither teacher entry may be shown to a student.
        assertFalse("a student sees no teacher entry", main.findViewById<View>(R.id.tv_join)!!.isShown || main.findViewById<View>(R.id.tv_teacher_trial)!!.isShown)
        val vipCard = main.findViewById<View>(R.id.cl_vip_not_purchased)!!
        assertTrue("a finger can tap the VIP card", vipCard.isShown && vipCard.height > 0 && vipCard.isEnabled)
        // Each Me entry paired with the screen a tap on it must start.
        val entries = listOf(R.id.tvSettings to SettingActivity::class.java, R.id.tvFeedback to FeedbackActivity::class.java,
            R.id.iv_enter_user_info to WebActivity::class.java, R.id.tv_student_diary to WebActivity::class.java,
            R.id.cl_coupon_area to WebActivity::class.java, R.id.tv_btn_purchase to BlueMangoVipActivity::class.java,
            R.id.cl_vip_not_purchased to BlueMangoVipActivity::class.java,
            R.id.cl_mango_coin_area to WebActivity::class.java, R.id.tv_subject_info to WebActivity::class.java,
            R.id.qr_login_scan to QrLoginScannerActivity::class.java)
        for ((id, screen) in entries) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2)) // taps within a second count as one
            main.findViewById<View>(id)!!.performClick()
            // nextStartedActivity takes the oldest started intent off the queue, so each tap is
            // checked against exactly what it started, and a tap that started nothing gives null;
            // the entry name labels a failure.
            assertEquals(main.resources.getResourceEntryName(id), screen.name, shadowOf(main).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun badgeSetByAPageShowsOnItsTab() {
        signInAndStart()
        val page = main.supportFragmentManager.fragments.filterIsInstance<WebFragment>().first()
        // A page asks for a Schedule badge of 120; over the cap, it shows as 99+ on tab 1.
        page.webView.onMessage("""{"handlerName":"setTabbarBadgeUI","data":{"tab":"schedule","badge":120}}""")
        shadowOf(Looper.getMainLooper()).idle()
        val badge = tabs.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.tv_tab_badge_text)!!
        assertEquals(View.VISIBLE to "99+", badge.visibility to badge.text.toString())
    }

    @Test
    fun pushIntentsSwitchTabsAndOpenPages() {
        signInAndStart()
        // The push is addressed to another account uuid, so the tab stays at 0.
        val other = Intent().setType("switch_pager").putExtra("open_web_type", "me").putExtra("recipient_account_uuid", "someone-else")
        controller.newIntent(other)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, tabs.selectedTabPosition)
        // The same push addressed to the signed-in user's uuid switches to Me.
        controller.newIntent(Intent(other).putExtra("recipient_account_uuid", data.currentUserId))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Me", tabTitle(tabs.selectedTabPosition))
        // An open_pager push with a url starts WebActivity.
        controller.newIntent(Intent().setType("open_pager").putExtra("url", AppStart.backend.baseUrl() + "/page"))
        assertEquals(WebActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Back from a live room that could not connect.
        controller.newIntent(Intent().putExtra("fromActivity", LiveRoomActivity::class.java.name).putExtra("showDialog", true).putExtra("dialogType", 1))
        // With these extras the screen shows an AppCompat alert whose message is
        // video_call_connected_fail_alert.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(main.getString(R.string.video_call_connected_fail_alert), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun backTwiceLeavesTheAppAndTheScreenLetsGoOfItsReceivers() {
        signInAndStart()
        // A page that hid the bar goes back in its own history.
        val page = main.supportFragmentManager.fragments.filterIsInstance<WebFragment>().first { it.isResumed && it.isVisible }
        // Two history entries, the current url and then /next, give the page somewhere to go back
        // to.
        listOf(page.webView.url, AppStart.backend.baseUrl() + "/next").forEach { shadowOf(page.webView).pushEntryToHistory(it) }
        // With the bar hidden, the next back press is meant for the page's own history.
        page.webView.onMessage("""{"handlerName":"setTabbarUIState","data":{"is_display":false}}""")
        shadowOf(Looper.getMainLooper()).idle()
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Exactly one goBack reached the page, and the screen was not left.
        assertEquals(1, shadowOf(page.webView).goBackInvocations)
        page.webView.onMessage("""{"handlerName":"setTabbarUIState","data":{"is_display":true}}""")
        shadowOf(Looper.getMainLooper()).idle()
        // With the bar shown again, the first back press does not finish the screen; only the
        // second one does.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(!main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
        // Destroying the screen is what should unregister its receivers, checked by type in the
        // application's registered list.
        controller.pause().stop().destroy()
        val receivers = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.map { it.broadcastReceiver }
        assertTrue(receivers.none { it is NetworkConnectivityReceiver || it is TimeZoneChangeReceiver || it is DateChangeReceiver })
    }

    /** The dialog's confirm button leaves the main screen for login. */
    private fun confirmOpensLogin(dialog: androidx.appcompat.app.AlertDialog) {
        // The positive button is the dialog's confirm.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginMasterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Another device signed this one out: the next user info says so, and the main screen tells the user and opens login. */
    @Test
    fun deviceSignedOutFromAnotherIsToldThenLogin() {
        signInAndStart()
        // The backend signs the token out; the phone is not told directly.
        AppStart.backend.signOutDevice(token)
        select("Me") // the Me tab refreshes the user
        val kicked = main.getString(R.string.login_expired_kicked)
        // Other dialogs, such as earlier alerts, are passed over until one carries the
        // login_expired_kicked message.
        val dialog = AppStart.await("kicked dialog") {
            (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.findViewById<TextView>(android.R.id.message)?.text == kicked }
        }
        confirmOpensLogin(dialog)
    }

    @Test
    fun idleMainThreadSchedulesTheBackgroundWork() {
        signInAndStart()
        val work = androidx.work.WorkManager.getInstance(main)
        // Each name is a unique work that must have been enqueued once the signed-in screen is up.
        for (name in listOf("Per15minJob", "PerHourJob", "PerDayJob", "token_update_job")) {
            assertTrue(name, work.getWorkInfosForUniqueWork(name).get().isNotEmpty())
        }
    }

    @Test
    fun loggedOutElsewhereShowsTheMessageThenLogin() {
        signInAndStart()
        // Whatever text goes onto logoutMessage is shown verbatim as the dialog's message.
        SubjectHolder.logoutMessage().onNext("Signed in on another device")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Signed in on another device", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirmOpensLogin(dialog)
    }

    @Test
    fun eachWebTabShowsItsOwnPage() {
        signInAndStart()
        val pager = main.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager)!!
        val pages = main.supportFragmentManager.fragments.filterIsInstance<WebFragment>()
        // The three web tabs each have their own page URL.
        assertEquals(3, pages.map { it.pageUrl }.distinct().size)
        for ((i, title) in listOf("Classroom", "Schedule", "Messages").withIndex()) {
            select(title)
            // The pager's index follows the tab's index.
            assertEquals(i, pager.currentItem)
            // single fails when no page, or more than one, is resumed and shown.
            val page = pages.single { it.isResumed && it.view?.isShown == true }
            assertEquals(page.pageUrl, page.webView.url)
        }
    }

    @Test
    fun aGuestSeesNoTeacherEntryOnMeAndIsAskedToLogInForMessages() {
        AppStart.prepare()
        // With no user signed in, guest_return_route /me selects the Me tab at start.
        open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("guest_return_route", "/me"))
        assertEquals("Me", tabTitle(tabs.selectedTabPosition))
        // A guest still sees Settings.
        assertTrue(main.findViewById<View>(R.id.tvSettings)!!.isShown)
        assertFalse(main.findViewById<View>(R.id.tv_join)!!.isShown || main.findViewById<View>(R.id.tv_teacher_trial)!!.isShown)
        val prompt = tapMessages() as androidx.appcompat.app.AlertDialog
        assertEquals(main.getString(R.string.guest_login_required), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The prompt leaves the selection on Me rather than moving to Messages.
        assertEquals("Me", tabTitle(tabs.selectedTabPosition))
    }

    /** A guest's push message is handled (here, its switch to Schedule) rather than crashing the screen. */
    @Test
    fun aGuestsPushMessageSwitchesTheTab() {
        AppStart.prepare()
        open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("guest_return_route", "/me"))
        controller.newIntent(Intent().putExtra("message", """{"n_extras":{"customView":"schedule"}}"""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Schedule", tabTitle(tabs.selectedTabPosition))
    }

    /** The guest's login prompt shows once per tap on Messages, and again after the screen is rebuilt (a rotation). */
    @Test
    fun aGuestIsAskedToLogInAgainAfterTheScreenIsRebuilt() {
        AppStart.prepare()
        // No extras here, so the screen opens on its default tab.
        open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        val first = tapMessages()
        assertTrue(first!!.isShowing)
        // The second tap shows no new dialog: the latest is still the first one.
        assertTrue(first === tapMessages())
        // recreate builds a new activity, so main is reassigned before the helpers read it again.
        main = controller.recreate().get()
        val again = tapMessages()
        // After the rebuild the tap shows a new dialog object, and it is showing.
        assertTrue(again !== first && again!!.isShowing)
    }

    @Test
    fun assistantShareLinkSwitchesToTheLessonTab() {
        signInAndStart()
        select("Me")
        // A share link whose type is lesson; the screen switches to the Classroom tab.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/assistant/version/2/assistant_uuid/a1/share_link_uuid/l1/type/lesson")))
        // On a device a new intent arrives with the screen paused and is followed by a resume; the
        // pair mirrors that.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Classroom", tabTitle(tabs.selectedTabPosition))
        // The lesson page, once loaded, gets the share's event.
        val lesson = main.supportFragmentManager.fragments.filterIsInstance<ClassroomFragment>().single().webView
        // Page started, progress 100 and bridge ready mark the lesson page as loaded, after which
        // the share event is sent into it.
        shadowOf(lesson).webViewClient.onPageStarted(lesson, lesson.url, null)
        shadowOf(lesson).webChromeClient.onProgressChanged(lesson, 100)
        lesson.onBridgeReady()
        shadowOf(Looper.getMainLooper()).idle()
        val sent = shadowOf(lesson).lastEvaluatedJavascript
        // The JavaScript the page last received names the share_jump_to_app event and carries
        // share_link_uuid l1.
        assertTrue(sent, "share_jump_to_app" in sent && "\"share_link_uuid\":\"l1\"" in sent)
    }

    /** A lesson link is dropped on a phone; on a tablet (8 inches or more) it opens the lesson's page. */
    @Test
    fun lessonLinkOpensItsPageOnATablet() {
        signInAndStart()
        val uuid = "0b6f1d0e-6c55-4a53-9d8e-2f0b5c3a1e77"
        val link = Uri.parse("com.example.classapp.course://lesson/$uuid")
        controller.newIntent(Intent(Intent.ACTION_VIEW, link))
        controller.pause().resume()
        // All started screens are drained; on the default phone size none of them is WebActivity.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.toString(), WebActivity::class.java.name in started)
        // w1280dp by h800dp is a diagonal of about 1509 dp, or about 9.4 inches at 160 dp to the
        // inch, over the 8-inch line.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xhdpi")
        controller.newIntent(Intent(Intent.ACTION_VIEW, link))
        controller.pause().resume()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // The opened page's url must carry the lesson's uuid.
        assertTrue(page.getStringExtra("url")!!, uuid in page.getStringExtra("url")!!)
    }

    /**
     * The push service started at launch registers the app, and the main screen reports its id; a
     * Sync push about a change made on another device then has the app fetch the user and keep it.
     */
    @Test
    fun syncPushFetchesAndKeepsTheChangedUser() {
        signInAndStart()
        // Waits for the push id to be reported and the client config to be in Sync push mode.
        AppStart.await("push registration reported") { true.takeIf { data.isRegistrationIdReported && data.clientConfig.isSyncPushMode() } }
        val uuid = data.currentUserId
        // Changes the user on the server as another device would; the reply carries sync_id either
        // under data or at its top level.
        val changed = data.updateUser(uuid, JSONObject().put("display_name", "Mia")).blockingFirst()
        val syncId = (changed.optJSONObject("data") ?: changed).getLong("sync_id")
        // A Sync message from another device naming this user and that sync_id makes the app fetch
        // the user again.
        JPushInterface.deliverCustomMessage(main, """{"version":1,"ctype":"Sync","target":{"user_uuid":"$uuid"},
            "msg_content":{"type":"user_info","sync_id":$syncId,"from_device_uuid":"another-device"}}""")
        // The locally stored user must end up with the new name.
        AppStart.await("synced user") { data.getCurrentUser()!!.displayName.takeIf { it == "Mia" } }
    }

    /**
     * The receivers MainPresenter registers act on their broadcasts: a new time zone reaches the user
     * on the API, a network change queues the domain check, a date change restarts the date chain.
     */
    @Test
    fun registeredReceiversActOnTheirBroadcasts() {
        signInAndStart()
        val zone = TimeZone.getDefault()
        try {
            // Picks a zone other than the current one, Tokyo unless already Tokyo and then Paris,
            // so the broadcast reports a real change.
            TimeZone.setDefault(TimeZone.getTimeZone(if (zone.id == "Asia/Tokyo") "Europe/Paris" else "Asia/Tokyo"))
            main.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
            AppStart.await("time zone on the API") {
                // The user's attributes on the API must contain the new zone's id.
                data.getMyInfo(data.deviceUuidInSp).blockingGet().attributes.takeIf { TimeZone.getDefault().id in it }
            }
        } finally {
            // Restores the JVM's default zone so later tests are not affected.
            TimeZone.setDefault(zone)
        }
        // A connected device's network has internet and is validated; the receiver reads it.
        val connectivity = main.getSystemService(ConnectivityManager::class.java)!!
        // The active network is given internet and validated capabilities, which the receiver
        // reads on the broadcast.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        main.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        val work = WorkManager.getInstance(main)
        // The network change queues work tagged network_check, and the date change queues the
        // unique date_change_tag work.
        assertTrue(work.getWorkInfosByTag("network_check").get().isNotEmpty())
        assertTrue(work.getWorkInfosForUniqueWork("date_change_tag").get().isNotEmpty())
    }

    /** The storage and device checks on a return to the app, and the notification reguide on the next cold start after a booking's guide. */
    @Test
    fun alertsShowFromWhatTriggersThem() {
        signInAndStart()
        // The backend rates this device poor; the app learns of it only through the client config.
        AppStart.backend.rateDevice(data.deviceUuidInSp, "poor")
        select("Me") // the Me tab refreshes the user and the client config
        AppStart.await("config stored") { data.clientConfig.isPoorDevice().takeIf { it } }
        // The data directory reports 1000 blocks with 10 free and 10 available, about 1% free, so
        // the low-storage check has cause to alert.
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000, 10, 10)
        // A full leave and return to the screen, the return being what runs the storage and device
        // checks.
        controller.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The alerts come in two kinds, custom dialogs with tv_default_content and AlertDialogs
        // with a message, so both are read.
        val texts = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tv_default_content) ?: it.findViewById(android.R.id.message) }
            .map { it.text.toString() }
        assertTrue(texts.toString(), main.getString(R.string.device_performance_poor_tips) in texts && main.getString(R.string.disk_no_space) in texts)

        // A booking on a page while notifications are off offers the guide; declined, the next cold start offers it again.
        shadowOf(main.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        val page = Robolectric.buildActivity(WebActivity::class.java, Intent(main, WebActivity::class.java).setType("notification")
            .putExtra("url", AppStart.backend.baseUrl() + "/page")).setup().get()
        val view = page.mWebView
        // Page started, progress 100 and page finished mark the page loaded before it sends its
        // message.
        shadowOf(view).webViewClient.onPageStarted(view, view.url, null)
        shadowOf(view).webChromeClient.onProgressChanged(view, 100)
        shadowOf(view).webViewClient.onPageFinished(view, view.url)
        page.mWebView.onMessage("""{"handlerName":"requestNotifyGuide","data":{"channel":"app_push"}}""")
        shadowOf(Looper.getMainLooper()).idle()
        val guides = { ShadowDialog.getShownDialogs().filterIsInstance<DefaultConfirmDialog>() }
        // Exactly one guide is shown, and it is declined.
        guides().single().findViewById<View>(R.id.tv_default_cancel)!!.performClick()
        // The next MainActivity counts as a cold start again.
        NotificationGuideManager.resetColdStart()
        open(Intent(main, MainActivity::class.java))
        assertEquals(main.getString(R.string.notification_guide_title),
            guides().last().findViewById<TextView>(R.id.tv_default_title)!!.text.toString())
        // Two guides in all: the declined one and the one offered on the new cold start.
        assertEquals(2, guides().size)
    }

    companion object {
        /**
         * Kept in the companion so each test's sign-in gets a new phone number, since JUnit makes
         * a new instance per test.
         */
        private var logins = 0
    }
}
