/*
 * Builds the live room screen from the manager returned by VideoChatManager.getOrCreate. onCreate
 * binds the layout, takes the manager's VideoChat, gets a decorator for it, and wires the bottom
 * bar so each button reaches either the decorator or the manager. The decorator and the room's
 * fragments then drive the screen back through the public methods here. These methods show the
 * waiting and host-late panels, the raise-hand button, the two pages and the timer, and pass
 * network work to the view model. Every public method reads mainBinding, videoChat or
 * chatDecorator, so none may run before onCreate has set them.
 */
package com.synotor.bluemango.ui.liveroom

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.synotor.bluemango.ui.main.MainActivity
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityMultiLiveRoomBinding
import com.synotor.bluemango.databinding.ViewVideoChatBottomLayoutBinding
import com.synotor.bluemango.service.OneTimeWorker
import com.synotor.bluemango.service.ScreenCaptureService
import app.liveroom.engine.ResolutionWrapper
import app.liveroom.engine.VideoChatManager as VideoEngine
import app.liveroom3.RoomEventListener
import com.synotor.bluemango.ui.liveroom.business.BaseChatDecorator
import com.synotor.bluemango.ui.liveroom.business.LiveRoomBusiness
import com.synotor.bluemango.ui.liveroom.business.classroom.HostAbsentFragment
import com.synotor.bluemango.ui.liveroom.fragment.main.MainChatFragment
import com.synotor.bluemango.ui.liveroom.fragment.vice.ViceChatFragment
import com.synotor.bluemango.ui.liveroom.member.VolumePopupWindow
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import com.synotor.bluemango.ui.liveroom.model.VideoTalkEventData
import com.synotor.bluemango.ui.main.ChatService
import dagger.hilt.android.AndroidEntryPoint
import org.json.JSONArray
import org.json.JSONObject

/**
 * The live room screen: holds the room layout and hands the room's work to the decorator that
 * LiveRoomBusiness picks for the current videoChat.
 */
@AndroidEntryPoint
class LiveRoomActivity : Hilt_LiveRoomActivity() {

    /**
     * viewModels() scopes the view model to this activity across configuration changes; onCreate
     * hands it the manager before any request is made.
     */
    override val viewModel: LiveRoomViewModel by viewModels()

    /**
     * Set first thing in onCreate; bottomBinding, bottomContainer and every panel method read it,
     * so any earlier access throws.
     */
    lateinit var mainBinding: ActivityMultiLiveRoomBinding

    val bottomBinding: ViewVideoChatBottomLayoutBinding
        get() = mainBinding.bottomLayout

    val bottomContainer: View
        get() = mainBinding.bottomLayout.root

    /**
     * Taken from the manager's mVideoChat in onCreate; the decorator is chosen from it, and
     * several methods read its chatUuid and currentUserAgoraId.
     */
    private lateinit var videoChat: VideoChat
    /**
     * Built in onCreate and registered with the manager as its chat handler; onDestroy releases
     * its resources.
     */
    private lateinit var chatDecorator: BaseChatDecorator

    /**
     * Bound to the main looper, so the hide task always runs on the UI thread.
     */
    private val hideHandler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance, so removeCallbacks cancels exactly the pending hide.
     */
    private val hideControllersTask = Runnable { setControllersVisible(false) }
    /**
     * While true, scheduleAutoHide posts nothing and the bars stay shown until
     * lockControllers(false).
     */
    private var controllersLocked = false
    /**
     * Starts true; only setFloatEnabled changes it, and isFloatEnabled exposes it read-only.
     */
    private var floatEnabled = true

    val isFloatEnabled: Boolean
        get() = floatEnabled

    /**
     * Read from the current configuration on each access, so after a rotation it gives the new
     * portrait or landscape value.
     */
    val orientation: Int
        get() = resources.configuration.orientation

