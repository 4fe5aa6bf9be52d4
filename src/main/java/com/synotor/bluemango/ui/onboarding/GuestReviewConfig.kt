/*
 * Decides whether guest review is restricted for the current server environment by reading a
 * boolean from the server's guest config endpoint, and caches that flag in shared preferences
 * under one key per environment. restoreFromDisk can seed the in-memory flag from that cache once,
 * before any load. loadConfig runs a single fetch on a main-thread scope, lets concurrent callers
 * await it, and then writes the result back to the cache. Every failure path (timeout, exception,
 * network error, HTTP error or unusable body) yields restricted = true. needsRefresh tells callers
 * when a new load is warranted.
 */
package com.synotor.bluemango.ui.onboarding

import android.content.Context
import android.os.SystemClock
import timber.log.Timber
import com.synotor.bluemango.util.ServerUrls
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.SupervisorJob
import validation.UrlValidator
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * The default origin is read again on every call. The default client neither retries nor follows
 * redirects, and its 3-second call timeout matches TIMEOUT_MS.
 */
class GuestReviewConfig internal constructor(
    private val origin: () -> String = { ServerUrls.resolveBaseUrl() },
    private val client: Call.Factory = UrlValidator.Companion.newClientBuilder()
        .retryOnConnectionFailure(false)
        .followRedirects(false)
        .followSslRedirects(false)
        .callTimeout(3, TimeUnit.SECONDS)
        .build(),
) {
    // SupervisorJob keeps one failed launch from cancelling the scope for later loads.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // Concurrent callers wait for the single request started by the first caller.
    private var completion: CompletableDeferred<Unit>? = null
    @Volatile private var initialized: Boolean = false
    // Starts as true, so the flag reads as restricted until a load or restore says otherwise.
    @Volatile private var restricted: Boolean = true
    @Volatile private var environment: String = ""

    // Returns true when no load has finished, when the origin now maps to another environment, or
    // when the last result was restricted. A restricted result therefore never counts as fresh.
    fun needsRefresh(): Boolean =
        !initialized || environment != environmentFor(origin()) || restricted

    fun restoreFromDisk(context: Context, isFirstRequest: Boolean) {
        // Only seeds the flag before anything has loaded and while no request exists, so it cannot
        // overwrite a fetched value.
        if (!isFirstRequest || initialized || completion != null) return
        environment = environmentFor(origin())
        var source = "disk"
        val value = runCatching<Boolean> {
            val prefs = context.applicationContext.getSharedPreferences(CACHE_NAME, 0)
            // A missing key falls back to the default true, and the log records the source as
            // "missing_default".
            if (!prefs.contains(environment)) source = "missing_default"
            prefs.getBoolean(environment, true)
        }.getOrElse {
            source = "invalid_default"
            true
        }
        restricted = value
        initialized = true
        Timber.i("GuestReviewConfig event=cache_restore source=%s restricted=%s", source, restricted)
    }

    suspend fun loadConfig(context: Context) {
        // An in-flight request is always joined. A finished one is reused only while
        // needsRefresh() is false, and otherwise a new fetch starts.
        completion?.takeIf { !it.isCompleted || !needsRefresh() }?.let {
            it.await()
            Timber.d("GuestReviewConfig event=memory_reuse restricted=%s", needsRefresh())
            return
        }
        val completed = CompletableDeferred<Unit>()
        completion = completed
        val requestOrigin = origin()
        environment = environmentFor(requestOrigin)
        // Cleared so that needsRefresh() stays true while the fetch runs.
        initialized = false
        val startedAt = SystemClock.elapsedRealtime()
        Timber.i(
            "GuestReviewConfig event=request_start environment=%s timeout_ms=3000",
            if (environment == "production") "production" else "non_production",
        )
        scope.launch {
            val decision = try {
                // withTimeoutOrNull returns null after 3000 ms, and that null becomes a restricted
                // "timeout" decision.
                withTimeoutOrNull(TIMEOUT_MS) { fetchRemote(requestOrigin) } ?: Decision(true, "timeout")
            } catch (exception: Exception) {
                Decision(true, "request_exception")
            }
            restricted = decision.restricted
            val durationMs = SystemClock.elapsedRealtime() - startedAt
            val logMessage = "GuestReviewConfig event=request_complete reason=%s restricted=%s http_status=%d duration_ms=%d"
            if (decision.reason == "response") {
                Timber.i(logMessage, decision.reason, restricted, decision.httpStatus, durationMs)
            } else {
                Timber.w(logMessage, decision.reason, restricted, decision.httpStatus, durationMs)
            }
            // A failed cache write is only logged, and the in-memory value still applies.
            if (runCatching {
                context.applicationContext.getSharedPreferences(CACHE_NAME, 0)
                    .edit()
                    .putBoolean(environment, restricted)
                    .apply()
            }.exceptionOrNull() != null) {
                Timber.w("GuestReviewConfig event=cache_write_failed using=memory")
            }
            // Set before completing the deferred so that awaiting callers see initialized = true.
            initialized = true
            completed.complete(Unit)
        }
        completed.await()
    }

    private suspend fun fetchRemote(origin: String): Decision =
        suspendCancellableCoroutine { continuation ->
            val request = Request.Builder()
                .url("${origin.trimEnd('/')}/api/v1/guest/config")
                .header("Cache-Control", "no-store")
                .get()
                .build()
            val call = client.newCall(request)
            // Cancelling the coroutine, for example on timeout, also cancels the HTTP call.
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // The isActive check avoids resuming a continuation that was already
                    // cancelled.
                    if (continuation.isActive) continuation.resume(Decision(true, "network_failure"))
                }

                override fun onResponse(call: Call, response: Response) {
                    val decision = response.use {
                        if (!it.isSuccessful) {
                            Decision(true, "http_error", it.code)
                        } else runCatching {
                            // A body that is not JSON throws inside runCatching. A non-Boolean
                            // value, such as the string "true", is also treated as invalid.
                            val value = JSONObject(it.body?.string().orEmpty()).opt("review_restricted")
                            if (value is Boolean) Decision(value, "response", it.code)
                            else Decision(true, "invalid_response", it.code)
                        }.getOrDefault(Decision(true, "invalid_response", it.code))
                    }
                    if (continuation.isActive) continuation.resume(decision)
                }
            })
        }

    private data class Decision(
        val restricted: Boolean,
        val reason: String,
        val httpStatus: Int = 0,
    )

    companion object {
        private const val CACHE_NAME = "guest_review_config_v1"
        private const val TIMEOUT_MS = 3000L

        private val instanceLazy = lazy { GuestReviewConfig() }

        fun getInstance(): GuestReviewConfig = instanceLazy.value

        /**
         * Trailing slashes are dropped before matching. An origin found among the candidate base
         * URLs maps to "production", and any other origin becomes its own key.
         */
        fun environmentFor(origin: String): String {
            val normalized = origin.trimEnd('/')
            return if (ServerUrls.getCandidateBaseUrls().contains(normalized)) "production" else normalized
        }
    }
}
