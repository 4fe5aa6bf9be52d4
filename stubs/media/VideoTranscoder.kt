package media

import android.content.Context
import java.io.File

/**
 * Stands for the video transcoder the app compresses attachments with (not served; it re-encodes
 * through MediaCodec, which the desktop JVM lacks). This plain stand-in takes the same settings
 * and writes the input unchanged to the output, then reports the work done.
 */
class VideoTranscoder private constructor(private val context: Context) {
    private var input: String = ""
    private var output: String = ""
    private var progressListener: ((Float) -> Unit)? = null

    fun input(path: String) = apply { input = path }

    fun output(path: String) = apply { output = path }

    fun width(width: Int) = this

    fun height(height: Int) = this

    fun frameRate(frameRate: Int) = this

    fun bitrate(bitrate: Int) = this

    fun progressListener(listener: (Float) -> Unit) = apply { progressListener = listener }

    fun process() {
        File(input).copyTo(File(output), overwrite = true)
        progressListener?.invoke(1f)
    }

    companion object {
        const val DEFAULT_FRAME_RATE = 30

        fun create(context: Context) = VideoTranscoder(context)
    }
}