    /**
     * Opened on first use; each key is a chatUuid and each value that chat's stored lecture time.
     */
    private val lectureTimePrefs by lazy { getSharedPreferences("live_room_lecture_time", Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated with no parent, then bound, and its root becomes the content
        // view.
        mainBinding = ActivityMultiLiveRoomBinding.bind(layoutInflater.inflate(R.layout.activity_multi_live_room, null))
        setContentView(mainBinding.root)
        // exitFullScreen reaches the manager through this same getOrCreate call.
        val manager = VideoChatManager.getOrCreate(applicationContext)
        viewModel.videoChatManager = manager
        videoChat = manager.mVideoChat
        // The decorator kind is picked from videoChat, so videoChat is read from the manager
        // first.
        chatDecorator = LiveRoomBusiness.createConcreteLiveRoom(this, videoChat)
        manager.setChatHandler(chatDecorator)
        // The call's session events: a member invite's wake-up push, the partner-mode report.
        manager.setChatCallback(object : RoomEventListener {
            override fun onSessionUpdated(sessionId: String, trackId: String, isVideo: Boolean, paused: String) = viewModel.sendWakeUpPush(sessionId, trackId, isVideo, paused)
            override fun onMuteChanged(peerId: String, muted: Boolean) = viewModel.sendModeChange(peerId, muted)
            override fun onStreamPublished(streamId: String, peerId: String, isHost: Boolean, role: String) {}
            override fun onLocalVideoToggled(muted: Boolean) {}
            override fun onDisconnected() {}
            override fun onReset() {}
            override fun onExited() {}
        })
        viewModel.fetchResolutionMap(videoChat.chatUuid)
        // ChatService runs as a foreground service while this screen lives; onDestroy stops it.
        ContextCompat.startForegroundService(this, Intent(this, ChatService::class.java))
        bottomBinding.tvHangup.setOnClickListener { chatDecorator.onAudioModeChanged(chatDecorator.streamManager.userDataList.size > 1) }
        // The own mic, and the host's orders to the room: MUTE_ALL, STOP_ALL, each member's volume.
        bottomBinding.tvMute.setOnClickListener { updateMuteButton(!it.isSelected); chatDecorator.setAudioEnabled(!it.isSelected) }
        bottomBinding.tvMuteAll.setOnClickListener { manager.onStatusChanged(0, videoChat.currentUserAgoraId) }
        bottomBinding.tvStopAll.setOnClickListener { manager.onResumed() }
        // Each click shows the window with fresh volume data and sets its listener again; a slider
        // change goes to the decorator as a stream id and a volume.
        bottomBinding.tvVolume.setOnClickListener {
            volumeWindow.show(chatDecorator.getVolumeDataList())
            volumeWindow.setVolumeListener(object : VolumePopupWindow.VolumeChangeListener {
                override fun onVolumeChanged(stream_id: String, volume: Int) = chatDecorator.updateNetworkQuality(stream_id, volume)
            })
        }
        // A 1vN student's raise-hand (shown by onHangupRequested once the class starts) sends HANDS_UP.
        mainBinding.llHandsUp.setOnClickListener { manager.onStarted() }
        // The system consent screen answers in onActivityResult under REQUEST_CODE_SCREEN_CAPTURE.
        bottomBinding.tvShareScreen.setOnClickListener {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE)
        }
        // An incoming call shows its answer screen; a class entered from a tab reports itself
        // connected, and the answer logs the room in.
        // The call's engine is prepared as the caller's side prepares it (callSelectedMember).
        if (intent.getBooleanExtra("showCallingWindow", false)) {
            VideoEngine.getOrCreate().init(this, ResolutionWrapper(videoChat.config.resolutionLevel), videoChat.resolutionMap) { chatDecorator.onCleanup() }
        }
        // Reports the own agora id as connected, sent with usePrivate false.
        if (intent.getBooleanExtra("sendConnectStatus", false)) {
            sendVideoChatStatusConnected(videoChat.chatUuid, videoChat.currentUserAgoraId, false)
        }
    }

