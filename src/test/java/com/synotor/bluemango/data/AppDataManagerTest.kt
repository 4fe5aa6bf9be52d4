/*
 * Checks the app repository against the test backend through the MainApplication component's
 * appRepository. One test signs in through SignedInApp and reads the user's own info back. The
 * other logs two phones in by SMS code, switches the repository's access token between them and
 * then expires one on the backend. The token set last decides whose data a getMyInfo call returns.
 */
package com.synotor.bluemango.data

import com.androidnetworking.error.ANError
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.network.model.GetSmsCodeRequest
import com.synotor.bluemango.data.network.model.LoginRequest
import com.synotor.bluemango.service.SignedInApp
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDataManagerTest {
    /** A DataApi call through the app's repository carries ApiHeader's token and comes back as the app's User. */
    @Test
    fun myInfoComesBackAsTheUser() {
        val signedIn = SignedInApp("13800000022")
        val user = signedIn.repo.getMyInfo(signedIn.repo.deviceUuidInSp).blockingGet()
        assertEquals(signedIn.user.uuid, user.uuid)
        assertEquals("13800000022", user.mobile)
    }

    /**
     * Two users signed in through the repository each get their own answers with their own token;
     * a token the backend has expired is refused with the 401 the app's presenters look for.
     */
    @Test
    fun eachUserGetsOwnAnswersAndAnExpiredTokenIsRefused() {
        AppStart.prepare()
        val repo = (RuntimeEnvironment.getApplication() as MainApplication).component.appRepository
        // A random device uuid is saved before any request because every getMyInfo call below
        // reads it back through deviceUuidInSp.
        repo.saveDeviceUuid(UUID.randomUUID().toString())
        // Each phone is mapped to the token its login returned. An SMS code is requested first so
        // that the backend has a code to report through lastCode, and loginWithCode then signs in
        // with it.
        val tokens = listOf("13900000032", "13900000033").associateWith { phone ->
            repo.requestSmsCode(GetSmsCodeRequest(phone, "86", GetSmsCodeRequest.SMS)).blockingAwait()
            repo.loginWithCode(LoginRequest.MobileLoginRequest().apply {
                mobile = phone; nationCode = "86"; code = AppStart.backend.lastCode(phone); loginType = "mobile"
            }, false).blockingFirst().getString("token")
        }
        for ((phone, token) in tokens) {
            repo.setAccessToken(token)
            assertEquals(phone, repo.getMyInfo(repo.deviceUuidInSp).blockingGet().mobile)
        }
        // After the loop the second phone's token is still the one set, so expiring it makes the
        // next request go out with a dead token.
        AppStart.backend.expireToken(tokens.getValue("13900000033"))
        val refused = repo.getMyInfo(repo.deviceUuidInSp).test().awaitDone(10, TimeUnit.SECONDS)
        // single() requires exactly one error. The ANError's errorCode carries the HTTP status.
        assertEquals(401, (refused.errors().single() as ANError).errorCode)
    }
}
