/*
 * Manages up to three overlay windows drawn over other apps during a live session: a single video
 * texture, a multi-participant tile with a lesson clock, and a screen-capture stop button. Each
 * show method inflates its layout once, makes this object the touch listener, and adds the view
 * with freshly built overlay layout params; hide removes whatever is attached and stops every
 * clock callback. Dragging goes through onTouch, which moves the window under the finger and on
 * release animates it to the nearer side edge through snapToEdge. The clock either runs as a plain
 * chronometer or, for lessons, waits for the scheduled start, counts down, then counts up as
 * overtime.
 */
package com.synotor.bluemango.ui.main

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.VideoChatManager
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import com.synotor.bluemango.ui.view.live.TextureViewWrapper
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.dpToPx
import com.synotor.bluemango.util.DateUtils
import app.logging.Logger
import app.web.controller.RoundOutlineProvider
import app.liveroom.engine.VideoChatManager as VideoEngine
import com.bytedance.applog.tracker.ClickTracker
import viewutil.GridHeightHelper
import java.util.Date
import kotlin.math.abs

/**
 * The countDownTime and baseChronometerTime fields of videoChat are both read and written here, so
 * countdown and overtime state stays on that object across show and hide cycles.
 */
class FloatingLiveWindow(floatContext: Context) : View.OnTouchListener {
    private val context: Context
    private val windowManager: WindowManager
    private val liveRoomController: VideoChatManager
    private val videoChat: VideoChat
    /**
     * Applied to the texture wrapper together with clipToOutline in showSingleTextureWindow.
     */
    private val outlineProvider = RoundOutlineProvider(0, dpToPx(9f))
    private var singleTextureView: View? = null
    private var multiParticipantView: View? = null
    private var stopCaptureView: View? = null
    /**
     * Touch point inside the dragged view at ACTION_DOWN, subtracted from raw coordinates while
     * moving so the window keeps its grab point under the finger.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    /**
     * Raw screen position at ACTION_DOWN, used only to measure drag distance when deciding whether
     * the gesture is still a click.
     */
    private var touchDownRawX = 0f
    private var touchDownRawY = 0f
    /**
     * Destination x for the snap animation, set in ACTION_UP just before snapToEdge reads it.
     */
    private var snapTargetX = 0
    /**
     * True from ACTION_DOWN until the finger moves 51 px or more on either axis; at ACTION_UP it
     * decides between performing a click and treating the gesture as a drag.
     */
    private var clickPending = false
    private var textureWrapper: TextureViewWrapper? = null
    private var textureView: TextureView? = null
    private var micIcon: ImageView? = null
    private var fullScreenLayout: RelativeLayout? = null
    private var countDownTimer: CountDownTimer? = null
    private var chronometer: Chronometer? = null
    /**
     * Set once the countdown has reached zero; elapsedTickRunnable re-posts itself only while this
     * is true, and hide clears it.
     */
    private var timedOut = false
    /**
     * Reusable buffer handed to the DateUtils formatters on every tick.
     */
    private val timeBuilder = StringBuilder()
    /**
     * Limits the overtime debug log to the first five updates.
     */
    private var logCountdown = 5
    /**
     * Posted on the chronometer while a lesson has not started yet; hide removes it.
     */
    private val startCountdownRunnable = Runnable { this.runCountdown() }
    /**
     * Updates the overtime display once per second by re-posting itself, so clearing timedOut
     * together with removeCallbacks is what ends the loop.
     */
    private val elapsedTickRunnable: Runnable = object : Runnable {
        override fun run() {
            if (timedOut) {
                updateElapsedTime(SystemClock.elapsedRealtime())
                chronometer?.postDelayed(this, 1000L)
            }
        }
    }

    /**
     * videoChat is read from the manager once here and is not re-read later.
     */
    init {
        context = floatContext
        Logger.debug("floatingContext = $floatContext")
        windowManager = floatContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        liveRoomController = VideoChatManager.getOrCreate(floatContext)
        videoChat = liveRoomController.mVideoChat
    }

    /**
     * Needs showSingleTextureWindow to have set textureWrapper first, otherwise the !! throws;
     * both the wrapper and its background get the same 44 dp value so they stay matched.
     */
    private fun resizeSmallTexture() {
        GridHeightHelper.setHeight(textureWrapper!!, smallWindowTopOffset)
        val textureBg = singleTextureView!!.findViewById<View>(R.id.tvSmallTextureBg)
        GridHeightHelper.setHeight(textureBg, smallWindowTopOffset)
    }

    /**
     * Only a positive timestamp shows the begin label; zero or a negative value leaves the
     * chronometer text unchanged.
     */
    private fun showBeginTime(startTime: Long) {
        if (startTime > 0) {
            val lessonBeginTxt = context.getString(R.string.classroom_lesson_begin, DateUtils.formatTime(startTime))
            chronometer?.text = lessonBeginTxt
        }
    }

