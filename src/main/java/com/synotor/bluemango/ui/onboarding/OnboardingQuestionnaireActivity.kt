/*
 * Shows the new-user questionnaire as a full-screen WebActivity page, drawn edge to edge.
 * initViews snapshots the user id, base URL and guest counter. finish later compares that snapshot
 * against the current state before acting on a saved questionnaire. A saved questionnaire either
 * reopens the main activity or clears the pending questionnaire flag, and for registering guests
 * it first removes their unfinished draft. Both the key events and the back dispatcher lead to
 * handleBackAction. In guest startup mode a "browse directly" button appears after a delay and
 * skips the questionnaire.
 */
package com.synotor.bluemango.ui.onboarding

import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.BlueMangoRoutes
import org.json.JSONObject
import com.bytedance.applog.tracker.ClickTracker

/**
 * 新手问卷的全屏 WebView 页面。
 */
class OnboardingQuestionnaireActivity : WebActivity() {
    companion object {
        const val EXTRA_STARTUP = "guest_questionnaire_startup"
        const val EXTRA_REGISTRATION_RESUME_HOME = "registration_resume_home"
        /**
         * Fifteen seconds before the browse-directly button becomes visible.
         */
        private const val SHOW_BROWSE_BUTTON_DELAY_MS = 15_000L
    }

    /**
     * Set once the post-save routing in finish has run, so repeated finish calls and skip taps do
     * nothing more.
     */
    private var finishHandled = false
    /**
     * Set by onFinishResult, skipQuestionnaire or the cleanup retry button. finish only does its
     * routing while this is true.
     */
    private var questionnaireSaved = false
    /**
     * Once set by markBrowsed, back in guest startup mode no longer skips the questionnaire.
     */
    private var browsed = false
    private var browseDirectlyView: TextView? = null
    private val showBrowseRunnable = Runnable { showBrowseDirectly() }
    /**
     * userId, environment and sessionStart are filled in initViews. The -1 start means no snapshot
     * has been taken yet.
     */
    private var userId = ""
    private var environment = ""
    private var sessionStart = -1L
    private var pageName = "student_onboarding_questionnaire"

    // The page's type and url are this page's own, whatever WebActivity reads from the intent.
    override var type: String
        get() = pageName
        set(type) {
        pageName = type
    }

    /**
     * Assignments are ignored. In guest startup mode the path is kept and any query is replaced,
     * so "path?lang=en" becomes "path?mode=guest&startup=1".
     */
    override var url: String?
        set(_) {}
        get() {
        return BlueMangoRoutes.getStudentOnboardingQuestionnaireUrl().let { url ->
            if (isGuestStartup) {
                url.substringBefore('?') + "?mode=guest&startup=1"
            } else {
                url
            }
        }
    }

    /**
     * Re-evaluated on every read, so it turns false as soon as the session is no longer a guest
     * one, even when the extra is set.
     */
    private val isGuestStartup: Boolean
        get() = GuestLoginGate.isGuestSession() &&
            intent.getBooleanExtra(EXTRA_STARTUP, false)

    /**
     * Ignores showStatusBar. It always lays out behind a transparent status bar with dark icons,
     * which is why the browse button gets a status-bar-height top margin.
     */
    override fun initStatusAndToolbar(showStatusBar: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        WindowCompat.getInsetsController(window, window.decorView)
            .isAppearanceLightStatusBars = true
    }

    override fun finish() {
        if (questionnaireSaved && !finishHandled) {
            if (GuestLoginGate.isGuestSession()) {
                val dataManager = MainApplication.getInstance().component.repository
                // If the guest counter, base URL or account changed since initViews, the page
                // closes as canceled without routing, and finishHandled stays false.
                if (sessionStart != GuestLoginGate.counter ||
                    environment != ServerUrls.resolveBaseUrl() ||
                    userId != dataManager.currentUserId
                ) {
                    setResult(RESULT_CANCELED)
                    super.finish()
                    return
                }
                // For a guest who is not in startup mode, only a questionnaire that still matches
                // the current user goes on. Only an unfinished draft for this base URL and user is
                // removed; a completed one is kept.
                if (!isGuestStartup) {
                    if (!QuestionnaireGate.matchesCurrentUser(dataManager, userId)) {
                        setResult(RESULT_CANCELED)
                        super.finish()
                        return
                    }
                    val cleanupResult = runCatching {
                        val store = GuestOnboardingStore(this)
                        val draft = store.findDraft(environment, userId)
                            ?.takeIf { !it.optBoolean("completed") }
                        if (draft != null) {
                            store.removeDraft(draft.getString("id"), userId, environment)
                        }
                    }
                    // If cleanup throws, the saved flag is dropped and the page stays open. OK
                    // restores the flag and calls finish again, which repeats the cleanup. Cancel
                    // leaves the page open with RESULT_CANCELED already set.
                    if (cleanupResult.isFailure) {
                        questionnaireSaved = false
                        setResult(RESULT_CANCELED)
                        AlertDialog.Builder(this)
                            .setMessage(R.string.guest_questionnaire_cleanup_retry)
                            .setPositiveButton(R.string.alert_default_ok) { dialog, which ->
                                ClickTracker.trackDialogClick(dialog, which)
                                questionnaireSaved = true
                                finish()
                            }
                            .setNegativeButton(R.string.alert_default_cancel, null)
                            .show()
                        return
                    }
                }
            }
            // Marked before routing so a second finish call cannot open the main activity twice.
            finishHandled = true
            when {
                isGuestStartup -> GuestLoginGate.openMainActivity(this)
                else -> {
                    // Outside guest startup, the pending questionnaire is cleared. The main
                    // activity is reopened only for a guest whose intent carries the resume-home
                    // extra.
                    QuestionnaireGate.clearPending(MainApplication.getInstance().component.repository)
                    if (GuestLoginGate.isGuestSession() &&
                        intent.getBooleanExtra(EXTRA_REGISTRATION_RESUME_HOME, false)
                    ) {
                        GuestLoginGate.openMainActivity(this)
                    }
                }
            }
        }
        super.finish()
    }

