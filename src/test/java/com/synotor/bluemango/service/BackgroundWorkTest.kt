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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    private val signedIn = SignedInApp()
    private val app = signedIn.app
    private val success = ListenableWorker.Result.success()

    @After
    fun stop() = signedIn.stop()

    /** The live room's device settings reach the backend through OneTimeWorker as the room queues them. */
    @Test
    fun videoClassSettingsReachTheBackend() {
        OneTimeWorker.enqueueVideoClassSettings(app, "chat-1", "{\"camera\":\"front\"}", true)
        assertEquals(success, signedIn.runEnqueued("upload_video_class_settings"))
        val chat = JSONObject(signedIn.http("GET", "/api/v1/video_chat/chat-1/status"))
        assertEquals("front", (chat.optJSONObject("data") ?: chat).getString("camera"))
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
