/*
 * Runs one-off background jobs through WorkManager. The tag on each request picks which job
 * createWork runs, and the input Data carries that job's arguments. Callers enqueue through the
 * companion, which adds one tag, the input data, linear backoff starting at 10 seconds and a
 * connected-network constraint. Feedback logs, a feedback image and a database archive are
 * uploaded through uploadToCos under the feedback uuid, while the other jobs push video class
 * settings or re-run the network check. Each job maps its outcome to success, to failure (bad
 * input, not retried) or to retry, and the log and database uploads also record their state in the
 * repository.
 */
package com.synotor.bluemango.service

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.androidnetworking.error.ANError as ApiException
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.data.network.model.toApiError
import com.synotor.bluemango.data.network.tencent.CosUploadRequest
import com.synotor.bluemango.data.network.tencent.UploadState
import com.synotor.bluemango.util.FileUtils
import storage.DeviceUuidFiles
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import app.logging.Logger
import app.logging2.LogFileManager
import org.json.JSONObject
import app.data.AppRepository
import app.liveroom.engine.VideoChatManager
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Extends RxWorker, so each job returns a Single whose emitted Result WorkManager takes as the
 * outcome of the run.
 */
class OneTimeWorker(private val context: Context, params: WorkerParameters) : RxWorker(context, params) {

