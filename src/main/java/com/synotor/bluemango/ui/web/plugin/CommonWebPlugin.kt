/*
 * Registers JavaScript bridge handlers on a WVJBWebView so the hosted page can read device
 * capabilities, the user token, the server domain, safe-area sizes and page visibility, and can
 * drive the native navigation bar, status bar and guest onboarding state. attachWebView is the
 * entry point: it runs the base registration and then each register method in turn. The guest
 * onboarding handlers are added only when the session is a guest session at attach time. At
 * construction the plugin captures GuestLoginGate.counter and the resolved base URL.
 * isSessionValid compares those captured values with the current ones and with the activity's
 * lifecycle, and the guest-facing handlers answer with empty or failed results once they differ.
 */
package com.synotor.bluemango.ui.web.plugin

import android.graphics.Color
import android.view.View
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.onboarding.GuestOnboardingStore
import com.synotor.bluemango.ui.onboarding.GuestQuestionnaireUploader
import com.synotor.bluemango.ui.onboarding.GuestReviewConfig
import com.synotor.bluemango.ui.onboarding.OnboardingQuestionnaireActivity
import com.synotor.bluemango.ui.onboarding.QuestionnaireGate
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.ui.web.WebFragment
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.ServerUrls
import app.data.AppDataManager
import app.prefs.PreferencesHelper
import app.logging.Logger
import org.json.JSONObject
import webpage.WebPage
import wendu.webviewjavascriptbridge.WVJBWebView

class CommonWebPlugin(webPage: WebPage) : DefaultWebPlugin(webPage) {
    override val pluginType = WebPluginType.COMMON

    /**
     * Captured once at construction. isSessionValid compares it with the live counter, and it is
     * also passed to the guest token lookup.
     */
    private val initialCounter = GuestLoginGate.counter
    /**
     * Captured domain. It is passed to every GuestOnboardingStore call and compared with the live
     * domain in isSessionValid.
     */
    private val baseUrl = ServerUrls.resolveBaseUrl()

    override fun attachWebView(view: WVJBWebView) {
        super.attachWebView(view)
        registerWebViewVisibility(view)
        registerUserToken(view)
        registerDeviceInfo(view)
        registerCurrentDomain(view)
        registerNavigationBarUi(view)
        registerStatusBarStyle(view)
        registerSafeArea(view)
        // The guest check runs only once, at attach. A page attached outside a guest session never
        // gets productIntroduction, requestLogin or guestOnboarding.
        if (GuestLoginGate.isGuestSession()) registerOnboardingHandlers(view)
    }

    private fun registerDeviceInfo(view: WVJBWebView) {
        view.registerHandler("getDeviceInfo") { _, responseCallback ->
            if (GuestLoginGate.isGuestSession()) {
                // Restores the review config before needsRefresh() is read below, so
                // guest_review_restricted reflects the state on disk.
                GuestReviewConfig.getInstance().restoreFromDisk(webPage.activity, DeviceUtils.isRestricted())
            }
            try {
                val json = AppDataManager.getDeviceInfo().toJson().apply {
                    // 200 * 1024 * 1024 = 209,715,200 bytes.
                    put("cos_upload_max_file_size_bytes", 200 * 1024 * 1024)
                    if (DeviceUtils.isRestricted()) put("supports_teacher_students_tab", true)
                    if (DeviceUtils.isNotRestricted()) {
                        put("supports_lesson_sharing_settings", true)
                        put("supports_parent_subscription_entry", true)
                    }
                    if (GuestLoginGate.isGuestSession()) {
                        put("guest_review_restricted", GuestReviewConfig.getInstance().needsRefresh())
                        put("supports_guest_login", true)
                        // This is the same preferences file that the productIntroduction handler
                        // writes to.
                        val prefs = webPage.activity.getSharedPreferences("mango_product_introduction", 0)
                        put("supports_product_introduction", true)
                        put("product_introduction_seen", prefs.getBoolean("seen", false))
                        // Clamps the stored page to 0..3, so a stored 7 is reported as 3 and a
                        // stored -2 as 0.
                        put("product_introduction_page", prefs.getInt("page", 0).coerceIn(0, 3))
                        put("supports_guest_onboarding", true)
                        put("supports_guest_onboarding_before_home", true)
                        put("supports_student_onboarding_split", true)
                        put("supports_student_onboarding_resume", true)
                    }
                }
                responseCallback.onResult(json)
                Logger.info("getDeviceInfo: $json")
            } catch (e: Exception) {
                Logger.error("getDeviceInfo error: ${e.message}")
                // On any failure the page still gets a reply, an empty object, so its callback is
                // not left waiting.
                responseCallback.onResult(JSONObject())
            }
        }
    }

