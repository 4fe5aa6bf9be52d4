/*
 * Runs one-off WorkManager jobs: refreshing a cached feature restriction value and uploading
 * device identifiers for attribution. The companion builds requests that need a network and tags
 * each with a job name. doWork picks the job by that tag, so the tag set at enqueue time alone
 * routes a run. The restriction job reads a force flag from input data and stores its result
 * through AppRepository. The attribution job keeps a reported flag in the same repository, so runs
 * after a successful upload return early.
 */
package com.synotor.bluemango.service

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.data.AppRepository
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.util.DeviceIdentifiers
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.data.network.requestFeatureRestriction
import com.synotor.bluemango.data.network.uploadDeviceAttribution
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.supervisorScope
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * 一次性后台工作
 * 用于：
 *  1. 设备归因上报
 *  2. 更新功能限制态
 *
 */
class CoroutinesOneTimeWorker(
    context: Context,
    params: WorkerParameters,
): CoroutineWorker(context, params) {

    private val appContext: Context = context

    /**
     * 拉取功能限制态
     * @param inputData workMgr 输入的限制条件,包含
     *  1. [WORK_INPUT_DATA_FEATURE_RESTRICTION_UPDATE]
     * @return workMgr 所需的 worker result
     */
    private suspend fun getFeatureRestriction(inputData: Data): Result = supervisorScope {

        // A missing key reads as false, but enqueueFeatureRestrictionUpdate defaults to true, so a
        // run started by enqueue() always asks the server.
        val isForceUpdate = inputData.getBoolean(WORK_INPUT_DATA_FEATURE_RESTRICTION_UPDATE, false)
        try {
            // Each key is fetched in its own async child; with one key the list holds one Boolean.
            // fetchFeatureRestriction catches its own exceptions and returns false, so a failure
            // shows up here as a value, not as a throw.
            val isAllSuccess = listOf(
                "enter_sheet_page_restriction"
            ).map { feature -> async { fetchFeatureRestriction(feature, isForceUpdate) } }
                .awaitAll()
            // Any false gives failure, not retry, so WorkManager does not rerun this request; a
            // later refresh needs a new enqueue.
            return@supervisorScope if (isAllSuccess.all { it }) Result.success() else Result.failure()

        } catch (e: Exception) {
            Logger.error("CoroutinesOneTimeWorker getAllFeatureRestriction exception = $e")
            return@supervisorScope Result.failure()
        }
    }

    private suspend fun fetchFeatureRestriction(
        featureKey: String,
        isForceUpdate: Boolean
    ): Boolean {
        return try {
            val local = repository.getString(featureKey, "")
            Logger.info("CoroutinesOneTimeWorker getFeatureRestriction local info = $local, update = $isForceUpdate")

            // The server is asked only when nothing is cached or a refresh is forced. For example,
            // a cached "x" with isForceUpdate false returns "x" with no network call.
            val info = if (local == null || local.length == 0 || isForceUpdate) {
                val remote = requestFeatureRestriction(repository, featureKey)
                val remoteInfo = remote.toString()
                Logger.info("CoroutinesOneTimeWorker getFeatureRestriction remote info = $remoteInfo")
                remoteInfo

            } else {
                local
            }
            repository.putString(featureKey, info)
            true

        } catch (e: Exception) {
            Logger.error("CoroutinesOneTimeWorker getFeatureRestriction exception = $e")
            false
        }
    }

    /**
     * Resolved from the application component on first use rather than at construction.
     */
    private val repository: AppRepository by lazy {
        MainApplication.getInstance().component.appRepository
    }

    companion object {
        // 以后新增的单次后台任务在此增加变量
        const val WORKER_GET_FEATURE_RESTRICTION = "get_feature_restriction"
        /**
         * These strings also serve as request tags, and doWork dispatches on them. A new job
         * therefore needs a constant, a doWork branch and an enqueue function.
         */
        const val WORKER_DEVICE_ATTRIBUTION_REPORT = "device_attribution_report"

        // 工作输入数据字段
        /**
         * 本地缓存中，限制态不存在、或强制更新
         */
        private const val WORK_INPUT_DATA_FEATURE_RESTRICTION_UPDATE = "feature_restriction_update"

        /**
         * 启动与每日的单次任务：更新功能限制态、设备归因上报
         */
        fun enqueue() {
            enqueueFeatureRestrictionUpdate()
            enqueueDeviceAttributionReport()
        }

        /**
         * 更新功能限制态
         * @param mgrContext workManager 
         * @param restrictionUpdate 是否强制更新限制
         */
        fun enqueueFeatureRestrictionUpdate(
            mgrContext: Context = MainApplication.getAppContext(),
            restrictionUpdate: Boolean = true
        ) {
            // This is a plain enqueue, so each call adds another request even if one is already
            // pending, unlike the unique work used for attribution.
            WorkManager.getInstance(mgrContext).enqueue(
                buildWorkRequest(
                    WORKER_GET_FEATURE_RESTRICTION,
                    Data.Builder().putAll(mapOf(
                        WORK_INPUT_DATA_FEATURE_RESTRICTION_UPDATE to restrictionUpdate
                    )).build()
                )
            )
        }

        /**
         * 设备归因上报
         * @param mgrContext workManager
         */
        fun enqueueDeviceAttributionReport(mgrContext: Context = MainApplication.getAppContext()) {
            if (!DeviceUtils.isNotRestricted()) return
            // REPLACE cancels any existing attribution request with this name before enqueuing the
            // new one, so at most one stays queued.
            WorkManager.getInstance(mgrContext).enqueueUniqueWork(
                WORKER_DEVICE_ATTRIBUTION_REPORT,
                ExistingWorkPolicy.REPLACE,
                buildWorkRequest(WORKER_DEVICE_ATTRIBUTION_REPORT, Data.Builder().build())
            )
        }

        /**
         * 构建 OneTime Worker 请求
         * @param tag 用于区分不同的 Worker
         * @param data Worker 入参
         * @return OneTimeWorkRequest
         */
        private fun buildWorkRequest(tag: String, data: Data): OneTimeWorkRequest {
            // Every request waits for a connected network. On retry, LINEAR backoff waits 10 s
            // times the attempt count: 10 s, then 20 s, then 30 s.
            return OneTimeWorkRequestBuilder<CoroutinesOneTimeWorker>()
                .addTag(tag)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()
        }
    }

    /**
     * 上报设备标识，用于归因
     *
     * 标识采集顺序：本地 OAID 缓存 → 实时获取 OAID 并写入缓存
     *
     * 重试策略：失败时返回 retry，由 WorkManager 按 BackoffPolicy.LINEAR 重试；
     * 尝试次数达到 5 次后停止重试
     */
    private suspend fun reportDeviceAttribution(): Result {
        // This repeats the enqueue-time gate, so a request queued before a restriction took effect
        // finishes without uploading.
        if (!DeviceUtils.isNotRestricted()) return Result.success()

        if (repository.isDeviceAttributionReported()) {
            Logger.info("CoroutinesOneTimeWorker DeviceAttribution: already reported")
            return Result.success()
        }

        val uuid = repository.getDeviceUuidInSp()
        // This retry happens outside the try block, so the five-attempt cap below does not apply;
        // a blank uuid keeps retrying until one is stored.
        if (uuid.isBlank()) {
            Logger.warn("CoroutinesOneTimeWorker DeviceAttribution: deviceUuid is empty, retry later")
            return Result.retry()
        }

        try {
            DeviceIdentifiers.initSdk(appContext)

            // OAID 采集：优先本地缓存 → 否则实时获取并写入缓存
            val oaidParts = run {
                // A cached OAID skips the live lookup. A fetched value is cached only when it is
                // non-blank, so an empty result is looked up again on the next run.
                val cached = repository.getOaidCache()
                if (cached.isNotBlank()) {
                    DeviceIdentifiers.buildOaidPair(cached)
                } else {
                    val fetched = DeviceIdentifiers.getOaid(appContext)
                    // 刷新缓存，下次直接用
                    if (fetched.first.isNotBlank()) {
                        repository.setOaid(fetched.first)
                    }
                    fetched
                }
            }
            val (oaid, oaidMd5) = oaidParts
            val imeiMd5 = DeviceIdentifiers.getImei(appContext)
            val androidId = DeviceIdentifiers.getAndroidIdHash(appContext)

            // Only non-blank identifiers become keys, so if every lookup came back blank, an empty
            // JSON object is still uploaded.
            val attributionPayload = JSONObject().apply {
                if (oaid.isNotBlank()) put("oaid", oaid)
                if (oaidMd5.isNotBlank()) put("oaid_md5", oaidMd5)
                if (imeiMd5.isNotBlank()) put("imei_md5", imeiMd5)
                if (androidId.isNotBlank()) put("android_id", androidId)
            }

            Logger.info("CoroutinesOneTimeWorker DeviceAttribution: reporting body keys=${attributionPayload.keys().asSequence().toList()}")
            uploadDeviceAttribution(repository, attributionPayload)
            // 上报成功后才写标志，避免上报前写标志导致失败+重试时被 early-return 跳过
            repository.setDeviceAttributionReported(true)
            Logger.info("CoroutinesOneTimeWorker DeviceAttribution: report success")
            return Result.success()

        } catch (e: Exception) {
            // runAttemptCount is 0 on the first run. Failing runs with counts 0 through 4 return
            // retry, and a failing run with count 5 returns success. The reported flag stays false
            // in that case, so a later enqueue tries the upload again.
            Logger.warn("CoroutinesOneTimeWorker DeviceAttribution: report failed (attempt=$runAttemptCount): ${e.message}")
            // 尝试次数达到 5 次后停止重试（返回 success）
            return if (runAttemptCount >= 5) Result.success() else Result.retry()
        }
    }

    override suspend fun doWork(): Result {
        Logger.info("CoroutinesOneTimeWorker doWork: tags = $tags")
        // Tags are checked in order, so a request carrying both tags would only refresh
        // restrictions. An untagged request fails without retry.
        return when {
            tags.contains(WORKER_GET_FEATURE_RESTRICTION) -> getFeatureRestriction(inputData)
            tags.contains(WORKER_DEVICE_ATTRIBUTION_REPORT) -> reportDeviceAttribution()
            else -> {
                Logger.error("CoroutinesOneTimeWorker doWork: unknown work type")
                Result.failure()
            }
        }
    }
}
