/*
 * Singleton that routes live-room and video-call traffic between the chat channel, a
 * ChannelMessageHandler (signalingClient), the room screen's RoomStateListener (chatHandler), a
 * RoomEventListener (chatCallback) and the MainView call window. An incoming call's JSON becomes a
 * VideoChat in mVideoChat and opens LiveRoomActivity. setChatHandler then attaches the room
 * screen, joins the chat channel and replays device info buffered while no handler was attached.
 * Most listener methods forward to signalingClient or to the handler or callback, and do nothing
 * when that target is null. mVideoChat must be assigned before any method that reads it;
 * exitChatChannel detaches everything and replaces it with an empty VideoChat.
 */
package com.synotor.bluemango.ui.liveroom

import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.logging.Logger
import com.google.gson.Gson
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.chat.ChatManager
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import com.synotor.bluemango.ui.liveroom.model.parcelable.Config
import com.synotor.bluemango.ui.liveroom.model.parcelable.Limit
import com.synotor.bluemango.ui.liveroom.model.parcelable.ResolutionMap
import com.synotor.bluemango.ui.main.MainView
import app.chat.message.ChannelMessageHandler
import app.chat.message.MemberListListener
import app.data.AppRepository
import app.liveroom.engine.ResolutionWrapper
import app.liveroom.engine.VideoChatManager as VideoEngine
import app.liveroom3.RoomActionListener
import app.liveroom3.RoomEventListener
import app.liveroom3.RoomNoticeListener
import app.liveroom3.RoomStateListener
import app.liveroom3.VideoChatListener
import io.agora.rtm.RtmConstants
import org.json.JSONObject

/**
 * Instances come only from getOrCreate, which passes the application context, so one manager
 * outlives any activity.
 */
