/*
 * Parses one schedule lesson's JSON with Gson into Lesson and checks the fields derived from it.
 * The lesson helper fills a fixed JSON object, splicing in a team_members fragment and an optional
 * extra fragment placed after lesson_info, so each case varies only the members and the observer
 * key.
 */
package com.synotor.bluemango.ui.liveroom.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LessonAdapterTest {
    private fun lesson(members: String, extra: String = "") = Gson().fromJson(
        """{"chat_uuid":"c1","team_name":"T","owner_uuid":"host","is_test":false,"team_members":[$members],
           "lesson_info":{"status":"started","is_teacher_joined":true,"owner_missing_mins_limit":5}$extra}""",
        Lesson::class.java
    )

    @Test
    fun lessonFromTheScheduleCarriesRoomMembersAndLessonInfo() {
        // Two selected members give the 1vn mode, and the observer object, whatever its contents,
        // makes isObserver true.
        val two = lesson("""{"user_uuid":"a","selected":true},{"user_uuid":"b","selected":true}""", ""","observer":{"type":"x"}""")
        assertEquals("c1", two.chatUuid)
        assertEquals("host", two.hostUserId)
        assertEquals("1vn", two.uiMode)
        assertFalse(two.isTest)
        assertTrue(two.isObserver)
        assertTrue(two.lessonInfo.isTeacherJoined)
        assertEquals(5, two.lessonInfo.ownerMissingTimeLimit)
        // Only one of the two members is selected here, which gives 1v1, and with no observer key
        // isObserver stays false.
        val one = lesson("""{"user_uuid":"a","selected":true},{"user_uuid":"b","selected":false}""")
        assertEquals("1v1", one.uiMode)
        assertFalse(one.isObserver)
    }
}