    /**
     * Built on the first volume click, not at screen creation.
     */
    private val volumeWindow by lazy { VolumePopupWindow(this) }

    /**
     * A getter, so each use fetches the system service again.
     */
    private val projectionManager get() = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

    /**
     * Screen sharing granted: the capture's foreground service runs before the room shares the screen.
     * The projection is taken once the binding connects, as the service is in the foreground by then.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code is ignored here.
        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE) return
        // A refusal or missing data only tells the decorator the share was denied; no service
        // starts.
        if (resultCode != RESULT_OK || data == null) return chatDecorator.onShareDenied()
        ContextCompat.startForegroundService(this, Intent(this, ScreenCaptureService::class.java))
        bindService(Intent(this, ScreenCaptureService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The binding only waits for the service, so it is dropped at once; the service
                // stays running because it was started, until onDestroy stops it.
                unbindService(this)
                // The granted result code and data produce the projection handed to the engine.
                VideoEngine.getOrCreate().startScreenCapture(projectionManager.getMediaProjection(resultCode, data))
                chatDecorator.setSharingScreen(true)
            }

            override fun onServiceDisconnected(name: ComponentName?) = Unit
        }, BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        // Drops a pending hide so the task cannot touch views after the screen is gone.
        hideHandler.removeCallbacks(hideControllersTask)
        chatDecorator.releaseResources()
        stopService(Intent(this, ChatService::class.java))
        // stopService does nothing when the service is not running, so both services are stopped
        // unconditionally.
        stopService(Intent(this, ScreenCaptureService::class.java))
        super.onDestroy()
    }

    fun handleTalkEvent(event: VideoTalkEventData) {
        viewModel.recordEvent(event)
    }

    fun sendRoomDescription(chatUuid: String, description: String) {
        viewModel.finishLesson(chatUuid, description)
    }

    fun cancelLectureChat(chatUuid: String) {
        viewModel.endCall(chatUuid)
    }

    fun sendVideoChatStatusConnected(chatUuid: String, fromId: String, usePrivate: Boolean) {
        // Example payload: {"chat_uuid":"u1","from_id":"a1","status":"connected"}; status is
        // always "connected".
        val payload = JSONObject().put("chat_uuid", chatUuid).put("from_id", fromId).put("status", "connected")
        viewModel.connectClassroom(payload, usePrivate, chatUuid)
    }

    fun inviteToChat(chatUuid: String, memberList: ArrayList<MemberInfo>) {
        val members = JSONArray()
        // One memberUuid per member, in memberList's order; an empty list sends an empty
        // team_members array.
        memberList.forEach { members.put(it.memberUuid) }
        val payload = JSONObject().put("chat_uuid", chatUuid).put("team_members", members)
        viewModel.createGroupChat(payload, memberList)
    }

    fun sendSnapshot(chatUuid: String, bitmap: Bitmap) {
        viewModel.uploadSnapshot(chatUuid, bitmap)
    }

    /**
     * Must be called from a coroutine; it returns what the view model's loadRoomInfo returns.
     */
    suspend fun loadTRTCAuth() = viewModel.loadRoomInfo()

    fun getCurrentUserId3(): String = viewModel.getCurrentUserId2()

    fun isTeamOwner(): Boolean = videoChat.isHost

    fun updateChatSession(ended: Boolean) {
        // Only an ended session deletes the push message; false does nothing.
        if (ended) viewModel.deletePushMessage()
    }

    /**
     * Gives 0 when no time has been stored for this chatUuid.
     */
    fun getLocalLectureTime(chatUuid: String): Int = lectureTimePrefs.getInt(chatUuid, 0)

    fun setLocalLectureTime(chatUuid: String, lectureTime: Int) {
        // apply() writes to disk in the background; the new value is readable at once through the
        // same preferences.
        lectureTimePrefs.edit().putInt(chatUuid, lectureTime).apply()
    }

