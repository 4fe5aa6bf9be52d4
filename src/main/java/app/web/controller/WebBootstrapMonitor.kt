/*
 * All timers run on one main-looper handler. A generation counter, raised by every cancel, lets
 * late probe answers from an earlier watch be ignored. The finished flag records whether the last
 * watch ended, and only start resets it.
 */
package app.web.controller

import android.net.Uri
import android.os.Handler
import android.os.Looper

/**
 * Watches a local-bundle page start: after [start], each [probe] asks the page (through
 * [evaluate]) whether its document has rendered; the first "true" reports [onReady], and a page
 * that has not rendered within [TIMEOUT_MS] reports [onTimeout]. Either ends the watch.
 */
class WebBootstrapMonitor(
    private val evaluate: (String, (String?) -> Unit) -> Unit,
    private val onReady: () -> Unit,
    private val onTimeout: () -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var finished = false
    private var disposed = false
    private var generation = 0
    /**
     * Checks running, so a watch that has already ended or been cancelled does not report a
     * timeout.
     */
    private val timeout = Runnable {
        if (running) {
            running = false
            finished = true
            onTimeout()
        }
    }

    fun start() {
        if (disposed) return
        // Clears any earlier watch first, so restarting never leaves two timeouts or two probe
        // chains alive.
        cancel()
        running = true
        finished = false
        handler.postDelayed(timeout, TIMEOUT_MS)
    }

    fun probe() {
        // Probes only during a watch, so probe must follow start.
        if (!running) return
        val probeGeneration = generation
        evaluate(PROBE_SCRIPT) { value ->
            if (!running || probeGeneration != generation) return@evaluate
            if (value == "true") {
                running = false
                finished = true
                handler.removeCallbacks(timeout)
                onReady()
            } else {
                // Any answer but "true", null included, schedules another probe 300 ms later,
                // until ready, timeout or cancel.
                handler.postDelayed({ probe() }, PROBE_INTERVAL_MS)
            }
        }
    }

    fun cancel() {
        running = false
        // Raising the generation voids evaluate callbacks still in flight; removing all messages
        // clears both the timeout and any queued probes.
        generation++
        handler.removeCallbacksAndMessages(null)
    }

    fun dispose() {
        cancel()
        // After dispose, start returns at once, so the monitor cannot be started again.
        disposed = true
    }

    fun isFinished(): Boolean = finished

    companion object {
        private const val TIMEOUT_MS = 15_000L
        private const val PROBE_INTERVAL_MS = 300L
        private const val PROBE_SCRIPT =
            "(function(){return document.readyState!=='loading'&&!!document.body&&document.body.childElementCount>0;})()"

        /** A page of the installed bundle, served by the asset loader's host. */
        fun isLocalBundleUrl(url: String?): Boolean {
            if (url.isNullOrEmpty()) return false
            val uri = Uri.parse(url)
            return uri.scheme == "https" && uri.host == "appassets.androidplatform.net"
        }

        /** The same document: equal but for the fragment. */
        fun isSameDocument(url: String?, other: String?): Boolean {
            if (url == null || other == null) return false
            // Example: page#a and page#b match; a URL without # is compared whole.
            return url.substringBefore('#') == other.substringBefore('#')
        }
    }
}
