/*
 * Reports the current user's pending events to the server in the background, choosing which ones
 * by a priority string and posting each. A snapshot event that has no resources entry does not get
 * posted. Its image file is uploaded to COS first. On success the local file is deleted and the
 * stored event is rewritten with a resources entry that points at the uploaded object, so a later
 * pass would post it. All subscriptions go into the disposables from BaseWorker. onStopped clears
 * the request queue before the base class disposes them.
 */
package com.synotor.bluemango.service.base

import android.content.Context
import android.text.TextUtils
import androidx.work.WorkerParameters
import timber.log.Timber
import io.reactivex.Observable
import com.synotor.bluemango.data.db.RealmDiscoveryDataSource
import com.synotor.bluemango.data.db.beginTransaction
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.network.tencent.CosUploadRequest
import com.synotor.bluemango.data.network.tencent.UploadState
import com.synotor.bluemango.util.NetworkUtils
import com.synotor.bluemango.util.RequestQueue
import storage.DeviceUuidFiles
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

abstract class BaseEventWorker(context: Context, parameters: WorkerParameters) :
    BaseWorker(context, parameters) {

    /**
     * Does nothing when offline or logged out. Otherwise it reads the pending events inside a
     * transaction and keeps those whose eventId is in the set chosen by priority. It then reports
     * each one through an Observable. An exception from any report ends the stream, so later
     * events in this pass are skipped and the error is only logged.
     */
    protected fun reportEventsByPriority(priority: String) {
        if (!NetworkUtils.isConnected() || !dataManager.isLoggedIn())
            return

        val realm = dataManager.getRealm()

        beginTransaction(realm)
        val operationEvents =
            dataManager.queryPending(dataManager.getCurrentUserId())

        // Only "high" and "medium" are matched exactly. Any other string selects
        // clearRedPointTypes.
        val highPriorityEventIds = when (priority) {
            "high" -> {
                RealmDiscoveryDataSource.mainEventTypes
            }
            "medium" -> {
                RealmDiscoveryDataSource.statEventTypes
            }
            else -> RealmDiscoveryDataSource.clearRedPointTypes
        }
        val priorityEvents = ArrayList<Event>()
        // An event whose eventId is not in the chosen set is left pending and untouched by this
        // pass.
        for (event in operationEvents) {
            if (highPriorityEventIds.contains(event.eventId)) {
                priorityEvents.add(event)
            }
        }
        Timber.i("EventJob, report " + priority + " priority events" +
                ", size = ${priorityEvents.size}" +
                ", total = ${operationEvents.size}")
        // The transaction only held the query's view still; posting and deleting run in their own.
        realm.commitTransaction()

        if (priorityEvents.isNotEmpty()) {
            disposables.add(Observable
                .fromIterable(priorityEvents)
                .subscribe({ event ->
                    reportEventByType(event, priority)
                }, { e: Throwable ->
                    logPostError(e)
                }))
        }
    }

    /**
     * The queue is cleared before super disposes the shared subscriptions.
     */
    override fun onStopped() {
        RequestQueue.clear()
        super.onStopped()
    }

    private fun logPostError(e: Throwable) {
        Timber.e("EventJob, Post events error: $e")
    }

    private fun reportEventByType(event: Event, priority: String) {
        Timber.d("EventJob, reportEventByType, type = ${event.eventId}" +
                ", priority = ${priority}, data = ${event.infoStr()}")
        // A snapshot event whose image is not uploaded yet (no resources) uploads it first; other
        // events, and snapshots whose image is in COS, are posted and then deleted.
        if (event.eventId == "video_chat_snapshot" && !JSONObject(event.data).has("resources")) {
            sendVideoChatSnapshot(event)
            return
        }

        // The success callback is empty, so only failures leave a trace, in the log.
        disposables.add(dataManager.uploadEvent(event).subscribe({}, { e: Throwable -> logPostError(e) }))
    }

    private fun sendVideoChatSnapshot(event: Event) {
        val eventUuid = event.eventUuid
        val eventData = JSONObject(event.data)
        val imagePath = eventData.optString("file_path")
        val videoChatUuid = eventData.optString("video_chat_uuid")
        // With no path or no file there is nothing to upload. The event is saved back as it is and
        // no upload starts.
        if (TextUtils.isEmpty(imagePath) || !File(imagePath).exists()) {
            dataManager.saveEvent(event)
            return
        }

        Timber.i("EventJob, sendVideoChatSnapshotEvent, start upload media to cos")
        val user = dataManager.getCurrentUser()
        // Falls back to the stored user id when no user object is loaded.
        val uuid = user?.uuid ?: dataManager.getCurrentUserId()
        // For example, chat "c1", user "u1" and file "a.jpg" give video_chat/c1/u1/snapshot/a.jpg.
        val objectKey = "video_chat/$videoChatUuid/$uuid/snapshot/${File(imagePath).name}"

        // ofType drops every upload state but Success. An error goes to logUploadError, and the
        // event keeps its file_path for a later try.
        disposables.add(dataManager.loginWithTencent(
            CosUploadRequest("YOUR_COS_BUCKET", objectKey, File(imagePath)))
            .ofType(UploadState.Success::class.java)
            .subscribe({
                onSnapshotUploaded(imagePath, eventUuid, "YOUR_COS_BUCKET", objectKey, videoChatUuid, it)
            }, { logUploadError(it) }))
    }

    /**
     * The new data holds only video_chat_uuid and a one-element resources array, so file_path and
     * any other keys are lost. If the event is no longer stored, nothing is saved, though the
     * image was already deleted.
     */
    private fun onSnapshotUploaded(imagePath: String, eventUuid: String, bucketName: String, objectKey: String, videoChatUuid: String, it: UploadState.Success?) {
        Timber.i("EventJob, sendVideoChatSnapshotEvent, upload image succeed")
        Timber.i(
            "EventJob, after upload, delete file, result = ${
                DeviceUuidFiles.deleteFile(
                    imagePath
                )
            }"
        )
        val dbEvent = dataManager.findEvent(eventUuid)
        if (dbEvent != null) {
            val resourceArray = JSONArray()

            val resourceObject = JSONObject()
            resourceObject.put("type", "img")
            resourceObject.put("bucket_name", bucketName)
            resourceObject.put("object_key", objectKey)
            resourceArray.put(resourceObject)

            val data = JSONObject()
            data.put("video_chat_uuid", videoChatUuid)
            data.put("resources", resourceArray)
            dbEvent.data = data.toString()
            dataManager.saveEvent(dbEvent)
        }
    }

    private fun logUploadError(e: Throwable) {
        e.printStackTrace()
        Timber.e("EventJob, upload image failed, error = $e")
    }
}