    override fun initViews() {
        // The snapshot is taken before super.initViews, so finish always compares against the
        // state in force when the page opened.
        val dataManager = MainApplication.getInstance().component.repository
        userId = dataManager.currentUserId
        environment = ServerUrls.resolveBaseUrl()
        sessionStart = GuestLoginGate.counter
        if (GuestLoginGate.isGuestSession() && !isGuestStartup &&
            QuestionnaireGate.matchesCurrentUser(dataManager, userId)
        ) {
            // A draft failure is only logged and the questionnaire still loads.
            runCatching { GuestOnboardingStore(this).ensureDraft(userId, environment) }
                .exceptionOrNull()
                ?.let { Logger.warn("Registration draft unavailable; keep required questionnaire") }
        }
        super.initViews()
        // The callback is always enabled, so the system back gesture never closes the page
        // directly.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackAction()
            }
        })
        // Everything below applies only to guest startup. It adds a hidden button at the top end,
        // below the status bar, and posts its reveal.
        if (!isGuestStartup) return
        val button = TextView(this).apply {
            setText(R.string.guest_browse_directly)
            setPadding(32, 20, 32, 20)
            setBackgroundColor(Color.WHITE)
            visibility = View.GONE
            setOnClickListener {
                ClickTracker.trackViewClick(it)
                skipQuestionnaire()
            }
        }
        browseDirectlyView = button
        addContentView(button, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.END
        ).apply {
            topMargin = ScreenHelper.getStatusBarHeight()
        })
        // Posted on the decor view, and cancelled in onDestroy and markBrowsed.
        window.decorView.postDelayed(showBrowseRunnable, SHOW_BROWSE_BUTTON_DELAY_MS)
    }

    override fun onDestroy() {
        window.decorView.removeCallbacks(showBrowseRunnable)
        super.onDestroy()
    }

    override fun onFinishResult(result: JSONObject?) {
        // Any result, including null, counts as saved; the routing itself waits for finish.
        questionnaireSaved = true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here. Tracking starts on the first press only, so a held key does
            // not count more than once.
            if (event.repeatCount == 0) event.startTracking()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Acts only on a tracked press that was not cancelled, and only on release.
            if (event.isTracking && !event.isCanceled) handleBackAction()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /** 面向用户的返回；输入法可见时先收起输入法。 */
    private fun handleBackAction() {
        // Outside a guest session, back is consumed by both paths and does nothing.
        if (!GuestLoginGate.isGuestSession()) return
        val imeVisible = ViewCompat.getRootWindowInsets(window.decorView)
            ?.isVisible(WindowInsetsCompat.Type.ime()) == true
        when {
            imeVisible -> WindowCompat.getInsetsController(window, window.decorView)
                .hide(WindowInsetsCompat.Type.ime())
            // Checked in order: hide the keyboard first, then skip in startup mode if the user has
            // not browsed, otherwise notifyLeftBarItemSelected(0).
            isGuestStartup && !browsed -> skipQuestionnaire()
            else -> notifyLeftBarItemSelected(0)
        }
    }

    private fun skipQuestionnaire() {
        // Returns once routing has already happened, so repeated taps have no further effect.
        if (finishHandled) return
        // The seen mark is written only when the review config does not need a refresh, and any
        // failure is ignored.
        if (!GuestReviewConfig.getInstance().needsRefresh()) {
            runCatching { GuestOnboardingStore(this).markSeen("questionnaire") }
        }
        // Marking as saved makes the following finish call run its post-save routing.
        questionnaireSaved = true
        finish()
    }

    private fun showBrowseDirectly() {
        browseDirectlyView?.visibility = View.VISIBLE
    }

    /**
     * Hides the button and cancels the pending reveal, so it never shows after browsing.
     */
    fun markBrowsed() {
        browsed = true
        window.decorView.removeCallbacks(showBrowseRunnable)
        browseDirectlyView?.visibility = View.GONE
    }

}
