/*
 * Stores an object in the test backend's object store over plain HTTP and downloads it through
 * CosDownloader. send builds each request with the headers the backend reads. storageToken signs
 * an account in with an SMS code and exchanges its access token for a storage session token. The
 * test then PUTs random bytes with that token and compares the downloaded file and the last
 * progress report with them. The backend starts on a free port and is stopped in finally even when
 * an assertion fails.
 */
package com.synotor.bluemango.data.network.tencent

import backend.BackendServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CosTransferTest {
    private lateinit var backend: BackendServer

    private fun send(method: String, path: String, body: ByteArray?, headers: Map<String, String> = emptyMap()): String =
        (URL(backend.baseUrl() + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            setRequestProperty("device-info", "{\"device_uuid\":\"cos-test-device\"}")
            setRequestProperty("Content-Type", "application/json")
            headers.forEach { (name, value) -> setRequestProperty(name, value) }
            // Output is opened only when there is a body, so a GET goes out without one. Reading
            // inputStream sends the request and throws on an error status.
            if (body != null) {
                doOutput = true
                outputStream.use { it.write(body) }
            }
            inputStream.use { it.readBytes().decodeToString() }
        }

    /** A signed-in account's storage credential: its session token lets a request write to the store. */
    private fun storageToken(): String {
        val phone = "13800000017"
        send("POST", "/api/v1/sms_code", "{\"phone\":\"$phone\"}".toByteArray())
        val login = JSONObject(send("POST", "/api/v1/login/login_code",
            "{\"login_type\":\"mobile\",\"phone\":\"$phone\",\"code\":\"${backend.lastCode(phone)}\"}".toByteArray()))
        // The token is read from a data envelope when the response has one, else from the top
        // level. The credential response below gets the same fallback.
        val token = login.optJSONObject("data")?.optString("token") ?: login.getString("token")
        return JSONObject(send("GET", "/api/v1/credential/cos", null, mapOf("x-access-token" to token))).let {
            (it.optJSONObject("data") ?: it).getString("session_token")
        }
    }

    /** An object in the store comes back through CosDownloader byte for byte, its progress reaching the object's size. */
    @Test
    fun downloadReturnsTheStoredObject() {
        backend = BackendServer.start(0)
        try {
            // The fixed seed gives the same 300,000 bytes on every run.
            val bytes = Random(7).nextBytes(300_000)
            val url = backend.baseUrl() + "/cos/attachment/notes/a.bin"
            send("PUT", "/cos/attachment/notes/a.bin", bytes, mapOf("x-cos-security-token" to storageToken()))
            val file = File.createTempFile("cos", ".bin")
            val done = CountDownLatch(1)
            var error: Throwable? = null
            var progress = 0L to 0L
            // onResult receives null on success or the error, and counts the latch down either
            // way, so the wait below ends in both cases.
            CosDownloader.download(RuntimeEnvironment.getApplication(), url, url, file,
                onProgress = { current, total -> progress = current to total },
                onResult = { error = it; done.countDown() })
            assertTrue(done.await(10, TimeUnit.SECONDS))
            assertNull(error)
            assertArrayEquals(bytes, file.readBytes())
            assertEquals(bytes.size.toLong() to bytes.size.toLong(), progress)
        } finally {
            backend.stop()
        }
    }
}