    private fun registerOnboardingHandlers(view: WVJBWebView) {
        // The preferences, repository and store are created once per attach and shared by all
        // three handlers.
        val prefs = webPage.activity.getSharedPreferences("mango_product_introduction", 0)
        val repository = webPage.viewModel.accountRepository
        val store = GuestOnboardingStore(webPage.activity)
        view.registerHandler("productIntroduction") { data, responseCallback ->
            val action = data.optString("action")
            var ok = false
            if (action == "seen") {
                // Marking the introduction seen also resets the saved page to 0.
                prefs.edit().putBoolean("seen", true).putInt("page", 0).apply()
                ok = true
            } else if (action == "progress") {
                val page = data.optInt("page", -1)
                // optInt truncates, so 2.5 would pass as 2. Comparing with optDouble rejects
                // non-integer pages. A missing page (-1) or an out-of-range page such as 4 leaves
                // ok false.
                if (page in 0..3 && data.optDouble("page", -1.0) == page.toDouble()) {
                    prefs.edit().putInt("page", page).apply()
                    ok = true
                }
            }
            // markBrowsed runs only after an accepted update, and only when the host activity is
            // an OnboardingQuestionnaireActivity.
            if (ok) (webPage.activity as? OnboardingQuestionnaireActivity)?.markBrowsed()
            responseCallback.onResult(JSONObject().put("ok", ok))
        }
        view.registerHandler("requestLogin") { data, responseCallback ->
            val accepted = isSessionValid() && GuestLoginGate.shouldPromptLogin(repository)
            if (accepted) {
                GuestLoginGate.promptLogin(webPage.activity, repository, data.optString("return_route"), data.optBoolean("prompt", true))
            }
            responseCallback.onResult(JSONObject().put("accepted", accepted))
        }
        view.registerHandler("guestOnboarding") { data, responseCallback ->
            if (!isSessionValid()) {
                respondState(responseCallback, store, repository, false)
                return@registerHandler
            }
            // runCatching turns failed check() calls, missing keys (getString and getJSONObject
            // throw) and unknown actions into ok false. The "state" action does nothing, so it
            // simply returns the current state with ok true.
            val ok = runCatching {
                when (data.optString("action")) {
                    "state" -> Unit
                    "seen" -> {
                        // Seen is refused only when a login prompt is due and the review config
                        // also needs a refresh.
                        check(!(GuestLoginGate.shouldPromptLogin(repository) && GuestReviewConfig.getInstance().needsRefresh()))
                        val kind = data.getString("kind")
                        store.markSeen(kind)
                        if (data.getString("kind") == "questionnaire") {
                            (webPage.activity as? OnboardingQuestionnaireActivity)?.markBrowsed()
                        }
                    }
                    "save" -> {
                        // Saving requires a pending login prompt and a review config that does not
                        // need a refresh.
                        check(GuestLoginGate.shouldPromptLogin(repository) && !GuestReviewConfig.getInstance().needsRefresh())
                        store.saveAnswers(data.getJSONObject("answers"), data.optBoolean("completed"), baseUrl)
                    }
                    "saveRegistrationDraft" -> {
                        // Drafts are saved only in developer mode and only when QuestionnaireGate
                        // matches the current user id.
                        check(repository.isDeveloperMode && QuestionnaireGate.matchesCurrentUser(repository, repository.currentUserId))
                        store.updateAnswers(
                            data.getJSONObject("answers"),
                            data.getString("draftID"),
                            repository.currentUserId,
                            baseUrl,
                        )
                    }
                    "dismissQuestionnaireCard" -> {
                        check(repository.isDeveloperMode)
                        store.hideCard(repository.currentUserId, baseUrl)
                    }
                    "sync" -> {
                        // Responds asynchronously once the upload has finished
                        GuestQuestionnaireUploader.maybeUpload(repository) { synced ->
                            respondState(responseCallback, store, repository, true, synced)
                        }
                        // Returning here skips the synchronous respondState call below. The upload
                        // callback sends the only reply, with updated set to the sync result.
                        return@registerHandler
                    }
                    else -> error("Unsupported onboarding action")
                }
            }.isSuccess
            respondState(responseCallback, store, repository, ok)
        }
    }

