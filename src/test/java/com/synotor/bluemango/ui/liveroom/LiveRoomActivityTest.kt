package com.synotor.bluemango.ui.liveroom

import android.content.Intent
import android.view.View
import com.synotor.bluemango.android.R
import org.robolectric.shadows.ShadowDialog
import com.synotor.bluemango.AppStart
import com.google.gson.Gson
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.util.DateUtils
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.UUID
import app.liveroom.engine.VideoChatManager as VideoEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveRoomActivityTest {

    private fun send(path: String, body: JSONObject, device: String, token: String? = null): JSONObject =
        (URL(AppStart.backend.baseUrl() + "/api/v1/" + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            setRequestProperty("device-info", JSONObject().put("device_uuid", device).toString())
            setRequestProperty("Content-Type", "application/json")
            token?.let { setRequestProperty("x-access-token", it) }
            doOutput = true
            outputStream.use { it.write(body.toString().toByteArray()) }
            JSONObject(inputStream.use { it.readBytes().decodeToString() }).let { it.optJSONObject("data") ?: it }
        }

    /** A user signed in on this device, stored as the login stores it; the app talks to the backend stand-in. */
    private fun signIn(phone: String): User {
        AppStart.prepare()
        val repo = MainApplication.getInstance().component.appRepository
        val device = UUID.randomUUID().toString()
        repo.saveDeviceUuid(device)
        send("sms_code", JSONObject().put("phone", phone), device)
        val login = send("login/login_code", JSONObject().put("login_type", "mobile").put("phone", phone)
            .put("code", AppStart.backend.lastCode(phone)), device)
        val user = User().apply { uuid = login.getString("user_uuid"); token = login.getString("token"); displayName = phone }
        repo.getRealm().runInTransaction { it.insertOrUpdate(user) }
        repo.setCurrentUserId(user.uuid)
        repo.setAccessToken(user.token)
        return user
    }

    private fun get(path: String, token: String): JSONObject =
        (URL(AppStart.backend.baseUrl() + "/api/v1/" + path).openConnection() as HttpURLConnection).run {
            setRequestProperty("x-access-token", token)
            JSONObject(inputStream.use { it.readBytes().decodeToString() }).let { it.optJSONObject("data") ?: it }
        }

    /** The page's lesson, entered as a tab's enterClassroom does: the manager's videoChat, then LiveRoomActivity. */
    private fun enterClassroom(owner: String, chat: String): LiveRoomActivity {
        val now = System.currentTimeMillis()
        val lesson = Gson().fromJson("""{"chat_uuid":"$chat","owner_uuid":"$owner","team_members":[],"server_time":$now,
            "lesson_info":{"type":"normal","is_teacher_joined":true,"start_time":"${DateUtils.formatUtc(Date(now - 60_000))}",
            "end_time":"${DateUtils.formatUtc(Date(now + 3_600_000))}"}}""", Lesson::class.java)
        lesson.vendor = "trtc"
        VideoEngine.getOrCreate().setVideoChatSdk("trtc")
        lesson.businessType = 1
        VideoChatManager.getOrCreate(RuntimeEnvironment.getApplication()).mVideoChat = lesson
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("sendConnectStatus", true)
        return Robolectric.buildActivity(LiveRoomActivity::class.java, intent).setup().get()
    }

    private fun joinAsOtherClient(chat: String, user: String) = TRTCCloud.createInstance().apply {
        enterRoom(TRTCCloudDef.TRTCParams().apply { strRoomId = chat; userId = user }, 0)
        startLocalPreview(true, null)
    }

    /** The teacher opens a class, a student joins through the room, the teacher ends it: the finish reaches the backend. */
    @Test
    fun teacherHoldsAClassAndEndsIt() {
        val user = signIn("13800000031")
        val chat = UUID.randomUUID().toString()
        val manager = VideoChatManager.getOrCreate(RuntimeEnvironment.getApplication())
        val activity = enterClassroom(MainApplication.getInstance().component.appRepository.getUserId(), chat)
        AppStart.await("teacher in the room") { manager.isChatHandlerBusy().takeIf { it } }
        // Three students join through the room: more than the 1v1 page holds, so the grid shows.
        repeat(3) { joinAsOtherClient(chat, UUID.randomUUID().toString()) }
        AppStart.await("grid page") { activity.mainBinding.viewPager.currentItem.takeIf { it == 1 } }
        assertEquals(2, activity.supportFragmentManager.fragments.size)
        assertFalse(activity.isFinishing)

        activity.bottomBinding.tvHangup.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm)!!.performClick()
        AppStart.await("lesson finish") { get("video_chat/$chat/status", user.token).optString("status").takeIf { it == "finish" } }
        assertTrue(activity.isFinishing)
    }
}
