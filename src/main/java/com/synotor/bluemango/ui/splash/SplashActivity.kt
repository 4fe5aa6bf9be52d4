/*
 * Decides where the app goes after the splash screen, and starts third-party SDKs once privacy
 * consent exists. proceed is the entry point: it records guest suppression and runs the base step.
 * It then either hands off to a pending questionnaire or resolves a start intent that carries the
 * launch message. When consent was already given, onAuthorized runs and the intent is used at
 * once; otherwise the privacy dialog receives the intent. onAuthorized posts SDK setup (push,
 * one-step pre-login, crash reporting) to the main thread and asks the view model for a device
 * sync and a one-off worker.
 */
package com.synotor.bluemango.ui.splash

import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.login.OneStepLoginManager
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.onboarding.GuestOnboardingStore
import com.synotor.bluemango.ui.onboarding.GuestReviewConfig
import com.synotor.bluemango.ui.onboarding.OnboardingQuestionnaireActivity
import com.synotor.bluemango.ui.onboarding.QuestionnaireGate
import com.synotor.bluemango.util.CrashReporter
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.VolcEventHelper
import app.logging.Logger

/**
 * 启动页.
 *
 * 授权之前的启动页实现，授权之后可以初始化各种第三方服务
 */
class SplashActivity : BaseSplashActivity() {

    /**
     * Picks the first screen. Logged-out non-guests go to login. A guest who should be prompted,
     * whose review config needs no refresh and whose questionnaire is due gets the questionnaire,
     * flagged as a startup launch. Everyone else lands on MainActivity.
     */
    private fun resolveStartIntent(): Intent {
        val userManager = viewModel.userManager
        if (!userManager.isLoggedIn && !GuestLoginGate.isGuestSession()) {
            return Intent(this, LoginMasterActivity::class.java)
        }

        if (GuestLoginGate.shouldPromptLogin(userManager)
            && !GuestReviewConfig.getInstance().needsRefresh()
            && GuestOnboardingStore(this).isQuestionnaireDue()
        ) {
            return Intent(this, OnboardingQuestionnaireActivity::class.java)
                .putExtra("guest_questionnaire_startup", true)
        }

        return Intent(this, MainActivity::class.java)
    }

    private fun initAnalytics() {
        CrashReporter.init(applicationContext)
        val uuidInManager = viewModel.userManager.currentUserId
        // Crash reports are keyed by the signed-in user's id, falling back to the stored device
        // uuid when no user id is set. The device uuid is also reported separately in both cases.
        if (TextUtils.isEmpty(uuidInManager)) {
            val uuidOfDevice = viewModel.userManager.deviceUuidInSp
            CrashReporter.setUserId(this, uuidOfDevice)
        } else {
            CrashReporter.setUserId(this, uuidInManager)
        }
        CrashReporter.reportDeviceId(this, viewModel.userManager.deviceUuidInSp)
        CrashReporter.reportDeviceModel(this, Build.MODEL)
    }

    /**
     * Runs on the main thread, posted from onAuthorized. The push flags are set before
     * JPushInterface.init is called. Pre-login is requested only for logged-out users, and crash
     * reporting is set up last.
     */
    private fun SplashActivity.initThirdPartySdks(firstLaunch: Boolean, activity: SplashActivity) {
        VolcEventHelper.flush()
        // Both onAuthorized calls in this class pass false, so this event is only sent when
        // onAuthorized receives true from another caller.
        if (firstLaunch) {
            AnalyticsEvents.trackEvent(MainApplication.getAppContext(), "app_first_launch")
        }

        JPushInterface.setDebugMode(false)
        JCollectionAuth.enableAutoWakeup(activity, false)  // 禁止极光推送自启动
        JPushInterface.setSmartPushEnable(activity, false)  // 关闭智能推送
        JPushInterface.setGeofenceEnable(activity, false) // 禁用地理围栏
        JPushInterface.init(activity)

        if (!activity.viewModel.userManager.isLoggedIn) {
            activity.requestPreLogin()
        } else {
            Logger.info("preLogin user already login, do not pre login.")
        }

        activity.initAnalytics()

        Logger.info("init third sdk finish.")
    }

    private fun requestPreLogin() {
        val activity = this
        // The one-step login SDK reports whether pre-login succeeded, and that result becomes the
        // auto-login flag, so a failed pre-login turns auto-login off.
        OneStepLoginManager.initSdk(this) { success ->
            activity.savePreLoginResult(success)
        }
    }

