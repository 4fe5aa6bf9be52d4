/*
 * Wraps the callback-based Uploader in an Observable: every state is forwarded, Failure ends the
 * stream with its error, and Success or Cancelled completes it.
 */
package account

import app.account.MediaUploadRepository
import com.synotor.bluemango.data.network.tencent.CosUploadRequest
import com.synotor.bluemango.data.network.tencent.UploadState
import com.synotor.bluemango.data.network.tencent.Uploader
import io.reactivex.Observable

/**
 * Streams an upload's states until it succeeds, fails or is cancelled; disposing cancels it.
 */
class MediaUploadRepositoryImpl(private val uploader: Uploader) : MediaUploadRepository {
    override fun uploadMedia(request: CosUploadRequest): Observable<UploadState> =
        Observable.create { emitter ->
            val task = uploader.upload(request) { state ->
                emitter.onNext(state)
                when (state) {
                    is UploadState.Failure -> emitter.tryOnError(state.error)
                    UploadState.Success, UploadState.Cancelled -> emitter.onComplete()
                    else -> Unit
                }
            }
            // RxJava runs the cancellable on dispose and also once the emitter terminates, so
            // task.cancel is called after a terminal state too.
            emitter.setCancellable { task.cancel() }
        }
}
