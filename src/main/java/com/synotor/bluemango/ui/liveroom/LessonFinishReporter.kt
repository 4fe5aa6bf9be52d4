/*
 * Sends a lesson-finish request on the io scheduler and only logs whether it succeeded or failed,
 * tagged with the chat uuid. The caller gets no result back.
 */
package com.synotor.bluemango.ui.liveroom

import timber.log.Timber
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

object LessonFinishReporter {

    /**
     * Subscribing here is what starts the request. Both outcomes only log, so a failed request is
     * not retried.
     */
    fun reportFinish(request: Completable, chatUuid: String) {
        request.subscribeOn(Schedulers.io())
            .subscribe(
                { onFinishSucceeded(chatUuid) },
                { onFinishFailed(chatUuid, it) }
            )
    }

    private fun onFinishSucceeded(chatUuid: String) {
        Timber.i("Post lesson finish succeed, chatUuid = %s", chatUuid)
    }

    private fun onFinishFailed(chatUuid: String, error: Throwable) {
        Timber.e(error, "Post lesson finish failed, chatUuid = %s", chatUuid)
    }
}
