/*
 * Decides when a guest session should be sent to login, shows at most one confirmation dialog at a
 * time and starts the login screen with a filtered return route. The fields loginDialog and
 * loginPrompted are shared by promptLogin and launchLogin: once login has been launched, no
 * further prompt appears until resetLoginPrompt runs, which openMainActivity calls.
 * handleHttpError reads the failed request's token and base URL, takes a snapshot of the
 * generation counter, and re-checks all of them on the main looper before publishing the warning.
 * Every route put into an intent passes through sanitizeReturnRoute first.
 */
package com.synotor.bluemango.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.SubjectHolder
import com.androidnetworking.error.ANError as ApiException
import app.data.AppRepository
import retrofit2.HttpException
import com.bytedance.applog.tracker.ClickTracker
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

object GuestLoginGate {

    val store = ResumeTokenStore()
    /**
     * Generation counter: handleHttpError compares its snapshot against this value, so calling
     * advanceCounter drops any error callbacks still queued from earlier requests.
     */
    private val generation = AtomicLong()
    /**
     * Reference to the dialog currently shown; it is cleared on dismiss, or in promptLogin once
     * its owner activity is gone.
     */
    private var loginDialog: AlertDialog? = null
    /**
     * Set just before the login screen starts; it blocks both promptLogin and launchLogin until
     * resetLoginPrompt clears it.
     */
    private var loginPrompted = false

    val counter: Long
        get() = generation.get()

    fun advanceCounter() {
        generation.incrementAndGet()
    }

    fun isGuestSession(): Boolean {
        return DeviceUtils.isNotRestricted() && !DeviceUtils.isRestricted()
    }

    fun shouldPromptLogin(data: AppRepository): Boolean {
        return isGuestSession() && !data.isLoggedIn()
    }

    fun resetLoginPrompt() {
        loginPrompted = false
    }

    fun openMainActivity(activity: Activity, returnRoute: String? = null) {
        // Clears the prompt flag so a later guest action in the new main screen can prompt again.
        resetLoginPrompt()
        // NEW_TASK with CLEAR_TASK replaces the whole task; the caller's "extras" string and
        // intent data are copied over so deep-link input reaches MainActivity.
        val intent = Intent(activity, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra("guest_return_route", sanitizeReturnRoute(returnRoute))
            .putExtra("extras", activity.intent.getStringExtra("extras"))
        intent.data = activity.intent.data
        activity.startActivity(intent)
    }

    fun promptLogin(
        activity: Activity,
        data: AppRepository,
        returnRoute: String? = null,
        showDialog: Boolean = true,
    ) {
        val shownDialog = loginDialog
        // If the owner activity finished without the dismiss listener firing, the stale reference
        // would make the loginDialog != null check block every later prompt, so it is dropped
        // here.
        if (shownDialog != null && shownDialog.ownerActivity.let { it == null || it.isFinishing || it.isDestroyed }) {
            loginDialog = null
        }
        if (!shouldPromptLogin(data) || activity.isFinishing || loginDialog != null || loginPrompted) {
            return
        }
        // With showDialog false, the confirmation step is skipped and the login screen opens
        // directly.
        if (!showDialog) {
            launchLogin(activity, data, returnRoute)
            return
        }
        val dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.guest_login_required)
            .setNegativeButton(R.string.alert_default_cancel, null)
            .setPositiveButton(R.string.guest_go_login) { dialogInterface, which ->
                ClickTracker.trackDialogClick(dialogInterface, which)
                launchLogin(activity, data, returnRoute)
            }
            .create()
        // The dismiss listener fires for the cancel button, the positive button and a back-press
        // alike, so any close allows a new prompt.
        dialog.setOnDismissListener { loginDialog = null }
        // A dialog built from a context has no owner activity of its own; the stale check reads it.
        dialog.setOwnerActivity(activity)
        dialog.show()
        loginDialog = dialog
    }

