/*
 * Runs a background check of web resources and maps its outcomes to WorkManager success or retry.
 * The check runs only when the app is not in the foreground, a network with internet capability is
 * active and the user is logged in. The companion builds a daily periodic request whose first run
 * lands at the next 02:00 local time, registers it under a unique name, and can also enqueue an
 * immediate one-time run. Dependencies come lazily from the application component.
 */
package com.synotor.bluemango.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.resource.InstallState
import com.synotor.bluemango.resource.WebResourceManager
import app.data.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.concurrent.TimeUnit

class WebResourceUpdateWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Lazy, so the application component is read only when doWork first needs it, after the
     * foreground and network checks have passed.
     */
    private val repository: AppRepository by lazy { createRepository() }
    private val resourceManager: WebResourceManager by lazy { createResourceManager() }

    private fun createRepository(): AppRepository {
        return MainApplication.getInstance().component.appRepository
    }

    private fun createResourceManager(): WebResourceManager {
        return MainApplication.getInstance().component.resourceManager
    }

    override suspend fun doWork(): ListenableWorker.Result = withContext(Dispatchers.IO) {
        Logger.info("WebResourceUpdateWorker doWork: starting web resource update check")

        // A foreground app (STARTED or RESUMED) yields success rather than retry, so no backoff is
        // scheduled and the next periodic run checks again.
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            Logger.info("WebResourceUpdateWorker doWork: App in foreground, skip background update to avoid race condition")
            return@withContext ListenableWorker.Result.success()
        }

        // Retry lets WorkManager reschedule this run using the linear 10-second backoff set on the
        // request.
        if (!isNetworkAvailable()) {
            Logger.warn("WebResourceUpdateWorker doWork: no network available, will retry")
            return@withContext ListenableWorker.Result.retry()
        }

        // Success, not retry, because logging in is not expected to change within backoff
        // intervals; the next daily run checks again.
        if (!repository.isLoggedIn()) {
            Logger.info("WebResourceUpdateWorker doWork: user not logged in, skipping update (will check on next scheduled run)")
            return@withContext ListenableWorker.Result.success()
        }

        try {
            val results = resourceManager.checkAll()

            // The four counts split the results by InstallState subtype: Pending counts as already
            // up to date and Idle as skipped by the shared gate.
            val successCount = results.values.count { it is InstallState.Success }
            val failureCount = results.values.count { it is InstallState.Failure }
            val upToDateCount = results.values.count { it is InstallState.Pending }
            val skippedCount = results.values.count { it is InstallState.Idle }
        
            Logger.info("WebResourceUpdateWorker doWork: update completed - success=$successCount, failure=$failureCount, upToDate=$upToDateCount, skipped=$skippedCount")
        
            results.forEach { (key: String, result: InstallState) ->
                when (result) {
                    is InstallState.Success -> {
                        Logger.info("WebResourceUpdateWorker doWork: $key updated successfully - source=${result.source}, version=${result.version}, md5=${result.md5}")
                    }
                    is InstallState.Failure -> {
                        Logger.warn("WebResourceUpdateWorker doWork: $key update failed - error=${result.error}, retries=${result.retriesAttempted}")
                    }
                    is InstallState.Idle -> {
                        Logger.info("WebResourceUpdateWorker check skipped by shared update gate")
                    }
                    is InstallState.Pending -> {
                        Logger.info("WebResourceUpdateWorker doWork: $key already up to date")
                    }
                }
            }
        
            when {
                // Any failure wins. For example, 3 successes and 1 failure give retry. Only when
                // no resource failed does any success, up-to-date or skipped result give success.
                failureCount > 0 -> {
                    Logger.warn("WebResourceUpdateWorker doWork: some resources failed to update, will retry")
                    ListenableWorker.Result.retry()
                }
                successCount > 0 || upToDateCount > 0 || skippedCount > 0 -> {
                    Logger.info("WebResourceUpdateWorker doWork: candidate check completed or skipped by shared gate")
                    ListenableWorker.Result.success()
                }
                else -> {
                    Logger.warn("WebResourceUpdateWorker doWork: unexpected result state")
                    ListenableWorker.Result.retry()
                }
            }
        } catch (e: Exception) {
            Logger.error(e, "WebResourceUpdateWorker doWork: update failed with exception")
            ListenableWorker.Result.retry()
        }
    }

    /**
     * Returns false when the connectivity service is missing, there is no active network, it has
     * no capabilities, or the lookup throws. Otherwise the result is whether the network declares
     * internet capability.
     */
    private fun isNetworkAvailable(): Boolean {
        return try {
            val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            
            if (connectivityManager == null) {
                return false
            }

            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            Logger.error(e, "WebResourceUpdateWorker isNetworkAvailable: error checking network")
            false
        }
    }

    companion object {
        fun createPeriodicRequest(): PeriodicWorkRequest {
            // The target is set to today's 02:00:00.000 and moved forward a day if that is already
            // past. For example, at 23:30 the target is tomorrow 02:00, so the delay is 9,000,000
            // ms (150 minutes). At 01:00 the delay is 3,600,000 ms.
            val now = Calendar.getInstance()
            // First run at the next 02:00 local time
            val target = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 2)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                if (before(now)) add(Calendar.DAY_OF_MONTH, 1)
            }
            val initialDelayMs = target.timeInMillis - now.timeInMillis
            Logger.info("WebResourceUpdateWorker buildRequest: initialDelayMs=$initialDelayMs (${initialDelayMs / 1000 / 60} minutes)")

            // Repeats every day with a 2-hour flex window, so each run may happen within the last
            // two hours of its period. Constraints are empty because network availability is
            // checked inside doWork.
            return PeriodicWorkRequest.Builder(WebResourceUpdateWorker::class.java, 1, TimeUnit.DAYS, 2, TimeUnit.HOURS)
                .setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .setConstraints(Constraints.Builder().build())
                .addTag("WebResourceUpdateWorker")
                .build()
        }

        fun schedule(context: Context) {
            val workManager = WorkManager.getInstance(context)

            // KEEP leaves existing work under this name in place and discards the new request, so
            // calling schedule repeatedly does not reset the 02:00 alignment.
            workManager.enqueueUniquePeriodicWork(
                "web_resource_daily_update",
                ExistingPeriodicWorkPolicy.KEEP,
                createPeriodicRequest()
            )

            Logger.info("WebResourceUpdateWorker scheduled successfully")
        }
        
        /**
         * Runs as soon as WorkManager allows, with no delay or constraints. REPLACE cancels any
         * pending run under the same unique name first.
         */
        fun enqueue(context: Context) {
            val workManager = WorkManager.getInstance(context)
            
            val testRequest = OneTimeWorkRequest.Builder(WebResourceUpdateWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .addTag("WebResourceUpdateWorker")
                .build()
            
            workManager.enqueueUniqueWork(
                "web_resource_test_update",
                ExistingWorkPolicy.REPLACE,
                testRequest
            )
            
            Logger.info("WebResourceUpdateWorker one-time test task scheduled")
        }
    }
}
