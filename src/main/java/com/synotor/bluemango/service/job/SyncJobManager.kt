/*
 * Coordinates background syncing of the current user's data with the server, driven either by
 * periodic calls to doSyncPeriodic or by push messages passed to onPushMessage. All state lives in
 * the companion object: per-type syncing flags, last known sync ids and push task queues, each
 * lazily built from the syncTypes list. A periodic run with empty queues marks every type as
 * syncing and uploads a batch body. The response feeds an observable that fetches user info and
 * applies it to the local user. A push message enqueues its sync id and starts a single-type fetch
 * if that type is idle; on completion the id is saved, the flag is cleared and resetSyncFlag
 * starts the next queued id, so queues drain one entry at a time.
 */
package com.synotor.bluemango.service.job

import timber.log.Timber
import cn.jpush.android.api.JPushInterface
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.network.model.SyncBatchTask
import com.synotor.bluemango.data.network.model.SyncPushTask
import com.synotor.bluemango.data.network.model.SyncType
import com.synotor.bluemango.push.bean.JPushCustomMessage
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.SubjectHolder
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

abstract class SyncJobManager {
    companion object SyncJobCompanion {
        /**
         * A getter, so the repository is looked up from the application component on every access
         * rather than captured once.
         */
        private val dataSource get() = MainApplication.getInstance().component.appRepository
        /**
         * Holds every sync subscription; shutdown clears it, which disposes in-flight requests.
         */
        private val disposables = CompositeDisposable()
        /**
         * -1 marks an unknown id; saveSyncId skips negative values, so an unknown id is never
         * written to the user.
         */
        private val syncIds: Lazy<HashMap<SyncType, Long>> = lazy { createSyncIds() }
        /**
         * Holds the push connection state as refreshed by canPushSync, not whether a sync is
         * running.
         */
        val syncing = AtomicBoolean(false)
        /**
         * Every map below is keyed by this list, so lookups for any other SyncType return null and
         * those paths log and return.
         */
        private val syncTypes = listOf(
                SyncType.UserInfo
        )
        /**
         * Replaced after each successful batch upload; subscribeSyncFlow does nothing while it is
         * null.
         */
        private var syncFlow: Observable<Any>? = null

        private val pushTasks: Lazy<ConcurrentHashMap<SyncType, SyncPushTask>> = lazy { createPushTasks() }
        private val syncingFlags: Lazy<ConcurrentHashMap<SyncType, Boolean>> = lazy { createSyncingFlags() }

        private fun createSyncingFlags(): ConcurrentHashMap<SyncType, Boolean> =
                ConcurrentHashMap<SyncType, Boolean>().apply {
                    syncTypes.forEach { put(it, false) }
                }


        private fun createSyncIds(): HashMap<SyncType, Long> = HashMap<SyncType, Long>().apply {
            syncTypes.forEach {
                put(it, -1L)
            }
        }

        private fun createPushTasks(): ConcurrentHashMap<SyncType, SyncPushTask> =
                ConcurrentHashMap<SyncType, SyncPushTask>().apply {
                    syncTypes.forEach { put(it, SyncPushTask(it)) }
                }


        private val syncingFlagMap
            get() = syncingFlags.value

        private val syncIdMap
            get() = syncIds.value

        private val pushTaskMap
            get() = pushTasks.value

        /**
         * Wraps the shared executor's thread pool in a new Scheduler on each access.
         */
        val syncScheduler: Scheduler
            get() = Schedulers.from(AppTaskExecutor.getInstance().threadPool)

        private fun subscribeSyncFlow() {
            // Both callbacks are hard-wired to UserInfo because that is the only type a flow is
            // built for: an error runs the sync bookkeeping, and completion saves the batch sync
            // id and clears the flag.
            syncFlow?.apply {
                disposables.add(doOnError {
                    handleSyncError(SyncType.UserInfo, it)
                }.doOnComplete {
                    saveAndResetSyncFlag(SyncType.UserInfo)
                }.subscribe(
                        {
                            onSyncUserNext(it)
                        }, {
                    onSyncUserFailure(it)
                }))
            }
        }

        private fun onSyncUserNext(syncUser: Any) {
            // The flow emits Any, so items that are not a User are only logged.
            if (syncUser is User) {
                applyServerUser(syncUser)
            }
            Timber.d("syncUser = $syncUser")
        }

        private fun onSyncUserFailure(err: Throwable) {
            Timber.e("syncUser = ${err.message}")
        }

        private fun syncAllTypes() {
            pushTaskMap.keys.forEach { doPushSync(it) }
        }

        private fun doPushSync(syncType: SyncType) {
            val syncTask = pushTaskMap[syncType]
            if (syncTask == null) {
                Timber.e("sync job task is null for do sync push $syncType")
                return
            }
            // A missing flag counts as idle, the same as false.
            if (syncingFlagMap[syncType] != true) {
                if (syncTask.isTaskQueueClear) {
                    Timber.i("sync job ${syncTask.syncType.type} is all done")
                    return
                }
                syncingFlagMap[syncType] = true
                // Takes the highest queued id as the current push id; isSyncIdValid later compares
                // it with the stored local id.
                syncTask.pushSyncId = syncTask.maxPushSyncId
                // The flag stays true until saveAndResetSyncFlag, handleSyncError or
                // reportSyncIdError clears it.
                sync(syncTask.syncType)
                Timber.i("sync job ${syncTask.syncType.type} start push sync, remain tasks = ${syncTask.pushSyncQueue}")
            } else {
                Timber.e("sync job ${syncTask.syncType.type} is syncing, remain tasks = ${syncTask.pushSyncQueue}")
            }
        }

        private fun enqueuePushSync(syncType: SyncType, pushSyncId: Int) {
            val syncTask = pushTaskMap[syncType]
            if (syncTask == null) {
                Timber.e("sync task is null for $syncType")
                return
            }
            syncTask.pushSyncQueue.add(pushSyncId)
            pushTaskMap[syncType] = syncTask
            Timber.i("sync job enqueue task = $syncTask")
            // If the type is already syncing, the id just waits in the queue until resetSyncFlag
            // calls doPushSync again.
            doPushSync(syncType)
        }

        private fun createBatchTask(syncType: SyncType, array: JSONArray): SyncBatchTask {
            val batchTask = SyncBatchTask(syncType, array)
            // Records the batch's highest id as the value saveSyncId will persist when the flow
            // completes.
            syncIdMap[syncType] = batchTask.maxSyncId
            Timber.d("sync job get batch sync ${syncType.type}, batchType = $batchTask")
            return batchTask
        }

        private fun fetchSyncId(syncType: SyncType): Long {
            // Refreshes the Realm so the id read below reflects writes committed elsewhere.
            dataSource.getRealm().refresh()
            // With no current user the id is -1, which is cached and later skipped by saveSyncId.
            val syncId = dataSource.getCurrentUser()?.getSyncId(syncType) ?: -1L
            syncIdMap[syncType] = syncId
            Timber.i("sync job get ${syncType.type} syncId = $syncId")
            return syncId
        }

        private fun createPushObservable(syncBatchTask: SyncBatchTask): Observable<Any> =
                if (syncBatchTask.syncObjList.isEmpty()) {
                    reportSyncIdError(syncBatchTask.syncType)
                    Observable.empty()
                } else {
                    // Example: 23 objects are buffered into chunks of 10, 10 and 3, and each chunk
                    // triggers one getMyInfo request for this device's uuid, giving three
                    // requests.
                    Observable.fromIterable(syncBatchTask.syncObjList)
                            .map {
                                Timber.d("syncInfo = $it")
                                it.objectUuid
                            }
                            .buffer(10)
                            .flatMap<Any> {
                                dataSource.deviceUuidInSp.let { deviceUuid ->
                                    dataSource.getMyInfo(deviceUuid).toObservable()
                                }
                            }
                            .subscribeOn(syncScheduler)
                }

        // A push sync id behind the local sync id is reported and its task is reset.
        private fun isSyncIdValid(syncType: SyncType): Boolean {
            val jPushSyncId = pushTaskMap[syncType]?.pushSyncId ?: -1
            val syncId = syncIdMap[syncType] ?: -1L
            Timber.i("sync job is jPush sync id valid ? jPushId = $jPushSyncId, syncId = $syncId")
            // Example: push id 5 with stored id 7 fails and is reported; 7 with 5 passes; -1,
            // meaning no push id, always passes.
            return (jPushSyncId >= syncId || jPushSyncId == -1).also {
                if (!it) {
                    reportSyncIdError(syncType)
                }
            }
        }

        private fun resetSyncFlag(syncType: SyncType) {
            val syncTask = pushTaskMap[syncType]
            if (syncTask == null) {
                Timber.e("sync job reset sync flag for ${syncType.type} failed, sync task is null.")
                return
            }
            // Drops the id just handled from the queue before the type is marked idle.
            syncTask.removeCurrentSyncedId()
            syncingFlagMap[syncType] = false
            Timber.i("sync job reset sync flag for ${syncType.type} success.")
            // Starts the next queued id, or returns if the queue is empty.
            doPushSync(syncType)
        }

        private fun startSync(syncType: SyncType? = null) {
            if (!dataSource.isLoggedIn) {
                // When logged out, clears the flag for the requested type, or for all types when
                // none is given, so flags set by doSyncPeriodic do not stay true.
                syncingFlagMap.keys.filter { syncType == null || it == syncType }.forEach { syncingFlagMap[it] = false }
                return
            }
            Timber.i("sync job start. syncType = $syncType")
            // No type means a full batch sync; a type means a fetch for that type only.
            if (syncType == null) {
                batchSync()
            } else {
                if (!syncTypes.contains(syncType)) {
                    Timber.i("sync job don't need sync ${syncType.name}.")
                    return
                }
                when (syncType) {
                    SyncType.UserInfo -> syncUserInfo()
                    else -> Timber.i("syncType: $syncType is not defined.")
                }
            }
        }

        private fun saveSyncId(syncType: SyncType) {
            val syncId = syncIdMap[syncType]
            // A missing or negative id is never persisted.
            if (syncId != null && syncId >= 0) {
                val user = dataSource.getCurrentUser()
                user?.realm?.apply {
                    runInTransaction {
                        user.setSyncId(syncType, syncId)
                    }
                }
                Timber.i("sync job save ${syncType.type} syncId = $syncId")
            }
        }

        fun sync(syncType: SyncType? = null) {
            startSync(syncType)
        }

        private fun reportSyncIdError(syncType: SyncType) {
            val syncId = syncIdMap[syncType]
            if (syncId != null) {
                val syncTask = pushTaskMap[syncType]
                if (syncTask != null) {
                    // The push id is captured before resetSyncFlag can start the next task.
                    val jPushId = syncTask.pushSyncId
                    resetSyncFlag(syncType)
                    // The listed types never send the analytics event; others send it only when
                    // the push id is ahead of the stored id.
                    when (syncType) {
                        SyncType.SheetList,
                        SyncType.ClockIn,
                        SyncType.Practice,
                        SyncType.CommentSymbol -> {
                            Timber.d("sync job skip ${syncType.type} error report")
                        }
                        else -> {
                            if (jPushId > syncId) {
                                AnalyticsEvents.sendEventWithMapDefault(
                                        MainApplication.getAppContext(),
                                        "sync_jpush_num_error",
                                        mapOf("type" to syncType.type)
                                )
                            }
                        }
                    }
                }
            }
        }

        private fun handleSyncError(syncType: SyncType, err: Throwable) {
            // This server message, compared case-insensitively, goes through reportSyncIdError,
            // which also clears the flag and drains the queue; any other error only clears the
            // flag and leaves the queue for the next run.
            if (err.message.equals("Do Not Need Sync", true)) {
                Timber.i("sync job don't need sync ${syncType.type}.")
                reportSyncIdError(syncType)
                return
            }
            syncingFlagMap[syncType] = false
            Timber.e("sync job ${syncType.type} failed: %s", err.localizedMessage)
            err.printStackTrace()
        }

        private fun canPushSync(): Boolean {
            // Push-driven syncing needs a reported registration id, an open JPush connection and
            // sync push mode in the client config.
            syncing.set(JPushInterface.getConnectionState(MainApplication.getAppContext()))
            Timber.i("sync job rid uploaded = ${dataSource.isRegistrationIdReported}, jPushConnected = $syncing, syncPushMode = ${dataSource.clientConfig.isSyncPushMode()}")
            return dataSource.isRegistrationIdReported && syncing.get() &&
                    dataSource.clientConfig.isSyncPushMode()
        }

        private fun saveAndResetSyncFlag(syncType: SyncType) {
            // Keeps the id from being saved for a type that has no push task.
            if (pushTaskMap[syncType] == null) {
                Timber.e("sync job reset sync flag for ${syncType.type} failed, sync task is null.")
                return
            }
            saveSyncId(syncType)
            resetSyncFlag(syncType)
        }

        private fun syncUserInfo() {
            val syncType = SyncType.UserInfo
            // The id is re-read first so isSyncIdValid compares the push id against the current
            // stored value.
            val currentSyncId = fetchSyncId(syncType)
            Timber.i("syncUserInfo: current sync id is $currentSyncId")
            if (!isSyncIdValid(syncType)) {
                return
            }
            // Runs on the main thread; on success saveAndResetSyncFlag persists whatever id
            // syncIdMap holds for this type.
            disposables.add(dataSource.getMyInfo(dataSource.deviceUuidInSp)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        applyServerUser(it)
                        Timber.i("sync userinfo success.")
                        saveAndResetSyncFlag(syncType)
                    }, {
                        handleSyncError(syncType, it)
                    }))
        }

        // Only the next consecutive server sync id is taken over without a request.
        private fun updateSyncIdFromPush(jPushCustomMessage: JPushCustomMessage) = jPushCustomMessage.syncTypeByMsgContentType?.let { syncType ->
            val localId = fetchSyncId(syncType)
            val serverId = jPushCustomMessage.syncId.toLong()
            Timber.i("sync job update sync id local: $localId, server: $serverId")
            // Example: local 41 and server 42 saves 42 without a request; server 43 or 41 returns
            // false. A message with no sync type also returns false.
            if (serverId - localId == 1L) {
                syncIdMap[syncType] = serverId
                saveSyncId(syncType)
                return@let true
            } else {
                return@let false
            }
        } ?: false

        private fun applyServerUser(rUser: User) {
            // Only a kicked record for the signed-in user is emitted to observers; the local user
            // is updated either way.
            if (rUser.uuid == dataSource.currentUserId
                    && rUser.isDeviceKicked) {
                SubjectHolder.deviceKickedSubject.onNext(rUser)
            }
            val localUser = dataSource.getCurrentUser()
            Timber.e("sync user = ${rUser.hasGift()}")
            localUser?.updateFromServerUser(rUser)
        }

        private fun batchSync() {
            // Despite its name, this holds the current User, whose batchSyncObject is the upload
            // body.
            val realm = dataSource.getCurrentUser()
            if (realm != null) {
                val json: JSONObject? = realm.batchSyncObject
                Timber.i("batch sync body = $json")
                // A null body means nothing is uploaded, and the elvis branch resets every type's
                // flag.
                json?.apply {
                    disposables.add(dataSource.uploadBatchSync(this)
                            .subscribeOn(syncScheduler)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ response ->
                                val user = dataSource.getCurrentUser()
                                // The server time is stored before the follow-up flow is built.
                                user?.realm?.runInTransaction {
                                    user.serverTime = response.serverTime.toString()
                                }
                                // With the current syncTypes list this branch always builds the
                                // UserInfo flow.
                                syncFlow = if (syncTypes.contains(SyncType.UserInfo)) {
                                    createPushObservable(createBatchTask(SyncType.UserInfo, response.userList))
                                } else {
                                    null
                                }
                                subscribeSyncFlow()
                            }, {
                                onBatchSyncError(it)
                            }))
                } ?: resetAllSyncFlags()
            } else {
                resetAllSyncFlags()
            }
        }

        private fun resetAllSyncFlags() {
            syncTypes.forEach { resetSyncFlag(it) }
        }

        private fun onBatchSyncError(err: Throwable) {
            Timber.e("batchSyncError = ${err.message}")
            resetAllSyncFlags()
        }

        // Runs a full sync when no push task is pending, otherwise works off the push queues.
        fun doSyncPeriodic() {
            // all() returns true for an empty map, so a periodic run then takes the full-sync
            // branch.
            val allTaskClear = pushTaskMap.entries.all { it.value.isTaskQueueClear }
            Timber.i("sync job do sync periodic, allTaskClear = $allTaskClear")
            if (allTaskClear) {
                pushTaskMap.entries.forEach {
                    // Queues a default id and marks each type syncing, so push messages arriving
                    // during the batch only enqueue.
                    it.value.addDefaultSyncId()
                    syncingFlagMap[it.key] = true
                }
                sync()
            } else {
                // Without push syncing, idle types get a default id so syncAllTypes still fetches
                // them on this run.
                if (!canPushSync()) {
                    pushTaskMap.entries
                            .filter { it.value.isTaskQueueClear }
                            .forEach {
                                it.value.addDefaultSyncId()
                                Timber.d("sync job add sync task for ${it.key}")
                            }
                }
                syncAllTypes()
            }
        }

        fun onPushMessage(pushCustomMessage: JPushCustomMessage) {
            // A message from this device only needs the local id advanced when it is exactly the
            // next one; otherwise it is handled like any other message.
            if (pushCustomMessage.isFromTheSameDevice(dataSource.deviceUuidInSp)) {
                Timber.e("sync job push message device uuid is same as this device.")
                if (updateSyncIdFromPush(pushCustomMessage)) {
                    Timber.i("sync job only update sync id.")
                    return
                } else {
                    Timber.i("sync job continue sync proceed chain.")
                }
            }
            // Messages for a different user are dropped.
            if (pushCustomMessage.targetUserUUid != dataSource.currentUserId) {
                Timber.e("sync job push message user uuid is not same as this user.")
                return
            }

            if (!canPushSync()) {
                return
            }
            Timber.i("sync job handle push message = $pushCustomMessage")
            val syncType = pushCustomMessage.syncTypeByMsgContentType
            if (syncType == null) {
                Timber.e("sync job sync type is not defined")
                return
            }
            enqueuePushSync(syncType, pushCustomMessage.syncId)
        }

        fun shutdown() {
            Timber.e("sync job shutdown")
            // clear() disposes the current subscriptions but keeps the container usable, so later
            // syncs can add to it.
            disposables.clear()
            syncingFlagMap.entries.forEach { it.setValue(false) }
            pushTaskMap.forEach { it.value.reset() }
            // canPushSync stays false until the registration id is reported again.
            dataSource.setRegistrationIdReported(false)
            syncing.set(false)
        }
    }
}
