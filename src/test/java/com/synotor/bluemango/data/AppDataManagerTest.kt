package com.synotor.bluemango.data

import com.synotor.bluemango.service.SignedInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
