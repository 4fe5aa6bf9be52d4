/*
 * Drives the settings screens as a signed-in user. Before each test, the app's API is pointed at
 * the test backend through the developer-mode preference, a local user is stored and made current,
 * and the static repeat-tap window is reset. Tests open screens through Robolectric and tap views
 * two looper-seconds apart. They read the started intents, stored user fields, toasts and dialogs,
 * and use await to poll for work that finishes later. Tests that need server calls first sign in
 * through the backend's SMS-code login, which replaces the current user and stores a token.
 */
package com.synotor.bluemango.ui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.model.LocalDevModeConfig
import com.synotor.bluemango.data.db.model.Setting
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.ui.about.AboutActivity
import com.synotor.bluemango.ui.debug.DebugActivity
import com.synotor.bluemango.ui.feedback.FeedbackActivity
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.setting.account.AccountBindActivity
import com.synotor.bluemango.ui.setting.control.ParentControlActivity
import com.synotor.bluemango.ui.setting.control.SetPasswordActivity
import com.synotor.bluemango.ui.setting.languages.LanguagesActivity
import com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingActivity
import com.synotor.bluemango.ui.setting.storage.StorageManageActivity
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.FileUtils
import com.synotor.bluemango.util.LocaleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Locale

/** Settings and the screens it opens, each started with the intent the app sends, as the signed-in user. */
@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {
    /**
     * Read from the application component on every access, so it always follows the current test's
     * application.
     */
    private val repo get() = MainApplication.getInstance().component.appRepository
    /**
     * Re-read on each access, so assertions see what the screens wrote to the store; it fails if
     * no user is current.
     */
    private val user get() = repo.getCurrentUser()!!

    /** Signs in on the backend stand-in as the phone-code login does and keeps its user and token as the app does. */
    private fun signInOnBackend(phone: String) {
        // Posts a JSON body to the backend's /api/v1/ path and parses the reply as JSON; an error
        // status makes reading the input stream throw, which fails the test.
        fun post(path: String, body: String) = (java.net.URL(backend.baseUrl() + "/api/v1/" + path).openConnection() as java.net.HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(body.toByteArray()) }
            org.json.JSONObject(inputStream.bufferedReader().readText())
        }
        // Requesting a code first is what lets lastCode return the code to log in with.
        post("sms_code", """{"phone":"$phone"}""")
        val login = post("login/login_code", """{"login_type":"mobile","phone":"$phone","code":"${backend.lastCode(phone)}","device_info":{"device_uuid":"settings-device"}}""")
        // The user's uuid and token come from the login reply, with a Setting keyed by the same
        // uuid.
        val user = User().apply { uuid = login.getString("user_uuid"); mobile = phone; token = login.getString("token"); setting = Setting(uuid) }
        // The user row is stored before it is made current, so the id set next resolves to a
        // stored user.
        repo.getRealm().executeTransaction { it.insertOrUpdate(user) }
        repo.setCurrentUserId(user.uuid)
        repo.setAccessToken(user.token)
    }

    @Before
    fun signIn() {
        // Enables the custom API at the backend's base URL. It is committed synchronously under
        // the preference key before any screen opens, so the first network call already uses it.
        val devMode = LocalDevModeConfig().apply { isCustomApiEnabled = true; customApiUrl = backend.baseUrl() }
        RuntimeEnvironment.getApplication().getSharedPreferences("lianqinba_pref", Context.MODE_PRIVATE).edit()
            .putString("PREF_KEY_LOCAL_DEV_MODE_CONFIG", devMode.data).commit()
        // A local user without a token. Tests that talk to the backend replace it through
        // signInOnBackend.
        val user = User().apply { uuid = "settings-user"; mobile = "13800000003"; setting = Setting(uuid) }
        repo.getRealm().executeTransaction { it.insertOrUpdate(user) }
        repo.setCurrentUserId(user.uuid)
        // The rapid-repeat window is static and outlives a test; Robolectric's clock does not.
        com.synotor.bluemango.util.DateUtils::class.java.getDeclaredField("lastActionTime").apply { isAccessible = true }.setLong(null, 0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 seconds of wall time, idling the main looper before each try, and returns
     * the first non-null value; on timeout it fails naming what it waited for.
     */
    private fun <T> await(what: String, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out waiting for $what")
    }

    /**
     * setup takes the activity through create, start and resume. Without an intent it gets a bare
     * one for its class.
     */
    private fun <A : Activity> open(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Taps a view (a second apart, as the screens drop rapid repeats) and returns what it started. */
    private fun tap(activity: Activity, id: Int): Intent? {
        // Advancing the looper clock by 2 seconds places each tap past the screens' repeat window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(id)!!.performClick()
        idle()
        // Takes the next started intent from the queue, or null when the tap started nothing.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Taps the positive button of the most recent dialog, which must be an AlertDialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun settingEntriesOpenTheirScreensSaveTheSwitchesAndLogOut() {
        val settings = open(SettingActivity::class.java)
        // Each row maps to the screen it must start; the assertion message is the row's resource
        // name, so a failure says which row.
        mapOf(
            R.id.tvNotificationSettings to WebActivity::class.java, R.id.tvDeviceManagement to WebActivity::class.java,
            R.id.tvLessonSharing to WebActivity::class.java, R.id.tv_account_bound to AccountBindActivity::class.java,
            R.id.tvLanguages to LanguagesActivity::class.java, R.id.layoutAbout to AboutActivity::class.java,
            R.id.tvStorageManage to StorageManageActivity::class.java, R.id.tvParentControl to ParentControlActivity::class.java,
            R.id.tvLiveRoomSettings to LiveRoomSettingActivity::class.java, R.id.tvDebug to DebugActivity::class.java,
        ).forEach { (id, screen) ->
            assertEquals(settings.resources.getResourceEntryName(id), screen.name, tap(settings, id)?.component?.className)
        }
        // Tapping the switch writes the colour-blind flag to the stored user's setting.
        tap(settings, R.id.switchColorBlind)
        assertTrue(user.setting!!.isColorBlind)
        tap(settings, R.id.tvLogout)
        // Logout asks first; confirming it signs the user out.
        confirm()
        // signed out, the student app leaves the user as a guest and offers the login
        await("guest login prompt") { ShadowDialog.getLatestDialog()?.takeIf { !repo.isLoggedIn() && it.isShowing } }
        // Confirming the guest prompt starts the login screen.
        confirm()
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(LoginMasterActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun theToolbarWithItsBackComesAboveTheEntriesAndSettingsShowsNoHiddenRowsHint() {
        fun top(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[1]
        // Each screen is paired with its first entry: the toolbar must be shown, carry a back
        // icon, and end no lower than that entry's top.
        mapOf(
            SettingActivity::class.java to R.id.layoutAbout, AboutActivity::class.java to R.id.ivAppIcon,
            AccountBindActivity::class.java to R.id.cl_account_security, FeedbackActivity::class.java to R.id.layoutFeedback,
            DebugActivity::class.java to R.id.bt_keyboard, LanguagesActivity::class.java to R.id.rvLanguages,
            LiveRoomSettingActivity::class.java to R.id.rlAGC, StorageManageActivity::class.java to R.id.llSetting,
            ParentControlActivity::class.java to R.id.layout_content, SetPasswordActivity::class.java to R.id.mLayoutCodeTextViews,
        ).forEach { (screen, firstEntry) ->
            val activity = open(screen)
            val bar = activity.findViewById<Toolbar>(R.id.toolbar)!!
            assertTrue(screen.simpleName, bar.isShown && bar.navigationIcon != null && top(bar) + bar.height <= top(activity.findViewById(firstEntry)!!))
            // at the top of the screen's content
            activity.findViewById<View>(R.id.fl_content)?.let { assertEquals(screen.simpleName, top(it), top(bar)) }
        }
        // the colour-blind row is hidden, and so is the anchor of its popup
        assertFalse(open(SettingActivity::class.java).findViewById<View>(R.id.tvColorBlindHint)!!.isShown)
    }

    @Test
    fun parentalPasswordSetThenEnteredUnlocks() {
        val control = open(ParentControlActivity::class.java)
        // Turning control on starts the password screen; that intent opens it here.
        control.findViewById<View>(R.id.parent_control_switch)!!.performClick()
        val setPassword = open(SetPasswordActivity::class.java, shadowOf(control).nextStartedActivity)
        val input = setPassword.findViewById<TextView>(R.id.mEtCodeReal)!!
        // Two entries of the same four digits: the first is taken as the new password and the
        // second as its confirmation. The match saves it, turns control on and returns to the
        // control screen.
        input.text = "1234"
        input.text = "1234"
        assertEquals(ParentControlActivity::class.java.name, shadowOf(setPassword).nextStartedActivity.component!!.className)
        assertTrue(user.parentControl)
        // Settings now asks for the password before the control screen
        val settings = open(SettingActivity::class.java)
        // With control on, the settings row starts the password screen in its check mode instead
        // of the control screen.
        val enter = open(SetPasswordActivity::class.java, tap(settings, R.id.tvParentControl))
        // A wrong password toasts the failure and starts nothing; the right one then opens the
        // control screen.
        enter.findViewById<TextView>(R.id.mEtCodeReal)!!.text = "9999"
        assertEquals(enter.getString(R.string.parental_control_verify_password_failed_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(enter).nextStartedActivity)
        enter.findViewById<TextView>(R.id.mEtCodeReal)!!.text = "1234"
        assertEquals(ParentControlActivity::class.java.name, shadowOf(enter).nextStartedActivity.component!!.className)
    }

    /** A password pasted with a trailing space is the first entry only: the screen still asks to confirm it. */
    @Test
    fun aPastedPasswordWithASpaceStillAsksForItsConfirmation() {
        val setPassword = open(SetPasswordActivity::class.java)
        // Nothing is saved and nothing starts: control stays off.
        setPassword.findViewById<TextView>(R.id.mEtCodeReal)!!.text = "1234 "
        assertFalse(user.parentControl)
        assertEquals(null, shadowOf(setPassword).nextStartedActivity)
    }

    @Test
    fun forgottenParentalPasswordIsResetWithTheSmsCodeThenSetAnew() {
        // A backend sign-in gives the reset request a token and a phone to send the code to.
        signInOnBackend("13800001605")
        // Sets a known password and turns control on directly in the store.
        repo.getRealm().executeTransaction { user.parentControlPassword = "1234"; user.parentControl = true }
        backend.passTime(61_000) // past the resend wait of the sign-in's code to this phone
        val enter = open(SetPasswordActivity::class.java)
        val hint = enter.findViewById<TextView>(R.id.change_password_hint)!!
        (hint.text as android.text.Spanned).getSpans(0, hint.length(), android.text.style.ClickableSpan::class.java).single().onClick(hint)
        val sheet = ShadowDialog.getLatestDialog()
        val code = await("code to the parent's phone") { backend.lastCode("13800001605") }
        val codeInput = sheet.findViewById<TextView>(R.id.mEtCodeReal)!!
        // The wrong code is 1111 when the real one is 0000 and 0000 otherwise, so it never
        // matches.
        codeInput.text = if (code == "0000") "1111" else "0000"
        // A refused code leaves the stored password at 1234.
        await("wrong code refused") { ShadowToast.getTextOfLatestToast()?.takeIf { it == enter.getString(R.string.login_alert_error_token_invalid) } }
        assertEquals("1234", user.parentControlPassword)
        // The right code clears the password to an empty string, so the screen then asks for a new
        // one.
        codeInput.text = code
        await("password cleared") { ShadowToast.getTextOfLatestToast()?.takeIf { it == enter.getString(R.string.parental_control_modify_password_succeed_toast) } }
        assertEquals("", user.parentControlPassword)
        sheet.findViewById<View>(R.id.closeDialog)!!.performClick()
        // a new password: a confirmation that differs is refused, a matching one is kept
        val input = enter.findViewById<TextView>(R.id.mEtCodeReal)!!
        // 5679 does not match 5678, so it is refused. The next 5678 is then read as the
        // confirmation of the first 5678, which saves it and opens the control screen.
        input.text = "5678"
        input.text = "5679"
        assertEquals(enter.getString(R.string.parental_control_verify_password_failed_toast), ShadowToast.getTextOfLatestToast())
        input.text = "5678"
        assertEquals("5678", user.parentControlPassword)
        assertEquals(ParentControlActivity::class.java.name, shadowOf(enter).nextStartedActivity.component!!.className)
    }

    @Test
    fun languagePickRestartsMainInThatLocaleAndItsTexts() {
        // The app starts in English, so the row reads "Language".
        assertEquals("Language", open(SettingActivity::class.java).findViewById<TextView>(R.id.tvLanguages)!!.text.toString())
        val languages = open(LanguagesActivity::class.java)
        val list = languages.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvLanguages)!!
        // Position 1 is the row that switches the app to Chinese.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val main = await("main screen") { shadowOf(languages).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Only these two flags are compared: together they restart the main screen in a fresh
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // The choice is saved and applied to the app context, and a new settings screen shows the
        // Chinese label.
        assertEquals(Locale.CHINESE, LocaleUtils.getSavedLocale())
        assertEquals("zh", MainApplication.getAppContext().resources.configuration.locales[0].language)
        assertEquals("语言", open(SettingActivity::class.java).findViewById<TextView>(R.id.tvLanguages)!!.text.toString())
    }

    @Test
    fun storageClearEmptiesTheCache() {
        val cached = File(FileUtils.getAppFilesDir(), "practice_video/cache/take.mp4")
        cached.parentFile!!.mkdirs()
        // 3 × 1024 × 1024 bytes is shown as "3MB", so sizes are counted in 1024-byte units.
        cached.writeBytes(ByteArray(3 * 1024 * 1024))
        val storage = open(StorageManageActivity::class.java)
        val size = storage.findViewById<TextView>(R.id.tvAudioCacheSize)!!
        // The size is filled in after the screen opens, so the test waits for it.
        await("cache size") { size.text.toString().takeIf { it == "3MB" } }
        // a finger's tap: the entry shows, has a size and is enabled
        storage.findViewById<View>(R.id.clRemoveAudioCache)!!.run { assertTrue(isShown && width > 0 && height > 0 && isEnabled) }
        tap(storage, R.id.clRemoveAudioCache)
        confirm()
        // After confirming, the label drops to "0KB" and the file is deleted.
        await("cleared") { size.text.toString().takeIf { it == "0KB" } }
        assertFalse(cached.exists())
    }

    @Test
    fun aboutDeveloperModeChecksTheUrlAndIconTapsLeaveIt() {
        val about = open(AboutActivity::class.java)
        // Shown from the start because signIn enabled the custom API.
        assertEquals(View.VISIBLE, about.findViewById<View>(R.id.layoutDevOptions)!!.visibility)
        val apiUrl = about.findViewById<android.widget.EditText>(R.id.etCustomApiUrl)!!
        // Text is checked as it changes: this one gets the https_required error, and the backend's
        // own base URL clears it.
        apiUrl.setText("ftp://not a url")
        assertEquals(about.getString(R.string.https_required), apiUrl.error)
        apiUrl.setText(backend.baseUrl())
        assertEquals(null, apiUrl.error)
        // Six icon taps hide the developer options and turn off the custom API in the stored
        // config.
        repeat(6) { about.findViewById<View>(R.id.ivAppIcon)!!.performClick() }
        assertEquals(View.GONE, about.findViewById<View>(R.id.layoutDevOptions)!!.visibility)
        assertFalse(repo.getDevModeConfig().isCustomApiEnabled)
    }

    @Test
    fun aboutScrollsToItsLastEntries() {
        val about = open(AboutActivity::class.java)
        // Both entries are at the end of the page: each is scrolled into view, then must be shown,
        // have height and be visible on screen.
        for (id in listOf(R.id.tv_icp_info, R.id.tvToEvaluate)) about.findViewById<View>(id)!!.run {
            requestRectangleOnScreen(android.graphics.Rect(0, 0, width, height), true) // a finger scrolls it into the screen
            idle()
            assertTrue(isShown && height > 0 && getGlobalVisibleRect(android.graphics.Rect()))
        }
        // The ICP row starts a screen whose url extra is the address the test expects.
        assertEquals("https://beian.miit.gov.cn", tap(about, R.id.tv_icp_info)?.getStringExtra("url"))
    }

    @Test
    fun accountBindMasksThePhoneAndOpensDeletionWhenTheAccountMayGo() {
        // A backend sign-in gives the user a phone number and a token.
        signInOnBackend("13800001604")
        val bind = open(AccountBindActivity::class.java)
        // Only the first three and last four digits are shown, spaced around four stars.
        assertEquals("138 **** 1604", bind.findViewById<TextView>(R.id.tv_phone_num)!!.text.toString())
        bind.findViewById<View>(R.id.cl_account_security)!!.performClick()
        // The deletion page starts only after the screen checks that the account may go, so the
        // test waits for it; its intent type is delete_account.
        val next = await("account deletion page") { shadowOf(bind).nextStartedActivity }
        assertEquals("delete_account", next.type)
    }

    /**
     * The backend is shared through AppStart for every test in the class.
     */
    private val backend get() = AppStart.backend
}
