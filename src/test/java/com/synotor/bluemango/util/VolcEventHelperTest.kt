/*
 * Checks that analytics events reach AppLog, reading them back from AppLog.events as name and JSON
 * pairs.
 */
package com.synotor.bluemango.util

import com.bytedance.applog.AppLog
import java.io.IOException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tracking.SmsCodeEvents

@RunWith(RobolectricTestRunner::class)
class VolcEventHelperTest {
    /**
     * Takes the newest event with that name; last throws NoSuchElementException if none was
     * recorded.
     */
    private fun last(event: String) = AppLog.events.last { it.first == event }.second!!

    @Test
    fun eventsReachTheAppLogWithTheirParameters() {
        AnalyticsEvents.sendVolcEventDefault(RuntimeEnvironment.getApplication(), "share_lesson", JSONObject().put("lesson", "A1"))
        assertEquals("A1", last("share_lesson").getString("lesson"))
        // instrument is not among the parameters passed, so sendVolcEventDefault adds piano
        // itself.
        assertEquals("piano", last("share_lesson").getString("instrument"))

        VolcEventHelper.reportResult(SmsCodeEvents.loginSendCode(), IOException("offline"))
        assertEquals("login", last("send_code_result").getString("subEvent_name"))
        // The error value is the exception's toString: its class name, a colon and the message.
        assertEquals("java.io.IOException: offline", last("send_code_result").getString("error"))
    }
}
