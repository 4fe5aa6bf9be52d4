/*
 * Signs a fresh user in against AppStart.backend over plain HTTP and leaves the app's repository
 * holding that user, so tests start logged in without driving the login screen. The init block
 * keeps a fixed order: AppStart.prepare, the endpoint property, cancelling leftover work, a new
 * device uuid, then the SMS-code and login-code requests. The login reply supplies the token and
 * user uuid, which are written to Realm and then to the repository. http() reads the device uuid
 * and access token from the repository on every call, so requests made after init carry the new
 * user's token. awaitUntil drives the main looper while polling; runEnqueued builds and starts a
 * stored WorkManager request's worker directly and waits on it through awaitUntil.
 */
package com.synotor.bluemango.service

import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import app.data.AppRepository
import backend.BackendServer
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.insertOrUpdate
import com.synotor.bluemango.data.db.model.User
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app as a finished phone-code login leaves it, on AppStart's backend stand-in (started as the
 * app starts: its API URL setting and content providers): the user row is written and its uuid and
 * token stored as LoginPresenter.saveLoginUser does.
 */
class SignedInApp(phone: String = "1380000${2000 + next++}") {
    val backend: BackendServer = AppStart.backend
    val app: MainApplication = RuntimeEnvironment.getApplication() as MainApplication
    val repo: AppRepository
    val user: User
    val token: String

    init {
        AppStart.prepare()
        // COS's endpoint setting names the stand-in started last; other tests start their own.
        System.setProperty("cos.endpoint", backend.baseUrl())
        // The one WorkManager of the run keeps the requests earlier tests left unrun under the same tags.
        WorkManager.getInstance(app).cancelAllWork().result.get()
        repo = app.component.appRepository
        // A new random device uuid for each instance; http() sends it in the device-info header,
        // so it has to be saved before the first request.
        repo.saveDeviceUuid(UUID.randomUUID().toString())
        // The SMS-code request comes first because the login below reads the code the backend
        // recorded for this phone through lastCode.
        http("POST", "/api/v1/sms_code", "{\"phone\":\"$phone\"}")
        val login = JSONObject(http("POST", "/api/v1/login/login_code",
            "{\"login_type\":\"mobile\",\"phone\":\"$phone\",\"code\":\"${backend.lastCode(phone)}\"}"))
        token = login.getString("token")
        user = User().apply { uuid = login.getString("user_uuid"); setToken(token) }
        insertOrUpdate(repo.getRealm(), user)
        // The current user id and access token are set only after the Realm row exists; from here
        // on http() sends this token rather than whatever the repository held before.
        repo.setCurrentUserId(user.uuid)
        repo.setAccessToken(token)
    }

    /**
     * Returns the response body as a string; reading inputStream on an error status makes
     * HttpURLConnection throw, so a failed request ends the calling test with an IOException.
     */
    fun http(method: String, path: String, body: String? = null): String =
        (URL(backend.baseUrl() + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            setRequestProperty("device-info", "{\"device_uuid\":\"${repo.deviceUuidInSp}\"}")
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("x-access-token", repo.accessToken)
            if (body != null) {
                doOutput = true
                outputStream.use { it.write(body.toByteArray()) }
            }
            inputStream.use { it.readBytes().decodeToString() }
        }

    /**
     * next grows only when the default phone is used: the first such instance gets 13800002000,
     * the next 13800002001.
     */
    companion object {
        /** The backend stand-in limits code resends per phone, so each sign-in of the run has its own. */
        private var next = 0
    }

    /** Runs the main looper until [done] holds (work, uploads and their callbacks run meanwhile). */
    fun awaitUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
        // seconds * 1000L widens to Long before multiplying; done() is checked before the
        // deadline, so a condition that already holds returns true at once, and false comes back
        // only when it still fails after the deadline.
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            if (System.currentTimeMillis() > deadline) return false
            // Each pass drains the main looper's queue, then sleeps 20 ms so background threads
            // can post their results.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return true
    }

    /**
     * Runs the work the app enqueued under [tag] as WorkManager's WorkerWrapper would once its
     * constraints are met (this host has no job scheduler to meet them): the stored request's
     * worker class through the configured WorkerFactory, with its input, tags and attempt count.
     */
    fun runEnqueued(tag: String): ListenableWorker.Result? {
        val wm = WorkManagerImpl.getInstance(app)
        val db = wm.workDatabase
        // Room keeps its reads off the main thread, as WorkManager's own threads do.
        val (id, spec, tags) = Executors.newSingleThreadExecutor().submit<Triple<String, WorkSpec, List<String>>> {
            // Polls up to 100 times at 50 ms, about five seconds, for an unfinished request under
            // the tag; if none appears, ids.last() throws.
            var ids = db.workSpecDao().getUnfinishedWorkWithTag(tag)
            for (wait in 1..100) if (ids.isEmpty()) Thread.sleep(50).also { ids = db.workSpecDao().getUnfinishedWorkWithTag(tag) }
            // When several unfinished requests share the tag, the last id in the DAO's list is the
            // one run.
            val id = ids.last()
            Triple(id, db.workSpecDao().getWorkSpec(id)!!, db.workTagDao().getTagsForWorkSpecId(id))
        }.get()
        // generation is 0, and the two trailing updaters hand back futures that are never set; the
        // executors and the factory come from this WorkManager instance's configuration.
        val params = WorkerParameters(UUID.fromString(id), spec.input, tags,
            WorkerParameters.RuntimeExtras(), spec.runAttemptCount, 0, wm.configuration.executor, wm.workTaskExecutor,
            wm.configuration.workerFactory, { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        // createWorkerWithDefaultFallback falls back to reflective construction when the
        // configured factory returns null; the !! makes a class that cannot be built fail here.
        val worker = wm.configuration.workerFactory.createWorkerWithDefaultFallback(app, spec.workerClassName, params)!!
        val result = worker.startWork()
        awaitUntil { result.isDone }
        // Null means the worker's future was not done within awaitUntil's default 10 seconds.
        return if (result.isDone) result.get() else null
    }
}
