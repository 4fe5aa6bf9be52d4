package com.synotor.bluemango.ui.liveroom

import be.a_2
import c9.b_2

object LessonFinishReporter {

    /**
     * Success and failure are only reported through the handlers below; nothing is returned to the
     * caller.
     */
    fun reportFinish(request: b_2, chatUuid: String) {
        request.r(o9.b_2.c())
            .b(
                { onFinishSucceeded(chatUuid) },
                { onFinishFailed(chatUuid, it) }
            )
    }

    private fun onFinishSucceeded(chatUuid: String) {
        a_2.a.h("Post lesson finish succeed, chatUuid = %s", chatUuid)
    }

    private fun onFinishFailed(chatUuid: String, error: Throwable) {
        a_2.a.d(error, "Post lesson finish failed, chatUuid = %s", chatUuid)
    }
}
