/*
 * Fetches TRTC credentials and handles live-room snapshots: it saves a frame to disk, uploads it
 * to COS, and records the result as an Event. takeSnapshot runs the save and then starts the
 * upload. The upload is an Rx stream held in the shared CompositeDisposable. On success the local
 * file is deleted and an event pointing at the uploaded object is saved. On failure the file is
 * kept and its path and name are stored in a local event instead.
 */
package com.synotor.bluemango.ui.liveroom.trtc

import android.graphics.Bitmap
import app.account.MediaUploadRepository
import app.data.AppRepository
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.data.db.copyFromRealm2
import com.synotor.bluemango.data.db.insertOrUpdate
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.network.tencent.CosUploadRequest
import com.synotor.bluemango.data.network.tencent.UploadState
import com.synotor.bluemango.util.FileUtils
import com.synotor.bluemango.data.network.fetchTrtcAuth as fetchTRTCAuth
import com.synotor.bluemango.util.DateUtils
import storage.DeviceUuidFiles
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.Logger
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Date
import kotlin.coroutines.CoroutineContext

class VideoClassRepository(
    private val dataManager: AppRepository,
    private val mediaUploadRepository: MediaUploadRepository,
    private val compositeDisposable: CompositeDisposable,
    private val coroutineContextIO: CoroutineContext
) {

    private val logTag = VideoClassRepository::class.simpleName

    /**
     * Runs on the injected context and logs the outcome. Failures are rethrown, so callers must
     * handle them.
     */
    suspend fun getTRTCAuth(): TRTCAuth = withContext(coroutineContextIO) {
        try {
            val result = dataManager.fetchTRTCAuth()
            Logger.info("$logTag getTRTCAuth success, userId = ${result.userId}, expiredTime = ${result.expiredTime}")
            result
        } catch (error: Throwable) {
            Logger.error(error, "$logTag getTRTCAuth failed")
            throw error
        }
    }

    /**
     * Gson maps the snake_case server fields onto these properties. The expiry stays a raw string.
     */
    data class TRTCAuth(
        @SerializedName("user_id") val userId: String,
        @SerializedName("sig") val userSig: String,
        @SerializedName("sdk_app_id") val sdkAppId: Int,
        @SerializedName("expiration_time") val expiredTime: String
    )

    suspend fun takeSnapshot(chatUuid: String, bitmap: Bitmap) {
        /**
         * The name is the time in Unix seconds, so two snapshots taken in the same second get the
         * same file name and object key.
         */
        val imageName = (System.currentTimeMillis() / 1000L).toString()
        val filePath = saveSnapshotAsync(imageName, bitmap)
        Logger.info("$logTag snapshot upload, upload start")
        uploadSnapshot(chatUuid, imageName, filePath)
    }

    /**
     * Returns at once. The result arrives on the main thread, and disposing the shared
     * CompositeDisposable cancels the upload. A non-null eventUuid makes the success path update
     * that stored event instead of creating a new one.
     */
    fun uploadSnapshot(chatUuid: String, fileName: String, filePath: String, eventUuid: String? = null) {
        Logger.info("$logTag uploadSnapshot, chatUuid = %s, fileName = %s, filePath = %s, eventUuid = %s",
            chatUuid, fileName, filePath, eventUuid)
        // Falls back to the current user id when there is no user object or its uuid is null.
        val currentUserUuid = dataManager.getCurrentUser()?.uuid ?: dataManager.getCurrentUserId()
        val objectKey = "video_chat/$chatUuid/$currentUserUuid/snapshot/$fileName"
        // Only UploadState.Success emissions reach the success handler. All other states are
        // filtered out.
        val disposable = mediaUploadRepository.uploadMedia(
            CosUploadRequest(
                "app-user-data-0000000000",
                objectKey,
                File(filePath)
            )
        )
            .ofType(UploadState.Success::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ state: UploadState.Success ->
                Logger.info(
                    "$logTag snapshot upload success, uploadedObjectKey = ${objectKey}"
                )
                // The local copy is deleted only after the upload succeeds. On error it stays, so
                // the recorded path still points to a file.
                val deleteResult = DeviceUuidFiles.deleteFile(filePath)
                Logger.info("$logTag snapshot upload success, delete file [${filePath}], result = ${deleteResult}")
                handleSnapshotUploadSuccess(chatUuid, fileName, eventUuid)
            }, { error: Throwable ->
                Logger.error("$logTag snapshot upload error, error = $error")
                // Records the snapshot's local path and name so the failed upload is not lost.
                recordSnapshotEvent(chatUuid, fileName, filePath)
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Writes the event straight into Realm through insertOrUpdate, not through saveEvent.
     */
    private fun recordSnapshotEvent(chatUuid: String, imageName: String, filePath: String) {
        val event = Event()
        event.userId = dataManager.getCurrentUserId()
        event.eventId = "video_chat_snapshot"
        event.ctime = DateUtils.formatUtc(Date())
        val eventData = JSONObject()
        eventData.put("video_chat_uuid", chatUuid)
        eventData.put("file_path", filePath)
        eventData.put("file_name", imageName)
        event.data = eventData.toString()
        insertOrUpdate(dataManager.getRealm(), event)
    }

    /**
     * The object key is built the same way as in uploadSnapshot and must stay in step with it, or
     * the event would point to a different key.
     */
    private fun handleSnapshotUploadSuccess(chatUuid: String, imageName: String, eventUuid: String?) {
        val currentUserUuid = dataManager.getCurrentUser()?.uuid ?: dataManager.getCurrentUserId()
        val objectKey = "video_chat/$chatUuid/$currentUserUuid/snapshot/$imageName"
        val tempResourceJson = JSONArray()
        val imgResourceJson = JSONObject()
        imgResourceJson.put("type", "img")
        imgResourceJson.put("bucket_name", "app-user-data-0000000000")
        imgResourceJson.put("object_key", objectKey)
        tempResourceJson.put(imgResourceJson)
        var data: Event? = null
        // For an existing event, its data is replaced entirely, which drops any file_path and
        // file_name it held. If no event with that uuid is found, data stays null and nothing is
        // saved.
        if (!eventUuid.isNullOrEmpty()) {
            val eventInDb = dataManager.findEvent(eventUuid)
            // The event is copied out of Realm so it can be changed before it is passed to
            // saveEvent.
            data = eventInDb?.copyFromRealm2()
            if (data != null) {
                val temp = JSONObject()
                temp.put("video_chat_uuid", chatUuid)
                temp.put("resources", tempResourceJson)
                data.data = temp.toString()
            }
        } else {
            val temp = Event()
            temp.userId = dataManager.getCurrentUserId()
            temp.eventId = "video_chat_snapshot"
            temp.ctime = DateUtils.formatUtc(Date())
            val tempData = JSONObject()
            tempData.put("video_chat_uuid", chatUuid)
            tempData.put("resources", tempResourceJson)
            temp.data = tempData.toString()
            data = temp
        }
        Logger.info("$logTag onSnapshotUploadSuccess, event = $data")
        if (data != null) {
            dataManager.saveEvent(data)
        }
    }

    /**
     * The value named uuid is used by the caller as the file path to upload.
     */
    private suspend fun saveSnapshotAsync(imageName: String, bitmap: Bitmap): String {
        return withContext(Dispatchers.IO) {
            val uuid = FileUtils.saveBitmapToImageDir(bitmap, imageName, 60)
            // The bitmap is recycled here, so the caller must not use it after takeSnapshot.
            bitmap.recycle()
            Logger.info("$logTag snapshot upload, saved to $uuid")
            uuid
        }
    }

}
