/*
 * Routes countdown events to a CountdownCallback according to the lesson's countdownType, which is
 * read once at construction. The recognized modes are DESC_TEACHER, DESC and ASC; any other value
 * makes tick do nothing and isActive return false.
 */
package app.liveroom

import com.synotor.bluemango.ui.liveroom.model.Lesson
import app.logging.Logger

class CountdownStrategy(
    private val callback: CountdownCallback,
    private val lesson: Lesson
) : CountdownController {

    private val countdownType: String

    init {
        this.countdownType = lesson.lessonConfig.countdownType
        Logger.info("CountdownStrategy mode " + countdownType + ", ongoing interval " + lesson.config.ongoingInterval)
    }

    override fun tick(duration: Long) {
        when (countdownType) {
            "DESC_TEACHER" -> callback.tickDescTeacher(duration)
            "DESC" -> callback.tickDesc(duration)
            "ASC" -> callback.tickAsc(duration)
        }
    }

    /**
     * A positive second always reports progress; zero or below ends the countdown, e.g. 0 under
     * DESC_TEACHER calls endDescTeacher, while 0 under DESC, ASC or an unknown mode calls
     * finishCountdown.
     */
    override fun onTimeUpdate(second: Long) {
        if (second > 0) {
            callback.onOngoing(second)
        } else if ("DESC_TEACHER" == countdownType) {
            callback.endDescTeacher()
        } else {
            callback.finishCountdown()
        }
    }

    override fun isActive(): Boolean {
        return when (countdownType) {
            "DESC_TEACHER" -> callback.isDescTeacherCountdown()
            "DESC" -> callback.isDescCountdown()
            "ASC" -> callback.isAscCountdown()
            else -> false
        }
    }
}
