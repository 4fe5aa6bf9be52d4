/*
 * Plays one video full screen from a URI in the launching intent, measures how long it is actually
 * watched, and reports whether that was enough when the screen closes. onCreate calls initPlayer,
 * which registers this activity as a player listener. onPlayerStateChanged then opens and closes
 * timed spans in playStartMillis, isTiming and watchedMillis. Every close path calls
 * finishWithResult, which adds any open span through hasWatchedEnough, sends a tracking event and
 * sets the result intent. onResume and onPause toggle playback, and onDestroy logs progress before
 * releasing the player.
 */
package com.synotor.bluemango.ui.video

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerControlView
import app.logging.Logger
import com.synotor.bluemango.databinding.ActivityVideoBinding
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.VolcEventHelper
import tracking.ResultEventParams
import com.bytedance.applog.tracker.ClickTracker

/**
 * Listens both for controller visibility, to show or hide the top bar, and for player events, to
 * do the timing.
 */
@OptIn(UnstableApi::class)
class VideoActivity : AppCompatActivity(), PlayerControlView.VisibilityListener, Player.Listener {

    companion object {
        const val INTENT_VIDEO_URI = "video_uri"
        /**
         * When present, its value replaces intentFrom, which is sent as the source in the result
         * event.
         */
        private const val INTENT_FROM = "intent_from"
    }

    /**
     * Wall-clock start of the span being timed, and meaningful only while isTiming is true.
     */
    private var playStartMillis: Long = 0L
    private var isTiming = false
    /**
     * Sum of closed spans in milliseconds.
     */
    private var watchedMillis: Long = 0L
    /**
     * Stays -1 until the first READY state, so the duration is read only once.
     */
    private var durationMillis: Long = -1L

    /**
     * Used when the intent carries no INTENT_FROM.
     */
    private var intentFrom = "练琴页"

    private val binding: ActivityVideoBinding by lazy {
        ActivityVideoBinding.inflate(layoutInflater)
    }

    private val player: ExoPlayer by lazy {
        val player = ExoPlayer.Builder(this).build()
        player
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        intent.getStringExtra(INTENT_FROM)?.let {
            intentFrom = it
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        binding.closeButton.setOnClickListener {
            onBackClicked(it)
        }
        initPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        val totalDuration = player.duration
        val currentPosition = player.currentPosition
        // For example, position 40,000 of 100,000 gives 0.4, which is above 0.3, so the launch
        // event is tracked.
        val percent = currentPosition.toFloat() / totalDuration
        Logger.d("video duration = $totalDuration, position = $currentPosition, percent = $percent")
        if (percent > 0.3) {
            AnalyticsEvents.instance.trackEvent(this, "tutorial_launch_video_play")
        }
        player.release()
    }

    override fun onResume() {
        super.onResume()
        // On API 23 and below, the PlayerView lifecycle calls are made here, beside starting and
        // stopping playback.
        if (Util.SDK_INT <= 23) {
            binding.playerView.onResume()
        }
        player.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT <= 23) {
            binding.playerView.onPause()
        }
        player.playWhenReady = false
    }

    override fun onVisibilityChange(visibility: Int) {
        binding.topLayout.visibility = visibility
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState == Player.STATE_READY && durationMillis == -1L) {
            durationMillis = player.duration
            Logger.i("video duration = $durationMillis")
        }
        // READY while playing opens a span. READY while paused closes an open span, so playing
        // from 10,000 to 25,000 ms adds 15,000 ms. Other states leave a span open.
        if (playbackState == Player.STATE_READY && playWhenReady) {
            playStartMillis = System.currentTimeMillis()
            isTiming = true
        } else if (playbackState == Player.STATE_READY && isTiming) {
            watchedMillis += System.currentTimeMillis() - playStartMillis
            isTiming = false
        }
        // Reaching the end sets the result before closing, as the back paths do.
        if (playbackState == Player.STATE_ENDED) {
            finishWithResult()
            finish()
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {
        // A seek restarts the open span, so time watched in that span before the seek is not
        // counted.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            playStartMillis = System.currentTimeMillis()
        }
    }
    override fun onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive it.
        finishWithResult()
        super.onBackPressed()
    }

    private fun onBackClicked(view: View) {
        ClickTracker.trackClick(view)
        finishWithResult()
        finish()
    }

    private fun finishWithResult() {
        // Inside run, this@run is the Boolean from hasWatchedEnough. Seconds use integer division,
        // so 95,500 ms becomes 95.
        hasWatchedEnough().run {
            val data = Intent().apply {
                putExtra("FINISH_WATCH_PRACTICE_VIDEO_TASK", this@run)
            }
            val eventParam = ResultEventParams.tutorialVideo().apply {
                setResult(
                    this@run,
                    intentFrom,
                    (watchedMillis / 1000).toInt(),
                    (durationMillis / 1000).toInt()
                )
            }
            VolcEventHelper.track(eventParam)
            // The code is always RESULT_OK, and only the Boolean extra tells the outcome.
            setResult(RESULT_OK, data)
        }
    }

    /**
     * Adds the time since playStartMillis to watchedMillis while a span is open, so each call can
     * change state. Passes only if the duration is known and watched time is over 80%, e.g.
     * 80,001 ms of a 100,000 ms video.
     */
    private fun hasWatchedEnough(): Boolean {
        if (isTiming) {
            watchedMillis += System.currentTimeMillis() - playStartMillis
        }
        val watchedDuration = watchedMillis
        return durationMillis > 0 && watchedDuration > durationMillis * 0.8
    }

    private fun initPlayer() {
        val videoUri = intent.getStringExtra(INTENT_VIDEO_URI)
        // A missing or empty URI finishes the screen before any media is added.
        if (TextUtils.isEmpty(videoUri)) {
            Logger.w("VideoActivity launched without INTENT_VIDEO_URI, finishing")
            finish()
            return
        }

        val data = Uri.parse(videoUri)
        Logger.i("videoUriStr = $videoUri, videoUri = $data")
        val mediaItem = MediaItem.fromUri(data)
        player.run {
            // Playback is requested before prepare, so it starts as soon as the player is ready.
            // The second listener adapts the orientation to each reported video size.
            playWhenReady = true
            addMediaItem(mediaItem)
            addListener(this@VideoActivity)
            addListener(object : Player.Listener {
                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    super.onVideoSizeChanged(videoSize)
                    finetuneVideoOrientation(videoSize.width, videoSize.height)
                }
            })
        }
        binding.playerView.player = player
        binding.playerView.setControllerVisibilityListener(this)
        binding.playerView.requestFocus()
        player.prepare()
    }

    private fun finetuneVideoOrientation(width: Int, height: Int) {
        Logger.i("video size, width = $width, height = $height")
        // Square video counts as portrait, so 1080×1080 locks the screen to portrait.
        requestedOrientation = if (height >= width) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }
}
