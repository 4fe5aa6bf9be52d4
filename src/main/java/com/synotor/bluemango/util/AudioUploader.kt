/*
 * Turns incoming audio frames into MP3 pieces, stores each piece through the repository and
 * uploads it, counting activity per file id so a background job is scheduled once a file goes
 * idle. Local frames from enqueueAudio are paired on the AudioProcess thread with reference frames
 * from enqueueAudioAsync captured within 200 ms, interleaved into stereo PCM by mixChannels, then
 * passed through sendFrames to the Mp3Recorder on the common_audio_upload thread. The recorder
 * callback inserts new pieces or, for finished ones, looks up the stored piece and uploads it on
 * an RxJava io thread, with results returning to the main thread and then back to the upload
 * thread. initRecorder must run before frames reach the recorder, and its first call fixes the
 * file, format and lesson end time. Companion maps count recorders and in-flight uploads per file
 * id, and cancelUploads refuses to tear down a file while either count is above zero.
 */
package com.synotor.bluemango.util

import android.os.Handler
import android.os.HandlerThread
import audio.PcmDecoder
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.model.AudioCacheType
import com.synotor.bluemango.data.db.model.AudioConfig
import com.synotor.bluemango.data.db.model.AudioPiece
import com.synotor.bluemango.data.db.model.AudioQuality
import com.synotor.bluemango.data.db.model.getAudioFileIdByName
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.service.job.ChatAudioUploadJob
import com.synotor.bluemango.util.FileUtils.deleteFile
import com.synotor.bluemango.util.FileUtils.getAppSubDir
import io.reactivex.disposables.CompositeDisposable
import app.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import app.data.AppRepository
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

class AudioUploader {
    companion object {
        private val defaultQuality = AudioQuality.MEDIUM
        private val lock = Any()
        /**
         * Weak references, so registering an uploader here does not by itself keep it alive;
         * cancelUploads skips entries already collected.
         */
        private val uploadersByFileId = ConcurrentHashMap<String, CopyOnWriteArrayList<WeakReference<AudioUploader>>>()
        /**
         * Incremented once per uploader in initRecorder and decremented by releaseCurrentFile
         * after stop.
         */
        private val activeFileCounts = ConcurrentHashMap<String, AtomicInteger>()
        /**
         * Counts upload attempts still in flight: incremented in uploadPiece and decremented in
         * releaseFileReference on success or error.
         */
        private val retryFileCounts = ConcurrentHashMap<String, AtomicInteger>()

        fun isFileBusy(fileId: String): Boolean =
            (activeFileCounts[fileId]?.get() ?: 0) > 0 || (retryFileCounts[fileId]?.get() ?: 0) > 0

        /**
         * Held under the same lock as initRecorder's registration, so no uploader can be added for
         * the file while its entries are being torn down.
         */
        fun cancelUploads(fileId: String) {
            synchronized(lock) {
                if (isFileBusy(fileId)) {
                    throw IllegalStateException("Recording resumed")
                }
                uploadersByFileId.remove(fileId)?.forEach { reference ->
                    reference.get()?.let { uploader ->
                        uploader.releaseThreads()
                        // releaseThreads leaves the upload thread running, so it is quit here
                        // separately, letting already queued messages finish first.
                        uploader.commonUploadThread.quitSafely()
                        uploader.disposables.dispose()
                    }
                }
                retryFileCounts.remove(fileId)
                activeFileCounts.remove(fileId)
            }
        }

        private fun releaseCurrentFile(uploader: AudioUploader) {
            // A null currentFileId means initRecorder never ran, so there is no count to release,
            // but the job is still scheduled.
            uploader.currentFileId?.let { id -> activeFileCounts[id]?.decrementAndGet() }
            ChatAudioUploadJob.schedule(MainApplication.getInstance())
        }
    }