    private fun respondState(
        responseCallback: WVJBWebView.WVJBResponseCallback<Any>,
        store: GuestOnboardingStore,
        repository: PreferencesHelper,
        success: Boolean,
        updated: Boolean = false,
    ) {
        // The session is checked again at reply time. After an asynchronous sync, the session may
        // have changed while the upload ran, and then ok becomes false.
        val response = JSONObject().put("ok", success && isSessionValid()).put("updated", updated)
        if (success && isSessionValid()) {
            // If reading the state throws, ok is flipped to false and the updated flag is kept.
            runCatching {
                val userId = repository.currentUserId
                response.put("state", store.getOnboardingState(userId, baseUrl))
            }.onFailure { response.put("ok", false) }
        }
        responseCallback.onResult(response)
    }

    private fun registerNavigationBarUi(view: WVJBWebView) {
        view.registerHandler("setNavigationBarUIState") { data, _ ->
            webPage.webViewController.bindWebView(view)
            try {
                val isDisplay = data.optBoolean("is_display", true)
                setNavigationBarVisible(isDisplay)
                Logger.info("setNavigationBarUIState: isDisplay=$isDisplay")
            } catch (e: Exception) {
                Logger.error("setNavigationBarUIState error: ${e.message}")
            }
        }
    }

    private fun registerSafeArea(view: WVJBWebView) {
        view.registerHandler("getSafeAreaHeight") { _, responseCallback ->
            try {
                val statusHeightPx = ScreenHelper.getStatusBarHeight()
                val navigationHeightPx = ScreenHelper.getNavigationBarHeight()

                val density = AppDataManager.getDeviceInfo().density
                // Converts pixels to dp, so 96 px at density 3.0 gives 32.0.
                val statusHeightDp = statusHeightPx / density
                val navigationHeightDp = navigationHeightPx / density

                Logger.info("getSafeAreaHeight: statusBarPx=$statusHeightPx, virtualBarPx=$navigationHeightPx, density=$density")
                Logger.info("getSafeAreaHeight: statusBarDp=$statusHeightDp, virtualBarDp=$navigationHeightDp")

                val response = JSONObject().apply {
                    put("statusBar", statusHeightDp)
                    put("virtualBar", navigationHeightDp)
                }
                responseCallback.onResult(response)
            } catch (e: Exception) {
                Logger.error("getSafeAreaHeight error: ${e.message}")
                responseCallback.onResult(JSONObject())
            }
        }
    }

