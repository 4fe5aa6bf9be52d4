/*
 * Receiver for countdown events: per-mode active checks and ticks, ongoing seconds, and the finish
 * or teacher-end signal.
 */
package app.liveroom

interface CountdownCallback {
    fun isDescTeacherCountdown(): Boolean

    fun isDescCountdown(): Boolean

    fun isAscCountdown(): Boolean

    fun tickDescTeacher(millisUntilFinished: Long)

    fun tickDesc(millisUntilFinished: Long)

    fun tickAsc(secondPassed: Long)

    fun onOngoing(secondPassed: Long)

    fun finishCountdown()

    fun endDescTeacher()
}