    val audioConfig = AudioConfig()
    private var currentFileId: String? = null
    @Volatile
    private var stopped = false
    private lateinit var mp3Transfer: Mp3Recorder
    private val audioProcessThread = HandlerThread("AudioProcess").apply { start() }
    private val audioHandler = Handler(audioProcessThread.looper)
    private val fileIoThread = HandlerThread("FileIO").apply { start() }
    private val fileIoHandler = Handler(fileIoThread.looper)
    private val succeedPieces = ArrayList<AudioPiece>()
    private val failedPieces = ArrayList<AudioPiece>()
    private val disposables = CompositeDisposable()
    private val repository by lazy { buildRepository() }
    private val queueLock = Any()
    private val referenceFrames = ConcurrentLinkedQueue<Pair<Long, ByteArray>>()
    private val pendingFrames = ConcurrentLinkedQueue<Pair<Long, ByteArray>>()
    private val frameMatchWindowNanos = 200_000_000L
    private val commonUploadThread = HandlerThread("common_audio_upload").apply { start() }
    private val commonUploadHandler = Handler(commonUploadThread.looper)

    /**
     * Three retries with the check in uploadPiece allow four attempts per stored piece;
     * DELETE_SUCCEED makes refreshPieceLists delete uploaded files.
     */
    init {
        audioConfig.apply {
            audioQuality = defaultQuality
            channels = 1
            maxRetryTimes = 3
            pieceDuration = 10000
            cacheType = AudioCacheType.DELETE_SUCCEED
        }
    }

    private fun buildRepository(): AppRepository = MainApplication.getInstance().component.appRepository

    @Synchronized
    fun stop() {
        // stop is idempotent. The encoder is flushed on the upload thread that encodes (frames still
        // queued there are dropped, so none opens a piece after the flush), before the active
        // count for the file is released.
        if (stopped) return
        stopped = true
        // Before initRecorder there is no encoder, so only the count release is posted.
        if (::mp3Transfer.isInitialized) commonUploadHandler?.post { mp3Transfer.flushEncoder() }
        commonUploadHandler?.post { releaseCurrentFile(this) }
    }

    fun finishChatUpload(chatUuid: String) {
        // initRecorder returns early on an uploader that is already set up, so the chat id and
        // directory only take effect on a fresh one.
        val chatDir = getAppSubDir("chat", chatUuid).absolutePath
        initRecorder(chatUuid, chatDir)
        stop()
        // On the upload thread too, after stop's flush there, so the end piece follows the last piece.
        commonUploadHandler.post { mp3Transfer.writeEndPiece() }
    }

    fun sendFrames(byteArray: ByteArray) {
        // Checked again on the upload thread in enqueuePcm, because stop can run between this
        // check and the posted task.
        if (stopped) return
        enqueuePcm(PcmDecoder.decode(byteArray))
    }

    private fun enqueuePcm(ss: ShortArray) {
        // The whole decoded array is submitted, so its length is the sample count.
        val data = Mp3Recorder.RecordData(ss, ss.size)
        commonUploadHandler?.post { if (!stopped) mp3Transfer.submitFrame(data) }
    }

    fun enqueueAudio(
        data: ByteArray,
        sampleRate: Int,
        channels: Int,
        fileName: String,
        fileDirPath: String,
        lessonEndTimestamp: Long,
    ) {
        initRecorder(fileName, fileDirPath, sampleRate, channels, audioConfig.audioQuality, 10000, lessonEndTimestamp)
        // Timestamped on the caller's thread before the hop, so matching in processQueue uses
        // arrival time, not processing time.
        pendingFrames.add(System.nanoTime() to data)
        // Two hops: this post runs scheduleProcessing, which posts processQueue again.
        audioHandler.post { scheduleProcessing() }
    }

    fun enqueueAudioAsync(
        data: ByteArray,
        sampleRate: Int,
        channels: Int,
        fileName: String,
        fileDirPath: String,
        lessonEndTimestamp: Long,
    ) {
        // Unlike enqueueAudio, the timestamp is taken on the AudioProcess thread when this task
        // runs.
        audioHandler.post {
            initRecorder(fileName, fileDirPath, sampleRate, channels, audioConfig.audioQuality, 10000, lessonEndTimestamp)
            referenceFrames.add(System.nanoTime() to data)
        }
    }

    fun scheduleProcessing() {
        audioHandler.post { processQueue() }
    }

