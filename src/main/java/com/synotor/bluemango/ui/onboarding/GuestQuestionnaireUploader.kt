/*
 * Uploads a completed onboarding draft linked to the signed-in account after a guest session, then
 * deletes it from GuestOnboardingStore. maybeUpload records the user id, token, base URL and
 * GuestLoginGate.counter, fetches the bind status, and uses the profile to decide whether to
 * submit, treat the draft as handled, or defer. Every outcome ends in notify, which clears the
 * shared in-flight flag. notify reports success only if the recorded values still match the live
 * session and the local cleanup works. Results arrive on the main thread.
 */
package com.synotor.bluemango.ui.onboarding

import android.os.SystemClock
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.util.ServerUrls
import org.json.JSONObject
import app.data.AppRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

object GuestQuestionnaireUploader {
    /**
     * Shared by all callers, this flag blocks a second upload while one is running.
     */
    private var uploadInFlight = false
    /**
     * Starting at -30000 lets the first attempt pass the 30-second throttle. With elapsedRealtime
     * at 5000, 5000 - (-30000) = 35000, which is at least 30000.
     */
    private var lastAttemptMillis = -30_000L

    /**
     * A logout, an account or token change, an environment switch or a counter change after the
     * request began makes this false, so a late response cannot delete another session's draft.
     */
    private fun matchesSession(
        generation: Long,
        dataSource: AppRepository,
        userId: String,
        token: String,
        environment: String,
    ): Boolean = GuestLoginGate.counter == generation && dataSource.isLoggedIn &&
        dataSource.getCurrentUserId() == userId && dataSource.accessToken == token &&
        ServerUrls.resolveBaseUrl() == environment

    private fun notify(
        generation: Long,
        dataSource: AppRepository,
        userId: String,
        token: String,
        environment: String,
        store: GuestOnboardingStore,
        draft: JSONObject,
        callback: (Boolean) -> Unit,
        successful: Boolean,
    ) {
        // Cleared before cleanup, so no outcome leaves later uploads blocked.
        uploadInFlight = false
        // Any exception while removing the draft or clearing the pending flag turns the result
        // into false instead of being thrown.
        val completed = successful &&
            matchesSession(generation, dataSource, userId, token, environment) &&
            runCatching {
                val pendingId = draft.getString("id")
                store.removeDraft(pendingId, userId, environment)
                QuestionnaireGate.clearPending(dataSource)
            }.isSuccess
        if (!completed) Timber.i("Guest questionnaire upload deferred")
        callback.invoke(completed)
    }

    fun maybeUpload(data: AppRepository, completion: (Boolean) -> Unit) {
        if (!GuestLoginGate.isGuestSession() || !data.isLoggedIn || uploadInFlight) {
            completion.invoke(false)
            return
        }
        val store = GuestOnboardingStore(MainApplication.getAppContext())
        val userId = data.getCurrentUserId()
        val environment = ServerUrls.resolveBaseUrl()
        val token = data.accessToken
        val generation = GuestLoginGate.counter
        // A read error in the store counts as no draft.
        val draft = runCatching { store.findDraft(environment, userId) }.getOrNull()
        if (draft == null || !draft.optBoolean("completed") ||
            draft.optString("accountUUID") != userId ||
            SystemClock.elapsedRealtime() - lastAttemptMillis < 30_000L) {
            completion.invoke(false)
            return
        }
        uploadInFlight = true
        // Set before the request, so even a failed attempt delays the next one by 30 seconds.
        lastAttemptMillis = SystemClock.elapsedRealtime()
        data.fetchBindStatus(token, environment)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ profile ->
                val student = profile.optJSONObject("student_info")
                // Falls back to user_uuid only when account_uuid is missing or blank.
                val profileUserId = profile.optString("account_uuid")
                    .ifBlank { profile.optString("user_uuid") }
                // A profile for another user, or a missing or non-boolean questionnaire_submitted,
                // defers without deleting the draft.
                if (!matchesSession(generation, data, userId, token, environment) ||
                    profileUserId != userId || student?.opt("questionnaire_submitted") !is Boolean) {
                    notify(generation, data, userId, token, environment, store, draft, completion, false)
                } else if (student.getBoolean("questionnaire_submitted") ||
                    profile.opt("is_real") == false || profile.optJSONObject("features")
                    ?.optBoolean("icp_edi_review_restricted") == true) {
                    // Nothing is uploaded for this profile; the draft counts as handled.
                    notify(generation, data, userId, token, environment, store, draft, completion, true)
                } else if (profile.optString("position") !in listOf("parent", "student")) {
                    // Other positions keep the draft and report false, so it can be tried again
                    // later.
                    notify(generation, data, userId, token, environment, store, draft, completion, false)
                } else {
                    // Only the answers object is sent. Even after the server call succeeds, the
                    // draft is removed only if the session check in notify passes.
                    data.submitAnswer(draft.getJSONObject("answers"), token, environment)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                notify(generation, data, userId, token, environment, store, draft, completion, true)
                            },
                            {
                                notify(generation, data, userId, token, environment, store, draft, completion, false)
                            },
                        )
                }
            }, {
                // A bind-status failure defers like any other error.
                notify(generation, data, userId, token, environment, store, draft, completion, false)
            })
    }
}
