/*
 * Works out, from the lesson's start and end times and the server time, which clock the live room
 * shows, and drives the chronometer from it. The countdown controller gets this object as its
 * callback, so its decisions come back through the tick, finish and end overrides. Those overrides
 * start CountDownTimers or one-second ticker runnables on a private HandlerThread, and the timers
 * post their UI work back to eventHandler. In teacher mode, lectureCounter counts the seconds
 * actually taught and is saved per chat, so a rejoin or a new entry resumes from it.
 * releaseResources cancels the timers and stops the thread, so it must be the last call.
 */
package app.liveroom.classroom

import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.widget.Chronometer
import androidx.core.content.ContextCompat
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import com.synotor.bluemango.util.DateUtils
import app.liveroom.CountdownCallback
import app.liveroom.CountdownController
import app.liveroom.CountdownStrategy
import app.logging.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Presents countdown view
 */
open class CountdownClassroom constructor(
    liveRoomActivity: LiveRoomActivity,
    videoChat: VideoChat
) :
    BaseClassroomDecorator(liveRoomActivity, videoChat), CountdownCallback {

    //是否已启动上课的倒计时
    internal var started = false
    /**
     * The single lesson or elapsed timer. tickDescTeacher and startCountDown create one only while
     * this is null, and it is cleared when the host leaves or resources are released.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Kept in seconds. onDescendingTick stores millis / 1000, and onHostRejoined multiplies by
     * 1000 to resume from the same point.
     */
    private var lessonLeftTime = 0L
    /**
     * Atomic because callbacks write it and DescendingTicker reads it on the countdown thread. The
     * teacher clock runs only while it is true.
     */
    private val hostOnline = AtomicBoolean(false)
    /**
     * Counts how long the host has been missing. startLateTimer creates it at most once while it
     * is null.
     */
    private var lateTimer: CountDownTimer? = null
    /**
     * Set when onOngoing's delayed start fires. It lets onHostRejoined resume even if the server
     * time still reads before the start.
     */
    private var startReached = false
    private val timeTextBuilder = StringBuilder()
    /**
     * Receives this object as its callback.
     */
    private val countDownController: CountdownController = CountdownStrategy(this, lesson)

    private var countDownThread: HandlerThread? = null
    private var countDownHandler: Handler? = null

    /**
     * The timer thread starts with the object and lives until releaseResources quits it.
     */
    init {
        countDownThread = HandlerThread("CountdownThread")
        countDownThread!!.start()
        countDownHandler = Handler(countDownThread!!.looper)
    }

    /**
     * In teacher mode the clock pauses while the host is away. Taught seconds are saved and both
     * timers are dropped, so a rejoin builds fresh ones.
     */
    override fun onHostExit() {
        super.onHostExit()
        if (isDescTeacherMode()) {
            hostOnline.set(false)
            saveLectureTime()
            countDownTimer?.cancel()
            countDownTimer = null
            lateTimer?.cancel()
            lateTimer = null
        }
        if (isLessonTimeout()) {
            exitIfHostOffline()
        }
    }

    /**
     * "Now" is the server time at entry plus the elapsed realtime since elapsedStartTime, so
     * changes to the device clock do not move it. Returns false if either time fails to parse, and
     * true once now is past the end.
     */
    override fun isDescCountdown(): Boolean {
        val startTime = DateUtils.parseUtcDate(lesson.lessonInfo.startTime)
        val endTime = DateUtils.parseUtcDate(lesson.lessonInfo.endTime)
        if (startTime == null || endTime == null) {
            Logger.error("isLessonTimeout, unexpected error!!! startTime or endTime is null")
            return false
        }
        Logger.info("isLessonTimeout, startTime = $startTime, endTime = $endTime")
        val endTimeMillis = endTime.time
        val now = lesson.serverTime + (SystemClock.elapsedRealtime() - elapsedStartTime)
        return now - endTimeMillis > 0
    }

    override fun isAscCountdown() = isDescCountdown()

    override fun isLessonTimeout() = countDownController.isActive()

    /**
     * True once more seconds have been taught than the lesson allows, e.g. 3601 against 3600.
     */
    override fun isDescTeacherCountdown() = lectureCounter.get() > lessonDurationSeconds

    override fun initLeftSlideView() {
        super.initLeftSlideView()
        if (!isDescTeacherMode()) {
            startCountDownIfNeeded()
        }
    }

    /**
     * Takes the larger of the locally stored and the server-reported lecture seconds, so taught
     * time never goes backwards. For example, local 1200 and server 900 resume at 1200.
     */
    override fun startLessonAfterLogin(serverLectureTime: Int) {
        if (isDescTeacherMode()) {
            val localLectureTime = liveRoomActivity.getLocalLectureTime(videoChat.chatUuid)
            Logger.info("loginChatRoomSucceed, localLectureTime $localLectureTime, server lectureTime $serverLectureTime ")
            lectureCounter.set(Math.max(localLectureTime, serverLectureTime))
            startCountDownIfNeeded()
        }
        liveRoomActivity.checkPermissionsAndStart()
        initClassroomState()
    }

    override fun onHostRejoined(streamId: String) {
        super.onHostRejoined(streamId)
        val startTime = DateUtils.parseUtcDate(lesson.lessonInfo.startTime)
        Logger.info("hostEnterClassroom, startTime = ${startTime?.time}, serverTime = ${lesson.serverTime}")
        if (isDescTeacherMode()) {
            hostOnline.set(true)
            // A stored remaining time wins. It is set by descending ticks or while waiting for the
            // host.
            if (lessonLeftTime > 0) {
                Logger.debug("hostEnterClassroom, startCountDown from lessonLeftTime $lessonLeftTime")
                startCountDownNow(lessonLeftTime * 1000)
            } else if (startTime != null && (startTime.time - lesson.serverTime < 0 || startReached)) {
                val countDownDuration = (lessonDurationSeconds - lectureCounter.get()) * 1000
                Logger.debug("hostEnterClassroom, lectureTime $lectureCounter, startCountDown from countDownDuration $countDownDuration")
                startCountDownNow(countDownDuration)
            }
        }
    }

    /**
     * Shows when the lesson begins. After countDownDuration ms on the main handler, it marks the
     * start as reached and starts the lesson countdown.
     */
    override fun onOngoing(countDownDuration: Long) {
        val startTime = DateUtils.parseUtcDate(lesson.lessonInfo.startTime)
        if (startTime != null) {
            showLessonBeginTime(startTime.time)
            eventHandler?.postDelayed({
                startReached = true
                startCountDownNow(updateCountDown(startTime.time))
            }, countDownDuration)
        }
    }

    override fun tickAsc(countDownDuration: Long) {
        Logger.info("onCountByASC, countDownDuration: $countDownDuration")
        startCountDown(countDownDuration, false)
    }

    override fun tickDesc(countDownDuration: Long) {
        Logger.info("onCountByDESC, countDownDuration $countDownDuration")
        startCountDown(countDownDuration, true)
    }

    override fun finishCountdown() {
        startCountDownNow(updateCountDown(lesson.serverTime))
    }

    override fun tickDescTeacher(countDownDuration: Long) {
        Logger.info("onCountByTeacherDESC, countDownDuration $countDownDuration, hostUserOnline: $hostOnline")
        // With time left and no clock started, the lesson timer starts only if the host is
        // present. Otherwise the frozen remaining time is shown: 3600 s with 3400 taught shows 200
        // s, and 200000 ms is inside the warning limit.
        if (countDownDuration > 0 && !started) {
            if (countDownTimer == null && hostOnline.get()) {
                Logger.info("onCountByTeacherDESC, start count down.")
                // Posted so the CountDownTimer is built on the countdown thread and its callbacks
                // run there.
                countDownHandler?.post { startLessonTimer(countDownDuration) }
            } else {
                lessonLeftTime = lessonDurationSeconds - lectureCounter.get()
                Logger.info("lessonDuration = $lessonDurationSeconds, lectureTime $lectureCounter, lessonLeftTime: $lessonLeftTime")
                warnIfNearTimeout(lessonLeftTime * 1000)
                if (lessonDurationSeconds > 0) {//如果有fixedDuration时间限制
                    showCountDownTime(lessonLeftTime)
                }
            }
        } else {
            // With no time left, or once the clock has started, ticking begins, but only while the
            // host is present.
            started = true
            if (hostOnline.get()) {
                startTicking()
            }
        }
    }

    override fun endDescTeacher() {
        val countDownDuration = (lessonDurationSeconds - lectureCounter.get()) * 1000
        Logger.info("getCountDownByLectureTime, lessonDuration $lessonDurationSeconds, countdown $countDownDuration, lectureTime $lectureCounter")
        videoChat.countDownTime = countDownDuration
        startCountDownNow(countDownDuration)
    }

    /**
     * A host whose lesson has timed out clears the stored lecture time. Anyone else in teacher
     * mode saves it for the next entry.
     */
    override fun releaseResources() {
        super.releaseResources()
        if (isDescTeacherMode()) {
            if (lesson.isHost && isLessonTimeout()) {
                liveRoomActivity.removeLocalLectureTime(videoChat.chatUuid)
            } else {
                saveLectureTime()
            }
        }
        countDownTimer?.cancel()
        countDownTimer = null
        lateTimer?.cancel()
        lateTimer = null
        try {
            countDownThread?.quitSafely()
            countDownThread = null
            countDownHandler = null
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e, "stop countdown handler thread fail")
        }
    }

    // Lets the countdown timers post to the main handler
    internal fun mainHandler() = eventHandler

    /**
     * A zero or negative duration means the start has passed, so the clock counts up. If no base
     * time was recorded, base = now + duration: -90000 makes the clock read 90 s already elapsed.
     * A positive duration starts the elapsed timer once.
     */
    private fun startCountDown(countDownDuration: Long, isElapse: Boolean) {
        if (countDownDuration <= 0 || started) {
            started = true
            if (videoChat.baseChronometerTime == 0L && countDownDuration < 0) {
                videoChat.baseChronometerTime = SystemClock.elapsedRealtime() + countDownDuration
            }
            startTicking()
        } else {
            if (countDownTimer == null) {
                countDownHandler?.post { startElapsedTimer(countDownDuration, isElapse) }
            }
        }
    }

    /**
     * Sets countDownTime to -1 and replaces any pending ticker, so only one ticker chain runs. The
     * first tick comes after one second, when the text also turns red.
     */
    internal fun startTicking() {
        videoChat.countDownTime = -1
        classroomActive.set(true)
        pendingRunnable?.let { countDownHandler?.removeCallbacks(it) }
        pendingRunnable = if (isDescTeacherMode()) DescendingTicker() else AscendingTicker()
        countDownHandler?.postDelayed(pendingRunnable!!, 1000)
        eventHandler?.postDelayed({
            chronometer?.setTextColor(liveRoomActivity.getColor(R.color.clock_in_red_dot))
        }, 1000)
    }

    /**
     * Runs on the main handler for each lesson-timer second. It adds one taught second and keeps
     * lessonLeftTime for a rejoin.
     */
    internal fun onDescendingTick(countDownDuration: Long) {
        lectureCounter.incrementAndGet()
        videoChat.countDownTime = videoChat.countDownTime - 1000
        warnIfNearTimeout(countDownDuration)
        lessonLeftTime = countDownDuration / 1000
        showCountDownTime(lessonLeftTime)
    }

    internal fun startAscendingNow() {
        started = true
        videoChat.baseChronometerTime = SystemClock.elapsedRealtime()
        startTicking()
    }

    /**
     * With isElapse it shows the seconds remaining. Otherwise it shows the seconds gone: a 3600 s
     * lesson with 600000 ms left shows 3000.
     */
    internal fun onElapsedTick(countDownDuration: Long, isElapse: Boolean) {
        videoChat.countDownTime = (videoChat.countDownTime - 1000)
        warnIfNearTimeout(countDownDuration)
        if (isElapse) {
            showCountDownTime(countDownDuration / 1000)
        } else {
            showCountDownTime(lessonDurationSeconds - countDownDuration / 1000)
        }
    }

    /**
     * Only non-hosts report, only while the host is offline, no teacher has joined and the missing
     * limit is positive. A lateness of up to 3 minutes is passed as null.
     */
    internal fun checkHostLate(lateTime: Long) {
        if (!lesson.isHost && !hostOnline.get()) {
            val flag = lesson.lessonInfo.isTeacherJoined
            Logger.info("showHostLateIfNeeded, flag = $flag, hostOnline = $hostOnline, limit = ${lesson.lessonInfo.ownerMissingTimeLimit}")
            if (!flag && lesson.lessonInfo.ownerMissingTimeLimit > 0) {
                reportLectureTime(if (lateTime > 3L) lateTime else null, lesson.lessonInfo.ownerMissingTimeLimit)
            }
        }
    }

    private fun startElapsedTimer(countDownDuration: Long, isElapse: Boolean) {
        countDownTimer = ElapsedCountDownTimer(countDownDuration, this, isElapse).start()
    }

    private fun startLessonTimer(countDownDuration: Long) {
        countDownTimer = LessonCountDownTimer(countDownDuration, this).start()
    }

    /**
     * delta is how far the server time is past the start, using the device clock if the start
     * cannot be parsed. This makes the late timer measure from the scheduled start.
     */
    private fun startLateTimer(countDownDuration: Long) {
        Logger.info("countdownNow = $lateTimer, hostOnline = $hostOnline, mode = ${isDescTeacherMode()}")
        if (lateTimer == null && !hostOnline.get() && isDescTeacherMode()) {
            Logger.info("init count down now")
            val startTime = DateUtils.parseUtcDate(lesson.lessonInfo.startTime)?.time ?: System.currentTimeMillis()
            val delta = lesson.serverTime - startTime
            lateTimer = LateCountDownTimer(countDownDuration, delta, this).start()
        }
    }

    /**
     * Common entry point: the controller picks the clock for this duration, then the late timer
     * starts if it applies.
     */
    private fun startCountDownNow(countDownDuration: Long) {
        scheduleScreenshots()
        showCountDownBackground()
        countDownController.tick(countDownDuration)
        startLateTimer(countDownDuration)
    }

    /**
     * Hands the controller the ms until the start, which is negative once the start has passed.
     * Returns quietly if the start cannot be parsed.
     */
    private fun startCountDownIfNeeded() {
        chronometer = liveRoomActivity.findViewById<Chronometer>(R.id.chronometer)
        val startTime = DateUtils.parseUtcDate(lesson.lessonInfo.startTime)?.time ?: return
        val startDuration = startTime - lesson.serverTime
        Logger.info("startCountDownIfNeeded, startDuration $startDuration, hostUserOnline $hostOnline")
        if (videoChat.isHost) {
            hostOnline.set(true)
        }
        countDownController.onTimeUpdate(startDuration)
    }

    private fun saveLectureTime() {
        Logger.info("save currentLectureTime ${lectureCounter.get()}")
        liveRoomActivity.setLocalLectureTime(videoChat.chatUuid, lectureCounter.get())
    }

    private fun showCountDownTime(lessonLeftTime: Long) {
        val minuteText = DateUtils.formatMinutesRounded(liveRoomActivity, timeTextBuilder, lessonLeftTime)
        chronometer?.text = minuteText
    }

    private fun showCountDownBackground() {
        chronometer?.background = ContextCompat.getDrawable(liveRoomActivity, R.drawable.bg_video_count_down)
    }

    /**
     * Called from the tickers on the countdown thread, so the text is posted to the main handler.
     * Teacher mode shows seconds taught beyond the lesson length; otherwise it shows seconds since
     * baseChronometerTime.
     */
    private fun updateTimeoutText(updateLectureTime: Boolean) {
        val activeTime = if (updateLectureTime) {
            (lectureCounter.get() - lessonDurationSeconds).toLong()
        } else {
            (SystemClock.elapsedRealtime() - videoChat.baseChronometerTime) / 1000
        }
        val timeout = DateUtils.formatMinutes(liveRoomActivity, timeTextBuilder, activeTime)
        eventHandler?.post {
            chronometer?.text = getStringWithArgs(R.string.classroom_timeout, timeout)
        }
    }

    /**
     * 300000 ms is five minutes.
     */
    private fun warnIfNearTimeout(countDownDuration: Long) {
        if (countDownDuration <= 300000L) {
            chronometer?.setTextColor(liveRoomActivity.getColor(R.color.timeout_warning))
        }
    }

    inner class AscendingTicker : Runnable {
        override fun run() {
            if (classroomActive.get()) {
                updateTimeoutText(false)
                countDownHandler?.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Stops rescheduling once the classroom is inactive or the host goes offline, until
     * startTicking posts a new ticker.
     */
    inner class DescendingTicker : Runnable {
        override fun run() {
            if (classroomActive.get() && hostOnline.get()) {
                updateTimeoutText(true)
                lectureCounter.incrementAndGet()
                countDownHandler?.postDelayed(this, 1000)
            }
        }
    }
}