    // Pairs each pending local frame with a remote frame captured close in time, or with silence.
    private fun processQueue() {
        val work = mutableListOf<Pair<Long, ByteArray>>()
        synchronized(queueLock) {
            var processedCount = 0
            // At most 500 frames per pass, so one pass cannot hold the thread indefinitely; the
            // rest are picked up by the repost at the end.
            while (pendingFrames.isNotEmpty() && processedCount < 500) {
                work.add(pendingFrames.poll())
                processedCount++
            }
        }
        work.forEach { frame ->
            try {
                var matchedFrame: Pair<Long, ByteArray>? = null
                synchronized(queueLock) {
                    // References older than the current frame by more than the window can never
                    // match this or any later frame, so they are dropped; with the window at 200
                    // ms, a reference at 700 ms is dropped for a frame at 1,000 ms, while one at
                    // 1,150 ms still matches.
                    referenceFrames.removeIf { ref -> frame.first - ref.first > frameMatchWindowNanos }
                    matchedFrame = referenceFrames.find { ref ->
                        abs(ref.first - frame.first) <= frameMatchWindowNanos
                    }
                    // A matched reference is consumed so it is paired with only one local frame.
                    matchedFrame?.let(referenceFrames::remove)
                }
                // No match within the window gives a zeroed buffer of the same length, which
                // mixChannels turns into a silent right channel.
                val ref = matchedFrame?.second ?: ByteArray(frame.second.size)
                val mixed = mixChannels(frame.second, ref)
                sendFrames(mixed)
            } catch (e: Exception) {
                Logger.error(e, "Error processing frame")
            }
        }
        synchronized(queueLock) {
            // Frames that arrived during the pass, or beyond the 500 limit, trigger another pass.
            if (pendingFrames.isNotEmpty()) audioHandler.post { scheduleProcessing() }
        }
    }

    // Interleaves 16-bit little-endian samples into a stereo frame: left = local, right = remote.
    fun mixChannels(local: ByteArray, remote: ByteArray): ByteArray {
        // Fixed frame size: the output is always 882 × 2 channels × 2 bytes = 3,528 bytes whatever
        // the input lengths.
        val samplesPerChannel = 882
        val out = ByteArray(samplesPerChannel * 2 * 2)
        var offset = 0
        for (i in 0 until samplesPerChannel) {
            val low = i * 2
            val high = low + 1
            // Samples missing from a short input read as 0, and bytes past 1,764 are ignored.
            // Bytes 0xFF, 0xFF combine to 0xFFFF, and toShort gives -1, so signs are kept.
            val localSample = if (high < local.size) {
                ((local[low].toInt() and 0xFF) or ((local[high].toInt() and 0xFF) shl 8)).toShort().toInt()
            } else {
                0
            }
            val remoteSample = if (high < remote.size) {
                ((remote[low].toInt() and 0xFF) or ((remote[high].toInt() and 0xFF) shl 8)).toShort().toInt()
            } else {
                0
            }
            // Written back little-endian: -1 becomes 0xFF, 0xFF again, and 4660 becomes 0x34,
            // 0x12.
            out[offset] = (localSample and 0xFF).toByte()
            out[offset + 1] = ((localSample shr 8) and 0xFF).toByte()
            out[offset + 2] = (remoteSample and 0xFF).toByte()
            out[offset + 3] = ((remoteSample shr 8) and 0xFF).toByte()
            offset += 4
        }
        return out
    }

    @Synchronized
    fun initRecorder(
        fileName: String,
        fileDirPath: String,
        sampleRate: Int = 44100,
        channels: Int = 1,
        audioQuality: AudioQuality = defaultQuality,
        pieceIntervalMs: Int = 10000,
        lessonEndTimestamp: Long = 0,
    ) {
        // Only the first call configures the recorder, so later calls with other names or formats
        // are ignored.
        if (::mp3Transfer.isInitialized) return
        Logger.info("common_audio_upload initAudioRecord sampleRate = %s, channels = %s, audioQuality = %s", sampleRate, channels, audioQuality)
        currentFileId = getAudioFileIdByName(fileName)
        // Registration happens under the companion lock, so cancelUploads sees both the count and
        // the uploader, or neither.
        synchronized(lock) {
            activeFileCounts.computeIfAbsent(currentFileId!!) { AtomicInteger() }.incrementAndGet()
            uploadersByFileId.computeIfAbsent(currentFileId!!) { CopyOnWriteArrayList<WeakReference<AudioUploader>>() }.add(WeakReference(this))
        }
        mp3Transfer =
            Mp3Recorder(fileName, fileDirPath, sampleRate, channels, audioQuality, 0, pieceIntervalMs, true) { result ->
                if (result.isFinished) {
                    // Finished pieces already have a stored row, so they are uploaded from it
                    // instead of being inserted again.
                    commonUploadHandler?.post { updateExistingPiece(result) }
                    return@Mp3Recorder
                }
                handlePiece(result, lessonEndTimestamp)
            }
    }

