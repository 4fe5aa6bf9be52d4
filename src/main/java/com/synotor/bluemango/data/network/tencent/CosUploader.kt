/*
 * Uploads a local file to a COS bucket through the Tencent SDK on a background coroutine and
 * reports progress and outcome through a caller callback. upload validates the request and gets a
 * temporary credential, reusing a cached one under a mutex. It then builds a service and
 * TransferManager and hands the SDK task to a CosUploadTask handle. When a multipart upload fails,
 * a checkpoint is kept under a key built from bucket, object key and source path, so a later
 * upload of the same file passes that uploadId to resume. CosUploadTask lets at most one terminal
 * state reach the handler, and a cancel that arrives before the job or SDK task is attached still
 * cancels them.
 */
package com.synotor.bluemango.data.network.tencent

import android.content.Context
import com.synotor.bluemango.data.network.fetchCosCredential
import com.synotor.bluemango.data.network.DataApi
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.crypto.ObjectMetadata
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.cos.xml.transfer.TransferState
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.qcloud.core.auth.StaticCredentialProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CosUploader(
    private val appContext: Context,
    private val apiHelper: DataApi
) : Uploader {

    /**
     * createdAt is epoch milliseconds, which evictExpiredCheckpoints compares against a one-day
     * cutoff.
     */
    private data class UploadCheckpoint(val uploadId: String, val createdAt: Long)

    /**
     * SupervisorJob keeps one failing upload coroutine from cancelling the scope shared by every
     * other upload.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutex = Mutex()
    /**
     * A concurrent map is used because callers and SDK listener callbacks add and remove entries
     * from different threads.
     */
    private val checkpoints = ConcurrentHashMap<String, UploadCheckpoint>()

    @Volatile
    private var cachedCredential: CosCredential? = null

    override fun upload(
        request: CosUploadRequest,
        stateHandler: (UploadState) -> Unit
    ): UploadTask {
        // Stale checkpoints are only pruned here, at the start of each upload, not on a timer.
        evictExpiredCheckpoints()
        // For example, bucket "b", key "a/x.jpg" and file "/data/f.jpg" give
        // "b/a/x.jpg:/data/f.jpg", so only the same file to the same destination resumes.
        val checkpointKey = "${request.bucket}/${request.objectKey}:${request.source.absolutePath}"
        // The cancel callback drops the checkpoint, so a cancelled upload starts fresh next time
        // instead of resuming.
        val task = CosUploadTask(stateHandler) {
            checkpoints.remove(checkpointKey)
        }.apply { emitState(UploadState.Idle) }

        // Invalid requests fail right away without launching a job; because Failure is terminal,
        // any later emit on this handle is ignored.
        if (!request.source.isFile || request.bucket.isBlank() || request.objectKey.isBlank()) {
            task.emitState(UploadState.Failure(IllegalArgumentException("Invalid COS upload request")))
            return task
        }

        task.attachJob(scope.launch {
            try {
                val credential = fetchCredential()
                // Stops before building the service if cancel() ran while the credential was being
                // fetched.
                ensureActive()
                val config = CosXmlServiceConfig.Builder()
                    .setRegion(credential.bucketRegion)
                    .isHttps(true)
                    .builder()
                val credentialProvider = StaticCredentialProvider(
                    SessionQCloudCredentials(
                        credential.secretId,
                        credential.secretKey,
                        credential.sessionToken,
                        credential.startTime,
                        credential.expiredTime
                    )
                )
                val service = CosXmlSimpleService(appContext, config, credentialProvider)
                val transferManager = TransferManager(service, TransferConfig.Builder().build())
                val putObjectRequest = PutObjectRequest(
                    request.bucket,
                    request.objectKey,
                    request.source.absolutePath
                )
                request.contentType?.let { contentType ->
                    val metadata = ObjectMetadata().apply { this.contentType = contentType }
                    putObjectRequest.setMetadata(metadata)
                }
                // Resume a previously failed multipart upload when a checkpoint exists.
                val uploadTask = transferManager.upload(
                    putObjectRequest,
                    checkpoints.remove(checkpointKey)?.uploadId
                )
                uploadTask.setCosXmlProgressListener { complete, target ->
                    task.emitState(UploadState.Uploading(complete, target))
                }
                uploadTask.setCosXmlResultListener(object : CosXmlResultListener {
                    override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                        checkpoints.remove(checkpointKey)
                        task.emitState(UploadState.Success)
                    }

                    override fun onFail(
                        request: CosXmlRequest,
                        exception: CosXmlClientException?,
                        serviceException: CosXmlServiceException?
                    ) {
                        // Only multipart uploads get an uploadId, so a failed simple upload leaves
                        // no checkpoint and restarts from zero.
                        val uploadId = uploadTask.uploadId
                        if (!uploadId.isNullOrBlank()) {
                            checkpoints[checkpointKey] =
                                UploadCheckpoint(uploadId, System.currentTimeMillis())
                        }
                        // The client exception takes precedence over the service exception, with a
                        // generic error when the SDK supplies neither.
                        task.emitState(
                            UploadState.Failure(
                                exception
                                    ?: serviceException
                                    ?: IllegalStateException("COS upload failed")
                            )
                        )
                    }
                })
                // Only CANCELED is handled here; completion and failure come through the result
                // listener.
                uploadTask.setTransferStateListener { state ->
                    if (state == TransferState.CANCELED) {
                        checkpoints.remove(checkpointKey)
                        task.emitState(UploadState.Cancelled)
                    }
                }
                // Attached after all listeners are set; if cancel() already ran, attachUploadTask
                // cancels the SDK task at once.
                task.attachUploadTask(uploadTask)
            } catch (_: CancellationException) {
                task.emitState(UploadState.Cancelled)
            } catch (throwable: Throwable) {
                task.emitState(UploadState.Failure(throwable))
            }
        })
        return task
    }

    private suspend fun fetchCredential(): CosCredential {
        mutex.withLock {
            // Time is in seconds to match expiredTime: with now = 1000 and expiredTime = 1050,
            // 1050 > 1060 is false, so a new credential is fetched.
            val now = System.currentTimeMillis() / 1000
            // Reuse the cached credential unless it expires within a minute.
            cachedCredential?.let { cached ->
                if (cached.expiredTime > now + 60) return cached
            }
            return apiHelper.fetchCosCredential().also { cachedCredential = it }
        }
    }

    private fun evictExpiredCheckpoints() {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, so checkpoints older than one day are dropped.
        val cutoff = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
        checkpoints.entries.removeAll { it.value.createdAt < cutoff }
    }

    private class CosUploadTask(
        private val stateHandler: (UploadState) -> Unit,
        private val onCancel: () -> Unit
    ) : UploadTask {
        /**
         * Set by the first terminal state or by cancel(); once set, every later emitState is
         * dropped.
         */
        private val cancelled = AtomicBoolean(false)
        /**
         * Kept apart from cancelled because a terminal emit also sets cancelled, and the attach
         * methods must only cancel after an explicit cancel().
         */
        private val cancelRequested = AtomicBoolean(false)
        private val job = AtomicReference<Job?>()
        private val uploadTask = AtomicReference<COSXMLUploadTask?>()

        fun attachJob(value: Job) {
            job.set(value)
            if (cancelRequested.get()) value.cancel()
        }

        fun attachUploadTask(value: COSXMLUploadTask) {
            uploadTask.set(value)
            if (cancelRequested.get()) value.cancel()
        }

        fun emitState(state: UploadState) {
            val isTerminal = state is UploadState.Success ||
                state is UploadState.Failure ||
                state is UploadState.Cancelled
            if (cancelled.get()) return
            // compareAndSet lets just one terminal state win when success, failure and cancel race
            // on different threads.
            if (isTerminal && !cancelled.compareAndSet(false, true)) return
            stateHandler(state)
        }

        override fun cancel() {
            // Does nothing if a terminal state was already delivered, so a finished upload cannot
            // later be reported as Cancelled.
            if (!cancelled.compareAndSet(false, true)) return
            cancelRequested.set(true)
            onCancel()
            job.get()?.cancel()
            uploadTask.get()?.cancel()
            // Calls the handler directly because emitState would be blocked by the flag just set
            // above.
            stateHandler(UploadState.Cancelled)
        }
    }
}