    /**
     * Reuses an existing <uuid>.zip in the log directory, and otherwise builds one with
     * zipRecentLogs, passing 4 and the debug-log flag. If there is still no archive, the job fails
     * without retry.
     */
    private fun uploadFeedbackLog(data: Data): Single<Result> {
        // The !! throws if feedback_uuid is absent, so every request with this tag must carry it.
        val feedbackUuid = data.getString("feedback_uuid")!!
        val needUploadDebugLog = data.getBoolean("feedback_debug_log", false)
        val zipFilePath = File(LogFileManager.getLogDir(context), "$feedbackUuid.zip")
        val zipImGz = zipFilePath.takeIf { it.isFile } ?: LogFileManager.zipRecentLogs(
            context,
            feedbackUuid,
            4,
            needUploadDebugLog
        )
        if (zipImGz == null) {
            Logger.w("Upload log file failed: log files don't find correctly.")
            return Single.just(ListenableWorker.Result.failure())
        }
        // The "_agorartm" archive is optional: an existing file is reused, otherwise FileUtils is
        // asked to build it, and it stays null if neither yields a file.
        val agoraRtmZipName = "${feedbackUuid}_agorartm"
        val zipAgoraGz = File(LogFileManager.getLogDir(context), "$agoraRtmZipName.zip").takeIf {
            it.isFile
        } ?: FileUtils.zipAgoraLogs(context, agoraRtmZipName)?.takeIf { it.isFile }

        // LogUploader.uploadLogs emits a Boolean, and the flatMap below turns it into a Result on
        // the main thread.
        return LogUploader.uploadLogs(
            logFile = zipImGz,
            agoraLogFile = zipAgoraGz,
            upload = { file, fileName ->
                uploadToCos(file, feedbackUuid, fileName)
            }
        ).observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                Logger.d("upload log success? result = $it")
                // True clears the upload state to "none". False marks it "info" and asks
                // WorkManager to retry with the linear backoff.
                if (it) {
                    service.setLogUploadState("none")
                    Single.just(ListenableWorker.Result.success())
                } else {
                    service.setLogUploadState("info")
                    Single.just(ListenableWorker.Result.retry())
                }
            }.onErrorReturn { e ->
                if (e is ApiException) {
                    // Errors from the networking library are converted for a clearer log line. In
                    // every case the error is swallowed, the state is set to "info" and the work
                    // is retried.
                    val apiError = e.toApiError()
                    Logger.w("upload log error $apiError")
                } else {
                    Logger.w("upload log error $e")
                }
                service.setLogUploadState("info")
                ListenableWorker.Result.retry()
            }
    }

    /**
     * Returns true only if the stream emits an UploadState.Success before it completes.
     * Completing without one gives false, and errors are logged and turned into false, so this
     * Single never errors.
     */
    private fun uploadToCos(file: File, feedbackUuid: String?, fileName: String): Single<Boolean> {
        // The object key is bluemango/<uuid>/<fileName>, for example uuid "abc" with "db.zip"
        // gives bluemango/abc/db.zip. A null uuid becomes the text "null" in the path.
        val cosCatalog = "bluemango/$feedbackUuid/$fileName"
        return service.loginWithTencent(
            CosUploadRequest(
                bucket = "feedback-api-YOUR_APP_ID",
                objectKey = cosCatalog,
                source = file,
                contentType = "application/zip"
            )
        ).ofType(UploadState.Success::class.java).map { true }.first(false).onErrorReturn { e ->
            Logger.e(e, "Error uploading $fileName to COS")
            false
        }
    }

    /**
     * Unlike the log upload, a false result fails instead of retrying. needUploadDb is set to the
     * inverse of the outcome, so it stays true until an upload succeeds.
     */
    private fun uploadRealmDb(data: Data): Single<Result> {
        val feedbackUuid = data.getString("feedback_uuid")!!
        val realmZipName = "db.zip"

        val realmFile = LogFileManager.zipRealmFile(context, feedbackUuid)
        if (realmFile == null) {
            Logger.w("Upload realm file failed: realm files don't find correctly.")
            return Single.just(ListenableWorker.Result.failure())
        }

        return uploadToCos(realmFile, feedbackUuid, realmZipName).observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                Logger.d("upload realm success? result = $it")
                service.setNeedUploadDb(!it)

                if (it) {
                    // The local uploaded logs for this uuid are deleted only after the database
                    // archive has been uploaded.
                    LogFileManager.deleteUploadedLogs(context, feedbackUuid)
                    Single.just(ListenableWorker.Result.success())
                } else {
                    Single.just(ListenableWorker.Result.failure())
                }
            }.onErrorReturn { e ->
                Logger.w("upload realm error ${e.message}, isANE = ${e is ApiException}")
                service.setNeedUploadDb(true)
                ListenableWorker.Result.retry()
            }
    }

    /**
     * A missing or empty chat uuid or settings string, unparsable JSON and an empty JSON object
     * all fail without retry. Only a failed updateUserInfo call is retried.
     */
    private fun uploadVideoClassSettings(data: Data): Single<Result> {
        val chatUuid = data.getString("upload_video_class_chat_uuid")
        val fromChange = data.getBoolean("upload_video_class_settings_from_change", false)
        val deviceSettings = data.getString("upload_video_class_settings_json")
        Logger.d("uploadVideoClassDeviceSettings from change %s, settings = %s", fromChange, deviceSettings)
        if (chatUuid.isNullOrEmpty()) {
            Logger.w("uploadVideoClassDeviceSettings chatUuid is null")
            return Single.just(ListenableWorker.Result.failure())
        }
        if (deviceSettings.isNullOrEmpty()) {
            Logger.w("uploadVideoClassDeviceSettings settings is null")
            return Single.just(ListenableWorker.Result.failure())
        }

        // runCatching catches the parse exception, and the return inside getOrElse leaves the
        // whole function.
        val deviceSetting = runCatching { JSONObject(deviceSettings) }.getOrElse {
            Logger.w("uploadVideoClassDeviceSettings parse settings failed, error = $it")
            return Single.just(ListenableWorker.Result.failure())
        }
        if (deviceSetting.length() == 0) return Single.just(ListenableWorker.Result.failure())

        // The value emitted by updateUserInfo is dropped, and any emission maps to success.
        return service.updateUserInfo(chatUuid, deviceSetting).doOnSuccess {
            Logger.d("uploadVideoClassDeviceSettings success")
        }.doOnError {
            Logger.w("uploadVideoClassDeviceSettings error = $it")
        }.map<Result> { ListenableWorker.Result.success() }.onErrorReturn { ListenableWorker.Result.retry() }
    }

    /**
     *  init video chat sdk log
     */
    private fun initVideoSdkLog() {
        // setVideoChatSdk runs on the instance before init, and the message listener is attached
        // only once the init callback fires.
        VideoChatManager.getInstance().apply { setVideoChatSdk() }.init(context) {
            Logger.d("upload video sdk log init success.")
            VideoChatManager.getInstance().setMessageListener(ServiceComponentImpl())
        }
    }

    /**
     * Fetched on first use from the application component, so MainApplication must be set up
     * before any job touches the repository.
     */
    private val service: AppRepository by lazy {
        MainApplication.getInstance().component.appRepository
    }

    /**
     *  get device storage info.
     */
    private fun logStorageInfo() {
        // Both sizes are only logged before the log upload and do not affect the result.
        val totalSize = DeviceUuidFiles.totalStorageBytes()
        val availableSize = DeviceUuidFiles.availableStorageBytes()
        Logger.d("OneTimeWorker device storage info totalSize = %s, availableSize = %s", totalSize, availableSize)

    }

    /**
     * check network change and update domain.
     */
    private fun checkNetworkAndUpdateDomain(): Single<ListenableWorker.Result> {
        val networkList = service.getNetworkList()
        val networkType = NetworkCheckManager.getNetworkType()
        // A type of -1 fails the job. Past this point the job always succeeds, whatever startCheck
        // does.
        if (networkType == -1) {
            Logger.w("check network type unknown.")
            return Single.just(ListenableWorker.Result.failure())
        }

        Logger.d("check network changed, check if need to update domain url, network list = $networkList, type = $networkType")
        // With no stored networks a check always starts. Otherwise each stored entry of the
        // current type that is older than one day triggers its own check, so several stale matches
        // can start it more than once.
        if (networkList.isNullOrEmpty()) {
            NetworkCheckManager.startCheck()
        } else {
            networkList.filter { it.type == networkType }.forEach { network ->
                val current = System.currentTimeMillis()
                if (NetworkCheckManager.isOlderThanOneDay(current, network.updateTime)) {
                    Logger.d("check network over 24 hours, update domain url")
                    // for type 0 only update while still on the recorded SSID
                    if (networkType == 0) {
                        if (NetworkCheckManager.getWifiSsid() == network.ssid) {
                            NetworkCheckManager.startCheck()
                        }
                    } else {
                        NetworkCheckManager.startCheck()
                    }
                } else {
                    Logger.d("check network in 24 hours, do not update domain url")
                }
            }
        }
        return Single.just(ListenableWorker.Result.success())
    }

    /**
     * The uuid and path must both be non-empty and the file must exist, and these failures are not
     * retried. A false upload result retries.
     */
    private fun uploadFeedbackImage(data: Data): Single<Result> {
        val feedbackUuid = data.getString("feedback_uuid")
        val imagePath = data.getString("feedback_img")

        if (imagePath.isNullOrEmpty() || feedbackUuid.isNullOrEmpty()) {
            Logger.d("feedback image uuid/path is invalid, uuid = $feedbackUuid, path = $imagePath")
            return Single.just(ListenableWorker.Result.failure())
        }

        val imageFile = File(imagePath)
        if (!imageFile.exists()) {
            Logger.w("feedback image not exist")
            return Single.just(ListenableWorker.Result.failure())
        }

        // A file without an extension is uploaded as image.jpg, while photo.png gives image.png.
        val extension = imageFile.extension.let {
            if (it.isEmpty()) "jpg" else it
        }

        return uploadToCos(imageFile, feedbackUuid, "image.$extension").map {
            if (it) ListenableWorker.Result.success() else ListenableWorker.Result.retry()
        }
    }

    /**
     * Tags are checked in a fixed order, so a request carrying several known tags runs only the
     * first match. The log job also logs storage and initialises the video SDK logger before
     * uploading.
     */
    override fun createWork(): Single<Result> {
        Logger.d("oneTimeWorker work tags = $tags")
        if (tags.contains("log_file")) {
            logStorageInfo()
            initVideoSdkLog()
            return uploadFeedbackLog(inputData)
        } else if (tags.contains("feedback_img")) {
            return uploadFeedbackImage(inputData)
        } else if (tags.contains("network_check")) {
            return checkNetworkAndUpdateDomain()
        } else if (tags.contains("need_upload_db")) {
            return uploadRealmDb(inputData)
        } else if (tags.contains("upload_video_class_settings")) {
            return uploadVideoClassSettings(inputData)
        }
        // A request whose tags match none of the jobs fails without retry.
        Logger.w("one time work exec failed, unknown tags = $tags")
        return Single.just(ListenableWorker.Result.failure())
    }

    companion object {
        /**
         * With linear backoff, each retry waits 10 s times the attempt count (10 s, 20 s, 30 s…),
         * and the work runs only while a network is connected.
         */
        private fun buildWorkRequest(tag: String, data: Data) =
            OneTimeWorkRequest.Builder(OneTimeWorker::class.java).addTag(tag).setInputData(data).setBackoffCriteria(
                BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS
            ).setConstraints(
                // require network when executing this work
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            ).build()

        /**
         * These keys must match the ones read in uploadVideoClassSettings, where the settings
         * string is parsed as JSON.
         */
        fun enqueueVideoClassSettings(context: Context, chatUuid: String, settings: String, isDeviceChange: Boolean) {
            enqueue(
                context, "upload_video_class_settings", mapOf(
                    "upload_video_class_chat_uuid" to chatUuid,
                    "upload_video_class_settings_json" to settings,
                    "upload_video_class_settings_from_change" to isDeviceChange
                )
            )
        }

        /**
         * Each call enqueues a new, non-unique request, so duplicates run separately.
         * Data.Builder.putAll throws IllegalArgumentException for value types Data does not
         * support.
         */
        fun enqueue(context: Context, tag: String, data: Map<String, Any?>) {
            WorkManager.getInstance(context)
                .enqueue(buildWorkRequest(tag, Data.Builder().putAll(data).build()))
        }

    }
}