    private fun updateExistingPiece(mp3Piece: Mp3Recorder.Mp3Piece) {
        // An empty result means no stored row for this file name, and nothing is uploaded.
        val endFiles = repository.queryActive(mp3Piece.file.name)
        if (endFiles.isNotEmpty()) {
            val audioRealm = repository.getRealm()
            // Realm copyFromRealm returns a detached copy, so uploadPiece can change retryTimes
            // and isSucceed outside a transaction.
            val audioPiece = audioRealm.copyFromRealm(endFiles[0]!!)
            Logger.debug("chat audio file -> audioPiece = $audioPiece")
            uploadPiece(audioPiece, mp3Piece.file)
        }
    }

    private fun handlePiece(mp3Piece: Mp3Recorder.Mp3Piece, lessonEndTimestamp: Long) {
        // New pieces start unsent with zero retries and keep the lesson end time given to
        // initRecorder, which isLessonEnded later compares with.
        val audioPiece = AudioPiece().apply {
            fileId = getAudioFileIdByName(mp3Piece.file.name)
            fileName = mp3Piece.file.name
            filePath = mp3Piece.file.absolutePath
            retryTimes = 0
            isSucceed = false
            fileType = "MP3"
            insertTime = Date().time
            audioType = "CHAT"
            this.lessonEndTimestamp = lessonEndTimestamp
        }
        commonUploadHandler?.post { insertPiece(audioPiece) }
    }

    private fun insertPiece(audioPiece: AudioPiece) {
        // insertOrUpdate replaces a row with the same primary key, so writing a piece again
        // updates it rather than adding a second one.
        repository.getRealm().runInTransaction { realm -> realm.insertOrUpdate(audioPiece) }
        Logger.debug("chat audio insert -> audioPiece = $audioPiece")
    }

    fun hasNoPendingPieces(audioPiece: AudioPiece) =
        repository.queryByType(audioPiece.fileId).filter(::isEndPending).isEmpty()

    fun shouldFinishFile(audioPiece: AudioPiece): Boolean {
        // Because of short-circuiting, the pending-end query runs only after the lesson has ended.
        val noRemainingPieces = repository.queryByUserId(audioPiece.fileId).isEmpty()
        return isLessonEnded(audioPiece) && hasNoPendingPieces(audioPiece) && noRemainingPieces
    }

    private fun isEndPending(it: AudioPiece) = it.isPendingEnd

