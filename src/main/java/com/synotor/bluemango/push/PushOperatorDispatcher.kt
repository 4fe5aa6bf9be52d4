/*
 * A single process-wide registry for JPush alias, tag and mobile-number operations. A caller
 * stores an AliasRequest under the sequence number it sends to JPush. The handle methods receive
 * JPush's results and log each message, and the alias handler adds how many requests are stored.
 * put and pendingCount share the instance lock.
 */
package com.synotor.bluemango.push

import android.content.Context
import app.logging.Logger
import cn.jpush.android.api.JPushMessage

/**
 * Keeps the alias, tag and mobile-number requests sent to JPush by their sequence number and
 * receives their results.
 */
class PushOperatorDispatcher private constructor() {

    class AliasRequest {
        private var action = 0

        fun setAction(action: Int) {
            this.action = action
        }

        override fun toString(): String = "AliasRequest(action=$action)"
    }

    /**
     * Keyed by sequence number, and touched only under the instance lock.
     */
    private val requests = HashMap<Int, AliasRequest>()

    /**
     * A repeated sequence number replaces the earlier request.
     */
    @Synchronized
    fun put(sequence: Int, request: AliasRequest) {
        requests[sequence] = request
    }

    fun handleAliasResult(context: Context, message: JPushMessage) {
        Logger.info("push alias result = $message, pending = ${pendingCount()}")
    }

    fun handleMobileNumberResult(context: Context, message: JPushMessage) {
        Logger.info("push mobile number result = $message")
    }

    fun handleTagResult(context: Context, message: JPushMessage) {
        Logger.info("push tag result = $message")
    }

    fun handleCheckTagResult(context: Context, message: JPushMessage) {
        Logger.info("push check tag result = $message")
    }

    @Synchronized
    private fun pendingCount(): Int = requests.size

    companion object {
        /**
         * Created eagerly with the companion and reached through getInstance, since the
         * constructor is private.
         */
        private val instance = PushOperatorDispatcher()

        fun getInstance(): PushOperatorDispatcher = instance
    }
}
