/*
 * Keeps one downloadable web bundle per environment on disk and decides which copy a WebView
 * should load. `checkResource` merges concurrent callers into one shared check. That check asks
 * the server for the published version, digest and URL. It then downloads, verifies and extracts
 * the archive and stages it as a pending update through `WebBundleStore`. `onForeground` promotes
 * that pending bundle only after a long enough background and then fires the registered rebuild
 * callbacks. `confirm`, `recoverBundle`, `acquire` and `release` let the loading side report
 * success, failure and use of a bundle directory.
 */
package com.synotor.bluemango.resource

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.MediaFiles
import com.synotor.bluemango.util.ServerUrls
import app.logging.Logger
import validation.UrlValidator
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import app.prefs.PreferencesHelper
import app.data.AppRepository
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 在线 WebView 资源生命周期管理器。
 */
class WebResourceManager(
    private val context: Context,
    private val dataManager: AppRepository,
    private val preferencesHelper: PreferencesHelper
) {

    /**
     * Every public entry point requires the caller's resource name to equal this key, so only one
     * resource is ever managed.
     */
    companion object ResourceKeys {
        fun name(): String = if (DeviceUtils.isRestricted()) "bluemango_teacher_webview" else "bluemango_webview"
    }

    /**
     * The SupervisorJob keeps one failed check or activation from cancelling the other coroutines
     * in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()
    private val timer = DownloadTimer()
    /**
     * Keyed by owner, so registering the same owner again replaces its callback instead of adding
     * a second one.
     */
    private val rebuildCallbacks = mutableMapOf<Any, () -> Unit>()
    /**
     * Holds the in-flight check so overlapping `checkResource` calls await the same result; it is
     * replaced only once completed.
     */
    private var checkDeferred: Deferred<InstallState>? = null
    /**
     * Elapsed-realtime stamp of the last check that passed the early-return guards, used for the
     * five-minute throttle in `runCheck`.
     */
    private var lastCheckMs: Long? = null
    /**
     * Bumped by `markStart` and `onForeground`; a queued activation runs only if no bump happened
     * since it was scheduled.
     */
    private var generation = 0
    /**
     * Cached by `prepareBuiltin` so `confirmBundle` can protect the built-in bundle while pruning
     * without re-extracting it.
     */
    private var builtinPrepared: WebBundleStore.Bundle? = null

    /**
     * Computed once; `checkEnvironment` compares a fresh value against this cached one to detect a
     * base URL switch.
     */
    private val environment by lazy { resolveEnvironment() }
    private val bucket by lazy { sha256(environment) }
    private val webRoot get() = File(context.filesDir, "web")
    /**
     * The store directory name combines the resource key with the environment hash, so different
     * environments never share bundles.
     */
    private val store by lazy { WebBundleStore(webRoot, "${ResourceKeys.name()}-$bucket") }

    private fun resolveEnvironment() =
        ServerUrls.normalizeEnvironmentName(ServerUrls.resolveBaseUrl())

    /**
     * Produces 64 lowercase hex characters, two per digest byte.
     */
    private fun sha256(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray())
        .joinToString(separator = "") { "%02x".format(it) }

    /**
     * Throws IllegalStateException with an "environment" message, which `runCheck` later reports
     * as environment_changed.
     */
    private fun checkEnvironment() {
        check(resolveEnvironment() == environment) { "Resource environment changed" }
    }

    /**
     * Returns false when there is no active network or it lacks internet capability.
     */
    private fun hasNetwork(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.getNetworkCapabilities(manager.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /**
     * Bridges an OkHttp async call into a suspend function; cancelling the coroutine cancels the
     * HTTP call.
     */
    private suspend fun download(url: String, output: File) =
        suspendCancellableCoroutine<Unit> { continuation ->
            val call = UrlValidator.newClientBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
                .newCall(Request.Builder().url(url).build())
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Every transport error is rewrapped with a "Download" message so the retry
                    // loop classifies it as download_failed.
                    if (continuation.isActive) continuation.resumeWithException(ResourceException("Download failed"))
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            // Returning here leaves the continuation untouched because it was
                            // already cancelled or resumed.
                            if (!continuation.isActive) return
                            if (!response.isSuccessful) throw ResourceException("Download HTTP ${response.code}")
                            val body = response.body ?: throw ResourceException("Download body missing")
                            body.byteStream().use { input -> output.outputStream().use { input.copyTo(it) } }
                        }
                        if (continuation.isActive) continuation.resume(Unit)
                    } catch (e: Exception) {
                        if (continuation.isActive) continuation.resumeWithException(
                            ResourceException("Download failed")
                        )
                    }
                }
            })
        }

    /**
     * In production it first tries the version, digest and source stored in preferences, under
     * "<version>/dist". An unknown source string falls back to EXISTING_LOCAL. Otherwise it tries
     * a plain "dist" directory marked "legacy" with an empty digest. Null if neither verifies.
     */
    private fun legacyBundle(): WebBundleStore.Bundle? {
        if (environment == "production") {
            val name = ResourceKeys.name()
            val version = preferencesHelper.getWebResourceVersion(name)
            if (WebBundleStore.isValidVersion(version)) {
                val same = preferencesHelper.getWebResourceMD5(name).lowercase()
                val source = runCatching {
                    ResourceSource.valueOf(preferencesHelper.getWebResourceSource(name))
                }.getOrDefault(ResourceSource.EXISTING_LOCAL)
                WebBundleStore.Bundle(version, same, source, "$version/dist").takeIf(store::verifyBundle)?.let { return it }
            }
        }
        return WebBundleStore.Bundle("legacy", "", ResourceSource.EXISTING_LOCAL, "dist")
            .takeIf(store::verifyBundle)
    }

    private fun active(): WebBundleStore.Bundle? =
        store.initialize(::legacyBundle, ::bundledBundle)

    /**
     * Turns the repository's subscription into a suspend call and disposes it on cancellation; any
     * error becomes a "Resource check" failure.
     */
    private suspend fun checkRemote(name: String): InstallState {
        val body = suspendCancellableCoroutine<JSONObject> { continuation ->
            val subscription = dataManager.fetchCourseDetail("Android", DateUtils.getVersionName(), name)
                .subscribe({
                    if (continuation.isActive) continuation.resume(it)
                }) {
                    if (continuation.isActive) {
                        continuation.resumeWithException(ResourceException("Resource check failed"))
                    }
                }
            continuation.invokeOnCancellation { subscription.dispose() }
        }
        // Rechecked after the network round trip, because the base URL may have changed while
        // waiting.
        checkEnvironment()
        val version = body.optString("resource_version")
        val md5 = body.optString("md5").lowercase()
        val url = body.optString("download_url")
        require(WebBundleStore.isValidVersion(version) && WebBundleStore.isValidMd5(md5) && url.isNotBlank()) {
            "Invalid resource response"
        }

        val current = active()
        // The active bundle already has the published digest and is intact, so any stale pending
        // entry is dropped.
        if (current?.md5 == md5 && store.verifyBundle(current)) {
            store.clearPending()
            return InstallState.Pending
        }
        val pending = store.getVerifiedPending()
        // Returns early only when both version and digest match, so a pending bundle for another
        // version is replaced below.
        if (pending?.md5 == md5 && pending.version == version) return InstallState.Pending
        listOfNotNull(current, pending).forEach {
            // Fails when a server-sourced or existing bundle has the same version but a different
            // non-empty digest; built-in assets and digest-less legacy bundles are exempt.
            require(it.source == ResourceSource.LOCAL_ASSET || it.version != version || it.md5.isEmpty() || it.md5 == md5) {
                "Published version changed digest"
            }
        }

        store.clearPending()
        var bundle = WebBundleStore.Bundle(version, md5, ResourceSource.SERVER_DOWNLOAD,
            "installed/$bucket/$name/$version-$md5/dist", verified = true)
        // Reinstall when the directory fails verification or was retired. A UUID suffix gives a
        // fresh path when the old one still exists or is retired, because `installBundle` refuses
        // an existing target.
        if (!store.verifyBundle(bundle) || store.isRetired(bundle)) {
            if (store.resolveDir(bundle).exists() || store.isRetired(bundle)) {
                bundle = bundle.copy(path = "installed/$bucket/$name/$version-$md5-${UUID.randomUUID()}/dist")
            }
            // Staging lives under webRoot too, so the later rename into installed/ stays inside
            // the same tree.
            val work = File(webRoot, "staging/download-${UUID.randomUUID()}")
            work.mkdirs()
            try {
                val archive = File(work, "bundle.zip")
                download(url, archive)
                // The archive digest must equal the server's md5 before anything is extracted; a
                // null file digest never matches.
                require(MediaFiles.getMD5OfFile(archive.absolutePath).equals(md5, ignoreCase = true)) {
                    "ZIP digest mismatch"
                }
                val classified = File(work, "extracted").apply { mkdirs() }
                val extracted = BundleInstaller.extractBundle(archive, classified)
                val target = bundle
                // Install and staging run in the store's exclusive section, after one more
                // environment check.
                store.runExclusive {
                    checkEnvironment()
                    installBundle(extracted, target)
                    store.prepareUpdate(target)
                }
            } finally {
                work.deleteRecursively()
            }
        } else {
            // Already installed and intact: only mark it as the pending update.
            val target = bundle
            store.runExclusive {
                checkEnvironment()
                store.prepareUpdate(target)
            }
        }

        // Reached on both branches; Success means a candidate is staged, not that it is active.
        Logger.i("WebResourceManager candidate_ready version=$version md5=$md5")
        return InstallState.Success(bundle.source, version, md5)
    }

    /**
     * Moves an extracted bundle into its final directory by rename and throws on an invalid layout
     * or an existing target.
     */
    private fun installBundle(extracted: File, bundle: WebBundleStore.Bundle) {
        require(WebBundleStore.isBundleDir(extracted)) { "Invalid extracted entry" }
        val target = store.resolveDir(bundle)
        if (target.exists()) throw ResourceException("Bundle directory already exists but is invalid")
        target.parentFile!!.also {
            if (!it.isDirectory && !it.mkdirs()) throw ResourceException("Cannot create bundle parent")
        }
        if (!extracted.renameTo(target)) throw ResourceException("Cannot install bundle")
    }

    private fun bundledBundle(): WebBundleStore.Bundle? = store.runExclusive { prepareBuiltin() }

    /**
     * Copies the packaged zip out of assets, keys its directory by the zip's MD5, and extracts it
     * only when no verified, non-retired copy exists. Any failure is logged and yields null. The
     * staging directory is always deleted.
     */
    private fun prepareBuiltin(): WebBundleStore.Bundle? {
        val work = File(webRoot, "staging/builtin-${UUID.randomUUID()}")
        return try {
            work.mkdirs()
            val archive = File(work, "bundle.zip")
            context.assets.open("web/dist.zip").use { input -> archive.outputStream().use { input.copyTo(it) } }
            val md5 = MediaFiles.getMD5OfFile(archive.absolutePath) ?: throw ResourceException("Bundled digest unavailable")
            var bundle = WebBundleStore.Bundle("1.23.2", md5, ResourceSource.LOCAL_ASSET,
                "bundled/1.23.2-$md5/dist", verified = true)
            // Same reuse-or-fresh-path rule as the downloaded bundle in `checkRemote`.
            if (!store.verifyBundle(bundle) || store.isRetired(bundle)) {
                if (store.resolveDir(bundle).exists() || store.isRetired(bundle)) {
                    bundle = bundle.copy(path = "bundled/1.23.2-$md5-${UUID.randomUUID()}/dist")
                }
                val extracted = BundleInstaller.extractBundle(archive, File(work, "extracted").apply { mkdirs() })
                installBundle(extracted, bundle)
            }

            builtinPrepared = bundle
            bundle
        } catch (e: Exception) {
            Logger.e("WebResourceManager bundled_prepare_failed")
            null
        } finally {
            work.deleteRecursively()
        }
    }

    /**
     * Runs on IO because selecting the active bundle touches disk.
     */
    suspend fun checkLocalResource(resourceName: String): LoadState = withContext(Dispatchers.IO) {
        val file = getLocalFile(resourceName)
        if (file != null && WebBundleStore.isBundleDir(file)) {
            LoadState.LoadIdle
        } else {
            LoadState.Error("\u672c\u5730\u8d44\u6e90\u4e0d\u53ef\u7528")
        }
    }

    /**
     * Any selection failure is logged and reported as null rather than thrown.
     */
    fun getLocalFile(resourceName: String): File? {
        require(resourceName == ResourceKeys.name())
        return try {
            active()?.let(store::resolveDir)
        } catch (e: Exception) {
            Logger.e("WebResourceManager local_selection_failed")
            null
        }
    }

    fun getLocalVersion(resourceName: String): String? {
        require(resourceName == ResourceKeys.name())
        // The "legacy" marker counts as no version, and errors also give null.
        return runCatching { active()?.version?.takeIf { it != "legacy" } }.getOrNull()
    }

    fun markStart() {
        generation++
        timer.markStart(SystemClock.elapsedRealtime())
    }

    fun onForeground() {
        val current = ++generation
        // A pending bundle is activated only after the timer reports a long enough background,
        // with the privacy consent given and the environment unchanged.
        val pending = if (timer.consumeExpired(SystemClock.elapsedRealtime()) &&
            dataManager.isPrivacyDialogShown && resolveEnvironment() == environment) store.getPending() else null
        // The pending bundle is read now; its verification and the swap happen later off the
        // calling thread.
        if (pending != null) {
            scope.launch {
                if (!pending.verified || !store.verifyBundle(pending)) return@launch
                // Switching to Main serializes the generation comparison with `markStart` and
                // `onForeground` calls from the main thread. The callback list is copied so
                // callbacks may unregister while it runs.
                withContext(Dispatchers.Main) {
                    if (current == generation && resolveEnvironment() == environment) {
                        try {
                            if (store.activatePending(pending.path)) {
                                rebuildCallbacks.values.toList().forEach { it() }
                                Logger.i("WebResourceManager candidate_activated boundary=long_background version=%s", pending.version)
                            }
                        } catch (_: Exception) {
                            Logger.w("WebResourceManager candidate_activation_failed")
                        }
                    }
                }
            }
        }
        checkNow("foreground")
    }

    /**
     * Asks the store to replace the failed directory. The built-in bundle is prepared as a
     * replacement only when retireFailed is true. Returns the chosen directory, or null on any
     * error.
     */
    fun recoverBundle(failed: File, retireFailed: Boolean): File? {
        return try {
            val selected = store.recoverWithBundled(store.relativePath(failed)) {
                if (retireFailed) bundledBundle() else null
            }
            selected?.let(store::resolveDir)
        } catch (_: Exception) {
            Logger.w("WebResourceManager resource_retirement_failed")
            null
        }
    }

    fun registerRebuild(owner: Any, rebuild: () -> Unit) { rebuildCallbacks[owner] = rebuild }
    fun unregisterRebuild(owner: Any) { rebuildCallbacks.remove(owner) }

    /**
     * `acquire` and `release` convert an absolute directory into the store-relative path that the
     * store uses for bookkeeping.
     */
    fun release(path: File) { store.release(store.relativePath(path)) }

    fun acquire(path: File) { store.acquire(store.relativePath(path)) }

    /**
     * Fire-and-forget wrapper around `checkResource`. Cancellation is rethrown so scope
     * cancellation still propagates, while other errors are only logged.
     */
    fun checkNow(trigger: String) {
        scope.launch {
            try {
                val result = checkResource(ResourceKeys.name())
                Logger.i("WebResourceManager check_complete trigger=$trigger result=${result::class.java.simpleName}")
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                Logger.w("WebResourceManager check_failed trigger=$trigger reason=initialization_failed")
            }
        }
    }

    fun confirm(path: File) {
        scope.launch {
            try {
                store.runExclusive { confirmBundle(path) }
            } catch (_: Exception) {
                Logger.w("WebResourceManager resource_confirmation_failed")
            }
        }
    }

    /**
     * Confirms only when the given path is the currently active bundle. After marking it, stale
     * installs under this environment's installed directory are pruned, keeping the built-in
     * bundle.
     */
    private fun confirmBundle(path: File) {
        val bundle = active() ?: return
        if (store.resolveDir(bundle).canonicalFile != path.canonicalFile) return
        if (!store.markConfirmed(bundle.path)) return
        store.pruneStale(builtinPrepared ?: bundledBundle(), File(webRoot, "installed/$bucket/${ResourceKeys.name()}"))
    }

    suspend fun checkAll(): Map<String, InstallState> {
        val name = ResourceKeys.name()
        return mapOf(name to checkResource(name))
    }

    /**
     * The deferred is chosen and stored under the lock, but awaited outside it. LAZY start
     * guarantees `checkDeferred` holds the job before its body runs.
     */
    suspend fun checkResource(resourceName: String, retryConfig: RetryConfig = RetryConfig.DEFAULT): InstallState {
        require(resourceName == ResourceKeys.name())
        return synchronized(lock) {
            val current = checkDeferred
            if (current != null && !current.isCompleted) current else scope.async(start = CoroutineStart.LAZY) {
                runCheck(resourceName, retryConfig)
            }.also { checkDeferred = it; it.start() }
        }.await()
    }

    private suspend fun runCheck(resourceName: String, retryConfig: RetryConfig): InstallState {
        // Nothing goes online before the user has agreed to the privacy terms.
        if (!dataManager.isPrivacyDialogShown) return InstallState.Idle
        // Selecting the active bundle first surfaces a broken local state as VALIDATION_FAILED
        // with zero retries.
        try {
            active()
        } catch (e: Exception) {
            return InstallState.Failure(DownloadError.VALIDATION_FAILED, 0)
        }
        if (resolveEnvironment() != environment) return InstallState.Idle
        if (!hasNetwork()) return InstallState.Failure(DownloadError.NETWORK_UNAVAILABLE, 0)
        val now = SystemClock.elapsedRealtime()
        // Throttles to one check per 300,000 ms: with the last check at 1,000,000 and now at
        // 1,200,000, the 200,000 gap returns Idle. The stamp is set before contacting the server,
        // so failed checks also start the window.
        if (lastCheckMs != null && now - lastCheckMs!! < 300_000L) return InstallState.Idle
        lastCheckMs = now
        Logger.i("WebResourceManager check_start")

        // With maxRetries = 2 there are up to three attempts, each retry waiting the same
        // initialDelayMs.
        var retries = 0
        while (true) {
            try {
                return checkRemote(resourceName)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (retries >= retryConfig.maxRetries) {
                    // First match wins: both digest errors map to digest_mismatch, and "Invalid
                    // resource response" falls through to validation_failed. The reason is only
                    // logged; the returned error is always VALIDATION_FAILED.
                    val reason = when {
                        e.message?.contains("digest", ignoreCase = true) == true -> "digest_mismatch"
                        e.message?.contains("environment", ignoreCase = true) == true -> "environment_changed"
                        e.message?.contains("Resource check", ignoreCase = true) == true -> "check_failed"
                        e.message?.contains("Download", ignoreCase = true) == true -> "download_failed"
                        e.message?.contains("entry", ignoreCase = true) == true -> "invalid_entry"
                        e is IOException -> "storage_failed"
                        else -> "validation_failed"
                    }
                    Logger.w("WebResourceManager candidate_prepare_failed reason=$reason attempts=${retries + 1}")
                    return InstallState.Failure(DownloadError.VALIDATION_FAILED, retries)
                }
                retries++
                delay(retryConfig.initialDelayMs)
            }
        }
    }
}
