/*
 * Web-page view model that reads and updates the current user through userManager. It refreshes
 * profile data from the server, posts a clear_red_point event to drop the feedback-reply marker,
 * and queues feedback image and log uploads as one-time background work. Rx results are observed
 * on the main thread, and each subscription is collected in disposables.
 */
package com.synotor.bluemango.ui.web

import android.app.Application
import com.androidnetworking.error.ANError as ApiException
import app.data.AppRepository
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.service.OneTimeWorker
import com.synotor.bluemango.ui.base.BaseViewModel
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ServerUrls
import org.json.JSONObject
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

open class WebViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Both the property and the function hand out the same userManager instance.
     */
    val dataManager: AppRepository get() = userManager

    fun dataManager(): AppRepository = userManager

    /**
     * With no current user this answers false rather than failing.
     */
    fun hasFeedbackReply(): Boolean = userManager.getCurrentUser()?.hasFeedbackReply() ?: false

    fun loadUserInfo() {
        // Returns before any request is made when GuestLoginGate says the user must log in first.
        if (GuestLoginGate.shouldPromptLogin(userManager)) return

        // 捕获当前请求的状态，防止切换用户/环境后的旧请求覆盖新数据
        val requestCounter = GuestLoginGate.counter
        val requestUserId = userManager.currentUserId
        val requestBaseUrl = ServerUrls.resolveBaseUrl()

        val subscription = userManager.getMyInfo(userManager.deviceUuidInSp)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { user ->
                    // 验证请求结果的有效性：环境没变，且用户没变（比如没变成游客）
                    if (requestCounter != GuestLoginGate.counter ||
                        requestUserId != userManager.currentUserId ||
                        requestBaseUrl != ServerUrls.resolveBaseUrl()
                    ) return@subscribe

                    // Server data is merged into the local user only if one exists; otherwise the
                    // result is dropped.
                    userManager.getCurrentUser()?.updateFromServerUser(user)
                },
                { throwable: Throwable ->
                    Timber.e("MePresenter loadUserInfo failed: $throwable")
                    // Only ApiException failures reach errorHandler, and 401 or 404 codes are left
                    // at the log line. For example, code 500 is handled, code 404 is only logged,
                    // and any non-API throwable is only logged.
                    if (throwable is ApiException) {
                        val code = throwable.errorCode
                        if (code != 401 && code != 404) errorHandler.handleError(throwable)
                    }
                }
            )
        disposables.add(subscription)
    }

    fun postClearRedPoint() {
        val event = Event()
        event.eventId = "clear_red_point"
        event.userId = userManager.currentUserId
        // The creation time is stored as a UTC-formatted string from DateUtils.
        event.ctime = DateUtils.formatUtc(Date())
        val json = JSONObject()
        // The payload becomes the string {"point":"feedback_reply"} stored in event.data.
        json.put("point", "feedback_reply")
        event.data = json.toString()
        val subscription = userManager.postEvent(event)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.i("Post 'clear_red_point' event success.")
                // On success, the marker is cleared inside a transaction on the user's realm;
                // nothing happens if there is no current user or no realm.
                userManager.getCurrentUser()?.run {
                    realm?.let { it.runInTransaction { clearFeedbackReply() } }
                }
            }, { throwable ->
                Timber.e("Post 'clear_red_point' event failed: ${throwable.message}")
                // On failure, the event is written locally with insertOrUpdate in the same
                // transaction that clears the marker, so the marker is cleared on both paths.
                userManager.getCurrentUser()?.run {
                    realm?.let {
                        it.runInTransaction { realm ->
                            realm.insertOrUpdate(event)
                            clearFeedbackReply()
                        }
                    }
                }
            })
        disposables.add(subscription)
    }

    /**
     * The upload itself runs in OneTimeWorker under the "feedback_img" tag, with the feedback uuid
     * and the file path as its inputs.
     */
    fun uploadFeedbackImage(feedbackUuid: String, path: String) {
        OneTimeWorker.enqueue(getApplication(), "feedback_img", mapOf(
            "feedback_uuid" to feedbackUuid,
            "feedback_img" to path
        ))
    }

    /**
     * Same as the image upload, but under the "log_file" tag and with only the feedback uuid.
     */
    fun uploadLogFile(feedbackUuid: String) {
        OneTimeWorker.enqueue(getApplication(), "log_file", mapOf(
            "feedback_uuid" to feedbackUuid
        ))
    }

}
