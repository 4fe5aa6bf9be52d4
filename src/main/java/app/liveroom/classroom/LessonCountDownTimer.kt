/*
 * Counts down the taught lesson. Each second it posts onDescendingTick with the ms left to the
 * main handler, and at zero it switches the classroom to counting up.
 */
package app.liveroom.classroom

import android.os.CountDownTimer

class LessonCountDownTimer constructor(countDownTime: Long, private val classroom: CountdownClassroom) :
    CountDownTimer(countDownTime, 1000) {

    override fun onFinish() {
        classroom.mainHandler()?.post {
            classroom.startAscendingNow()
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        classroom.mainHandler()?.post {
            classroom.onDescendingTick(millisUntilFinished)
        }
    }
}