    private fun savePreLoginResult(success: Boolean) {
        viewModel.userManager.isAutoLoginEnabled = success
    }

    /**
     * Returns true when it has taken over navigation, so proceed stops there. It needs a logged-in
     * user with the privacy consent given whose uuid matches the gate. It calls onAuthorized itself
     * because proceed returns before its own call.
     */
    private fun checkPendingQuestionnaire(): Boolean {
        val userManager = viewModel.userManager
        if (!userManager.isLoggedIn) return false
        if (!userManager.isPrivacyDialogShown) return false
        val uuid = userManager.currentUserId
        if (!QuestionnaireGate.matchesCurrentUser(userManager, uuid)) return false

        Logger.info("splash launch pending questionnaire gate, uuid = ${QuestionnaireGate.maskUuid(uuid)}")

        onAuthorized(false)
        val activity = this
        runAfterWebReady {
            launchHomeAndQuestionnaire(activity)
        }
        return true
    }

    private fun launchHomeAndQuestionnaire(activity: SplashActivity) {
        val mainIntent = Intent(activity, MainActivity::class.java)
        mainIntent.putExtra("extras", activity.getMessage())
        val questionnaireIntent = Intent(activity, OnboardingQuestionnaireActivity::class.java)
        // Guests get only the questionnaire, marked to resume home and given the message and the
        // launch data. Other users get MainActivity beneath the questionnaire, and only
        // MainActivity carries the message.
        if (GuestLoginGate.isGuestSession()) {
            questionnaireIntent
                .putExtra("registration_resume_home", true)
                .putExtra("extras", activity.getMessage())
            questionnaireIntent.data = activity.intent.data
            activity.startActivity(questionnaireIntent)
        } else {
            // startActivities places the last intent on top, so leaving the questionnaire returns
            // to MainActivity.
            activity.startActivities(arrayOf(mainIntent, questionnaireIntent))
        }
    }

    /**
     * Shared by proceed and checkPendingQuestionnaire. SDK setup is posted to the main thread
     * through AppTaskExecutor, while the device sync and worker scheduling are started on the view
     * model right away.
     */
    override fun onAuthorized(firstCreateApp: Boolean) {
        val activity = this
        AppTaskExecutor.getInstance()
            .runOnMain(Runnable { activity.initThirdPartySdks(firstCreateApp, activity) })
        viewModel.launchDeviceInfoSync()
        viewModel.scheduleOneTimeWorker()
    }

    override fun onPrivacyChoice(agreed: Boolean, view: View) {
        if (agreed) {
            AnalyticsEvents.trackEvent(baseContext, "privacy_alert_agree")
        } else {
            AnalyticsEvents.trackEvent(baseContext, "privacy_alert_deny")
        }
    }

    /**
     * Starts from the same screen choice as proceed, then copies every incoming extra flat onto it
     * and carries over the launch data. A null extras bundle only skips the merge.
     */
    override fun prepareIntent(intent: Intent): Intent {
        val mainIntent = resolveStartIntent()
        val extras = intent.extras
        if (extras != null) {
            mainIntent.putExtras(extras)
        }
        mainIntent.data = intent.data
        return mainIntent
    }

    override fun proceed() {
        if (GuestLoginGate.isGuestSession()) {
            // For guests, suppression is on once the privacy consent is given or the user is
            // logged in.
            GuestOnboardingStore(this).setLegacySuppressed(
                viewModel.userManager.isPrivacyDialogShown || viewModel.userManager.isLoggedIn
            )
        }

        super.proceed()

        if (checkPendingQuestionnaire()) return

        val intent = resolveStartIntent()
        // The message travels as one nested "extras" extra, whereas prepareIntent merges the
        // incoming extras flat.
        intent.data = getIntent().data
        Logger.debug("splash, mExtras = ${getMessage()}")
        intent.putExtra("extras", getMessage())
        // With the privacy consent given, SDKs start at once. Otherwise the privacy dialog
        // receives the intent, and onAuthorized is not called here.
        if (viewModel.userManager.isPrivacyDialogShown) {
            onAuthorized(false)
            proceedWithIntent(intent)
        } else {
            showPrivacyDialog(intent)
        }
    }
}
