/*
 * Builds a ShareResultListener from a block run on the new instance in init. The lambda-taking
 * overloads store handlers, which the listener methods then call.
 */
package com.synotor.bluemango.util

class ShareResultCallback(initMethod: ShareResultCallback.() -> Unit) : ShareKit.ShareResultListener {

    private var successBlock: ((String) -> Unit)? = null
    private var failureBlock: ((String) -> Unit)? = null

    init {
        initMethod(this)
    }

    override fun onSuccess(channel: String) {
        // An unset handler makes the callback do nothing.
        val block = successBlock ?: return
        block(channel)
    }

    override fun onFailure(channel: String) {
        val block = failureBlock ?: return
        block(channel)
    }

    fun onFailure(block: (String) -> Unit) {
        failureBlock = block
    }

    fun onSuccess(block: (String) -> Unit) {
        successBlock = block
    }

}
