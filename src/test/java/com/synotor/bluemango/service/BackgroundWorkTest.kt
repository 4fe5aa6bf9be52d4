/*
 * Runs the app's background jobs against the test backend in a signed-in app. Each test enqueues a
 * job the way the app does and runs it through SignedInApp.runEnqueued by tag or unique name. It
 * then checks what the job left on the backend and in the repository. The jobs covered are
 * OneTimeWorker and CoroutinesOneTimeWorker tasks, the token, 15-minute and daily jobs, the
 * date-change chain, web bundle updates, chat audio upload, RetryScheduler's domain check and
 * SyncJobManager's periodic sync.
 */
package com.synotor.bluemango.service

import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.service.job.Per15minJob
import com.synotor.bluemango.service.job.PerDayJob
import com.synotor.bluemango.service.job.TokenRefreshJob
import com.synotor.bluemango.receiver.DateChangeReceiver
import com.synotor.bluemango.util.SubjectHolder
import java.util.Date
import org.json.JSONObject
import com.synotor.bluemango.data.db.model.AudioPiece
import com.synotor.bluemango.data.db.model.getAudioFileIdByName
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.service.job.ChatAudioUploadJob
import android.os.Looper
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.util.NetworkUtils
import com.synotor.bluemango.util.RetryScheduler
import com.synotor.bluemango.service.job.SyncJobManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.logging.Logger
import app.logging.LoggingInitializer
import com.synotor.bluemango.resource.RetryConfig
import java.net.URL
import java.time.Duration
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    private val signedIn = SignedInApp()
    private val app = signedIn.app
    /**
     * runEnqueued results are compared with this value, so a job ending in retry or failure fails
     * the assertion.
     */
    private val success = ListenableWorker.Result.success()

    /** The live room's device settings reach the backend through OneTimeWorker as the room queues them. */
    @Test
    fun videoClassSettingsReachTheBackend() {
        OneTimeWorker.enqueueVideoClassSettings(app, "chat-1", "{\"camera\":\"front\"}", true)
        assertEquals(success, signedIn.runEnqueued("upload_video_class_settings"))
        val chat = JSONObject(signedIn.http("GET", "/api/v1/video_chat/chat-1/status"))
        // The status may come wrapped in a data object or at the top level.
        assertEquals("front", (chat.optJSONObject("data") ?: chat).getString("camera"))
    }

    /** The daily token job, scheduled as MainPresenter schedules it, renews the session token and the stored user's. */
    @Test
    fun tokenJobRenewsTheToken() {
        // REPLACE swaps any earlier token_update_job for this request. result.get() blocks until
        // WorkManager has recorded the work, so the run below finds it.
        WorkManager.getInstance(app).enqueueUniquePeriodicWork("token_update_job",
            ExistingPeriodicWorkPolicy.REPLACE, TokenRefreshJob.buildRequest()).result.get()
        assertEquals(success, signedIn.runEnqueued("token_update_job"))
        assertTrue(signedIn.awaitUntil { signedIn.repo.accessToken != signedIn.token })
        // After renewal, the repository's token and the stored user's token must be the same
        // value.
        assertEquals(signedIn.repo.accessToken, signedIn.repo.getCurrentUser()!!.token)
        signedIn.http("GET", "/api/v1/user/info")
    }

    /** The feature restriction fetched at start is cached under its key. */
    @Test
    fun featureRestrictionIsFetchedAndCached() {
        CoroutinesOneTimeWorker.enqueueFeatureRestrictionUpdate()
        assertEquals(success, signedIn.runEnqueued(CoroutinesOneTimeWorker.WORKER_GET_FEATURE_RESTRICTION))
        // The cached value is read as a string under the key, with an empty default, and must
        // mention restricted.
        assertTrue(signedIn.repo.getString("enter_sheet_page_restriction", "")!!.contains("restricted"))
    }

    /** The device attribution report reaches the backend under this device and is marked done. */
    @Test
    fun deviceAttributionReachesTheBackend() {
        CoroutinesOneTimeWorker.enqueueDeviceAttributionReport()
        assertEquals(success, signedIn.runEnqueued(CoroutinesOneTimeWorker.WORKER_DEVICE_ATTRIBUTION_REPORT))
        // The backend's record for this device must now hold an attribution entry, and the
        // repository must mark the report as done.
        assertTrue(signedIn.backend.device(signedIn.repo.deviceUuidInSp)!!.containsKey("attribution"))
        assertTrue(signedIn.repo.isDeviceAttributionReported())
    }

    /** A purchase event the pay client kept is posted by the 15-minute job and then dropped here. */
    @Test
    fun pendingEventsArePostedAndDropped() {
        // The event is stored under the current user's id so that queryPending for that user finds
        // it.
        signedIn.repo.saveEvent(Event().apply {
            eventId = "purchase"; userId = signedIn.repo.getCurrentUserId(); data = "{\"status\":\"closed\"}"
        })
        WorkManager.getInstance(app).enqueue(Per15minJob.buildRequest())
        assertEquals(success, signedIn.runEnqueued("Per15minJob"))
        // The test waits until no event is pending for the user, then reads the backend's count,
        // which must be exactly one.
        assertTrue(signedIn.awaitUntil { signedIn.repo.queryPending(signedIn.repo.getCurrentUserId()).isEmpty() })
        val stats = JSONObject(signedIn.http("GET", "/api/v1/account/stats"))
        assertEquals(1, (stats.optJSONObject("data") ?: stats).getInt("event_count"))
    }

    /**
     * A class snapshot whose upload failed, kept as VideoClassRepository keeps it: the daily job's
     * run stores its image in COS, its next run posts the event and drops it here.
     */
    @Test
    fun classSnapshotIsStoredInCosThenPosted() {
        // A 64-byte image file. Its size is checked again once it has been stored.
        val image = app.filesDir.resolve("snap-1.jpg").apply { writeBytes(ByteArray(64)) }
        signedIn.repo.saveEvent(Event().apply {
            eventId = "video_chat_snapshot"; userId = signedIn.repo.getCurrentUserId()
            data = JSONObject().put("video_chat_uuid", "chat-1").put("file_path", image.path).put("file_name", "snap-1").toString()
        })
        // pending queries the store anew on each call, so every wait below sees current rows.
        val pending = { signedIn.repo.queryPending(signedIn.repo.getCurrentUserId()) }
        WorkManager.getInstance(app).enqueue(PerDayJob.buildRequest())
        signedIn.runEnqueued("PerDayJob")
        // After the first run, the single pending event's data must name resources, meaning the
        // image has been stored but the event is not yet posted.
        assertTrue(signedIn.awaitUntil { pending().singleOrNull()?.data.orEmpty().contains("resources") })
        // The object key is built from the video chat uuid, the user's uuid and the file name with
        // .jpg. Here that gives video_chat/chat-1/<user uuid>/snapshot/snap-1.jpg.
        val key = "video_chat/chat-1/${signedIn.user.uuid}/snapshot/snap-1.jpg"
        assertEquals(64, URL(signedIn.backend.baseUrl() + "/cos/YOUR_COS_BUCKET/$key").readBytes().size)
        // A second run of the same job posts the event, after which nothing is pending.
        signedIn.runEnqueued("PerDayJob")
        assertTrue(signedIn.awaitUntil { pending().isEmpty() })
        val posted = signedIn.backend.events(signedIn.user.uuid).single { it["event_id"] == "video_chat_snapshot" }
        // The posted event's data keeps the stored object's key in its first resource.
        assertEquals(key, JSONObject(posted["data"] as String).getJSONArray("resources").getJSONObject(0).getString("object_key"))
    }

    /**
     * A date change, caught by the receiver MainPresenter registers, is published once: the date
     * chain's PerDayJob, run the same day, publishes nothing more.
     */
    @Test
    fun dateChangeIsPublishedOnce() {
        signedIn.repo.clearCurrentUser()
        val filter = IntentFilter(Intent.ACTION_DATE_CHANGED)
        // The receiver is registered as not exported. The app's own sendBroadcast below still
        // reaches it.
        ContextCompat.registerReceiver(app, DateChangeReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        val changes = mutableListOf<Date>()
        // The subject hands a new subscriber the last date published in this run: only later ones count.
        val dates = SubjectHolder.getSubjectD()
        dates.skip(if (dates.hasValue()) 1L else 0L).subscribe { changes += it }
        app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        // This wait's result is not asserted. The count check at the end decides the test.
        signedIn.awaitUntil { changes.isNotEmpty() }
        // Running the chain's work the same day must add no second date.
        signedIn.runEnqueued("date_change_tag")
        assertEquals(1, changes.size)
    }

    /** A feedback's log files, queued as the web page's feedback queues them, are zipped and stored in COS. */
    @Test
    fun feedbackLogsAreZippedIntoCos() {
        // Logging is set up and a line written, and the test waits until a .log file exists under
        // filesDir/logs before queuing the upload.
        LoggingInitializer.initLogging(app)
        Logger.info("feedback log line")
        signedIn.awaitUntil { app.filesDir.resolve("logs").list().orEmpty().any { it.endsWith(".log") } }
        val feedback = UUID.randomUUID().toString()
        // The feedback uuid names the folder that the zip is stored under.
        OneTimeWorker.enqueue(app, "log_file", mapOf("feedback_uuid" to feedback))
        assertEquals(success, signedIn.runEnqueued("log_file"))
        val zip = URL(signedIn.backend.baseUrl() + "/cos/feedback-api-YOUR_APP_ID/bluemango/$feedback/log.zip").readBytes()
        // A zip archive starts with the bytes PK.
        assertEquals("PK", zip.copyOfRange(0, 2).decodeToString())
    }

    /**
     * The daily web-bundle job, run once the app is in the background: a download failing more
     * often than RetryConfig retries leaves the run to WorkManager's retry, which installs the
     * new version; a later run, the version unchanged, downloads nothing.
     */
    @Test
    fun webBundleIsUpdatedOnlyWhenTheVersionChanges() {
        signedIn.repo.isPrivacyDialogShown = true
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Giving the active network the internet capability makes the device read as online for
        // the worker.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // The last screen stopped: Android moves the process lifecycle to the background.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        WebResourceUpdateWorker.schedule(app)
        val backend = signedIn.backend
        // installed counts directories under filesDir whose names start with 1.24.0-.
        val installed = { app.filesDir.walk().count { it.isDirectory && it.name.startsWith("1.24.0-") } }
        val downloads = backend.bundleDownloads()
        // Counts one first try plus RetryConfig's retries. If maxRetries were 3, the first run
        // would make 4 downloads, all of them failing.
        val attempts = RetryConfig.DEFAULT.maxRetries + 1
        backend.failBundleDownloads(attempts)
        // With every attempt failed, the worker returns retry and leaves the next run to
        // WorkManager.
        assertEquals(ListenableWorker.Result.retry(), signedIn.runEnqueued("WebResourceUpdateWorker"))
        // Each pair holds the downloads since the start and the installed count: every attempt was
        // made and nothing was installed.
        assertEquals(attempts to 0, backend.bundleDownloads() - downloads to installed())
        // The first of these runs installs the bundle with one more download. The second, with the
        // version unchanged, downloads nothing.
        repeat(2) {
            // The manager checks the server at most once in 5 minutes.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
            assertEquals(success, signedIn.runEnqueued("WebResourceUpdateWorker"))
        }
        // In total there is one download beyond the failed ones and a single installed directory.
        assertEquals(attempts + 1 to 1, backend.bundleDownloads() - downloads to installed())
    }

    /**
     * The jobs MainPresenter starts once signed in. The chat audio upload: a class's pieces, stored
     * as AudioUploader stores them, are sent with the finished lesson, then their files and rows
     * dropped. RetryScheduler: offline, its domain check runs at once and again 10 minutes later.
     */
    @Test
    fun mainScreenJobsUploadChatAudioAndRetryTheDomainCheck() {
        val dir = app.filesDir.resolve("chat/lesson-1").apply { mkdirs() }
        // Each piece gets a 640-byte file in the lesson's chat directory and a file id that
        // getAudioFileIdByName derives from its name.
        val pieces = listOf("lesson-1_0.mp3", "lesson-1_1-END.mp3").map { name ->
            AudioPiece().apply {
                fileId = getAudioFileIdByName(name); fileName = name
                filePath = dir.resolve(name).apply { writeBytes(ByteArray(640)) }.path
            }
        }
        // Both pieces are stored in one transaction on the repository's Realm before the job is
        // scheduled.
        signedIn.repo.getRealm().runInTransaction { realm -> pieces.forEach { realm.insertOrUpdate(it) } }
        ChatAudioUploadJob.schedule(app)
        // Pieces earlier tests recorded in the run's one store, their files gone, make the run end in retry.
        signedIn.runEnqueued("chat_audio_upload_job")
        // Each piece's backend record, looked up by its uuid, must be marked uploaded.
        assertEquals(listOf(true, true), pieces.map { signedIn.backend.record("audio_piece", it.uuid)?.get("uploaded") })
        // Afterwards neither piece is in the job's piece map, and the lesson directory is empty.
        assertTrue(pieces.none { it.uuid in ChatAudioUploadJob.toPieceMap(signedIn.repo.getRealm()) } && dir.list()!!.isEmpty())

        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Capabilities with nothing set make the network read as offline, and checkConnection has
        // the app take in that state.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        NetworkUtils.checkConnection(app)
        val checks = mutableListOf<NetworkCheckManager.CheckStatus>()
        // Every status the check manager publishes while the scheduler runs is collected.
        val watch = NetworkCheckManager.getStatusSubject().subscribe { checks += it }
        try {
            RetryScheduler.getInstance().start()
            // Idling the main looper through 10 minutes runs both the immediate check and the one
            // 10 minutes later, and each must report WAITING.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
            assertEquals(List(2) { NetworkCheckManager.CheckStatus.WAITING }, checks)
        } finally {
            watch.dispose()
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
            NetworkUtils.checkConnection(app)
        }
    }

    /** A periodic sync that found nobody signed in leaves the next one, after sign-in, free to fetch the user. */
    @Test
    fun aSyncWhileSignedOutDoesNotBlockTheSyncAfterSignIn() {
        SyncJobManager.shutdown()
        // An empty current user id makes the first sync find nobody signed in.
        signedIn.repo.setCurrentUserId("")
        SyncJobManager.doSyncPeriodic()
        signedIn.repo.setCurrentUserId(signedIn.user.uuid)
        SyncJobManager.doSyncPeriodic()
        // The second sync, run after the user id is restored, must fill in the user's mobile.
        assertTrue(signedIn.awaitUntil { !signedIn.repo.getCurrentUser()?.mobile.isNullOrEmpty() })
    }
}
