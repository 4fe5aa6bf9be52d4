package com.synotor.bluemango.service

import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import app.logging.Logger
import app.logging.LoggingInitializer
import com.synotor.bluemango.receiver.DateChangeReceiver
import com.synotor.bluemango.service.job.TokenRefreshJob
import com.synotor.bluemango.util.SubjectHolder
import java.net.URL
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    private val signedIn = SignedInApp()
    private val app = signedIn.app
    private val success = ListenableWorker.Result.success()

    /** The live room's device settings reach the backend through OneTimeWorker as the room queues them. */
    @Test
    fun videoClassSettingsReachTheBackend() {
        OneTimeWorker.enqueueVideoClassSettings(app, "chat-1", "{\"camera\":\"front\"}", true)
        assertEquals(success, signedIn.runEnqueued("upload_video_class_settings"))
        val chat = JSONObject(signedIn.http("GET", "/api/v1/video_chat/chat-1/status"))
        assertEquals("front", (chat.optJSONObject("data") ?: chat).getString("camera"))
    }

    /** The daily token job, scheduled as MainPresenter schedules it, renews the session token and the stored user's. */
    @Test
    fun tokenJobRenewsTheToken() {
        WorkManager.getInstance(app).enqueueUniquePeriodicWork("token_update_job",
            ExistingPeriodicWorkPolicy.REPLACE, TokenRefreshJob.buildRequest())
        assertEquals(success, signedIn.runEnqueued("token_update_job"))
        assertTrue(signedIn.awaitUntil { signedIn.repo.accessToken != signedIn.token })
        assertEquals(signedIn.repo.accessToken, signedIn.repo.getCurrentUser()!!.token)
        signedIn.http("GET", "/api/v1/user/info")
    }

    /** A feedback's log files, queued as the web page's feedback queues them, are zipped and stored in COS. */
    @Test
    fun feedbackLogsAreZippedIntoCos() {
        LoggingInitializer.initLogging(app)
        Logger.info("feedback log line")
        signedIn.awaitUntil { app.filesDir.resolve("logs").list().orEmpty().any { it.endsWith(".log") } }
        OneTimeWorker.enqueue(app, "log_file", mapOf("feedback_uuid" to "fb-1"))
        signedIn.runEnqueued("log_file")
        val zip = URL(signedIn.backend.baseUrl() + "/cos/feedback-api-YOUR_APP_ID/bluemango/fb-1/log.zip").readBytes()
        assertEquals("PK", zip.copyOfRange(0, 2).decodeToString())
    }

    /** The feature restriction fetched at start is cached under its key. */
    @Test
    fun featureRestrictionIsFetchedAndCached() {
        CoroutinesOneTimeWorker.enqueueFeatureRestrictionUpdate()
        assertEquals(success, signedIn.runEnqueued(CoroutinesOneTimeWorker.WORKER_GET_FEATURE_RESTRICTION))
        assertTrue(signedIn.repo.getString("enter_sheet_page_restriction", "")!!.contains("restricted"))
    }

    /**
     * A date change, caught by the receiver MainPresenter registers, is published once: the date
     * chain's PerDayJob, run the same day, publishes nothing more. (Signed out: its event report
     * would open a Realm transaction that it never commits.)
     */
    @Test
    fun dateChangeIsPublishedOnce() {
        signedIn.repo.clearCurrentUser()
        val filter = IntentFilter(Intent.ACTION_DATE_CHANGED)
        ContextCompat.registerReceiver(app, DateChangeReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        val changes = mutableListOf<Date>()
        SubjectHolder.getSubjectD().subscribe { changes += it }
        app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        signedIn.awaitUntil { changes.isNotEmpty() }
        signedIn.runEnqueued("date_change_tag")
        assertEquals(1, changes.size)
    }
}
