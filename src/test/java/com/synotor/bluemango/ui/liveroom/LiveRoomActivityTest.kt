package com.synotor.bluemango.ui.liveroom

import android.content.Intent
import android.content.ComponentName
import com.synotor.bluemango.service.ChatFloatingService
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import android.app.Activity
import com.synotor.bluemango.service.ScreenCaptureService
import android.Manifest
import android.app.AppOpsManager
import android.os.Process
import app.chat.message.MessagePayload
import com.synotor.bluemango.chat.ChatManager
import com.synotor.bluemango.ui.main.MainActivity
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import org.robolectric.android.controller.ActivityController
import com.synotor.bluemango.ui.setting.SettingActivity
import com.synotor.bluemango.service.job.Per15minJob
import androidx.work.WorkManager
import com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingActivity
import io.agora.rtm.LinkStateEvent
import io.agora.rtm.MessageEvent
import io.agora.rtm.PresenceEvent
import io.agora.rtm.PublishOptions
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmConfig
import io.agora.rtm.RtmConstants
import io.agora.rtm.RtmEventListener
import io.agora.rtm.SubscribeOptions
import com.synotor.bluemango.ui.liveroom.fragment.BaseChatFragment
import com.synotor.bluemango.ui.liveroom.business.classroom.HostAbsentFragment
import org.json.JSONArray
import org.robolectric.Shadows.shadowOf
import android.content.Context
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.KeyEvent
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ImageView
import com.synotor.bluemango.ui.liveroom.model.parcelable.ForceHangup
import android.view.WindowManager
import com.synotor.bluemango.android.R
import org.robolectric.shadows.ShadowDialog
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.AppStart.tap
import com.google.gson.Gson
import com.synotor.bluemango.MainApplication
import app.data.DataManager
import com.synotor.bluemango.data.network.model.LoginType
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.util.DateUtils
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.UUID
import app.liveroom.engine.VideoChatManager as VideoEngine
import org.json.JSONObject
import com.synotor.bluemango.service.SignedInApp
import com.synotor.bluemango.service.job.ChatAudioUploadJob
import com.synotor.bluemango.util.FileUtils
import com.synotor.bluemango.util.AudioUploader
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveRoomActivityTest {

    /** A user signed in through the login screen; the app talks to the backend stand-in. */
    private fun signIn(phone: String): String {
        AppStart.prepare()
        val data = MainApplication.getInstance().component.appRepository as DataManager
        val login = Robolectric.buildActivity(LoginMasterActivity::class.java).setup().get()
        login.viewModel.sendSmsCode(LoginType.Mobile, phone, "86", "")
        val code = AppStart.await("sms code") { AppStart.backend.lastCode(phone) }
        login.viewModel.login(LoginType.Mobile, phone, "86", null, code)
        // Each test is a fresh app: the process's room manager and messaging login are built anew for it.
        VideoChatManager.instance = null
        ChatManager.getInstance().logout()
        return AppStart.await("login") { data.accessToken.takeIf { data.isLoggedIn } }
    }

    /** [signIn], then the messaging login the room's commands go through. */
    private fun signInToMessaging(phone: String) {
        signIn(phone)
        ChatManager.getInstance().run { createRtmClient(); getAgoraToken(false) }
        AppStart.await("messaging login") { ChatManager.getInstance().isLoggedIn.takeIf { it } }
    }

    private fun roomPages(activity: LiveRoomActivity) =
        AppStart.await("room pages") { activity.supportFragmentManager.fragments.firstOrNull() as? BaseChatFragment }

    private fun get(path: String, token: String): JSONObject =
        (URL(AppStart.backend.baseUrl() + "/api/v1/" + path).openConnection() as HttpURLConnection).run {
            setRequestProperty("x-access-token", token)
            JSONObject(inputStream.use { it.readBytes().decodeToString() }).let { it.optJSONObject("data") ?: it }
        }

    private lateinit var room: ActivityController<LiveRoomActivity>

    /** The page's lesson, entered as a tab's enterClassroom does: the manager's videoChat, then LiveRoomActivity. */
    private fun enterClassroom(owner: String, chat: String, endIn: Long = 3_600_000, info: String = "\"is_teacher_joined\":true",
                               countdown: String = "DESC", forceHangup: ForceHangup? = null, config: String = "", members: String = ""): LiveRoomActivity {
        val now = System.currentTimeMillis()
        val lesson = Gson().fromJson("""{"chat_uuid":"$chat","owner_uuid":"$owner","team_members":[$members],"server_time":$now,"config":{$config},
            "lesson_config":{"countdown_type":"$countdown"},"lesson_info":{"type":"normal",$info,
            "start_time":"${DateUtils.formatUtc(Date(now - 60_000))}","end_time":"${DateUtils.formatUtc(Date(now + endIn))}"}}""", Lesson::class.java)
        lesson.vendor = "trtc"
        VideoEngine.getOrCreate().setVideoChatSdk("trtc")
        lesson.businessType = 1
        lesson.forceHangup = forceHangup
        VideoChatManager.getOrCreate(RuntimeEnvironment.getApplication()).mVideoChat = lesson
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("sendConnectStatus", true)
        return Robolectric.buildActivity(LiveRoomActivity::class.java, intent).also { room = it }.setup().get()
    }

    private fun joinAsOtherClient(chat: String, user: String) = TRTCCloud.createInstance().apply {
        enterRoom(TRTCCloudDef.TRTCParams().apply { strRoomId = chat; userId = user }, 0)
        startLocalPreview(true, null)
    }

    /** The teacher opens a class, a student joins through the room, the teacher ends it: the finish reaches the backend. */
    @Test
    fun teacherHoldsAClassAndEndsIt() {
        val token = signIn("13800000031")
        val chat = UUID.randomUUID().toString()
        val manager = VideoChatManager.getOrCreate(RuntimeEnvironment.getApplication())
        val activity = enterClassroom(MainApplication.getInstance().component.appRepository.getUserId(), chat)
        AppStart.await("teacher in the room") { manager.isChatHandlerBusy().takeIf { it } }
        // Three students join through the room: more than the 1v1 page holds, so the grid shows.
        repeat(3) { joinAsOtherClient(chat, UUID.randomUUID().toString()) }
        AppStart.await("grid page") { activity.mainBinding.viewPager.currentItem.takeIf { it == 1 } }
        assertEquals(2, activity.supportFragmentManager.fragments.size)
        assertFalse(activity.isFinishing)

        // Sharing the screen: once the capture is granted its foreground service runs.
        activity.bottomBinding.tvShareScreen.performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        val services = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.toList()
        assertTrue(services.any { it.component!!.className == ScreenCaptureService::class.java.name })

        activity.bottomBinding.tvHangup.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm)!!.performClick()
        AppStart.await("lesson finish") { get("video_chat/$chat/status", token).optString("status").takeIf { it == "finish" } }
        assertTrue(activity.isFinishing)
    }

    /** [signIn] with camera, microphone and overlays allowed, then the main screen once its messaging login is up. */
    private fun mainReadyForCalls(phone: String): ActivityController<MainActivity> {
        signIn(phone)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        (app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppStart.await("messaging login") { ChatManager.getInstance().isLoggedIn.takeIf { it } }
        return main
    }

    /**
     * The host's RTM client ([host], commands it receives in [received]) dials this user into [chat]: the app opens the
     * call's answer screen, accepting answers DIAL_OK, and once the host lets it in the call enters its room.
     */
    private fun answerCall(main: MainActivity, host: String, hostClient: RtmClient, received: List<String>, chat: String, member: String): LiveRoomActivity {
        val me = MainApplication.getInstance().component.appRepository.getUserId()
        val dial = MessagePayload.Companion.Builder().setCommand("DIAL_CALL").setMode("1v1").setChatUuid(chat)
            .setTargetId(me).setFromId(host).setTimestamp(System.currentTimeMillis().toString()).setVendor("trtc").build()
            .addInt("protocol_version", 2).addString("ui_style", "1v1")
            .addArray("team_members", JSONArray().put(JSONObject().put("user_uuid", member).put("display_name", "Ann")))
        hostClient.publish(me, dial.toPayloadString(), PublishOptions().apply { channelType = RtmConstants.RtmChannelType.USER }, null)

        val next = AppStart.await("call screen") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.getBooleanExtra("showCallingWindow", false) }
        }
        val call = Robolectric.buildActivity(LiveRoomActivity::class.java, next).setup().get()
        tap(call.window.decorView.findViewById<View>(R.id.tvAccept)!!)
        AppStart.await("DIAL_OK at the host") { received.takeIf { "DIAL_OK" in it } }

        // The host lets the call in: the answered call's engine enters the call's room, where the host meets it.
        val verified = MessagePayload.Companion.Builder().setCommand("DIAL_VERIFY_RESP").setChatUuid(chat).setTargetId(me).setFromId(host)
            .setTimestamp(System.currentTimeMillis().toString()).setVendor("trtc").build().addString("status", "accept")
        hostClient.publish(me, verified.toPayloadString(), PublishOptions().apply { channelType = RtmConstants.RtmChannelType.USER }, null)
        val met = mutableListOf<String>()
        TRTCCloud.createInstance().apply {
            setListener(object : TRTCCloudListener() { override fun onRemoteUserEnterRoom(userId: String) { met += userId } })
            enterRoom(TRTCCloudDef.TRTCParams().apply { strRoomId = chat; userId = host }, 0)
        }
        AppStart.await("the answerer in the call's room") { met.takeIf { me in it } }
        return call
    }

    /** A host's RTM client dials this user, who answers into the call; its member list invites a team member. */
    @Test
    fun incomingCallIsAnswered() {
        val main = mainReadyForCalls("13800000032").get()
        val app = RuntimeEnvironment.getApplication()
        val host = UUID.randomUUID().toString() + "_host"
        val received = mutableListOf<String>()
        val hostClient = commandClient(host, received)
        hostClient.login("host-token", null)
        val member = UUID.randomUUID().toString()
        val call = answerCall(main, host, hostClient, received, UUID.randomUUID().toString(), member)

        // In the call, the member list (more, add member) invites a team member: HAND_SHAKE reaches them.
        val invited = mutableListOf<String>()
        commandClient(member, invited).login("member-token", null)
        AppStart.await("call pages") { call.supportFragmentManager.fragments.firstOrNull() as? BaseChatFragment }
        call.mainBinding.toolbar.root.findViewById<View>(R.id.ivMore)!!.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvAddMember)!!.performClick()
        val list = call.window.decorView.findViewById<View>(R.id.rvMember)!!.rootView
        AppStart.await("member row") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            list.findViewById<View>(R.id.clMemberBody)
        }.performClick()
        list.findViewById<View>(R.id.btnConfirm)!!.performClick()
        AppStart.await("HAND_SHAKE at the member") { invited.takeIf { "HAND_SHAKE" in it } }
        AppStart.await("the member's wake-up push at the backend") { AppStart.backend.records("push", MainApplication.getInstance().component.appRepository.getCurrentUserId()).firstOrNull { member.replace('-', '$') in it["target_ids"].toString() } }
    }

    /** A student's HANDS_UP reaches the teacher's room as a raised hand; the teacher picking that student lowers it (CANCEL_HANDS_UP). */
    @Test
    fun teacherSeesARaisedHandAndLowersIt() {
        signInToMessaging("13800000038")
        val chat = UUID.randomUUID().toString()
        val studentId = UUID.randomUUID().toString()
        val received = mutableListOf<String>()
        val student = commandClient(studentId, received).apply { login("student-token", null); subscribe(chat, SubscribeOptions(), null) }
        val activity = enterClassroom(MainApplication.getInstance().component.appRepository.getUserId(), chat)
        val room = roomPages(activity)
        joinAsOtherClient(chat, studentId)
        val entry = AppStart.await("student in") { room.baseChatDecorator.streamManager.userDataList.firstOrNull { it.userId == studentId } }
        val hand = MessagePayload.Companion.Builder().setCommand("HANDS_UP").setChatUuid(chat).setTargetType("channel")
            .setTargetId(chat).setFromId(studentId).setTimestamp(System.currentTimeMillis().toString()).setVendor("trtc").build()
        student.publish(chat, hand.toPayloadString(), PublishOptions(), null)
        AppStart.await("hand raised") { entry.takeIf { it.handsUp } }
        room.baseChatDecorator.updateUserData(entry)
        AppStart.await("CANCEL_HANDS_UP at the student") { received.takeIf { "CANCEL_HANDS_UP" in it } }
        assertFalse(entry.handsUp)
    }

    /** In a class the teacher's MUTE_ALL on the room's channel mutes the student's own microphone. */
    @Test
    fun teacherMutesTheStudentOverTheRoomChannel() {
        signInToMessaging("13800000033")
        val teacher = UUID.randomUUID().toString()
        val chat = UUID.randomUUID().toString()
        val activity = enterClassroom(teacher, chat)
        val room = roomPages(activity)
        val me = MainApplication.getInstance().component.appRepository.getUserId()

        val teacherClient = RtmClient.create(RtmConfig.Builder("app", teacher).build())
        teacherClient.login("teacher-token", null)
        teacherClient.subscribe(chat, SubscribeOptions(), null)
        val mute = MessagePayload.Companion.Builder().setCommand("MUTE_ALL").setChatUuid(chat).setTargetType("channel")
            .setTargetId(chat).setFromId(teacher).setTimestamp(System.currentTimeMillis().toString()).setVendor("trtc").build()
        teacherClient.publish(chat, mute.toPayloadString(), PublishOptions(), null)
        AppStart.await("own microphone off") {
            room.baseChatDecorator.streamManager.userDataList.firstOrNull { it.userId == me && !it.micEnable }
        }
    }

    /** The teacher's bottom bar: the own mute button turns the own mic off, mute-all reaches a student as MUTE_ALL. */
    @Test
    fun teacherMutesSelfAndTheClassFromTheBottomBar() {
        signInToMessaging("13800000034")
        val me = MainApplication.getInstance().component.appRepository.getUserId()
        val chat = UUID.randomUUID().toString()
        val received = mutableListOf<String>()
        val studentId = UUID.randomUUID().toString()
        val student = commandClient(studentId, received)
        student.login("student-token", null)
        student.subscribe(chat, SubscribeOptions(), null)
        val activity = enterClassroom(me, chat)
        val room = roomPages(activity)
        val self = AppStart.await("own entry") { room.baseChatDecorator.streamManager.userDataList.firstOrNull { it.userId == me && it.micEnable } }
        activity.bottomBinding.tvMute.performClick()
        assertFalse(self.micEnable)
        activity.bottomBinding.tvMuteAll.performClick()
        AppStart.await("MUTE_ALL at the student") { received.takeIf { "MUTE_ALL" in it } }
        activity.bottomBinding.tvStopAll.performClick()
        AppStart.await("STOP_ALL at the student") { received.takeIf { "STOP_ALL" in it } }

        // The volume button lists the students; a student's volume set to 0 there mutes that stream.
        joinAsOtherClient(chat, studentId)
        val entry = AppStart.await("student in") { room.baseChatDecorator.streamManager.userDataList.firstOrNull { it.userId == studentId } }
        activity.bottomBinding.tvVolume.performClick()
        val volumes = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val seekBar = AppStart.await("volume row") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            volumes.findViewById<SeekBar>(R.id.volumeSeekbar)
        }
        seekBar.progress = 0
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertEquals(0, entry.volume)
    }

    private lateinit var main: MainActivity

    /** A class with overlays allowed, MainActivity ([main]) under it, and the floating service the system would bind. */
    private fun classWithFloatingWindow(phone: String, chat: String = UUID.randomUUID().toString()): LiveRoomActivity {
        signIn(phone)
        val app = RuntimeEnvironment.getApplication()
        (app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val manager = VideoChatManager.getOrCreate(app)
        val room = enterClassroom(MainApplication.getInstance().component.appRepository.getUserId(), chat)
        AppStart.await("in the room") { manager.isChatHandlerBusy().takeIf { it } }
        // The system hands a binder of the bound service to whoever binds it.
        val floating = Robolectric.buildService(ChatFloatingService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ChatFloatingService::class.java), floating.onBind(Intent()))
        return room
    }

    /** The room's exit button, then the views [ids] of the floating windows once they show. */
    private fun exitToWindow(room: LiveRoomActivity, vararg ids: Int): List<View> {
        AppStart.await("room toolbar") { room.window.decorView.findViewById<View>(R.id.ivExitFullScreen) }.performClick()
        val windows = Shadow.extract<Any>(room.getSystemService(Context.WINDOW_SERVICE)) as ShadowWindowManagerImpl
        val overlays = { windows.views.filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY } }
        return ids.map { id -> AppStart.await("floating window") { overlays().firstNotNullOfOrNull { it.findViewById<View>(id) } } }
    }

    private fun awaitRoomAgain() = AppStart.await("room again") {
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .firstOrNull { it.component!!.className == LiveRoomActivity::class.java.name }
    }

    /** Leaving a group class for the app shows it in a floating window whose way back says so; a finger on it brings the room back. */
    @Test
    fun classSentToTheBackgroundFloatsAndTheWindowBringsItBack() {
        val room = classWithFloatingWindow("13800000035")
        VideoChatManager.getOrCreate(room).mVideoChat.uiMode = "1vn"
        val window = exitToWindow(room, R.id.rlEnterFullScreen).single()
        // Back twice on the main screen during the class goes home; the class goes on.
        repeat(2) { main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        assertTrue(shadowOf(main).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME) && !main.isFinishing)
        val word = arrayListOf<View>().also { window.findViewsWithText(it, main.getString(R.string.classroom_back_to_lesson), View.FIND_VIEWS_WITH_TEXT) }
        assertTrue(word.single().isShown)
        tap(window)
        awaitRoomAgain()
        assertFalse(window.isAttachedToWindow)
    }

    /** A student's class counts down; with the teacher gone when it is over, the room reports the finish and hangs up. */
    @Test
    fun classCountsDownAndEndsOnceTheTeacherHasLeft() {
        val token = signIn("13800000036")
        val teacher = UUID.randomUUID().toString()
        val chat = UUID.randomUUID().toString()
        val activity = enterClassroom(teacher, chat, endIn = 120_000)
        val room = roomPages(activity)
        val teacherClient = joinAsOtherClient(chat, teacher)
        AppStart.await("teacher in") { room.baseChatDecorator.streamManager.userDataList.firstOrNull { it.userId == teacher && !it.isOffline } }
        teacherClient.exitRoom()
        val clock = activity.mainBinding.chronometer
        val left = clock.text.toString()
        AppStart.await("a minute counted down") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            clock.text.toString().takeIf { it != left }
        }
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        val status = AppStart.await("lesson finish") { get("video_chat/$chat/status", token).takeIf { it.optString("status") == "finish" } }
        assertEquals("overtime_owner_disconnected", status.optString("description"))
        assertTrue(activity.isFinishing)
    }

    /** The teacher stays away: the student sees how late the teacher is, then the host-absent sheet, whose exit reports the finish and closes the room. */
    @Test
    fun studentLeavesAClassWhoseTeacherStaysAway() {
        val token = signIn("13800000037")
        val chat = UUID.randomUUID().toString()
        val activity = enterClassroom(UUID.randomUUID().toString(), chat, info = "\"is_teacher_joined\":false,\"owner_missing_mins_limit\":1",
            countdown = "DESC_TEACHER")
        val notices = activity.mainBinding.hostBeLateLayout
        AppStart.await("late notice") { notices.tvHostLateTitle.takeIf { it.isShown } }
        assertFalse(notices.tvHostWaiting.isShown)
        val sheet = AppStart.await("absent sheet") { activity.supportFragmentManager.findFragmentByTag("host_absent") as? HostAbsentFragment }
        sheet.requireView().findViewById<View>(R.id.tv_exit_class)!!.performClick()
        val status = AppStart.await("lesson finish") { get("video_chat/$chat/status", token).takeIf { it.optString("status") == "finish" } }
        assertEquals("owner_missing_time_exceeded", status.optString("description"))
        assertTrue(activity.isFinishing)
        room.destroy()
    }

    /** A 1v1 class sharing the own screen floats the other side's video and a stop window; stopping brings the room back. */
    @Test
    fun oneToOneClassSharingTheScreenFloatsTheVideoAndAStopWindow() {
        val chat = UUID.randomUUID().toString()
        val room = classWithFloatingWindow("13800000061", chat)
        joinAsOtherClient(chat, UUID.randomUUID().toString())
        AppStart.await("1v1 page") { room.supportFragmentManager.fragments.takeIf { it.isNotEmpty() } }
        room.bottomBinding.tvShareScreen.performClick()
        shadowOf(room).receiveResult(shadowOf(room).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        val (stop, video, mic) = exitToWindow(room, R.id.ivStopScreenCapture, R.id.small_texture_wrapper, R.id.ivSingleMic)
        assertTrue(video.isAttachedToWindow)
        room.bottomBinding.tvMute.performClick()
        assertEquals(R.drawable.ic_single_mic_disable, shadowOf((mic as ImageView).drawable).createdFromResId)
        stop.performClick()
        awaitRoomAgain()
        assertFalse(video.isAttachedToWindow || stop.isAttachedToWindow)
    }

    /** A class with a time limit is hung up when the limit runs out, and MainActivity tells the teacher why. */
    @Test
    fun classOverItsTimeLimitIsHungUpWithAnAlert() {
        signIn("13800000062")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val room = enterClassroom(MainApplication.getInstance().component.appRepository.getUserId(), UUID.randomUUID().toString(),
            forceHangup = ForceHangup().apply { limitMins = 4 })
        AppStart.await("in the room") { VideoChatManager.getOrCreate(room).isChatHandlerBusy().takeIf { it } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        assertTrue(room.isFinishing)
        assertEquals(main.getString(R.string.video_call_end_unlock_alert_tips_message_personal_team, 4),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContent)!!.text.toString())
    }

    /**
     * A teacher's class with playback on records the room's sound (the own microphone beside the student's, played) in
     * pieces under the chat's directory; ending it closes the last piece and writes the END piece, both uploaded, and the
     * upload job then sends the lesson's record to the backend and removes the pieces.
     */
    @Test
    fun playbackClassRecordsItsAudioAndTheJobUploadsIt() {
        val signedIn = SignedInApp()
        VideoChatManager.instance = null
        val chat = UUID.randomUUID().toString()
        val activity = enterClassroom(signedIn.repo.getUserId(), chat, config = "\"is_playback_enable\":true")
        joinAsOtherClient(chat, UUID.randomUUID().toString()).startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT)
        val piece = AppStart.await("a recorded piece") {
            ChatAudioUploadJob.toPieceMap(signedIn.repo.getRealm()).values.firstOrNull { it.fileId == chat && File(it.filePath).length() > 0 }
        }
        assertTrue(piece.filePath.startsWith(FileUtils.getAppSubDir("chat", chat).path))
        activity.bottomBinding.tvHangup.also { assertTrue(it.isShown && it.width > 0 && it.isEnabled) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm)!!.also { assertTrue(it.isShown && it.width > 0) }.performClick()
        assertTrue(activity.isFinishing)
        val rows = { ChatAudioUploadJob.toPieceMap(signedIn.repo.getRealm()).values.filter { it.fileId == chat } }
        val end = AppStart.await("the last piece and the END piece uploaded") {
            rows().takeIf { it.size == 2 && it.all { row -> row.isSucceed } && !AudioUploader.isFileBusy(chat) }?.single { it.fileName.endsWith("-END") }
        }
        signedIn.runEnqueued("chat_audio_upload_job")
        assertEquals(listOf(true, true), listOf(piece, end).map { AppStart.backend.record("audio_piece", it.uuid)?.get("uploaded") })
        // The lesson's record: the job sends it once every piece is in, marked succeeded.
        assertTrue(listOf(piece, end).any { AppStart.backend.record("audio_piece", it.uuid)?.get("isSucceed") == true })
        assertTrue(FileUtils.getAppSubDir("chat", chat).walk().none { it.isFile } && rows().isEmpty())
    }

    /**
     * A student opens the live-room settings in a class (Me, Settings), toggles echo cancelling, comes back and hangs up: with
     * the teacher in the room the leave dialog asks first, on its own background with both its words; Cancel keeps the class,
     * Exit closes the room and the event job posts the leave event.
     */
    @Test
    fun studentChangesTheRoomSettingsInAClassAndLeaves() {
        val student = SignedInApp("13800000063")
        VideoChatManager.instance = null
        ChatManager.getInstance().logout()
        val teacher = UUID.randomUUID().toString()
        val chat = UUID.randomUUID().toString()
        val activity = enterClassroom(teacher, chat)
        AppStart.await("in the room") { VideoChatManager.getOrCreate(activity).isChatHandlerBusy().takeIf { it } }
        val teacherClient = joinAsOtherClient(chat, teacher)
        AppStart.await("teacher in") { roomPages(activity).baseChatDecorator.streamManager.userDataList.firstOrNull { it.userId == teacher && !it.isOffline } }
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        tap(settings.findViewById<View>(R.id.tvLiveRoomSettings)!!)
        val roomSettings = Robolectric.buildActivity(LiveRoomSettingActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        tap(roomSettings.get().findViewById<View>(R.id.switchEnableDeviceAec)!!)
        roomSettings.pause().stop()
        tap(activity.bottomBinding.tvHangup)
        shadowOf(Looper.getMainLooper()).idle()
        val leave = ShadowDialog.getLatestDialog()
        val words = listOf(R.id.tvCancel, R.id.tvConfirm).map { leave.findViewById<TextView>(it)!! }
        assertEquals(listOf("Cancel", "Exit"), words.map { it.text.toString() })
        assertNotNull((words[0].parent as View).background) // the dialog's window is see-through
        tap(words[0])
        assertFalse(leave.isShowing || activity.isFinishing)
        tap(activity.bottomBinding.tvHangup)
        shadowOf(Looper.getMainLooper()).idle()
        tap(words[1])
        assertTrue(activity.isFinishing)
        teacherClient.exitRoom()
        WorkManager.getInstance(activity).enqueue(Per15minJob.buildRequest())
        student.runEnqueued("Per15minJob")
        AppStart.await("leave event") { student.backend.events(student.user.uuid).firstOrNull { "manual" in it["data"].toString() } }
    }

    /** A student in a 1vN class (two members selected) taps the raise-hand button the class shows: HANDS_UP reaches the teacher on the room's channel. */
    @Test
    fun studentInAGroupClassRaisesAHand() {
        signInToMessaging("13800000064")
        val chat = UUID.randomUUID().toString()
        val teacher = UUID.randomUUID().toString()
        val received = mutableListOf<String>()
        commandClient(teacher, received).apply { login("teacher-token", null); subscribe(chat, SubscribeOptions(), null) }
        val selected = """{"user_uuid":"${UUID.randomUUID()}","selected":true}"""
        val activity = enterClassroom(teacher, chat, members = "$selected,$selected")
        tap(AppStart.await("raise-hand button") { activity.mainBinding.llHandsUp.takeIf { it.isShown } })
        AppStart.await("HANDS_UP at the teacher") { received.takeIf { "HANDS_UP" in it } }
    }

    /**
     * A host on another device invites this user by push: its chat at the backend lists the user, the tapped push's status
     * check passes, DEVICE_ALIVE reaches the host, and its dial is answered into the call.
     */
    @Test
    fun memberInvitedByPushAnswersTheCall() {
        val main = mainReadyForCalls("13800000065")
        val app = RuntimeEnvironment.getApplication()
        val me = MainApplication.getInstance().component.appRepository
        post("sms_code", """{"phone":"13800000066"}""")
        val hostToken = post("login/login_code", """{"login_type":"mobile","phone":"13800000066","code":"${AppStart.backend.lastCode("13800000066")}",
            "device_info":{"device_uuid":"${UUID.randomUUID()}"}}""").getString("token")
        val chat = UUID.randomUUID().toString()
        post("video_chat", """{"chat_uuid":"$chat","team_members":["${me.getCurrentUserId()}"]}""", hostToken)

        val host = UUID.randomUUID().toString() + "_host"
        val received = mutableListOf<String>()
        val hostClient = commandClient(host, received).apply { login("host-token", null) }
        val wakeUp = MessagePayload.Companion.Builder().setCommand("WAKE_UP").setMode("1vn").setChatUuid(chat).setTargetId(me.getUserId())
            .setFromId(host).setFromRole("host").setTimestamp(System.currentTimeMillis().toString()).build().addInt("protocol_version", 2)
        JPushInterface.deliverNotification(app, NotificationMessage().apply { notificationExtras = wakeUp.toPayloadString() }, true)
        shadowOf(Looper.getMainLooper()).idle()
        main.newIntent(shadowOf(app).nextStartedActivity)
        AppStart.await("DEVICE_ALIVE at the host") { received.takeIf { "DEVICE_ALIVE" in it } }
        answerCall(main.get(), host, hostClient, received, chat, UUID.randomUUID().toString())
    }

    /** A POST of [body] to the backend stand-in, with [token] when given. */
    private fun post(path: String, body: String, token: String = ""): JSONObject =
        (URL(AppStart.backend.baseUrl() + "/api/v1/" + path).openConnection() as HttpURLConnection).run {
            setRequestProperty("x-access-token", token)
            setRequestProperty("Content-Type", "application/json")
            doOutput = true
            outputStream.use { it.write(body.toByteArray()) }
            JSONObject(inputStream.use { it.readBytes().decodeToString() }).let { it.optJSONObject("data") ?: it }
        }

    /** An RTM client of [userId] that adds the command of each message it receives to [received]. */
    private fun commandClient(userId: String, received: MutableList<String>): RtmClient =
        RtmClient.create(RtmConfig.Builder("app", userId).eventListener(object : RtmEventListener {
            override fun onLinkStateEvent(event: LinkStateEvent) {}
            override fun onPresenceEvent(event: PresenceEvent) {}
            override fun onTokenPrivilegeWillExpire(channelName: String?) {}
            override fun onMessageEvent(event: MessageEvent) {
                received += JSONObject(event.message.data.toString()).getJSONObject("content").getString("command")
            }
        }).build())
}
