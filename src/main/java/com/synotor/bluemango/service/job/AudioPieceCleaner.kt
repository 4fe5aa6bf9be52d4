/*
 * Cleans up recorded audio pieces lesson by lesson. Pieces from the store are grouped by lesson,
 * and lessons still recording are skipped. For the others, pieces whose finish was acknowledged
 * are removed, and pending pieces that have not succeeded are uploaded and saved one at a time.
 * Once an end piece is pending, the whole pending group is uploaded together and removed. The
 * recording state is refreshed and checked again before every store call, so a lesson that resumes
 * recording stops partway through. Any exception for a lesson is recorded through the store and
 * marks the run as not fully cleaned, while later lessons still proceed.
 */
package com.synotor.bluemango.service.job

import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import org.json.JSONException

private typealias Piece = AudioPieceCleaner.AudioPiece

class AudioPieceCleaner(private val store: PieceStore) {
  /**
   * Signals a deletion that must be retried; reason is "not_file" when the path exists but is not
   * a regular file, otherwise the default.
   */
  class CleanupRetryException(
      val pieceId: String,
      val reason: String = "delete_failed",
      val errno: Int? = null,
  ) : IOException("Audio cleanup must retry")

  data class AudioPiece(
      val id: String,
      val lesson: String,
      val name: String,
      val path: String,
      val succeeded: Boolean,
      val finishedAcknowledged: Boolean,
  ) {
    val isEndPiece: Boolean
      get() = name.contains("-END")
    val pieceId get() = id
    val pieceName get() = name
    val filePath get() = path

    @Throws(CleanupRetryException::class)
    fun deleteIfExists(delete: (File) -> Boolean, exists: (File) -> Boolean) {
      val file = File(path)
      if (!exists(file)) return
      if (!file.isFile) throw CleanupRetryException(id, reason = "not_file")
      // A failed delete only throws if the file still exists afterwards, so a file that vanished
      // in the meantime counts as deleted.
      if (!delete(file) && exists(file)) throw CleanupRetryException(id)
    }

    fun requireFile(): File {
      val file = File(path)
      // End pieces may be empty files; any other piece needs a regular file longer than zero
      // bytes.
      if (file.isFile && (file.length() > 0L || isEndPiece)) return file
      throw IllegalStateException("Audio piece missing or empty")
    }
  }

  interface PieceStore {
    val pieces: List<Piece>
    fun isRecording(lesson: String): Boolean
    fun refreshRecordingState()
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    fun uploadPiece(piece: Piece)
    fun savePiece(piece: Piece)
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class, JSONException::class)
    fun uploadPieces(group: List<Piece>)
    @Throws(CleanupRetryException::class)
    fun remove(pieces: List<Piece>)
    fun recordFailure(lesson: String, error: Exception)
  }

  fun cleanUp(): Boolean {
    val byLesson = store.pieces.groupBy { it.lesson }
    var allCleaned = true
    for ((lesson, group) in byLesson) {
      store.refreshRecordingState()
      if (store.isRecording(lesson)) continue
      try {
        val finished = group.filter { it.finishedAcknowledged }
        if (finished.isNotEmpty()) {
          checkNotRecording(lesson)
          store.remove(finished)
        }
        val pending = group.filterNot { it.finishedAcknowledged }
        for (piece in pending.filterNot { it.succeeded }) {
          checkNotRecording(lesson)
          store.uploadPiece(piece)
          checkNotRecording(lesson)
          store.savePiece(piece)
        }
        // Without an end piece the lesson is not complete, so its pending pieces stay in the store
        // for a later run.
        if (pending.none { it.isEndPiece }) continue
        checkNotRecording(lesson)
        store.uploadPieces(pending)
        checkNotRecording(lesson)
        store.remove(pending)
      } catch (error: Exception) {
        store.refreshRecordingState()
        store.recordFailure(lesson, error)
        allCleaned = false
      }
    }
    return allCleaned
  }

  private fun checkNotRecording(lesson: String) {
    store.refreshRecordingState()
    check(!store.isRecording(lesson)) { "Recording resumed" }
  }
}