    private fun launchLogin(activity: Activity, data: AppRepository, returnRoute: String?) {
        // State is checked again here because the positive button can be tapped long after the
        // dialog appeared, by which time the user may have logged in or the activity may be
        // finishing.
        if (activity.isFinishing || !shouldPromptLogin(data) || loginPrompted) return
        loginPrompted = true
        activity.startActivity(
            Intent(activity, LoginMasterActivity::class.java)
                .putExtra("guest_optional_login", true)
                .putExtra("guest_return_route", sanitizeReturnRoute(returnRoute))
        )
    }

    fun handleHttpError(error: ApiException, warning: String) {
        val data = MainApplication.getInstance().component.appRepository
        // Only errors caused by a retrofit HttpException with a raw request are handled; every
        // other error returns silently.
        val httpException = error.cause as? HttpException ?: return
        val request = httpException.response()?.raw()?.request ?: return
        val token = request.header("x-access-token")
        val baseUrl = request.url.newBuilder().encodedPath("/").query(null).build().toString()
        // The counter is read on the calling thread so the posted block can detect a session
        // change that happened in between.
        val requestCounter = counter
        Handler(Looper.getMainLooper()).post {
            // Only react if nothing advanced the counter meanwhile and the failed request
            // was sent with the current session's token to the current environment
            if (
                requestCounter != counter ||
                !data.isLoggedIn() ||
                token.isNullOrBlank() ||
                token != data.accessToken
            ) {
                return@post
            }
            // Errors from a server other than the currently resolved environment are ignored, even
            // when the token matches.
            if (ServerUrls.normalizeEnvironmentName(baseUrl) != ServerUrls.normalizeEnvironmentName(ServerUrls.resolveBaseUrl())) {
                return@post
            }
            // Every check passed, so the warning is published on the main thread.
            SubjectHolder.subject.onNext(warning)
        }
    }

    // Accepts only known relative in-app routes; anything else falls back to the lesson market
    fun sanitizeReturnRoute(route: String?): String {
        // Null, empty or routes over 32768 characters fall back to the default.
        if (route.isNullOrEmpty() || route.length > 32768) return "/lesson_market"
        val uri = Uri.parse(route)
        // Absolute URIs, host-bearing routes and fragments are rejected outright.
        if (uri.scheme != null || uri.host != null || uri.fragment != null) return "/lesson_market"
        // Matching uses only the path; the query is dropped, except that the lesson-detail branch
        // rebuilds selected parameters.
        val path = route.substringBefore('?')
        return when {
            path in setOf("/student/schedule", "/student/messages", "/me", "/desktop_login_scan") -> path
            // Lesson detail always gets mode=enroll. from_teacher is kept only if UUID.fromString
            // parses it and its canonical lowercase form equals the input lowercased, so unpadded
            // forms such as 1-2-3-4-5 fail. discovery_return is kept only together with a valid
            // teacher and at 6000 characters or fewer.
            path.matches(Regex("^/lesson/[a-zA-Z0-9-]+/detail$")) -> {
                val builder = Uri.Builder()
                    .path(path)
                    .appendQueryParameter("mode", "enroll")
                val teacherId = uri.getQueryParameter("from_teacher")
                val discoveryReturn = uri.getQueryParameter("discovery_return")
                if (!teacherId.isNullOrEmpty() && runCatching { UUID.fromString(teacherId).toString() == teacherId.lowercase(Locale.ROOT) }.getOrDefault(false)) {
                    builder.appendQueryParameter("from_teacher", teacherId)
                    if (discoveryReturn != null && discoveryReturn.length <= 6000) {
                        builder.appendQueryParameter("discovery_return", discoveryReturn)
                    }
                }
                // Uri.Builder percent-encodes the appended parameter values.
                builder.build().toString()
            }
            // Teacher detail routes are returned with their query removed.
            path.matches(Regex("^/teacher/[a-zA-Z0-9-]+/detail$")) -> path
            else -> "/lesson_market"
        }
    }
}