    /**
     * Marks the countdown as used up with -1 so any later runCountdown comes straight back here,
     * turns the text red, and starts the one-second overtime ticks.
     */
    private fun showTimeout() {
        videoChat.countDownTime = -1
        chronometer?.setTextColor(context.getColor(R.color.clock_in_red_dot))
        chronometer?.format = context.getString(R.string.classroom_timeout)
        timedOut = true
        chronometer?.postDelayed(elapsedTickRunnable, 1000)
    }

    /**
     * A remaining time of zero or less jumps straight to overtime; otherwise one CountDownTimer
     * with one-second ticks is created, and a repeat call while it exists does nothing.
     */
    private fun runCountdown() {
        if (videoChat.countDownTime <= 0) {
            showTimeout()
            return
        }
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer((videoChat.countDownTime), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // 300000 ms is five minutes: with 299 s left the text takes the warning
                    // colour, with 301 s it does not.
                    if (millisUntilFinished <= 300000) {
                        chronometer?.setTextColor(context.getColor(R.color.timeout_warning))
                    }
                    chronometer?.text = DateUtils.formatMinutesRounded(context, timeBuilder, millisUntilFinished / 1000)
                }

                override fun onFinish() {
                    // Records when overtime began so updateElapsedTime counts seconds from this
                    // moment.
                    videoChat.baseChronometerTime = SystemClock.elapsedRealtime()
                    showTimeout()
                }
            }.start()
        }
    }

    /**
     * The cast throws if videoChat is not a Lesson; showMultiParticipantWindow calls this only
     * when businessType is not 0. An unparseable start time leaves the clock untouched.
     */
    private fun scheduleLessonStart() {
        val lesson = videoChat as Lesson
        val scheduledDate = DateUtils.parseUtcDate(lesson.lessonInfo.startTime)
        if (scheduledDate == null) {
            return
        }
        // The device clock decides whether the lesson has begun, but the wait is measured from the
        // lesson's serverTime: a start of 1,000,000 ms and serverTime of 970,000 ms gives a 30,000
        // ms delay, during which the begin time is shown.
        if (Date().time > scheduledDate.time) {
            runCountdown()
        } else {
            val delayMillis = scheduledDate.time - lesson.serverTime
            if (delayMillis > 0) {
                showBeginTime(scheduledDate.time)
                chronometer?.postDelayed(startCountdownRunnable, delayMillis)
            } else {
                runCountdown()
            }
        }
    }

    /**
     * Whole seconds since baseChronometerTime: 125,500 ms after the base gives 125 s.
     */
    private fun updateElapsedTime(now: Long) {
        val elapsedSeconds = (now - videoChat.baseChronometerTime) / 1000
        // The post-decrement lets only the first five calls through, and of those only elapsed
        // times above 60 minutes are logged.
        if (logCountdown-- > 0) {
            val mins = elapsedSeconds / 60
            if (mins > 60) {
                Logger.debug("elapsedRealTime = $now, start = " + videoChat.baseChronometerTime + ", delta = " + elapsedSeconds + ", mins = " + mins)
            }
        }
        chronometer?.text = DateUtils.formatMinutes(context, timeBuilder, elapsedSeconds)
    }

    /**
     * Built anew on every read, so each window gets its own params object. The overlay type
     * depends on API level, and the flags let touches outside the window reach the apps below
     * without the window taking key focus. Gravity starts at top-end and onTouch switches it to
     * top-start on the first move.
     */
    private val layoutParams: WindowManager.LayoutParams
        get() {
            val params = WindowManager.LayoutParams()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            params.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            params.gravity = Gravity.TOP or Gravity.END
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.format = PixelFormat.RGBA_8888
            return params
        }

    /**
     * Animates the chosen window's x from its current value to snapTargetX, with the duration
     * equal to the pixel distance: moving from 30 to 630 takes 600 ms. The id maps to a window as
     * in onTouch, and any unknown id means the stop-capture window.
     */
    private fun snapToEdge(resId: Int) {
        val target = when (resId) {
            R.id.rlEnterFullScreen -> multiParticipantView
            R.id.small_texture_wrapper -> singleTextureView
            else -> stopCaptureView
        }
        if (target == null) return

        val lp = target.layoutParams as WindowManager.LayoutParams
        val xs = intArrayOf(lp.x, snapTargetX)
        val animator = ValueAnimator.ofInt(*xs).setDuration((abs(lp.x - snapTargetX)).toLong())
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { anim ->
            val x = anim.animatedValue as Int
            val rootView = target
            lp.x = x
            // The window may be hidden mid-animation; WindowManager throws when updating a view
            // that is not attached, so such frames only change lp.
            if (rootView.isAttachedToWindow) {
                windowManager.updateViewLayout(rootView, lp)
            }
        }
        animator.start()
    }

    /**
     * Only swaps the icon, and does nothing if the single texture window has not been shown yet.
     */
    fun setMicEnabled(enabled: Boolean) {
        if (enabled) {
            micIcon?.setImageResource(R.drawable.ic_single_mic_enable)
        } else {
            micIcon?.setImageResource(R.drawable.ic_single_mic_disable)
        }
    }

    /**
     * When MainActivity reports being in the background, the live room is reached through
     * MainActivity with an extra and the overlays stay up; otherwise LiveRoomActivity opens
     * directly and every floating window is removed. NEW_TASK is set because startActivity is
     * called on this plain context.
     */
    fun enterLiveRoom() {
        Logger.info("enter live room activity, is background = " + MainActivity.isInBackground())
        if (MainActivity.isInBackground()) {
            Intent(context, MainActivity::class.java).apply {
                putExtra("enterLiveRoomActivity", true)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
        } else {
            Intent(context, LiveRoomActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
            hide()
        }
    }

    /**
     * Handles dragging for all three windows. Down and move return true so this listener keeps the
     * gesture; up returns true only after a drag, and a tap goes through performClick instead.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchOffsetX = event.x
                touchOffsetY = event.y
                touchDownRawX = event.rawX
                touchDownRawY = event.rawY
                clickPending = true
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // Moving far enough from the touch-down point cancels the pending click
                if (abs(touchDownRawX - event.rawX) >= 51.0f || abs(touchDownRawY - event.rawY) >= 51.0f) {
                    clickPending = false
                }
                // The touched view's id picks which overlay root moves; the stop-capture icon
                // falls into the else branch.
                val targetView = when (view.id) {
                    R.id.rlEnterFullScreen -> multiParticipantView
                    R.id.small_texture_wrapper -> singleTextureView
                    else -> stopCaptureView
                }
                val moveLp = targetView!!.layoutParams as WindowManager.LayoutParams
                // TOP or START makes x and y offsets from the screen's left and top, matching the
                // raw coordinates used below.
                moveLp.gravity = Gravity.TOP or Gravity.START
                // Only the left side is clamped, keeping x at least edgeMargin, which is 10 dp.
                if (event.rawX - touchOffsetX < edgeMargin) {
                    moveLp.x = edgeMargin
                } else {
                    moveLp.x = (event.rawX - touchOffsetX).toInt()
                }
                // For the texture wrapper the 44 dp offset is subtracted in addition to the status
                // bar height, which turns raw screen y into window y.
                if (view.id == R.id.small_texture_wrapper) {
                    moveLp.y = (event.rawY - touchOffsetY - smallWindowTopOffset - statusBarHeight).toInt()
                } else {
                    moveLp.y = (event.rawY - touchOffsetY - statusBarHeight).toInt()
                }
                windowManager.updateViewLayout(targetView, moveLp)
                return true
            }

            MotionEvent.ACTION_UP -> {
                val upTarget = when (view.id) {
                    R.id.rlEnterFullScreen -> multiParticipantView!!
                    R.id.small_texture_wrapper -> singleTextureView!!
                    else -> stopCaptureView!!
                }
                // Fires the click listener set in the matching show method, such as enterLiveRoom
                // or exitToLiveRoom.
                if (clickPending) view.performClick()
                val upLp = upTarget.layoutParams as WindowManager.LayoutParams
                // With a screen width of 1080 and a window width of 300, x 500 gives a center of
                // 650, which is above 540, so the window snaps to 780; x 100 gives 250 and snaps
                // to edgeMargin for the texture window or to 0 otherwise.
                val centerX = upLp.x + upTarget.measuredWidth / 2
                // Snap to whichever horizontal screen edge is closer
                val target = if (centerX > ScreenHelper.getScreenWidth() / 2) {
                    (ScreenHelper.getScreenWidth() - upTarget.measuredWidth)
                } else {
                    if (view.id == R.id.small_texture_wrapper) edgeMargin else 0
                }
                // Must be set before snapToEdge runs, because that method reads it.
                snapTargetX = target
                snapToEdge(view.id)
                return clickPending.not()
            }
            else -> return false
        }
    }

    /**
     * Inflated once and reused; it returns early while attached so listeners and the clock are not
     * set up twice. businessType 0 runs a plain chronometer from baseChronometerTime, and any
     * other value goes through the lesson schedule.
     */
    fun showMultiParticipantWindow() {
        if (multiParticipantView == null) {
            multiParticipantView = View.inflate(context, R.layout.window_multi_participant, null)
        }
        if (multiParticipantView!!.isAttachedToWindow) {
            return
        }
        fullScreenLayout = multiParticipantView!!.findViewById(R.id.rlEnterFullScreen)
        fullScreenLayout!!.setOnTouchListener(this)
        fullScreenLayout!!.setOnClickListener { view ->
            ClickTracker.track(view)
            enterLiveRoom()
        }
        chronometer = multiParticipantView!!.findViewById(R.id.floatChronometer)
        if (videoChat.businessType == 0) {
            chronometer?.base = videoChat.baseChronometerTime
            chronometer?.start()
        } else {
            scheduleLessonStart()
        }
        windowManager.addView(multiParticipantView, layoutParams)
    }

    /**
     * Returns early while attached; tapping the close icon stops screen capture and returns to the
     * live room.
     */
    fun showStopCaptureWindow() {
        if (stopCaptureView == null) {
            stopCaptureView = View.inflate(context, R.layout.window_stop_capture_screen, null)
        }
        if (stopCaptureView!!.isAttachedToWindow) {
            return
        }
        val closeView = stopCaptureView!!.findViewById<ImageView>(R.id.ivStopScreenCapture)
        closeView.setOnTouchListener(this)
        closeView.setOnClickListener { view ->
            ClickTracker.track(view)
            exitToLiveRoom()
        }
        windowManager.addView(stopCaptureView, layoutParams)
    }

    /**
     * With useTargetUser the window shows the target user's remote video and has no click action.
     * Otherwise a tap opens the live room, and it shows the local camera when currentStream equals
     * the current user's id, or that remote stream if not.
     */
    fun showSingleTextureWindow(currentStream: String, micEnabled: Boolean, useTargetUser: Boolean) {
        if (singleTextureView == null) {
            singleTextureView = View.inflate(context, R.layout.window_single_texture, null)
        }
        if (singleTextureView!!.isAttachedToWindow) return

        micIcon = singleTextureView!!.findViewById(R.id.ivSingleMic)
        setMicEnabled(micEnabled)
        textureWrapper = singleTextureView!!.findViewById(R.id.small_texture_wrapper)
        textureView = textureWrapper!!.textureView
        textureWrapper!!.setOnTouchListener(this)
        textureWrapper!!.setOutlineProvider(outlineProvider)
        textureWrapper!!.clipToOutline = true
        resizeSmallTexture()

        // Keeps the display on while the video overlay is attached.
        singleTextureView!!.keepScreenOn = true

        if (useTargetUser) {
            textureWrapper!!.setOnClickListener(null)
            VideoEngine.getOrCreate().startRemoteView(videoChat.targetUserId, textureView!!)
            VideoEngine.getOrCreate().setRemoteView(videoChat.targetUserId, textureView!!)
        } else {
            textureWrapper!!.setOnClickListener { view ->
                ClickTracker.track(view)
                enterLiveRoom()
            }
            if (currentStream == videoChat.currentUserAgoraId) {
                VideoEngine.getOrCreate().setLocalView(textureView!!)
                VideoEngine.getOrCreate().setRemoteTextureView(textureView!!)
            } else {
                VideoEngine.getOrCreate().setRemoteView(currentStream, textureView!!)
            }
        }
        windowManager.addView(singleTextureView, layoutParams)
    }

    /**
     * Stops screen capture before navigating; both the close icon and a denied capture permission
     * lead here.
     */
    private fun exitToLiveRoom() {
        VideoEngine.getOrCreate().stopScreenCapture()
        enterLiveRoom()
    }

    /**
     * Stops every clock source first (countdown timer, pending start, overtime ticks) and resets
     * timedOut so no tick re-posts, then removes each attached window at once. The single texture
     * view is dropped and inflated again on the next show, while the other two views are kept for
     * reuse.
     */
    fun hide() {
        countDownTimer?.cancel()
        countDownTimer = null
        timedOut = false
        chronometer?.removeCallbacks(startCountdownRunnable)
        chronometer?.removeCallbacks(elapsedTickRunnable)
        val single = singleTextureView
        if (single != null && single.isAttachedToWindow) {
            windowManager.removeViewImmediate(singleTextureView)
            singleTextureView = null
            textureView = null
            micIcon = null
        }
        val multi = multiParticipantView
        if (multi != null && multi.isAttachedToWindow) {
            windowManager.removeViewImmediate(multiParticipantView)
            fullScreenLayout = null
            chronometer = null
        }
        val stop = stopCaptureView
        if (stop != null && stop.isAttachedToWindow) {
            windowManager.removeViewImmediate(stopCaptureView)
        }
    }

    fun onScreenCapturePermissionDenied() {
        Logger.info("floating window screen capture permission denied")
        exitToLiveRoom()
    }

    /**
     * Computed once when the class is first used; edgeMargin is 10 dp and smallWindowTopOffset is
     * 44 dp, both in pixels.
     */
    companion object {
        private val statusBarHeight = ScreenHelper.getStatusBarHeight()
        private val edgeMargin = dpToPx(10f).toInt()
        private val smallWindowTopOffset = dpToPx(44f).toInt()
    }
}
