/*
 * Runs a timed network quality check before a video class is entered and then shows one of several
 * result panels. restartTest resets the state and arms a 15-second timeout. pollRunnable then
 * launches a coroutine that fetches TRTC credentials and starts the SDK speed test, ticks a
 * progress bar, and finally renders the result. The speed-test listener keeps the worst level
 * reported while detecting. stopTest, reached by the timeout or a start failure, freezes that
 * level, reports pass or fail to the caller and switches the loop to the result. Result buttons
 * either enter the class after sending analytics or rerun the test.
 */
package com.synotor.bluemango.ui.view.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.liveroom.engine.QualityLevelFactory
import app.liveroom.engine.StreamCallbacks
import app.liveroom.engine.VideoChatManager
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.databinding.DialogNetworkDetectionBinding
import com.synotor.bluemango.ui.liveroom.trtc.VideoClassRepository
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.UiUtil.getColorCompat
import com.tencent.trtc.TRTCCloudDef
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class NetworkDialog(
    fragmentActivity: FragmentActivity,
    private val isTrtc: Boolean,
    private val hostUserId: String?,
    private val trtcAuthProvider: suspend () -> VideoClassRepository.TRTCAuth,
    private val onVideoClassNetworkCheckListener: OnNetworkCheckListener,
    private val onEnterVideoClassListener: OnEnterVideoClassListener
) : ActivityDialog(fragmentActivity) {
    private val binding by lazy {
        DialogNetworkDetectionBinding.inflate(layoutInflater, null, false)
    }

    private val activity4 = fragmentActivity

    private val pollIntervalMs = 150L
    private var progress = 0
    /**
     * Once a redetect button sets it, it stays true, so every later restart is tracked as a
     * redetect and a Poor or worse result goes to showVeryBadResult.
     */
    private var redetectRequested = false

    private var checkJob: Job? = null

    /**
     * Original means no measured level yet; restartTest puts it back and the listener replaces it
     * with the first real level.
     */
    private var quality: StreamCallbacks.QualityLevel = StreamCallbacks.QualityLevel.Original

    /**
     * Taken at construction and never reset by restartTest, so the reported time spans all
     * redetects.
     */
    private val startTimeMillis = System.currentTimeMillis()

    /**
     * Reached when no usable level was recorded; the two buttons either enter the class anyway or
     * rerun the whole test.
     */
    private fun showNetworkError() {
        showNotAllowed()
        binding.apply {
            networkStatus.setImageResource(R.drawable.stop_error)
            networkResult.setText(R.string.video_call_pretest_net_result_error)
            networkResult.setTextColor(getColorCompat(R.color.network_progress_text_3))
            networkDescribe.visibility = View.GONE
            showNotAllowed()
            gotoClassroomPoor.setText(R.string.video_call_pretest_net_enter)
            detectionAgain.setText(R.string.video_call_pretest_net_redetect)
            gotoClassroomPoor.setOnClickListener {
                finishTest()
            }
            detectionAgain.setOnClickListener {
                redetectRequested = true
                restartTest()
            }
        }
    }

    private fun showWorstResult() {
        binding.apply {
            networkStatus.setImageResource(R.drawable.network_bad)
            networkResult.setText(R.string.video_call_pretest_net_result_worst)
            networkDescribe.setText(R.string.video_call_pretest_net_result_worst_tip)
            networkResult.setTextColor(getColorCompat(R.color.network_progress_text_3))
            networkDescribe.setTextColor(getColorCompat(R.color.network_progress_text_4))
            showNotAllowed()
            gotoClassroomPoor.setText(R.string.video_call_pretest_net_enter)
            detectionAgain.setText(R.string.video_call_pretest_net_redetect)
            gotoClassroomPoor.setOnClickListener {
                finishTest()
            }
            detectionAgain.setOnClickListener {
                redetectRequested = true
                restartTest()
            }
        }
    }

    private fun showNormalResult() {
        binding.apply {
            networkStatus.setImageResource(R.drawable.network_commonly)
            networkResult.setText(R.string.video_call_pretest_net_result_normal)
            networkDescribe.setText(R.string.video_call_pretest_net_result_normal_tip)
            showSuccessResult()
        }
    }

    private fun showGoodResult() {
        binding.apply {
            networkStatus.setImageResource(R.drawable.network_good)
            showSuccessResult()
            networkResult.setText(R.string.video_call_pretest_net_result_good)
            networkDescribe.setText(R.string.video_call_pretest_net_result_good_tip)
        }
    }

    /**
     * Result panel for levels that allow entering: only gotoClassroom is shown, and its click
     * reports and enters.
     */
    private fun showSuccessResult() {
        showTestingResult()
        binding.apply {
            gotoClassroom.visibility = View.VISIBLE
            networkNotAllow.visibility = View.GONE
            networkResult.setTextColor(getColorCompat(R.color.network_progress_text_1))
            networkDescribe.setTextColor(getColorCompat(R.color.network_progress_text_2))
            gotoClassroom.setOnClickListener {
                finishTest()
            }
        }
    }

    /**
     * Switches to the result panel with the two-button networkNotAllow group in place of the
     * single enter button.
     */
    private fun showNotAllowed() {
        showTestingResult()
        binding.apply {
            gotoClassroom.visibility = View.GONE
            networkNotAllow.visibility = View.VISIBLE
        }
    }

    private fun showPoorResult() {
        binding.apply {
            networkStatus.setImageResource(R.drawable.network_poor)
            networkResult.setText(R.string.video_call_pretest_net_result_normal)
            networkDescribe.setText(R.string.video_call_pretest_net_result_bad_tip)
            showSuccessResult()
        }
    }

    /**
     * Only reached after a redetect that still measured Poor or worse; detectionAgain now enters
     * the class, and gotoClassroomPoor dismisses without sending the level and time events.
     */
    private fun showVeryBadResult() {
        binding.apply {
            networkStatus.setImageResource(R.drawable.network_very_bad)
            networkResult.setText(R.string.video_call_pretest_net_result_warning)
            networkDescribe.setText(R.string.video_call_pretest_net_result_warning_tip)
            networkResult.setTextColor(getColorCompat(R.color.network_progress_text_3))
            networkDescribe.setTextColor(getColorCompat(R.color.network_progress_text_3))
            showNotAllowed()
            gotoClassroomPoor.setText(R.string.video_call_pretest_auth_alert_cancel)
            detectionAgain.setText(R.string.video_call_pretest_auth_alert_sure)
            detectionAgain.setOnClickListener {
                finishTest()
            }
            gotoClassroomPoor.setOnClickListener {
                AnalyticsEvents.trackEvent(activity, "live_pretest_network_cancel")
                this@NetworkDialog.dismiss()
            }
        }
    }

    /**
     * Analytics go out before the enter callback; the dialog itself is not dismissed here.
     */
    private fun finishTest() {
        reportResult()
        onEnterVideoClassListener.onEnterVideoClass()
    }

    private fun reportResult() {
        // Labels sit one step apart from the level names: Excellent reports good, Good normal,
        // Poor bad, and Original or any unlisted level reports error.
        val level = when (quality) {
            StreamCallbacks.QualityLevel.Excellent -> "good"
            StreamCallbacks.QualityLevel.Good -> "normal"
            StreamCallbacks.QualityLevel.Poor -> "bad"
            StreamCallbacks.QualityLevel.Bad,
            StreamCallbacks.QualityLevel.Vbad,
            StreamCallbacks.QualityLevel.Down -> "worst"

            else -> "error"
        }
        AnalyticsEvents.sendEvent(
            activity,
            "live_pretest_network_level",
            mapOf("level" to level)
        )

        // Whole seconds, truncated: 15,400 ms elapsed gives 15.
        val second = (System.currentTimeMillis() - startTimeMillis) / 1000
        AnalyticsEvents.sendEvent(
            activity,
            "live_pretest_network_time",
            mapOf("time" to second.toString())
        )
    }

    /**
     * Armed by restartTest; besides a failed start, this is the only path into stopTest, so a
     * started test always runs the full timeout.
     */
    private val timeoutRunnable = Runnable {
        Logger.warn("NetworkDialog network test timed out after ${MAX_DOWN_TIMEOUT} ms")
        stopTest()
    }

    private var state = STATE_DETECTING
    /**
     * Drives the state machine: DETECTING starts the check once and moves on, DETECTING_SUCCESS
     * ticks the bar every pollIntervalMs, and SHOW_RESULT stops polling and renders.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            when (state) {
                STATE_DETECTING -> {
                    // init and detect network
                    state = STATE_DETECTING_SUCCESS
                    startNetworkCheck()
                    // Hands itself back so the next pass takes the DETECTING_SUCCESS branch and
                    // starts ticking.
                    AppTaskExecutor.runOnMain(this)
                }

                STATE_DETECTING_SUCCESS -> {
                    // Capped at 100, so if the timeout fires late the bar stays full.
                    progress++
                    if (progress > 100) {
                        progress = 100
                    }
                    updateProgressViews(progress)
                    AppTaskExecutor.postToMainDelayed(pollIntervalMs, this)
                }

                STATE_SHOW_RESULT -> {
                    // Removes any tick still queued so the progress loop ends once the result
                    // shows.
                    AppTaskExecutor.removeFromMain(this)
                    showResultByLevel(redetectRequested)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setWindowAnimations(R.style.NotAnimation)
        setContentView(binding.root)
        setCancelable(false)


        AnalyticsEvents.trackEvent(activity, "live_pretest_network_show")

        observeSpeedTest()
        // The listener is registered before the first run so no level reported during the test is
        // missed.
        restartTest()
    }

    /**
     * Cancels the previous fetch and any queued tick or timeout before resetting, so they cannot
     * act on the new run, then arms a fresh timeout and starts polling.
     */
    private fun restartTest() {
        checkJob?.cancel()
        AppTaskExecutor.removeFromMain(pollRunnable)
        AppTaskExecutor.removeFromMain(timeoutRunnable)
        VideoChatManager.getInstance().stopScreenCapture()
        state = STATE_DETECTING
        progress = 0
        quality = StreamCallbacks.QualityLevel.Original
        showTestingView()
        AppTaskExecutor.postToMainDelayed(MAX_DOWN_TIMEOUT, timeoutRunnable)

        pollRunnable.run()
        if (redetectRequested) {
            AnalyticsEvents.trackEvent(activity, "live_pretest_network_redetect")
        }
    }

    private fun showTestingView() {
        binding.clNetworkTesting.visibility = View.VISIBLE
        binding.clNetworkResult.visibility = View.GONE
        binding.clPbView.visibility = View.VISIBLE
    }

    private fun observeSpeedTest() {
        VideoChatManager.getInstance().setEventListener { level, type ->
            if (state != STATE_DETECTING_SUCCESS) {
                return@setEventListener
            }
            // Original is the reset marker and never counts as a measured level.
            if (level == StreamCallbacks.QualityLevel.Original) {
                Logger.warn("NetworkDialog ignored unknown network test result")
                return@setEventListener
            }
            // keep the worst quality reported during the test
            quality = if (quality == StreamCallbacks.QualityLevel.Original) {
                level
            } else {
                // A larger value marks a worse level here, so maxOf keeps the worst: Good followed
                // by Poor keeps Poor, and a later Good does not lower it.
                QualityLevelFactory.fromValue(maxOf(level.value, quality.value))
            }
            Logger.debug("NetworkDialog onUpdateSpeed ${level::class.simpleName}, type = ${type::class.simpleName}")
        }
    }

    private fun startNetworkCheck() {
        Logger.debug("NetworkDialog startNetworkCheck, isTRTC = $isTrtc")
        // Launched in the activity's lifecycleScope, so the fetch also ends when the activity is
        // destroyed, besides restartTest and dismiss cancelling it.
        checkJob = activity4.lifecycleScope.launch {
            try {
                val auth = trtcAuthProvider()
                // A blank userId or userSig, or a non-positive sdkAppId, throws here and is
                // handled below as a failed start.
                require(auth.userId.isNotBlank() && auth.userSig.isNotBlank() && auth.sdkAppId > 0) {
                    "TRTC auth response is incomplete"
                }
                // The auth fetch suspends; if the test was stopped in the meantime, the SDK is not
                // started.
                if (state != STATE_DETECTING_SUCCESS) {
                    return@launch
                }
                VideoChatManager.getInstance().init(activity) {
                    // Checked again because init can complete after the test has already ended.
                    if (state != STATE_DETECTING_SUCCESS) {
                        return@init
                    }
                    Logger.debug("NetworkDialog initSdk success, hostUserId = ${hostUserId}")
                    val speedParams = TRTCCloudDef.TRTCSpeedTestParams().apply {
                        sdkAppId = auth.sdkAppId
                        userId = auth.userId
                        userSig = auth.userSig
                        expectedUpBandwidth = 1000
                        expectedDownBandwidth = 1000
                        scene = 2
                    }
                    VideoChatManager.getInstance().startSpeedTest(speedParams)
                }
            } catch (cancellation: CancellationException) {
                // Rethrown so cancellation from restartTest or dismiss is not treated as a failure
                // and never triggers stopTest.
                throw cancellation
            } catch (throwable: Throwable) {
                Logger.error(throwable, "NetworkDialog failed to start network test")
                // Any other failure ends the test at once instead of waiting for the timeout.
                stopTest()
            }
        }
    }

    private fun updateProgressViews(progress: Int) {
        binding.progressBar.progress = progress
        binding.numberProgressBar.progress = progress
    }

    private fun stopTest() {
        // The first of the timeout and a failure wins; later calls return without reporting twice.
        if (state == STATE_SHOW_RESULT) {
            return
        }
        state = STATE_SHOW_RESULT
        AppTaskExecutor.removeFromMain(timeoutRunnable)
        VideoChatManager.getInstance().stopScreenCapture()
        // Reports "false" once the worst level reached Poor or beyond, otherwise "true".
        val value = if (quality.value >= StreamCallbacks.QualityLevel.Poor.value) {
            "false"
        } else {
            "true"
        }
        onVideoClassNetworkCheckListener.onNetworkChecked(value)


        // The poll loop now sees SHOW_RESULT and renders on its next run.
        AppTaskExecutor.runOnMain(pollRunnable)
    }

    private fun showResultByLevel(isRedetect: Boolean) {
        // A redetect that is still Poor or worse skips the normal mapping and gets the stricter
        // panel.
        if (isRedetect && quality.value >= StreamCallbacks.QualityLevel.Poor.value) {
            showVeryBadResult()
            return
        }

        if (quality == StreamCallbacks.QualityLevel.Excellent) {
            showGoodResult()
        } else if (quality == StreamCallbacks.QualityLevel.Good) {
            showNormalResult()
        } else if (quality == StreamCallbacks.QualityLevel.Poor) {
            showPoorResult()
        } else if (quality.value >= StreamCallbacks.QualityLevel.Bad.value
            && quality != StreamCallbacks.QualityLevel.Original
        ) {
            // Bad and every higher value land here; Original is excluded, so an empty result falls
            // through to the error panel.
            showWorstResult()
        } else {
            showNetworkError()
        }
    }

    private fun showTestingResult() {
        binding.clNetworkTesting.visibility = View.GONE
        binding.clNetworkResult.visibility = View.VISIBLE
    }

    /**
     * Same cleanup as restartTest, so no tick, timeout or pending fetch runs against a closed
     * dialog.
     */
    override fun dismiss() {
        checkJob?.cancel()
        AppTaskExecutor.removeFromMain(pollRunnable)
        AppTaskExecutor.removeFromMain(timeoutRunnable)
        VideoChatManager.getInstance().stopScreenCapture()
        super.dismiss()
    }

    /**
     * Receives "true" or "false" as text from stopTest, at most once per test run.
     */
    fun interface OnNetworkCheckListener {

        fun onNetworkChecked(result: String)
    }


    companion object {
        private const val STATE_DETECTING = 1
        private const val STATE_DETECTING_SUCCESS = 4
        private const val STATE_SHOW_RESULT = 5
        /**
         * 15 seconds, equal to 100 progress ticks of 150 ms.
         */
        private const val MAX_DOWN_TIMEOUT = 15000L
    }

    /**
     * Called by finishTest after analytics are sent; closing the dialog is left to the receiver.
     */
    fun interface OnEnterVideoClassListener {

        fun onEnterVideoClass()
    }
}
