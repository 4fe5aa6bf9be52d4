/*
 * Encodes PCM frames to MP3 with LAME and writes each encoded chunk twice: into a rolling piece
 * file that is replaced once pieceIntervalMs has passed, and into one combined practice file.
 * Frames enter through submitFrame, which calls encodeFrame. encodeFrame opens both streams
 * lazily, rotates pieces through openNextPiece and rotatePiece, and reports every piece to the
 * callback through emitPiece. Pieces are numbered either by a counter, with file names using ten
 * times the counter, or by the epoch second. flushEncoder ends a recording: it drains LAME, closes
 * both streams, marks the last piece finished and, for counter numbering, adds an END piece.
 */
package com.synotor.bluemango.util

import androidx.core.util.Pools
import com.synotor.bluemango.data.db.model.AudioQuality
import com.naman14.androidlame.AndroidLame
import com.naman14.androidlame.LameBuilder
import app.logging.Logger as AppLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Mp3Recorder(
    private val fileName: String,
    private val pieceDirPath: String = FileUtils.getPracticePieceDir(fileName).absolutePath,
    private val sampleRate: Int = 44100,
    private val channels: Int = 1,
    audioQuality: AudioQuality = AudioQuality.LOW,
    lameQuality: Int = 7,
    private val pieceIntervalMs: Int = 10000,
    private val timeNumbered: Boolean = false,
    private val callback: Mp3PieceCallback
) {
    /**
     * Null until the first encoded output, and reset to null whenever a piece is closed, which
     * makes encodeFrame open the next one.
     */
    private var pieceStream: FileOutputStream? = null
    private var combinedStream: FileOutputStream? = null
    /**
     * Zero means no frame has produced output yet; lastCreateTime holds when the current piece
     * began and is compared against pieceIntervalMs.
     */
    private var firstEncodeTime = 0L
    private var lastCreateTime = 0L
    /**
     * Piece whose file pieceStream is writing into; set by rotatePiece.
     */
    private var currentPiece: Mp3Piece? = null

    private val lame: AndroidLame
    private val initialPieceNumber = 1L
    /**
     * With time numbering this starts as the epoch second at construction.
     */
    private var pieceNumber: Long = if (timeNumbered) currentTimeSeconds() else initialPieceNumber

    init {
        val bitrate = bitrateFor(audioQuality)
        // Input and output sample rates are the same, so LAME is not asked to resample.
        lame = LameBuilder()
            .setInSampleRate(sampleRate)
            .setOutSampleRate(sampleRate)
            .setOutChannels(channels)
            .setOutBitrate(bitrate)
            .setQuality(lameQuality)
            .setMode(channelMode())
            .build()
    }

    fun submitFrame(recordData: RecordData) {
        try {
            encodeFrame(recordData)
        } catch (e: Exception) {
            AppLogger.warn(e, "MP3 encoding failed, skip this frame")
        }
    }

    fun flushEncoder() {
        // Both streams exist only after a frame produced output. If flush yields no bytes, nothing
        // is written, but the streams are still closed, the piece emitted and lame closed.
        if (pieceStream != null && combinedStream != null) {
            val pooledBuffer = PooledBuffer.obtain()
            // Drains the frames LAME still holds into the pooled buffer.
            val encodedSize = lame.flush(pooledBuffer.bytes)
            try {
                if (encodedSize > 0) {
                    pieceStream!!.write(pooledBuffer.bytes, 0, encodedSize)
                    combinedStream!!.write(pooledBuffer.bytes, 0, encodedSize)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                pooledBuffer.recycle()
            }
            try {
                closePieceStream()
                closeCombinedStream()
                // This same currentPiece was reported unfinished when it opened; emitPiece now
                // sets its flag to true on that instance.
                emitPiece(currentPiece!!, true)
                if (!timeNumbered) {
                    writeEndPiece()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            lame.close()
        }
    }

    private fun encodeFrame(frame: RecordData) {
        val pooledBuffer = PooledBuffer.obtain()
        // Sizes are passed per channel: 2048 interleaved shorts in stereo give 1024 samples per
        // channel. Mono passes the same buffer as both left and right input.
        val encodedSize = if (channels == 2) {
            lame.encodeBufferInterLeaved(frame.buffer, frame.sampleCount / channels, pooledBuffer.bytes)
        } else {
            lame.encode(frame.buffer, frame.buffer, frame.sampleCount / channels, pooledBuffer.bytes)
        }
        try {
            // LAME can buffer input and return zero bytes; such frames touch no file and do not
            // start the piece timer.
            if (encodedSize > 0) {
                try {
                    val now: Long
                    if (firstEncodeTime == 0L) {
                        firstEncodeTime = System.currentTimeMillis()
                        lastCreateTime = firstEncodeTime
                    }
                    now = System.currentTimeMillis()
                    // With the default 10000 ms, output arriving 10.2 s after the piece began
                    // finishes that piece and opens the next, whose start time becomes now.
                    if (now - lastCreateTime >= pieceIntervalMs.toLong()) {
                        AppLogger.info("now - lastCreateAudioTime = " + (now - lastCreateTime))
                        emitPiece(currentPiece!!, true)
                        closePieceStream()
                        lastCreateTime = now
                        openNextPiece()
                    }
                    // Only the first write takes this path. With counter numbering the decrement
                    // cancels the increment in openNextPiece, so the first piece keeps number 1
                    // and suffix _10. With time numbering the value is overwritten anyway.
                    if (pieceStream == null) {
                        pieceNumber--
                        openNextPiece()
                    }
                    pieceStream!!.write(pooledBuffer.bytes, 0, encodedSize)
                    // Opened in append mode on the first write, so an existing practice file is
                    // extended rather than replaced.
                    if (combinedStream == null) {
                        openCombinedFile()
                    }
                    combinedStream!!.write(pooledBuffer.bytes, 0, encodedSize)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } finally {
            pooledBuffer.recycle()
        }
    }

    fun writeEndPiece() {
        // A fresh encoder that has seen no input; whatever its flush returns is all the END file
        // holds.
        val androidLame = AndroidLame()
        // With counter numbering and pieceNumber 3 the name ends in _31-END, one above the last
        // piece's _30.
        val finalNumber = if (timeNumbered) pieceNumber else pieceNumber * 10
        val endFile = FileUtils.resolveFile(
            pieceDirPath,
            "${fileName}_${finalNumber + 1}-END"
        )!!
        val endPiece = Mp3Piece(endFile, false)
        // Reported once as unfinished before it is written, and again as a new finished Mp3Piece
        // after its stream is closed.
        emitPiece(endPiece, false)
        val endStream = FileOutputStream(endFile)
        val buffer = PooledBuffer.obtain()
        val encodedSize = androidLame.flush(buffer.bytes)
        if (encodedSize > 0) {
            endStream.write(buffer.bytes, 0, encodedSize)
        } else {
            AppLogger.error("error for create endFile: $encodedSize")
        }
        endStream.flush()
        endStream.close()
        androidLame.close()
        emitPiece(Mp3Piece(endPiece.mp3File, true), true)
        AppLogger.info("practice end mp3 " + endFile.name)
    }

    private fun currentPieceFile(): File {
        // Temporary name made of the bare piece number inside pieceDirPath, used until rotatePiece
        // renames it.
        return File(String.format("%s/%s", pieceDirPath, pieceNumber))
    }

    // Renames the piece file being written to its numbered name and makes it the current piece.
    private fun rotatePiece(notFinished: Boolean): Boolean {
        val pendingFile = currentPieceFile()
        val piece = if (notFinished) {
            val diffMillis = (System.currentTimeMillis() - lastCreateTime).toInt() / 1000
            Mp3Piece(
                File(
                    String.format(
                        "%s/%s_%s",
                        pieceDirPath,
                        fileName,
                        if (timeNumbered) pieceNumber + if (diffMillis == 0) 1 else diffMillis else ((pieceNumber - 1) * 10) + if (diffMillis == 0) 1 else diffMillis
                    )
                )
            )
        } else {
            // With counter numbering, pieceNumber 2 becomes fileName_20; with time numbering the
            // epoch second is used directly.
            Mp3Piece(
                File(
                    String.format(
                        "%s/%s_%s",
                        pieceDirPath,
                        fileName,
                        if (timeNumbered) pieceNumber else pieceNumber * 10
                    )
                )
            )
        }
        currentPiece = piece
        // pieceStream was opened on pendingFile before this rename, so its later writes reach the
        // renamed file. A false result leaves currentPiece set but unreported.
        return pendingFile.renameTo(piece.mp3File)
    }

    private fun openNextPiece() {
        pieceNumber = if (timeNumbered) {
            currentTimeSeconds()
        } else {
            pieceNumber + 1
        }
        // Append mode: if a file with this name already exists, writes extend it.
        pieceStream = FileOutputStream(currentPieceFile(), true)
        if (rotatePiece(false)) {
            emitPiece(currentPiece!!, false)
        }
    }

    private fun openCombinedFile() {
        combinedStream = FileOutputStream(FileUtils.getPracticeFile(fileName), true)
    }

    private fun closePieceStream() {
        pieceStream?.let {
            it.flush()
            it.close()
            pieceStream = null
        }
    }

    private fun closeCombinedStream() {
        combinedStream?.let {
            it.flush()
            it.close()
            combinedStream = null
        }
    }

    private fun emitPiece(piece: Mp3Piece, finish: Boolean) {
        AppLogger.info(
            "currentPieceNumber = %s, currentFile = %s, currentFileLen = %s, finish = %s",
            pieceNumber, piece.mp3File.name, piece.mp3File.length(), finish
        )
        // The flag is set on the instance passed in, so a listener holding an earlier reference to
        // the same piece sees it change.
        piece.finish = finish
        callback.onPieceReady(piece)
    }

    private fun channelMode(): LameBuilder.Mode {
        return if (channels == 1) LameBuilder.Mode.MONO else LameBuilder.Mode.STEREO
    }

    /**
     * LOW, MEDIUM and HIGH map to 64, 128 and 192; any other value falls back to 128.
     */
    private fun bitrateFor(audioQuality: AudioQuality): Int {
        return when (audioQuality) {
            AudioQuality.LOW -> 64
            AudioQuality.MEDIUM -> 128
            AudioQuality.HIGH -> 192
            else -> 128
        }
    }

    private fun currentTimeSeconds(): Long {
        return System.currentTimeMillis() / 1000L
    }

    class PooledBuffer {
        /**
         * Every buffer has this fixed size and serves as LAME's output array.
         */
        val bytes = ByteArray(12320)

        fun recycle() {
            // Zeroes the bytes and returns the buffer to the pool. A failure, such as releasing a
            // buffer already in the pool, is logged and ignored.
            runCatching {
                this.bytes.fill(0)
                pool.value.release(this)
            }.onFailure { e ->
                AppLogger.error("mp3Transfer buffer recycle error: $e")
            }
        }

        companion object {
            private val pool = lazy {
                // Keeps at most 256 idle buffers. When it is empty, obtain allocates a new one, so
                // the number of buffers in use has no limit.
                Pools.SynchronizedPool<PooledBuffer>(256)
            }

            fun obtain(): PooledBuffer {
                val buffer = pool.value.acquire()
                if (buffer == null) {
                    AppLogger.info("mp3Transfer buffer is null")
                }
                return buffer ?: PooledBuffer()
            }
        }
    }

    class RecordData(
        val buffer: ShortArray,
        val sampleCount: Int
    )

    /**
     * Equality comes from the file and the finish flag; file and isFinished are read-only aliases.
     */
    data class Mp3Piece(val mp3File: File, var finish: Boolean = false) {
        val file get() = mp3File
        val isFinished get() = finish

        override fun toString(): String {
            return "Mp3Piece(mp3File=$mp3File, finish=$finish)"
        }
    }

    fun interface Mp3PieceCallback {
        fun onPieceReady(piece: Mp3Piece)
    }
}
