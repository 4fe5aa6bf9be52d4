/*
 * Counts down from millisInFuture (60 seconds by default) in one-second steps and passes each tick
 * and the finish to the two listeners. isTicking reports whether a tick has arrived since the last
 * finish.
 */
package com.synotor.bluemango.ui.login.fragment.codeCheck

import android.os.CountDownTimer
import java.util.concurrent.atomic.AtomicBoolean

class CodeCountdownTimer(
    private val onCountDownTick: CountDownTickListener,
    private val onCountDownFinish: CountDownFinishListener,
    millisInFuture: Long = 60_000L
) : CountDownTimer(millisInFuture, 1000L) {

    private val ticking = AtomicBoolean(false)

    val isTicking: Boolean
        get() = ticking.get()

    override fun onFinish() {
        onCountDownFinish.onFinish()
        // The flag is cleared only after the finish listener has run, so during that callback
        // isTicking still reads true.
        ticking.set(false)
    }

    override fun onTick(millisUntilFinished: Long) {
        onCountDownTick.onTick(millisUntilFinished)
        ticking.set(true)
    }
}
