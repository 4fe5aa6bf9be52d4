/*
 * Runs as a WorkManager worker that uploads chat audio pieces stored in Realm, then deletes each
 * acknowledged piece's local file and record. doWork takes a process-wide lock, snapshots the CHAT
 * records and hands an UploadSession to AudioPieceCleaner, which calls back into the session to
 * upload, acknowledge and remove pieces. Session steps re-check that the login, user, guest
 * relogin counter and API root captured at start are unchanged, and that the run is under eight
 * minutes. Any failure throws and the run ends in retry.
 */
package com.synotor.bluemango.service.job

import android.content.Context
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.model.AudioPiece
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.util.AudioUploader
import com.synotor.bluemango.util.ServerUrls
import app.data.AppRepository
import io.reactivex.Single
import io.realm.Realm
import app.logging.Logger
import java.io.File
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Uploads recorded chat audio pieces and removes the local files and records
 * one by one only after the server has acknowledged the lesson.
 */
class ChatAudioUploadJob(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        // tryLock does not wait. If another instance of this worker in the process holds the lock,
        // this run returns retry at once. Because the return happens before the try, the finally
        // never unlocks a lock this run does not hold.
        if (!uploadLock.tryLock()) {
            return Result.retry()
        }
        try {
            val repository = MainApplication.getInstance().component.appRepository
            // Being logged out is treated as temporary, so the run returns retry rather than
            // success.
            if (!repository.isLoggedIn) {
                return Result.retry()
            }
            // These values and the start time form the session's identity. refreshRecordingState
            // later compares them with current values to catch a logout, account switch, guest
            // relogin or server change during the run.
            val userId: String = repository.currentUserId
            val guestReloginCounter = GuestLoginGate.counter
            val apiRoot = ServerUrls.getApiRoot()
            val startNanos = System.nanoTime()
            repository.getRealm().use {
                val pieces = toPieceMap(it)
                Logger.info("%s start: records=%d", "chat_audio_upload_job", pieces.size)
                val session = UploadSession(pieces, this, repository, userId, guestReloginCounter, apiRoot, startNanos, it)
                // The run succeeds only when the cleaner reports it finished; a false result or
                // any exception ends in retry.
                return if (AudioPieceCleaner(session).cleanUp()) Result.success() else Result.retry()
            }
        } catch (error: Exception) {
            Logger.error("%s interrupted: error=%s", "chat_audio_upload_job", error.javaClass.simpleName)
            return Result.retry()
        } finally {
            uploadLock.unlock()
        }
    }

    /** Callbacks for one upload run; each step re-checks that the session is still valid. */
    private class UploadSession(
        private val pieceMap: Map<String, AudioPiece>,
        private val job: ChatAudioUploadJob,
        private val dataManager: AppRepository,
        private val userId: String,
        private val guestReloginCounter: Long,
        private val apiRoot: String,
        private val startNanos: Long,
        private val realm: Realm
    ) : AudioPieceCleaner.PieceStore {
        /**
         * Marks the stored row as uploaded in its own transaction, and a row deleted in the
         * meantime is skipped silently. queryLedger later requires this flag on every piece of a
         * lesson.
         */
        override fun savePiece(piece: AudioPieceCleaner.AudioPiece) {
            realm.executeTransaction {
                val row = it.where(AudioPiece::class.java)
                    .equalTo("uuid", piece.pieceId)
                    .findFirst()
                if (row != null) {
                    row.isSucceed = true
                }
            }
        }

        /**
         * Built on each read from the detached snapshot taken at start, so later database changes
         * do not show here. fileId is passed in the position the cleaner reads as lesson.
         */
        override val pieces: List<AudioPieceCleaner.AudioPiece> get() {
            return pieceMap.values.map {
                AudioPieceCleaner.AudioPiece(
                    it.uuid,
                    it.fileId,
                    it.fileName,
                    it.filePath,
                    it.isSucceed,
                    it.finishedAcknowledged
                )
            }
        }

        /**
         * The list must be non-empty because first() throws otherwise. The ledger is checked
         * against fresh data before the upload and the session is re-checked after the network
         * call. acknowledge then re-runs the ledger check inside its write, so a piece added or
         * changed during the upload stops the acknowledgement.
         */
        override fun uploadPieces(pieces: List<AudioPieceCleaner.AudioPiece>) {
            val lesson = pieces.first().lesson
            realm.refresh()
            queryLedger(realm, pieces)
            if (AudioUploader.isFileBusy(lesson)) throw IllegalStateException("Recording resumed")
            // Only the first piece's snapshot record is sent for the whole lesson.
            job.runUpload(dataManager.uploadAudioPiece(pieceMap.getValue(pieces.first().pieceId)))
            refreshRecordingState()
            acknowledge(realm, pieces)
            Logger.info("%s finished acknowledged: lesson=%s", "chat_audio_upload_job", lesson)
        }

        override fun uploadPiece(piece: AudioPieceCleaner.AudioPiece) {
            val file = piece.requireFile()
            job.runUpload(dataManager.uploadAudioFile(pieceMap.getValue(piece.pieceId), file))
            Logger.info("%s part uploaded: lesson=%s piece=%s", "chat_audio_upload_job", piece.lesson, piece.pieceName)
        }

        override fun isRecording(lesson: String): Boolean = AudioUploader.isFileBusy(lesson)

        override fun refreshRecordingState() {
            // Throws rather than returning false, so whichever cleaner step calls this stops at
            // once.
            if (job.isStopped || !dataManager.isLoggedIn || userId != dataManager.currentUserId ||
                guestReloginCounter != GuestLoginGate.counter || apiRoot != ServerUrls.getApiRoot()
            ) throw IllegalStateException("Upload session stopped")
            // Time is measured on the monotonic clock from doWork's start. For example, a run
            // started at 0 ns fails its first check at or after 480,000,000,000 ns (8 minutes).
            if (System.nanoTime() - startNanos >= TimeUnit.MINUTES.toNanos(8)) {
                throw IllegalStateException("Upload batch time limit")
            }
        }

        override fun remove(pieces: List<AudioPieceCleaner.AudioPiece>) {
            val lesson = pieces.first().lesson
            // Pending uploads for the lesson are cancelled before any file is deleted. checkIdle
            // re-verifies the session, and that recording has not resumed, before each file and
            // each row is removed.
            AudioUploader.cancelUploads(lesson)
            cleanUp(
                realm,
                pieces,
                { verifyNotResumed(pieces) }
            )
            Logger.info(
                "%s cleanup completed: lesson=%s records=%d",
                "chat_audio_upload_job",
                lesson,
                pieces.size
            )
        }

        override fun recordFailure(lesson: String, error: Exception) {
            when (error) {
                is AudioPieceCleaner.CleanupRetryException ->
                    Logger.error(
                        "%s cleanup retry: lesson=%s piece=%s reason=%s errno=%s",
                        "chat_audio_upload_job", lesson, error.pieceId, error.reason, error.errno
                    )
                else -> Logger.error(
                    "%s retry: lesson=%s error=%s",
                    "chat_audio_upload_job", lesson, error.javaClass.simpleName
                )
            }
        }

        private fun verifyNotResumed(pieces: List<AudioPieceCleaner.AudioPiece>) {
            refreshRecordingState()
            val lesson = pieces.first().lesson
            if (AudioUploader.isFileBusy(lesson)) throw IllegalStateException("Recording resumed")
        }
    }

    companion object {
        /**
         * Static, so it is shared by every instance of this worker in the process, covering both
         * the periodic and the one-shot request.
         */
        private val uploadLock = ReentrantLock()

        /**
         * KEEP on both calls leaves an already queued request in place, so calling this again
         * neither resets the periodic schedule nor queues a second immediate run.
         */
        fun schedule(context: Context) {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "chat_audio_upload_job",
                ExistingPeriodicWorkPolicy.KEEP,
                createPeriodicRequest()
            )
            enqueueNow(context)
        }

        /**
         * Runs at most every 15 minutes while a network is connected, and retries back off
         * exponentially starting from 30 seconds.
         */
        fun createPeriodicRequest(): PeriodicWorkRequest = PeriodicWorkRequest.Builder(
            ChatAudioUploadJob::class.java, 15, TimeUnit.MINUTES
        )
            .setConstraints(buildConstraints())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .addTag("chat_audio_upload_job")
            .build()

        fun enqueueNow(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                "chat_audio_upload_now",
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(ChatAudioUploadJob::class.java)
                    .setConstraints(buildConstraints())
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                    .addTag("chat_audio_upload_job")
                    .build()
            )
        }

        private fun buildConstraints(): Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /**
         * Refreshes first so the snapshot includes commits from other threads. copyFromRealm
         * detaches the rows so they stay usable after the Realm closes. If two rows share a uuid,
         * associateBy keeps the last one.
         */
        fun toPieceMap(realm: Realm): Map<String, AudioPiece> {
            realm.refresh()
            return realm.copyFromRealm(
                realm.where(AudioPiece::class.java)
                    .equalTo("audioType", "CHAT")
                    .findAll()
            ).associateBy { it.uuid }
        }

        /**
         * The unacknowledged CHAT rows for the lesson must match the given piece ids exactly, and
         * all must be uploaded. For example, pieces {a, b} against a ledger {a, b, c} throws
         * because piece c was added. Order and duplicates do not matter, since both sides are
         * compared as sets.
         */
        private fun queryLedger(realm: Realm, pieces: List<AudioPieceCleaner.AudioPiece>): List<AudioPiece> {
            val ledger = realm.where(AudioPiece::class.java)
                .equalTo("fileId", pieces.first().lesson)
                .equalTo("audioType", "CHAT")
                .equalTo("finishedAcknowledged", false)
                .findAll()
            if (ledger.map { it.uuid }.toSet() != pieces.map { it.pieceId }.toSet()) {
                throw IllegalStateException("Recording ledger changed")
            }
            if (ledger.any { !it.isSucceed }) throw IllegalStateException("Recording ledger changed")
            return ledger.toList()
        }

        fun acknowledge(realm: Realm, pieces: List<AudioPieceCleaner.AudioPiece>) {
            // Re-verifying inside the write transaction makes the check and the flag update one
            // atomic step.
            realm.executeTransaction { queryLedger(it, pieces).forEach { piece -> piece.finishedAcknowledged = true } }
        }

        /**
         * Pieces are handled in order, and a missing row is skipped as already removed. deleteFile
         * defaults to File.delete.
         */
        fun cleanUp(
            realm: Realm,
            pieces: List<AudioPieceCleaner.AudioPiece>,
            checkIdle: () -> Unit,
            deleteFile: (File) -> Boolean = { it.delete() }
        ) {
            realm.refresh()
            pieces.forEach { acknowledged ->
                checkIdle()
                val piece = realm.where(AudioPiece::class.java).equalTo("uuid", acknowledged.pieceId).findFirst() ?: return@forEach
                // Any mismatch with the acknowledged snapshot aborts the whole cleanup rather than
                // deleting a file the row no longer describes. A mismatch is a row that is
                // unacknowledged or has another lesson, path or audio type.
                if (!piece.finishedAcknowledged ||
                    piece.fileId != acknowledged.lesson ||
                    piece.filePath != acknowledged.filePath ||
                    piece.audioType != "CHAT"
                ) throw IllegalStateException("Cleanup ledger changed")
                // The file is deleted before its row, so if the run stops in between, the row
                // survives for a later run. fileExists uses lstat, which inspects a link itself
                // rather than its target.
                acknowledged.deleteIfExists(deleteFile) { file -> fileExists(acknowledged, file) }
                checkIdle()
                realm.executeTransaction {
                    val row = it.where(AudioPiece::class.java)
                        .equalTo("uuid", acknowledged.pieceId)
                        .findFirst() ?: return@executeTransaction
                    // Checked again inside the transaction because the row may have changed
                    // between the file delete and the write.
                    if (!row.finishedAcknowledged || row.filePath != acknowledged.filePath) {
                        throw IllegalStateException("Cleanup ledger changed")
                    }
                    row.deleteFromRealm()
                }
            }
        }

        /**
         * ENOENT means the file is already gone and yields false. Any other errno becomes a
         * CleanupRetryException tagged stat_failed.
         */
        private fun fileExists(acknowledged: AudioPieceCleaner.AudioPiece, file: File) = try {
            Os.lstat(file.path)
            true
        } catch (error: ErrnoException) {
            if (error.errno != OsConstants.ENOENT) {
                throw AudioPieceCleaner.CleanupRetryException(acknowledged.pieceId, "stat_failed", error.errno)
            }
            false
        }
    }

    /**
     * Volatile because onStopped runs on another thread than doWork and must see the future being
     * awaited.
     */
    @Volatile
    private var uploadFuture: Future<*>? = null

    /**
     * The future is published before isStopped is checked. A stop after publication lets onStopped
     * cancel it, and a stop before publication makes this check throw. The wait is capped at 90
     * seconds, and finally always cancels and clears the future.
     */
    private fun runUpload(single: Single<*>) {
        val future = single.toFuture()
        uploadFuture = future
        try {
            if (isStopped) throw IllegalStateException("Worker stopped")
            future.get(90, TimeUnit.SECONDS)
        } finally {
            future.cancel(true)
            uploadFuture = null
        }
    }

    override fun onStopped() {
        // Cancelling makes future.get in runUpload end with an exception instead of waiting out
        // its timeout.
        uploadFuture?.cancel(true)
        super.onStopped()
    }
}