class VideoChatManager private constructor(private val context: Context) : RoomActionListener,
    RoomNoticeListener, ChatManager.MessageListener, MemberListListener {

    val appRepository: AppRepository
    /**
     * Most incoming events are forwarded to this handler; the manager itself is passed to it in
     * init.
     */
    private val signalingClient: VideoChatListener
    /**
     * Reading this before it is first assigned throws UninitializedPropertyAccessException;
     * hasVideoChat checks for that.
     */
    lateinit var mVideoChat: VideoChat
    /**
     * Null when no room screen is attached; many events are then dropped, and a few take a
     * fallback path instead.
     */
    private var chatHandler: RoomStateListener? = null
    private var chatCallback: RoomEventListener? = null
    /**
     * Set through setFloatingWindow and may be null, so every use goes through a safe call.
     */
    private var callWindow: MainView? = null

    // Device info received before a handler is attached; replayed in setChatHandler.
    private val pendingDeviceInfos = HashMap<String, JSONObject>()

    init {
        // This runs before signalingClient is built, so appRepository is already set when the
        // handler is created.
        appRepository = MainApplication.getInstance().component.appRepository
        signalingClient = ChannelMessageHandler(this)
    }

    private fun launchCallingWindow() {
        val intent = Intent(context, LiveRoomActivity::class.java)
        // The context here is the application context, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from a non-activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("showCallingWindow", true)
        context.startActivity(intent)
    }

    /**
     * Top-level fields (chat_uuid, mode, from_id) and body fields are read separately; a missing
     * key yields the JSONObject default, not an error.
     */
    private fun createVideoChatByJson(json: JSONObject) {
        val body = json.optJSONObject("body")
        // The fallback of 2 applies only when body itself is absent; a body without
        // protocol_version gives optInt's 0.
        val protocolVer = body?.optInt("protocol_version") ?: 2
        Logger.info("createVideoChatByJson = $json")
        mVideoChat = VideoChat()
        mVideoChat.protocolVersion = protocolVer
        mVideoChat.isHost = false
        mVideoChat.chatUuid = json.optString("chat_uuid")
        Logger.debug("getVideoCall, roomId = " + mVideoChat.chatUuid)
        mVideoChat.mode = json.optString("mode")
        mVideoChat.classType = json.optString("class_type")
        mVideoChat.isTest = json.optBoolean("is_test")
        // The two-argument optString returns "trtc" only when the vendor key is absent.
        mVideoChat.vendor = json.optString("vendor", "trtc")

        val cfg = Config()
        val configJson = body?.optJSONObject("config")
        // As with the protocol version, 480 and "medium" are used only when config is missing; a
        // config without these keys gives 0 and an empty string.
        cfg.resolution = configJson?.optInt("resolution") ?: 480
        cfg.resolutionLevel = configJson?.optString("resolution_level") ?: "medium"
        // Without the key, Config keeps its own default ongoingInterval rather than optInt's 0.
        if (configJson != null && configJson.has("ongoing_interval")) {
            cfg.ongoingInterval = configJson.optInt("ongoing_interval")
        }
        mVideoChat.config = cfg

        mVideoChat.teamName = body?.optString("team_name") ?: ""
        mVideoChat.uiMode = body?.optString("ui_style") ?: "1v1"
        mVideoChat.hostUserId = json.optString("from_id")
        // The double bang throws if the repository has no current user.
        mVideoChat.currentAvatarUrl = appRepository.getCurrentUser()!!.getAvatarUrl()

        val memberList = ArrayList<MemberInfo>()
        val teamMembersArr = body?.optJSONArray("team_members")
        if (teamMembersArr != null) {
            val gson = Gson()
            for (i in 0 until teamMembersArr.length()) {
                // Each array element is turned back into a JSON string and parsed by Gson into a
                // MemberInfo.
                val info = gson.fromJson(teamMembersArr[i].toString(), MemberInfo::class.java)
                memberList.add(info)
            }
        }
        mVideoChat.teamMemberList = memberList
        mVideoChat.currentUserAgoraId = appRepository.getUserId()
        mVideoChat.businessType = 0
        // signalingClient learns of the chat before onVideoCallReceived opens the calling window.
        signalingClient.onVideoChatStarted(mVideoChat)
    }

    fun onVideoCallReceived(callJson: JSONObject) {
        // mVideoChat is built first so the activity started next can read it.
        createVideoChatByJson(callJson)
        launchCallingWindow()
    }

    override fun onMembersReceived(roomId: String, msgList: MutableList<*>) {
        for (msg in msgList) {
            Logger.info("zego ChannelMessage recv, data = $msg")
            // Each element's string form must be JSON; one bad element throws JSONException and
            // the rest of the list is skipped.
            signalingClient.onChatStateChanged(JSONObject(msg.toString()))
        }
    }

    override fun onTripleReceived(targetId: String, verifyStatus: String, verifyAlert: String) {
        signalingClient.onTripleReceived(targetId, verifyStatus, verifyAlert)
    }

    override fun onQuadReceived(targetId: String, s: String?, s1: String?, s2: String?) {
        // A null status is sent as "DENY".
        signalingClient.onQuadReceived(targetId, s ?: "DENY", s1, s2)
    }

    override fun onDataReceived(fromId: String, targetId: String, selectMemberId: String) {
        signalingClient.onDataReceived(fromId, targetId, selectMemberId)
    }

    override fun onCodeReceived(code: Int, fromId: String, targetId: String) {
        signalingClient.onCodeReceived(code, fromId, targetId)
        // After forwarding the code, a DENY reply goes to targetId with the call window's avatar
        // as its third argument, or null when no window is set.
        onQuadReceived(targetId, "DENY", callWindow?.getUserAvatar(), null)
    }

    override fun onPairReceived(fromId: String, selectMemberId: String) {
        signalingClient.onPairReceived(fromId, selectMemberId)
    }

    override fun onMessage(targetId: String) {
        signalingClient.onMessage(targetId)
    }

    override fun onDetailsReceived(fromId: String, targetId: String) {
        signalingClient.onDetailsReceived(fromId, targetId)
    }

    override fun onTextReceived(fromId: String) {
        signalingClient.onTextReceived(fromId)
    }

    override fun onRetry() {
        signalingClient.onRetry()
    }

    override fun onStarted() {
        signalingClient.onStarted()
    }

    override fun onResumed() {
        signalingClient.onResumed()
    }

    override fun onWarning(targetId: String) {
        Logger.debug("send DIAL_OK to $targetId")
        signalingClient.onWarning(targetId)
    }

    override fun getToken(): String {
        val btn = callWindow
        // Gives the call window's user avatar, or an empty string when no window is set.
        return btn?.getUserAvatar() ?: ""
    }

    override fun getStatus(): String {
        val btn = callWindow
        // Gives the call window's user name, or an empty string when no window is set.
        return btn?.getUserName() ?: ""
    }

    override fun onDialAccepted(fromId: String, targetId: String) {
        // Three steps in order: the DIAL_OK logged by onWarning, an "OK" reply carrying this
        // user's id, then onMessage to the same target.
        onWarning(targetId)
        onQuadReceived(targetId, "OK", mVideoChat.currentUserAgoraId, null)
        onMessage(targetId)
    }

    override fun onDialRejected(code: Int, fromId: String, desc: String) {
        // Beyond forwarding the failure, this stops channel listening and refreshes the call
        // window's tabs.
        onLoginFailed(fromId, desc)
        ChatManager.getInstance().removeChannelListener(this)
        callWindow?.refreshTabs()
    }

    override fun onLoginFailed(fromId: String, desc: String) {
        signalingClient.onLoginFailed(fromId, desc)
    }

    override fun onTitleChanged(userId: String) {
        signalingClient.onTitleChanged(userId)
    }

    override fun onDeleteData(deleteData: String) {
        Toast.makeText(context, deleteData, Toast.LENGTH_SHORT).show()
    }

    override fun onProgress(error: Int) {
        // The error value is a string resource id; getString throws Resources.NotFoundException
        // for an unknown id, and the text is shown as a short toast.
        val errorContent = context.getString(error)
        onDeleteData(errorContent)
    }

    /**
     * Throws if mVideoChat has not been assigned yet.
     */
    val isObserverMode: Boolean get() = mVideoChat.isObserver

    override fun onJsonReceived(content: JSONObject) {
        signalingClient.onJsonReceived(content)
    }

    override fun onMicStateChanged(bodyJson: JSONObject) {
        chatHandler?.onMicStateChanged(bodyJson)
    }

    override fun onGiftReceived(bodyJson: JSONObject) {
        chatHandler?.onGiftReceived(bodyJson)
    }

    override fun onPraised(bodyJson: JSONObject) {
        // With no room screen attached, the sender gets a "reject" reply carrying the localized
        // cancel message.
        if (chatHandler != null) {
            chatHandler!!.onPraised(bodyJson)
        } else {
            val fromId = bodyJson.optString("from_id")
            val msg = context.getString(R.string.video_call_cancel_msg_toast)
            onTripleReceived(fromId, "reject", msg)
        }
    }

    override fun onShared(bodyJson: JSONObject) {
        chatHandler?.onShared(bodyJson)
    }

    override fun onRedPacket(bodyJson: JSONObject?) {
        chatHandler?.onRedPacket(bodyJson)
    }

    override fun onCommentPosted(bodyJson: JSONObject) {
        // With no room screen attached, the call window is asked to check camera permission with
        // this body, passing true.
        if (chatHandler == null) {
            callWindow?.checkCameraPermission(bodyJson, true)
        } else {
            chatHandler!!.onCommentPosted(bodyJson)
        }
    }

    override fun onLikeUpdated(bodyJson: JSONObject) {
        chatHandler?.onLikeUpdated(bodyJson)
    }

    override fun onLevelUpdated(bodyJson: JSONObject) {
        chatHandler?.onLevelUpdated(bodyJson)
    }

    override fun onBadgeUpdated(bodyJson: JSONObject) {
        chatHandler?.onBadgeUpdated(bodyJson)
    }

    override fun onSeatUpdated(bodyJson: JSONObject) {
        chatHandler?.onSeatUpdated(bodyJson)
    }

    override fun onRankUpdated(bodyJson: JSONObject) {
        chatHandler?.onRankUpdated(bodyJson)
    }

    override fun onFollowed(bodyJson: JSONObject) {
        chatHandler?.onFollowed(bodyJson)
    }

    override fun onUnfollowed(bodyJson: JSONObject) {
        chatHandler?.onUnfollowed(bodyJson)
    }

    override fun onRoomInfoUpdated(bodyJson: JSONObject) {
        chatHandler?.onRoomInfoUpdated(bodyJson)
    }

    override fun onUserJoined(bodyJson: JSONObject) {
        chatHandler?.onUserJoined(bodyJson)
    }

    override fun onUserLeft(bodyJson: JSONObject) {
        chatHandler?.onUserLeft(bodyJson)
    }

    override fun onAudienceUpdated() {
        chatHandler?.onAudienceUpdated()
    }

    override fun onHostChanged() {
        chatHandler?.onHostChanged()
    }

    override fun onRoomClosed() {
        chatHandler?.onRoomClosed()
    }

    override fun onBanned() {
        chatHandler?.onBanned()
    }

    override fun onLoginRoomFailure() {
        // Reported as RECEIVER_LOGIN_ROOM_FAILURE; onUrlReceived also pushes a connected state to
        // the handler.
        onUrlReceived("RECEIVER_LOGIN_ROOM_FAILURE")
    }

    fun sendServiceMessage(content: JSONObject, service: String) {
        signalingClient.onChatAccepted(content, service)
    }

    override fun onListLoaded(memberList: ArrayList<*>) {
        signalingClient.onListLoaded(memberList)
    }

    override fun onPlayerStateChanged(state: Int, fromId: String, enabled: Boolean) {
        signalingClient.onPlayerStateChanged(state, fromId, enabled)
    }

    override fun onChannelMessage(message: String, senderId: String, channelId: String, channelType: RtmConstants.RtmChannelType) {
        Logger.debug("VideoChatManager onMessageReceived, from=" + senderId + ", channel=" + channelId + ", type=" + channelType + ", msg=" + message)
        try {
            val msg = JSONObject(message)
            // Messages of channel type USER go to onChatInvite with the sender id, and every other
            // type goes to onChatStateChanged. Text that is not JSON is logged and dropped.
            if (channelType == RtmConstants.RtmChannelType.USER) {
                Logger.debug("VideoChatManager: routing to P2P handler (channelType=" + channelType + ")")
                signalingClient.onChatInvite(senderId, msg)
            } else {
                Logger.debug("VideoChatManager: routing to Channel handler (channelType=" + channelType + ")")
                signalingClient.onChatStateChanged(msg)
            }
        } catch (e: Exception) {
            Logger.error("VideoChatManager parse message error: $e")
        }
    }

    override fun onChatRequested(chatUuid: String) {
        // Joins the channel of the current mVideoChat and registers this manager for its messages;
        // mVideoChat must be assigned.
        ChatManager.getInstance().joinChatChannel(mVideoChat.chatUuid)
        ChatManager.getInstance().addChannelListener(this)
    }

    override fun onMessageSent(targetId: String, chatUuid: String, z: Boolean, pushUuid: String) {
        // The Boolean z is passed through unchanged to the callback.
        chatCallback?.onSessionUpdated(targetId, chatUuid, z, pushUuid)
    }

    override fun onStateChanged(connected: Boolean, isRenderingPaused: Boolean) {
        chatHandler?.onStateChanged(connected, isRenderingPaused)
    }

    override fun onUrlReceived(desc: String) {
        signalingClient.onUrlReceived(desc)
        // After forwarding, the handler is told connected=true with rendering not paused.
        onStateChanged(true, false)
    }

    override fun onFinished() {
        signalingClient.onFinished()
    }

    override fun onCancelled() {
        signalingClient.onCancelled()
    }

    override fun onFinishedPlayback() {
        // Playback end is reported to the handler as disconnected.
        onStateChanged(false, false)
    }

    override fun onEnabledChanged(enabled: Boolean) {
        signalingClient.onEnabledChanged(enabled)
        // The own mic, shown by the class's floating window while the room is in the background.
        callWindow?.updateFloatingWindowMicStatus(enabled)
    }

    override fun onClosed() {
        chatCallback?.onDisconnected()
    }

    override fun onStatusChanged(code: Int, fromId: String) {
        // The callback is reset before signalingClient sees the status.
        chatCallback?.onReset()
        signalingClient.onStatusChanged(code, fromId)
    }

    override fun onTokenReceived(userId: String) {
        signalingClient.onTokenReceived(userId)
    }

    override fun onFlagChanged(flag: Boolean) {
        signalingClient.onFlagChanged(flag)
    }

    override fun onConnectionRestored() {
        chatHandler?.onConnectionRestored()
    }

    override fun handleEvent(fromId: String, deviceInfoJson: JSONObject): Boolean {
        // With a handler, its result is returned; without one, the info is stored under fromId, so
        // a later message from the same sender replaces the earlier one, and true is returned.
        if (chatHandler != null) {
            return chatHandler!!.onDeviceInfoReceived(fromId, deviceInfoJson)
        }
        pendingDeviceInfos[fromId] = deviceInfoJson
        return true
    }

    override fun exitChatChannel() {
        Logger.info("test, exit chat channel, iVideoChatHandler = $chatHandler")
        // signalingClient is told first, while mVideoChat still holds the ending chat.
        signalingClient.onVideoChatEnded()
        ChatManager.getInstance().removeChannelListener(this)
        chatHandler = null
        chatCallback = null
        // A fresh VideoChat replaces the old one, so hasVideoChat stays true after exit.
        mVideoChat = VideoChat()
        pendingDeviceInfos.clear()
        callWindow?.releaseFloatingWindow()
        callWindow?.refreshTabs()
    }

    override fun callSelectedMember(memberList: ArrayList<MemberInfo>?, fromId: String, uiMode: String) {
        // A null or empty list is only logged.
        if (memberList != null && memberList.size != 0) {
            // When the handler reports enabled, the list goes to signalingClient and the engine is
            // not touched.
            if (isHandlerEnabled()) {
                signalingClient.onListLoaded(memberList)
                return
            }
            val resolutionLevel = mVideoChat.config.resolutionLevel
            // Otherwise the engine is initialized with the current resolution level and map, and
            // its completion lambda hands the list to the handler as type 2; if no handler is
            // attached by then, the list is dropped.
            VideoEngine.getInstance().init(context, ResolutionWrapper(resolutionLevel), mVideoChat.resolutionMap) {
                onMemberListUpdated(2, memberList)
            }
            return
        }
        Logger.debug("callSelectedMember, memberList is null or empty, return")
    }

    companion object {

        /**
         * Volatile makes the instance written inside the lock visible to the unsynchronized first
         * check in getOrCreate.
         */
        @Volatile
        var instance: VideoChatManager? = null

        fun getOrCreate(context: Context): VideoChatManager {
            // Double-checked locking: the second check inside the lock stops two threads from each
            // building an instance.
            if (instance == null) {
                synchronized(VideoChatManager::class.java) {
                    if (instance == null) {
                        instance = VideoChatManager(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    fun dismissFloatingWindow() {
        Logger.info("floating dismiss from videoChat")
        callWindow?.dismissFloatingWindow()
    }

    fun setFloatingWindow(view: MainView?) {
        this.callWindow = view
    }

    fun setChatCallback(chatCallback: RoomEventListener) {
        this.chatCallback = chatCallback
    }

    /**
     * False when no handler is attached, otherwise the handler's own answer.
     */
    fun isHandlerEnabled(): Boolean {
        if (chatHandler == null) {
            return false
        }
        return chatHandler!!.isEnabled()
    }

    /**
     * False when no handler is attached, otherwise the handler's busy state.
     */
    fun isChatHandlerBusy(): Boolean {
        if (chatHandler == null) {
            return false
        }
        return chatHandler!!.isBusy()
    }

    fun setChatHandler(videoChatHandler: RoomStateListener) {
        // User id, avatar and display name are refreshed from the repository before the chat is
        // announced; a missing user leaves avatar and name null.
        mVideoChat.currentUserAgoraId = appRepository.getUserId()
        val user = appRepository.getCurrentUser()
        mVideoChat.currentAvatarUrl = user?.getAvatarUrl()
        mVideoChat.displayName = user?.getDisplayName()
        // The explicit cast is needed because mVideoChat is a var, so Kotlin cannot smart-cast it.
        // For a Lesson, isHost is true only when the user id matches ownerUuid exactly, including
        // case.
        if (mVideoChat is Lesson) {
            mVideoChat.isHost = mVideoChat.currentUserAgoraId.equals((mVideoChat as Lesson).ownerUuid, ignoreCase = false)
        }
        signalingClient.onVideoChatStarted(mVideoChat)
        // The handler is set before joining the channel, so messages arriving on it find the
        // handler.
        this.chatHandler = videoChatHandler
        // The room's commands arrive on its chat channel until exitChatChannel leaves it.
        onChatRequested(mVideoChat.chatUuid)
        // Buffered entries are replayed in HashMap order and stay in the map until exitChatChannel
        // clears it.
        for ((fromId, deviceInfo) in pendingDeviceInfos) {
            chatHandler!!.onDeviceInfoReceived(fromId, deviceInfo)
        }
        // The engine is given this manager itself.
        VideoEngine.getInstance().setVideoEncoderParam(this)
    }

    fun loginChatRoom(status: Int) {
        // A local copy keeps the null check valid for the call below, even if chatHandler is
        // cleared meanwhile.
        val handler = chatHandler
        if (handler == null) {
            Logger.error("loginChatRoom, iVideoChatHandler null")
            return
        }
        val result = handler.loginChatRoom(status)
        Logger.debug("loginChatRoom when sendVideoChatStatusConnected, result = $result")
    }

    override fun showContentInCallWindow(content: String) {
        callWindow?.showTip(content)
    }

    override fun showAlertInCallWindow(alert: String, progress: Int) {
        callWindow?.showForceHangupAlert(alert, progress)
    }

    override fun onDialCancel() {
        // A cancelled dial closes the room on the handler.
        chatHandler?.onRoomClosed()
    }

    fun handleWindowIntent(intent: Intent) {
        callWindow?.handleFloatingIntent(intent)
    }

    fun updateCallWindow() {
        callWindow?.refreshTabs()
    }

    fun applyResolutionLevel(json: JSONObject) {
        // Does nothing before mVideoChat is assigned. For {"resolution_level":"low"} with no map,
        // the level becomes "low" and the existing map is kept; with no level key at all, "high"
        // is used.
        if (hasVideoChat) {
            val level = json.optString("resolution_level", "high")
            val config = mVideoChat.config
            config.resolutionLevel = level
            val levelMap = json.optJSONObject("resolution_level_map")
            if (levelMap != null) {
                // The resolution map is replaced only when the JSON carries one.
                mVideoChat.resolutionMap = ResolutionMap.CREATOR.initByJsonStr(levelMap.toString())
            }
            // The looked-up resolution is only logged here; nothing else reads it in this method.
            val resolution = mVideoChat.resolutionMap.getResolution(level)
            Logger.info("--->>> level connect = " + level + ", map = " + mVideoChat.resolutionMap + ", resolution = " + resolution + ", json = " + json)
        }
    }

    fun onMemberListUpdated(type: Int, memberList: ArrayList<MemberInfo>) {
        chatHandler?.onMemberListUpdated(type, memberList)
    }

    fun onLimitChanged(limit: Limit) {
        chatHandler?.onLimitChanged(limit)
    }

    /**
     * Becomes true on the first assignment of mVideoChat and never goes back to false.
     */
    val hasVideoChat: Boolean get() = ::mVideoChat.isInitialized
    override fun refreshCallWindow() { callWindow?.refreshTabs() }
    override fun notifyChatEnded(chatUuid: String, z: Boolean) { chatCallback?.onMuteChanged(chatUuid, z) }
    override fun notifyChatMuted(isMuted: Boolean) { chatCallback?.onLocalVideoToggled(isMuted) }
    override fun onToastMessage(content: JSONObject) { chatHandler?.onToastMessage(content) }
    override fun onSelectMember(content: JSONObject) { chatHandler?.onSelectMember(content) }
    override fun onMembersSynced(content: JSONObject) { chatHandler?.onMembersSynced(content) }
    override fun onMemberRemoved(content: JSONObject?) { chatHandler?.onMemberRemoved(content) }
    override fun onAudioStatusChanged(content: JSONObject) { chatHandler?.onAudioStatusChanged(content) }
    override fun onDeviceConfigChanged(content: JSONObject) { chatHandler?.onDeviceConfigChanged(content) }
    override fun onMutedByHost() { chatHandler?.onMutedByHost() }
    /**
     * A stop for all reaches the handler as a hangup, while onEndAll reaches it as a peer hangup.
     */
    override fun onStopAll() { chatHandler?.onHangup() }
    override fun onEndAll() { chatHandler?.onPeerHangup() }
    /**
     * Unlike isHandlerEnabled, this only tests that a handler is attached.
     */
    fun isChatHandlerSet(): Boolean = chatHandler != null
    fun isJoiningRoom(): Boolean = isChatHandlerBusy()
    fun needResumeLiveRoom(): Boolean = isHandlerEnabled()
    fun notifyHandlerQuit() { chatHandler?.onQuit() }
    fun notifyHandlerPaused() { chatHandler?.onPaused() }

    fun onDeviceVolumeChanged() = updateCallWindow()

    /** DEVICE_INFO_RESP: the sender's device info goes to the handler. */
    fun handleSeatUpdate(content: JSONObject) {
        // Nothing happens when body or device_info is absent; otherwise the info takes the same
        // path as handleEvent, including buffering when no handler is attached.
        content.optJSONObject("body")?.optJSONObject("device_info")?.let { handleEvent(content.optString("from_id"), it) }
    }

    /** DEVICE_INFO: the sender's device info goes to the handler, and this device answers with its own. */
    fun handleGift(content: JSONObject) {
        handleSeatUpdate(content)
        // The order matters: the sender's info is stored or forwarded before signalingClient's
        // onFinished runs.
        onFinished()
    }

    fun setCallWindowVisible(visible: Boolean) {
        callWindow?.setTabBarVisible(visible)
    }

}
