/*
 * Callback that CodeCountdownTimer invokes once its countdown completes.
 */
package com.synotor.bluemango.ui.login.fragment.codeCheck

fun interface CountDownFinishListener {
    fun onFinish()
}
