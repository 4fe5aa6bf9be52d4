/*
 * Callback that receives the remaining milliseconds on every countdown tick.
 */
package com.synotor.bluemango.ui.login.fragment.codeCheck

fun interface CountDownTickListener {
    fun onTick(millisUntilFinished: Long)
}
