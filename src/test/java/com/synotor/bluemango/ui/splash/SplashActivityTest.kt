/*
 * Drives the app's start-up screen in Robolectric and follows each start to the screen it leads
 * to: privacy consent, the guest questionnaire, sign-up and the home screen. Every test runs
 * through launch, which builds a SplashActivity from the intent AppStart.prepare gives, and next,
 * which takes the next intent the app started and checks its target class. Because next takes
 * intents in the order they were started, any intent a step leaves behind must be taken or drained
 * (as signUp does) before the next check. The tests also read and write the component's shared
 * repository, so its consent, login and questionnaire state carries from one step to the next
 * within a test.
 */
package com.synotor.bluemango.ui.splash

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.work.WorkManager
import android.view.View
import android.webkit.WebView
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.LoginType
import com.synotor.bluemango.resource.WebResourceManager
import com.synotor.bluemango.service.CoroutinesOneTimeWorker
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.onboarding.GuestOnboardingStore
import com.synotor.bluemango.ui.onboarding.OnboardingQuestionnaireActivity
import com.synotor.bluemango.ui.view.dialog.PrivacyDialog
import com.synotor.bluemango.util.SubjectHolder
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * A getter, so every read returns the application Robolectric is running at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter: each read goes through MainApplication's current component rather than
     * keeping a reference.
     */
    private val repository get() = MainApplication.getInstance().component.appRepository

    /**
     * setup() takes the activity through create, start and resume, so anything it shows on start
     * is already up when this returns.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * With no link the start intent carries no data, which is the plain launcher start.
     */
    private fun launch(link: Uri? = null): SplashActivity =
        open(SplashActivity::class.java, AppStart.prepare().setData(link))

    /** The next screen the app starts, checked against the class it should be. */
    private fun next(cls: Class<out Activity>): Intent =
        AppStart.await("next screen") { shadowOf(app).nextStartedActivity }
            .also { assertEquals(cls.name, it.component!!.className) }

    /**
     * Fails if the latest dialog is not a PrivacyDialog or is not showing.
     */
    private fun tapInPrivacyDialog(id: Int) {
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(id)!!.performClick()
        // Idling the main looper runs the work the button posted, such as finishing the splash or
        // starting the next screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun disagreeEndsTheApp() {
        val splash = launch()
        // Before consent the splash shows no progress.
        assertFalse(splash.isProgressShowing())
        tapInPrivacyDialog(R.id.btnDisagree)
        assertTrue(splash.isFinishing)
        // Refusing consent starts no screen at all.
        assertNull(shadowOf(app).nextStartedActivity)
        // The consent stays unrecorded.
        assertFalse(repository.isPrivacyDialogShown)
    }

    @Test
    fun aGuestAgreesAnswersOrSkipsTheQuestionnaireAndLaterStartsOnMain() {
        val splash = launch()
        tapInPrivacyDialog(R.id.btnAgree)
        val questionnaire = next(OnboardingQuestionnaireActivity::class.java)
        // The flag marks the questionnaire as opened by the start, not from a later menu.
        assertTrue(questionnaire.getBooleanExtra("guest_questionnaire_startup", false))
        assertTrue(splash.isFinishing && repository.isPrivacyDialogShown)
        // After consent the web resource named by WebResourceManager.name() has a local file.
        assertNotNull(component().resourceManager.getLocalFile(WebResourceManager.name()))
        // With the consent the SDKs start and the start's one-time work is queued.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork(
            CoroutinesOneTimeWorker.WORKER_DEVICE_ATTRIBUTION_REPORT).get().isNotEmpty())

        // Back skips the startup questionnaire: the guest browses the main screen.
        val page = open(OnboardingQuestionnaireActivity::class.java, questionnaire)
        // The WebView loads asynchronously, so this waits for the page it last loaded.
        val url = AppStart.await("questionnaire page") { shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl }
        // The URL doubles as the assertion message, so a failure shows what was loaded.
        assertTrue(url, url.endsWith("?mode=guest&startup=1"))
        page.onBackPressedDispatcher.onBackPressed()
        // Leaving with back opens main with the route the guest returns to.
        assertEquals("/lesson_market", next(MainActivity::class.java).getStringExtra("guest_return_route"))

        // The next start asks nothing and goes straight to main.
        launch()
        // The latest dialog may be the PrivacyDialog from the first start, now closed, so only a
        // dialog that is still showing would fail this.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
        next(MainActivity::class.java)
    }

    @Test
    fun aStoredUserStartsOnMainOnceTheirQuestionnaireIsDone() {
        // The first start only records consent; its questionnaire intent is taken and never opened
        // before signing up.
        launch()
        tapInPrivacyDialog(R.id.btnAgree)
        next(OnboardingQuestionnaireActivity::class.java)
        signUp("13800000042")

        // Their questionnaire is due: the start opens it, and its end leads home.
        launch()
        val questionnaire = next(OnboardingQuestionnaireActivity::class.java)
        // This flag makes the questionnaire lead to home when it ends.
        assertTrue(questionnaire.getBooleanExtra("registration_resume_home", false))
        open(OnboardingQuestionnaireActivity::class.java, questionnaire)
        // An empty JSON object on the close-page subject ends the questionnaire page.
        SubjectHolder.closeWebPageEvents().onNext(JSONObject())
        next(MainActivity::class.java)
        // Finishing the questionnaire clears the pending marker.
        assertNull(repository.studentQuestionnairePending)

        // A lesson link the app was opened with goes on to main.
        val link = Uri.parse("com.example.classapp.course://lesson/L1")
        launch(link)
        val main = next(MainActivity::class.java)
        // The link reaches main both as the intent's data and, as a string, in the "extras" extra.
        assertEquals(link, main.data)
        assertEquals(link.toString(), main.getStringExtra("extras"))
        open(MainActivity::class.java, main)
        // The start reconciles the device uuid with its file and leaves the session's token alone.
        val token = repository.accessToken
        // Waits until the repository held by the current component yields a token, then checks
        // that the access token read before is unchanged.
        AppStart.await("device uuid file") { component().appRepository.token }
        assertEquals(token, repository.accessToken)
    }

    @Test
    fun aGuestsAnswersCarryIntoTheirNewAccount() {
        launch()
        tapInPrivacyDialog(R.id.btnAgree)
        val page = open(OnboardingQuestionnaireActivity::class.java, next(OnboardingQuestionnaireActivity::class.java))
        // The bridge message saves a finished guest questionnaire with four answers.
        page.findViewById<WVJBWebView>(R.id.webView)!!.onMessage("""{"handlerName":"guestOnboarding","callbackId":"1",
            "data":{"action":"save","completed":true,"answers":{"grade":3,"academic_subjects":["math"],
            "learning_challenges":["careless"],"academic_performance":"average"}}}""")
        // Runs the handler's posted work so the answers are stored before the page closes.
        shadowOf(Looper.getMainLooper()).idle()
        SubjectHolder.closeWebPageEvents().onNext(JSONObject())
        next(MainActivity::class.java)

        // Signing up takes the answers over and sends them; the next start asks nothing.
        signUp("13800000043")
        // The block gives null as long as a draft for this backend's base URL and the current user
        // remains; it ends once the draft has been taken over and sent.
        AppStart.await("answers sent") {
            true.takeIf { GuestOnboardingStore(app).findDraft(AppStart.backend.baseUrl(), repository.currentUserId) == null }
        }
        launch()
        next(MainActivity::class.java)
    }

    /** A new student signs up with a phone code. */
    private fun signUp(phone: String) {
        // Sign-up runs through the login screen's view model directly, with country code "86".
        val login = open(LoginMasterActivity::class.java, Intent())
        login.viewModel.sendSmsCode(LoginType.Mobile, phone, "86", "")
        // The code is read back from what the backend recorded for this phone.
        val code = AppStart.await("sms code") { AppStart.backend.lastCode(phone) }
        login.viewModel.login(LoginType.Mobile, phone, "86", null, code)
        // Polls until the repository reports a login.
        AppStart.await("login") { repository.isLoggedIn.takeIf { it } }
        // Drains every intent the login started, so later calls to next see only screens started
        // after sign-up.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    /**
     * Resolved on each call, like repository.
     */
    private fun component() = MainApplication.getInstance().component
}
