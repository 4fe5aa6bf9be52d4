/*
 * Downloads one attachment into a temporary file from the cache entry, either through
 * CosDownloader when a HEAD URL is used or through a shared OkHttp client, then stores it in the
 * cache and reports one Result. start validates the URLs and may run a prefetch URL first, keeping
 * the original request as pendingRetry for one retry after a retryable network error. Each attempt
 * gets a fresh attemptId, and its progress and completion callbacks are dropped once a newer
 * attempt has begun. All state changes happen under the instance monitor, and after finish or
 * cancel no further result is reported.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.Context
import com.synotor.bluemango.data.network.tencent.CosDownloader
import com.tencent.cos.xml.exception.CosXmlServiceException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import validation.UrlValidator
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class AttachmentDownloader(
    private val cache: AttachmentCache,
    private val entry: AttachmentCache.Entry,
    private val progress: (Long, Long) -> Unit,
    private val finished: (Result<File>) -> Unit,
) {
    /**
     * Deleted on cancel, before a retry, and once cache.store returns or throws.
     */
    private val file = entry.newTempFile()
    private var cancelAction: (() -> Unit)? = null
    private var pendingRetry: (() -> Unit)? = null
    /**
     * Incremented per attempt; callbacks compare it against the value captured when their attempt
     * began.
     */
    private var attemptId = 0
    private var cancelled = false
    private var completed = false
    /**
     * Milliseconds from nanoTime; zero lets the first progress report pass the throttle.
     */
    private var lastProgressTime = 0L

    @Synchronized
    fun cancel() {
        cancelled = true
        pendingRetry = null
        // Stops the in-flight transfer; a late callback then reaches finish, which sees cancelled
        // and only deletes the file.
        cancelAction?.invoke()
        file.delete()
    }

    @Synchronized
    fun start(
        context: Context,
        url: String,
        headUrl: String?,
        useHead: Boolean,
        prefetchUrl: String? = null,
    ) {
        if (cancelled) return
        try {
            UrlValidator.validate(url)
            if (useHead) UrlValidator.validate(requireNotNull(headUrl))
            if (!prefetchUrl.isNullOrEmpty()) UrlValidator.validate(prefetchUrl)
        } catch (error: Exception) {
            finish(error)
            return
        }
        if (useHead && !prefetchUrl.isNullOrEmpty()) {
            // Download the prefetch URL first; the original URL is kept as a retry on network failure
            pendingRetry = { start(context, url, headUrl, true) }
            // The nested call passes no prefetchUrl, so it downloads directly instead of
            // recursing, and pendingRetry also omits it, so the retry goes straight to url.
            start(context, prefetchUrl, headUrl = prefetchUrl, useHead = true)
            return
        }
        val currentAttemptId = ++attemptId
        // Callbacks from superseded attempts are ignored
        val onProgress = { downloaded: Long, total: Long ->
            synchronized(this) {
                if (attemptId == currentAttemptId) updateProgress(downloaded, total)
            }
            Unit
        }
        // Also carries success: a null error means the transfer ended normally and finish stores
        // the file.
        val onFailure = { error: Throwable? ->
            synchronized(this) {
                if (attemptId == currentAttemptId) finish(error)
            }
            Unit
        }
        try {
            // Each branch yields the function cancel uses to stop this attempt.
            cancelAction = if (useHead) {
                val headKey = requireNotNull(headUrl?.takeIf { it.isNotEmpty() }) {
                    "Missing attachment HEAD URL; update the web resources"
                }
                CosDownloader.download(
                    context = context,
                    url = url,
                    headUrl = headKey,
                    destination = file,
                    onProgress = onProgress,
                    onResult = onFailure
                )
            } else {
                val call = client.newCall(Request.Builder().url(url).build())
                call.enqueue(
                    AttachmentCallback(
                        downloader = this,
                        progress = onProgress,
                        failed = onFailure
                    )
                )
                ({ call.cancel(); })
            }
        } catch (error: Exception) {
            // Setup errors go through the same attempt-checked callback as transfer errors.
            onFailure(error)
        }
    }

    @Synchronized
    private fun updateProgress(downloaded: Long, total: Long) {
        if (cancelled || completed) return
        val now = System.nanoTime() / 1_000_000
        // Throttles to one report per 100 ms, except the final chunk: chunks 40 ms and 130 ms
        // after the last report give one skip and one report. With an unknown total of -1 the
        // final-chunk exception never applies.
        if (now - lastProgressTime >= 100 || downloaded == total) {
            lastProgressTime = now
            progress(downloaded, total)
        }
    }

    @Synchronized
    private fun finish(error: Throwable?) {
        if (cancelled) {
            file.delete()
            return
        }
        if (completed) return
        // Only an attempt that still has a pending retry gets one; the retry is cleared first, so
        // a second failure finishes normally.
        if (error != null && pendingRetry != null && error.shouldRetry()) {
            val retry = pendingRetry
            pendingRetry = null
            file.delete()
            lastProgressTime = 0
            // Tells the listener progress restarted with an unknown total.
            progress(0, -1)
            // Runs start while holding the lock; the monitor is reentrant, and start bumps
            // attemptId so the failed attempt's callbacks are ignored.
            retry?.invoke()
            return
        }
        completed = true
        pendingRetry = null
        val result = error?.let { Result.failure(it) }
            ?: runCatching { cache.store(entry, file) }
        file.delete()
        finished(result)
    }

    private fun Throwable.shouldRetry(): Boolean {
        if (UrlValidator.isNonRetryable(this)) return false
        if (this is CosXmlServiceException) {
            // Service errors retry only for timeout, throttling and these 5xx codes.
            return statusCode in listOf(408, 429, 500, 502, 503, 504)
        }
        // Walks at most 8 levels of the cause chain for DNS, timeout or socket failures.
        return generateSequence(this) { it.cause }
            .take(8)
            .any {
                it is UnknownHostException || it is SocketTimeoutException || it is SocketException
            }
    }

    /**
     * Streams the response into the downloader's temp file and reports through failed, passing
     * null on success.
     */
    private class AttachmentCallback(
        private val downloader: AttachmentDownloader,
        private val progress: (Long, Long) -> Unit,
        private val failed: (Throwable?) -> Unit,
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) = failed(e)

        override fun onResponse(call: Call, response: Response) {
            try {
                response.use {
                    // Non-2xx responses fail before anything is written.
                    check(it.isSuccessful) { "Download HTTP ${it.code}" }
                    val body = requireNotNull(it.body)
                    val total = body.contentLength()
                    var copied = 0L
                    body.byteStream().use { stream ->
                        val output = FileOutputStream(downloader.file)
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        output.use { tempFile ->
                            while (true) {
                                val read = stream.read(buffer)
                                if (read < 0) break
                                // Checked per chunk so cancel stops the copy even while the stream
                                // keeps delivering data.
                                if (call.isCanceled()) throw IOException("Download cancelled")
                                tempFile.write(buffer, 0, read)
                                copied += read
                                progress(copied, total)
                            }
                        }
                    }
                    // contentLength is -1 when unknown, which skips this check; otherwise a short
                    // body such as 900 of 1000 bytes fails.
                    check(total < 0 || copied == total) { "Incomplete attachment" }
                }
                failed(null)
            } catch (error: Exception) {
                failed(error)
            }
        }
    }

    companion object {
        /**
         * One client shared by every downloader.
         */
        private val client = UrlValidator.newClientBuilder().build()
    }
}
