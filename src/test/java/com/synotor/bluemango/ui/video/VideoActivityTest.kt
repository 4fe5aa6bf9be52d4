/*
 * Plays a generated audio clip in VideoActivity and checks whether the result it finishes with
 * marks the clip as watched. shortClip writes a WAV file the player cannot decode in Robolectric,
 * so playback runs on its own clock, and play moves that clock by idling the main looper while
 * real time passes. watched reads the result intent the activity sets on finishing. The tests
 * contrast a clip played to its end with one closed early and one paused before closing.
 */
package com.synotor.bluemango.ui.video

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.synotor.bluemango.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {
    /**
     * Three seconds of 8 kHz mu-law silence as a WAV file. Robolectric has no decoder for it, so the
     * player plays it on its own clock, which moves with the test's looper clock, as a video does.
     * (A plain PCM track would be "played" by Robolectric's AudioTrack at once.)
     */
    private fun shortClip(file: File): File {
        // One byte per sample at 8000 per second: 3 × 8000 = 24000 samples.
        val samples = 3 * 8000
        // A canonical WAV header is 44 bytes, so the buffer holds 24044 bytes; WAV fields are
        // little-endian.
        val wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size counts everything after its first 8 bytes (36 + 24000); then come format
        // code 7 (mu-law), one channel, 8000 Hz, 8000 bytes per second, 1-byte blocks, 8 bits per
        // sample, and the data size.
        wav.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(7).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(samples)
        repeat(samples) { wav.put(0xFF.toByte()) }
        file.writeBytes(wav.array())
        return file
    }

    /** Plays the clip for up to [millis]; the watched check counts real time, which here runs at least as fast as the player's clock. */
    private fun play(clip: File, millis: Long): VideoActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, VideoActivity::class.java).putExtra(VideoActivity.INTENT_VIDEO_URI, clip.toURI().toString())
        val video = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        // The deadline is in real time, so the loop ends either when the clip finishes the
        // activity or when the limit runs out with it still open.
        val deadline = System.currentTimeMillis() + millis
        while (!video.isFinishing && System.currentTimeMillis() < deadline) {
            // Each turn moves the looper clock 50 ms and sleeps 60 ms of real time, so real time
            // never falls behind the player's clock; a 15 s limit allows up to about 250 turns,
            // over 12 s of playback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(60)
        }
        return video
    }

    private fun watched(video: VideoActivity): Boolean {
        // The result is RESULT_OK both when watched and when not; only the extra tells them apart.
        assertEquals(Activity.RESULT_OK, shadowOf(video).resultCode)
        return shadowOf(video).resultIntent.getBooleanExtra("FINISH_WATCH_PRACTICE_VIDEO_TASK", false)
    }

    @Test
    fun aShortClipPlayedToItsEndCountsAsWatchedAndOneLeftEarlyDoesNot() {
        val clip = shortClip(File(RuntimeEnvironment.getApplication().cacheDir, "tutorial.wav"))
        // 15 s leaves ample room for the 3 s clip to end on its own.
        val toTheEnd = play(clip, 15_000)
        assertTrue(toTheEnd.isFinishing)
        assertTrue(watched(toTheEnd))
        // 300 ms ends the loop well before the clip's end, so the activity is still open for the
        // close below.
        val leftEarly = play(clip, 300)
        // the close shows with the player's controls, as a finger meets it
        with(leftEarly.findViewById<View>(R.id.btnClose)!!) { assertTrue(isShown && width > 0 && height > 0 && isEnabled); performClick() }
        assertTrue(leftEarly.isFinishing)
        assertFalse(watched(leftEarly))
    }

    /** Time spent paused is not watched time: a clip paused early, left a while, then closed is not watched. */
    @Test
    fun timePausedDoesNotCountAsWatched() {
        val paused = play(shortClip(File(RuntimeEnvironment.getApplication().cacheDir, "paused.wav")), 800)
        // Pauses after about 800 ms of playback.
        paused.findViewById<View>(R.id.exo_play_pause)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A real 3 s wait: if paused time counted, 0.8 s played plus 3 s paused would exceed the
        // clip's 3 s.
        Thread.sleep(3_000)
        paused.findViewById<View>(R.id.btnClose)!!.performClick()
        assertTrue(paused.isFinishing)
        assertFalse(watched(paused))
    }
}