    private fun registerStatusBarStyle(view: WVJBWebView) {
        view.registerHandler("setStatusBarStyle") { data, _ ->
            val page = webPage
            // A tab fragment whose web view is hidden ignores the request, so a background tab
            // cannot repaint the status bar.
            if (page is WebFragment && !page.isWebViewVisible()) {
                Logger.info("setStatusBarStyle ignored: tab page is not visible")
                return@registerHandler
            }
            try {
                // When a field is absent, the defaults are a white background with dark icons.
                // Color.parseColor throws on an unparsable string; the catch below handles it and
                // nothing is applied.
                val backgroundColor = data.optString("background_color", "#FFFFFF")
                val iconStyle = data.optString("status_bar_icon", "dark")

                webPage.activity.setStatusBarColorInt(
                    Color.parseColor(backgroundColor),
                    iconStyle == "light"
                )
                // Logs the raw field, which is empty when the page did not send one.
                Logger.info("setStatusBarStyle: background_color=${data.optString("background_color")}, status_bar_icon=$iconStyle")
            } catch (e: Exception) {
                Logger.error("setStatusBarStyle error: ${e.message}")
            }
        }
    }

    private fun registerUserToken(view: WVJBWebView) {
        view.registerHandler("getUserToken") { _, responseCallback ->
            try {
                val repository = webPage.viewModel.accountRepository

                // For a guest session the token depends on the case. A stale session gets an empty
                // string and developer mode gets the access token. A WebActivity page whose intent
                // type is "devices" gets the store's token derived from the intent's token extra,
                // the captured domain and the captured counter. Anything else gets an empty
                // string.
                val token = if (GuestLoginGate.isGuestSession()) {
                    val deviceWebActivity = webPage as? WebActivity
                    if (!isSessionValid()) {
                        ""
                    } else if (repository.isDeveloperMode) {
                        repository.accessToken
                    } else when (deviceWebActivity?.intent?.type) {
                        "devices" -> GuestLoginGate.store.getToken(
                            deviceWebActivity!!.intent.getStringExtra("token"),
                            baseUrl,
                            initialCounter,
                        )
                        else -> ""
                    }
                } else {
                    (webPage.activity as? WebActivity)?.intent?.getStringExtra("token")
                        ?.takeIf { it.isNotEmpty() }
                        ?: repository.accessToken
                }
                responseCallback.onResult(token)
            } catch (e: Exception) {
                Logger.error("getUserToken error: ${e.message}")
                // Errors produce an empty token rather than no reply.
                responseCallback.onResult("")
            }
        }
    }

    private fun registerWebViewVisibility(view: WVJBWebView) {
        view.registerHandler("getWebViewVisibility") { _, responseCallback ->
            webPage.webViewController.bindWebView(view)
            // Pages that are neither a WebFragment nor a WebActivity always report visible.
            val isVisible = when (val page = webPage) {
                is WebFragment -> page.isWebViewVisible()
                is WebActivity -> page.visible
                else -> true
            }
            responseCallback.onResult(JSONObject().apply {
                put("state", if (isVisible) "visible" else "hidden")
            })
            Logger.info("getWebViewVisibility: isVisible=$isVisible")
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden bar frees its layout space.
     */
    private fun setNavigationBarVisible(visible: Boolean) {
        try {
            webPage.navigationBar.visibility = if (visible) View.VISIBLE else View.GONE
            Logger.info("setNavigationBarVisibility: isVisible=$visible")
        } catch (e: Exception) {
            Logger.error("setNavigationBarVisibility error: ${e.message}")
        }
    }

    // Still the same login session and server domain as at creation, and the activity is alive
    private fun isSessionValid(): Boolean =
        initialCounter == GuestLoginGate.counter &&
            baseUrl == ServerUrls.resolveBaseUrl() &&
            !webPage.activity.isFinishing &&
            !webPage.activity.isDestroyed

    private fun registerCurrentDomain(view: WVJBWebView) {
        view.registerHandler("getCurrentDomain") { _, responseCallback ->
            try {
                // Resolves the domain live rather than using the captured baseUrl, so a domain
                // switch after construction is reported.
                val domain = ServerUrls.resolveBaseUrl()
                responseCallback.onResult(domain)
                Logger.info("getCurrentDomain: $domain")
            } catch (e: Exception) {
                Logger.error("getCurrentDomain error: ${e.message}")
                responseCallback.onResult("")
            }
        }
    }
}
