/*
 * Measures how late the host is. On each one-second tick, it turns the elapsed time into whole
 * minutes, adding delta when the classroom was entered after the start, and from one minute on
 * asks the classroom to report.
 */
package app.liveroom.classroom

import android.os.CountDownTimer
import app.logging.Logger

class LateCountDownTimer constructor(
    private val countDuration: Long,
    private val delta: Long,
    private val classroom: CountdownClassroom
) :
    CountDownTimer(countDuration, 1000L) {

    override fun onFinish() {
        Logger.info("class room count down now finish")
    }

    override fun onTick(millisUntilFinished: Long) {
        // With delta 120000, countDuration 600000 and 540000 left: (120000 + 60000) / 60000 = 3
        // minutes. Seconds below a whole minute are dropped.
        val lateTime = if (delta > 0) (delta + countDuration - millisUntilFinished) / 60000L else
            (countDuration - millisUntilFinished) / 60000L//过滤掉分钟后的秒
        if (lateTime >= 1) {
            classroom.checkHostLate(lateTime)
        }
        Logger.debug("count down now lessonDuration = ${classroom.lessonDurationSeconds}, countDuration = $countDuration, delta = $delta, lateTime = $lateTime")
    }
}
