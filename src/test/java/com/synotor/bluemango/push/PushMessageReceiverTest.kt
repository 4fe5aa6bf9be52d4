package com.synotor.bluemango.push

import android.os.Looper
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.synotor.bluemango.service.SignedInApp
import com.synotor.bluemango.ui.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageReceiverTest {
    /**
     * Pushes as the push service delivers them to the manifest's receiver: REFRESH_USER_INFO has
     * the app fetch the user again, and a tapped feedback notification opens the feedback page.
     */
    @Test
    fun refreshPushFetchesTheUserAndATappedNotificationOpensItsPage() {
        val signedIn = SignedInApp()
        signedIn.http("PUT", "/api/v1/users/${signedIn.user.uuid}", "{\"display_name\":\"Mia\"}")
        JPushInterface.deliverCustomMessage(signedIn.app, "{\"version\":1,\"ctype\":\"REFRESH_USER_INFO\"}")
        assertTrue(signedIn.awaitUntil { signedIn.repo.getCurrentUser()!!.displayName == "Mia" })

        val tapped = NotificationMessage().apply { notificationExtras = "{\"customView\":\"feedback\"}" }
        JPushInterface.deliverNotification(signedIn.app, tapped, true)
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(signedIn.app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getStringExtra("url")!!.contains("user_uuid=${signedIn.user.uuid}"))
    }
}
