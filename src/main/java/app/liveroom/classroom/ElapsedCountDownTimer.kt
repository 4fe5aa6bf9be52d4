/*
 * Runs the pre-lesson or elapsed countdown on the countdown thread. Each tick forwards the
 * remaining ms to onElapsedTick on the main handler, and at zero the classroom switches to
 * counting up from now.
 */
package app.liveroom.classroom

import android.os.CountDownTimer
import android.os.SystemClock

internal class ElapsedCountDownTimer constructor(
    countDownTime: Long,
    private val classroom: CountdownClassroom,
    private val isElapse: Boolean
) :
    CountDownTimer(countDownTime, 1000) {

    override fun onFinish() {
        classroom.mainHandler()?.post {
            classroom.started = true
            classroom.videoChat.baseChronometerTime = SystemClock.elapsedRealtime()
            classroom.startTicking()
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        classroom.mainHandler()?.post {
            classroom.onElapsedTick(millisUntilFinished, isElapse)
        }
    }
}