    fun removeLocalLectureTime(chatUuid: String) {
        lectureTimePrefs.edit().remove(chatUuid).apply()
    }

    fun checkPermissionsAndStart() {
        // Only permissions not yet granted are requested; with both granted, no dialog appears.
        val missing = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) {
            // The request is asynchronous, and the decorator call below runs in the same pass,
            // before any answer comes.
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), REQUEST_CODE_PERMISSIONS)
        }
        // The class has started: a 1vN student gets the raise-hand button.
        chatDecorator.onHangupRequested()
    }

    fun showClassWaiting(text: String) {
        with(mainBinding.hostBeLateLayout) {
            // The waiting text and the host-late group share one panel, so the late group is
            // hidden first.
            groupHostBeLate.visibility = View.GONE
            groupClassWaiting.visibility = View.VISIBLE
            tvHostWaiting.text = text
        }
    }

    fun hideClassWaiting() {
        with(mainBinding.hostBeLateLayout) {
            groupClassWaiting.visibility = View.GONE
            groupHostBeLate.visibility = View.GONE
            groupHostBeLateCount.visibility = View.GONE
        }
    }

    fun showHostLateInfo(lectureDuration: Long?, maxCount: Int) {
        with(mainBinding.hostBeLateLayout) {
            groupClassWaiting.visibility = View.GONE
            groupHostBeLate.visibility = View.VISIBLE
            tvHostLateContent.text = getString(R.string.class_host_be_late_result_filter)
            // A null duration shows as "0".
            tvHostLateWait.text = (lectureDuration ?: 0L).toString()
            // The count row appears only for a positive maxCount; for 0 it is hidden, though its
            // text is still set.
            groupHostBeLateCount.visibility = if (maxCount > 0) View.VISIBLE else View.GONE
            tvLateCountContent.text = maxCount.toString()
        }
    }

    fun showHostAbsentDialog(onLeave: () -> Unit) {
        // The dismiss lambda has to name the sheet it is passed to, so the local is declared
        // before it is built.
        lateinit var sheet: HostAbsentFragment
        sheet = HostAbsentFragment {
            // dismissAllowingStateLoss still closes the sheet after state was saved; onLeave runs
            // after it.
            sheet.dismissAllowingStateLoss()
            onLeave()
        }
        sheet.show(supportFragmentManager, "host_absent")
    }

    fun showContent(content: String) {
        mainBinding.tvSetFocus.text = content
        mainBinding.tvSetFocus.visibility = View.VISIBLE
    }

    fun showHandsUpButton() {
        mainBinding.llHandsUp.visibility = View.VISIBLE
    }

    fun setHandsUpEnabled(enabled: Boolean) {
        mainBinding.llHandsUp.isEnabled = enabled
    }

    fun onVideoChatStarted() {
        // The base is set to now, so the chronometer counts up from 00:00.
        mainBinding.chronometer.base = SystemClock.elapsedRealtime()
        mainBinding.chronometer.start()
        // Starting the chat also hides every waiting and host-late group.
        hideClassWaiting()
    }

    /** The first streams arrived: the room's pages (the 1v1 view, then the grid) are built. */
    fun notifyUiInterfaceNull() {
        mainBinding.contentLayout.visibility = View.VISIBLE
        // The pages are built once; a later call only makes the content visible.
        if (mainBinding.viewPager.adapter != null) return
        val pages = listOf(ViceChatFragment.create(videoChat, chatDecorator), MainChatFragment.newInstance(videoChat, chatDecorator))
        // A limit equal to the page count (2) keeps both fragments alive while the other page
        // shows.
        mainBinding.viewPager.offscreenPageLimit = pages.size
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the shown page; the other page stays
        // started.
        mainBinding.viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int): Fragment = pages[position]
        }
    }

    /** More people than the 1v1 page holds: the room turns to the grid page. */
    fun releaseVideoChatUi() {
        // Index 1 is MainChatFragment, the second entry of the pages list built in
        // notifyUiInterfaceNull.
        mainBinding.viewPager.currentItem = 1
    }

    fun toast(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    fun setFloatEnabled(enabled: Boolean) {
        floatEnabled = enabled
    }

    fun updateMuteButton(muted: Boolean) {
        bottomBinding.tvMute.isSelected = muted
    }

    fun updateMuteState(isPartnerMode: Boolean) {
        // Partner mode hides the mute-all button; any other mode shows it.
        bottomBinding.tvMuteAll.visibility = if (isPartnerMode) View.GONE else View.VISIBLE
    }

    fun showControllers() {
        // Cancelling first stops an earlier scheduled hide from hiding the bars just shown.
        cancelAutoHide()
        setControllersVisible(true)
    }

    fun scheduleAutoHide() {
        // At most one hide is pending, and each call restarts the wait: calls at 0 s and 3 s hide
        // the bars at 8 s.
        cancelAutoHide()
        if (!controllersLocked) hideHandler.postDelayed(hideControllersTask, AUTO_HIDE_DELAY_MS)
    }

    fun cancelAutoHide() {
        hideHandler.removeCallbacks(hideControllersTask)
    }

    fun lockControllers(locked: Boolean) {
        controllersLocked = locked
        // Locking shows the bars with no hide pending; unlocking starts the 5-second countdown.
        if (locked) showControllers() else scheduleAutoHide()
    }

    private fun setControllersVisible(visible: Boolean) {
        // INVISIBLE rather than GONE, so the bars keep their space and the layout does not shift.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        mainBinding.toolbar.root.visibility = visibility
        bottomContainer.visibility = visibility
    }

    /** The toolbar's exit: the class goes on in the background and MainActivity shows it in a floating window. */
    fun exitFullScreen() {
        val room = chatDecorator.streamManager
        val self = videoChat.currentUserAgoraId
        // Goes through the manager's handleWindowIntent; isSharingScreen is true when the own id
        // is the current stream.
        VideoChatManager.getOrCreate(applicationContext).handleWindowIntent(Intent(this, MainActivity::class.java)
            .putExtra("fromActivity", LiveRoomActivity::class.java.name).putExtra("exitFullScreen", true)
            // The window shows what the 1v1 page shows and the own mic; an own screen share adds its stop window.
            .putExtra("isSharingScreen", room.isCurrentStream(self)).putExtra("currentStream", room.secondaryStreamId)
            .putExtra("currentMicStatus", room.userDataList.firstOrNull { it.userId == self }?.micEnable ?: true))
        // moveTaskToBack keeps this activity alive behind MainActivity, so the room is not
        // destroyed.
        moveTaskToBack(true)
    }

    fun resetWindowMode() {
        // Back to portrait, with the bars shown and no auto-hide pending.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        refreshStatusBar()
        showControllers()
    }

    fun refreshStatusBar() {
        // SYSTEM_UI_FLAG_VISIBLE clears any hide or fullscreen flags set on the decor view.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    fun startDeviceSettingWorker(resolutionLevel: String, isDeviceChange: Boolean) {
        // For a level "L", the worker gets the string {"resolution_level":"L"} along with this
        // chat's uuid.
        val settings = JSONObject().put("resolution_level", resolutionLevel)
        OneTimeWorker.enqueueVideoClassSettings(applicationContext, videoChat.chatUuid, settings.toString(), isDeviceChange)
    }

    companion object {
        /**
         * Distinct codes tell the permission request and the capture consent apart.
         */
        private const val REQUEST_CODE_PERMISSIONS = 1001
        private const val REQUEST_CODE_SCREEN_CAPTURE = 1002
        private const val AUTO_HIDE_DELAY_MS = 5_000L
    }
}