    fun uploadPiece(audioPiece: AudioPiece, audioFile: File) {
        // The check comes before the increment, so calls made with retryTimes 0 through 3 upload
        // and a call at 4 only refreshes the lists.
        if (audioPiece.retryTimes > audioConfig.maxRetryTimes) {
            audioPiece.isSucceed = false
            commonUploadHandler?.post { refreshPieceListsFor(audioPiece) }
            return
        }

        audioPiece.apply { retryTimes += 1 }
        val fileName = audioPiece.fileName
        val lessonFileId = audioPiece.fileId
        // Counted before subscribing, so isFileBusy reports the file as busy for the whole
        // attempt.
        retryFileCounts.computeIfAbsent(lessonFileId) { AtomicInteger() }.incrementAndGet()
        disposables.add(
            repository.uploadAudioPiece(audioPiece).ignoreElement().andThen(repository.uploadAudioFile(audioPiece, audioFile))
                .map { result: Any -> result.toString() }
                .timeout(90, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> onUploadSuccess(audioPiece, fileName, result) },
                    { error -> onUploadError(fileName, audioPiece, error) },
                ),
        )
    }

    private fun onUploadSuccess(audioPiece: AudioPiece, fileName: String, result: String) {
        audioPiece.isSucceed = true
        // Handed back to the upload thread, where all repository writes and list updates run.
        commonUploadHandler?.post { finishPieceUpload(audioPiece) }
        Logger.debug("chatAudio upload success = %s, result = %s", fileName, result)
    }

    private fun finishPieceUpload(audioPiece: AudioPiece) {
        try {
            repository.getRealm().runInTransaction { realm -> realm.insertOrUpdate(audioPiece) }
            Logger.verbose("isLessonEnd = ${isLessonEnded(audioPiece)}, isEndFileNotExist = ${hasNoPendingPieces(audioPiece)}")
            if (shouldFinishFile(audioPiece)) {
                // Calls finishChatUpload on this uploader, whose recorder is already set up, so in
                // effect this runs stop and posts writeEndPiece.
                finishChatUpload(audioPiece.fileId)
            }
            refreshPieceListsFor(audioPiece)
        } finally {
            // In finally, so the in-flight count drops even if the database write or finish step
            // throws.
            releaseFileReference(audioPiece.fileId)
        }
    }

    private fun onUploadError(fileName: String, audioPiece: AudioPiece, error: Throwable) {
        Logger.info("chatAudio upload fail = %s, reason = %s", fileName, error.javaClass.simpleName)
        // Only the in-flight count is released here; the increased retryTimes is not written back,
        // and no retry is scheduled.
        releaseFileReference(audioPiece.fileId)
    }

    private fun releaseFileReference(fileId: String) {
        val counter = retryFileCounts[fileId]
        // The job is scheduled only when the last in-flight upload for the file ends and no
        // recorder for it remains active.
        if (counter?.decrementAndGet() == 0 && !isFileBusy(fileId)) {
            ChatAudioUploadJob.schedule(MainApplication.getInstance())
        }
    }

    private fun refreshPieceLists(
        audioPieceList: List<AudioPiece>,
        cacheType: AudioCacheType,
    ) {
        // These shared lists are touched only from the common upload thread, so they need no lock.
        // Acknowledged pieces are left out of both lists.
        succeedPieces.clear()
        succeedPieces.addAll(audioPieceList.filter { it.isSucceed && !it.finishedAcknowledged })
        failedPieces.clear()
        failedPieces.addAll(audioPieceList.filter { it.isSucceed.not() && !it.finishedAcknowledged })
        val endList = succeedPieces.filter(::isEndPending)
        if (endList.isNotEmpty()) {
            Logger.debug("endFile = ${endList[0].fileName}, succeedList = $succeedPieces, failedList = $failedPieces, audioPieceList = ${audioPieceList.toList()}")
        }
        // A succeeded end piece with no failures finishes the file: the job is scheduled, and
        // succeeded files are not deleted here.
        if (endList.isNotEmpty() && failedPieces.isEmpty()) {
            Logger.debug("chat audio all succeed.")
            ChatAudioUploadJob.schedule(MainApplication.getInstance())
            return
        }
        Logger.debug("chat audio has failed: $failedPieces, endFile = $endList")
        if (cacheType == AudioCacheType.DELETE_SUCCEED) {
            succeedPieces.forEach { deleteFile(it.filePath) }
        }
    }

    private fun refreshPieceListsFor(piece: AudioPiece) {
        val fileId = piece.fileId
        val audioPieces = repository.queryByType(fileId)
        refreshPieceLists(audioPieces, audioConfig.cacheType)
    }

    /**
     * Pending callbacks are removed first, so quitSafely does not run frames left in the queue.
     */
    fun releaseThreads() {
        audioHandler.removeCallbacksAndMessages(null)
        fileIoHandler.removeCallbacksAndMessages(null)
        audioProcessThread.quitSafely()
        fileIoThread.quitSafely()
    }

    /**
     * Both values are epoch milliseconds; with the default of 0 every piece counts as ended at
     * once.
     */
    private fun isLessonEnded(it: AudioPiece) = it.lessonEndTimestamp <= System.currentTimeMillis()
}
