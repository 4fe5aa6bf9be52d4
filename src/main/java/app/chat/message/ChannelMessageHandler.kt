/*
 * Routes call-signalling events for a live room. Most VideoChatListener callbacks are relayed to a
 * CallSignalHandler through the ChatActionListener interface. Invites, accepts, busy replies and
 * member lists are answered directly by publishing JSON payloads to single peers through
 * ChatManager.publishToUser. Channel messages must match the current chat_uuid and pass a 20-entry
 * unique_id ring buffer, and are then dispatched on the main thread to RoomActionListener by
 * command name. onVideoChatStarted supplies the VideoChat that filtering and outgoing payloads
 * read, so it must come first. Several stop and failure events forward first and then unsubscribe
 * from the chat channel.
 */
package app.chat.message

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.data.AppDataManager
import app.liveroom3.RoomActionListener
import app.liveroom3.VideoChatListener
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.chat.ChatManager
import com.synotor.bluemango.ui.liveroom.CallSignals
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashSet
import java.util.UUID

class ChannelMessageHandler(private val windowCallback: RoomActionListener) : VideoChatListener {
    /**
     * Main-looper Handler shared with CallSignalHandler; onChatStateChanged posts command dispatch
     * through it so RoomActionListener callbacks run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var actions: ChatActionListener = CallSignalHandler(windowCallback, handler)
    /**
     * Remembers only the last 20 unique_id values; see RecentMessageFilter for the wrap-around.
     */
    private val recentMessages = RecentMessageFilter(20)
    /**
     * Set only by onVideoChatStarted. onJsonReceived and onListLoaded read it without a check, so
     * reading it before that call throws UninitializedPropertyAccessException. onChatStateChanged
     * checks isInitialized and drops messages until then.
     */
    private lateinit var videoChat: VideoChat
    private var pendingPeerId: String? = null

    /**
     * The overrides from here on mostly just relay their arguments to actions; event and action
     * names differ, so trace each pairing by the call rather than by name.
     */
    override fun onTripleReceived(targetId: String, verifyStatus: String, verifyAlert: String) {
        actions.onVerify(targetId, verifyStatus, verifyAlert)
    }

    override fun onPairReceived(fromId: String, selectMemberId: String) {
        actions.onPeerSignal(fromId, selectMemberId)
    }

    override fun onDataReceived(fromId: String, targetId: String, selectMemberId: String) {
        actions.onSelect(fromId, targetId, selectMemberId)
    }

    override fun onFlagChanged(flag: Boolean) {
        actions.onAudio(flag)
    }
    
    
    /**
     * Forwards the failure first, then leaves the chat channel. onRetry, onStatusChanged and
     * onPlayerStateChanged follow the same order.
     */
    override fun onLoginFailed(fromId: String, desc: String) {
        actions.onJoin(fromId, desc)
        onVideoChatEnded()
    }

    /**
     * 处理当前通话的频道消息：按 unique_id 去重后在主线程分发命令。
     */
    override fun onChatStateChanged(channelMsgJson: JSONObject) {
        val service = channelMsgJson.optString("service")
        val content = channelMsgJson.optJSONObject("content") ?: return
        val command = content.optString("command")
        val chatUuid = content.optString("chat_uuid")

        // 关键去重：unique_id + chat_uuid 一次性校验
        val uniqueId = content.optString("unique_id")
        // Order matters: the chat check runs before the id is recorded, so messages for another
        // chat never take a buffer slot or evict an id of the current chat.
        if (!this::videoChat.isInitialized) return
        if (chatUuid != this.videoChat.chatUuid) return
        // An empty unique_id never matches, so messages without one are always dispatched, though
        // add still stores the empty string and uses up a slot.
        if (recentMessages.contains(uniqueId)) return
        recentMessages.add(uniqueId)

        Logger.info("onChannelMessageReceived: service = $service command = $command" + ", chatUUid = $chatUuid, content = $content")
        // Only the dispatch is deferred to the main thread; the filtering above runs synchronously
        // on the calling thread.
        handler.post {
            dispatchChannelCommand(command, this, content)
        }
    }

    /**
     * 最近消息唯一ID缓存（环形缓冲区）
     */
    class RecentMessageFilter(size: Int) {
        /**
         * Fixed-size ring pre-filled with empty strings; entries are never removed, only
         * overwritten.
         */
        private val buffer = Array(size) { "" }
        private var index = 0

        fun add(uniqueId: String) {
            // Wraps before writing: with size 20, the 21st add finds index 20, resets it to 0 and
            // overwrites the oldest id, so an id last seen more than 20 adds ago passes contains
            // again.
            if (index >= buffer.size) index = 0
            buffer[index] = uniqueId
            index++
        }

        fun contains(uniqueId: String): Boolean {
            // Needed because unused slots hold empty strings and would otherwise match an empty
            // id.
            if (uniqueId.isEmpty()) return false
            return buffer.contains(uniqueId)
        }
    }

    /**
     * Replies DIAL_BUSY (version 2) to the from_id in content, describing the current chat from
     * videoChat; DialBusyCallback only logs the send result.
     */
    override fun onJsonReceived(content: JSONObject) {
        val fromId = content.optString("from_id")
        val message = MessagePayload.Companion.Builder()
            .setCommand("DIAL_BUSY")
            .setVersion(2)
            .setMode(videoChat.mode)
            .setInterBusinessMode(videoChat.interBusinessMode)
            .setChatUuid(videoChat.chatUuid)
            .setPriority("high")
            .setTargetType("p2p")
            .setTargetId(fromId)
            .setFromRole("member")
            .setFromId(videoChat.currentUserAgoraId)
            .setTest(videoChat.isTest)
            .setTimestamp(windowCallback.getStatus())
            .build()
            .toPayloadString()
        val chatManager = ChatManager.getInstance()
        chatManager.publishToUser(
            fromId,
            message,
            DialBusyCallback(fromId)
        )
    }
    
    override fun onTitleChanged(userId: String) {
        actions.onUserLeft(userId)
    }
    
    override fun onCancelled() {
        actions.onEnd()
    }
    
    override fun onRetry() {
        actions.onStop()
        onVideoChatEnded()
    }
    
    override fun onFinished() {
        actions.onStart()
    }

    override fun onStarted() {
        actions.onSync()
    }
    
    /**
     * All three arguments are ignored; only a refresh is signalled.
     */
    override fun onCodeReceived(code: Int, fromId: String, targetId: String) {
        actions.onRefresh()
    }

    override fun onStatusChanged(code: Int, fromId: String) {
        actions.onHandsUp(fromId)
        onVideoChatEnded()
    }

    override fun onTokenReceived(userId: String) {
        actions.onLeave(userId)
    }

    override fun onPlayerStateChanged(state: Int, fromId: String, isMuted: Boolean) {
        actions.onMute(fromId, isMuted)
        onVideoChatEnded()
    }

    override fun onEnabledChanged(enabled: Boolean) {
        // onSpeak takes the flag as the string "on" or "off".
        val state = if (enabled) "on" else "off"
        actions.onSpeak(state)
    }

    /**
     * An empty or NOT_SUPPORT_SERVICE service reports the not-supported string via onProgress. Any
     * other non-video service gets NOT_SUPPORT_SERVICE back. A VIDEO_CHAT command outside
     * CallSignals.allSignals gets NOT_SUPPORT. Only a known command reaches actions.onCommand,
     * with the transport peerId.
     */
    override fun onChatInvite(peerId: String, json: JSONObject) {
        val service = json.optString("service")
        if (!TextUtils.isEmpty(service) && service != "NOT_SUPPORT_SERVICE") {
            // A missing content object ends handling silently, with neither a reply nor
            // onProgress.
            val content = json.optJSONObject("content") ?: return
            val fromId = content.optString("from_id") // 发送方id
            if (service != "VIDEO_CHAT") {
                sendNotSupportService(fromId)
                return
            }
            val command = content.optString("command")
            val chatUuid = content.optString("chat_uuid")
            Logger.info("onMessageReceived service = $service command = $command")
            if (!CallSignals.INSTANCE.allSignals.contains(command)) {
                sendNotSupportProtocol(fromId, chatUuid)
                return
            }
            actions.onCommand(peerId, content)
            return
        }
        windowCallback.onProgress(R.string.video_call_not_support_service)
    }

    /**
     * Same service checks as onChatInvite, but a known command is answered with DEVICE_ALIVE
     * instead of being forwarded, echoing the sender's mode, chat_uuid and is_test.
     */
    override fun onChatAccepted(content: JSONObject, service: String) {
        // A null or empty service is ignored entirely, so the onProgress branch below is reached
        // only when service is NOT_SUPPORT_SERVICE.
        if (!service.isNullOrEmpty()) {
            val command = content.optString("command")
            val fromId = content.optString("from_id") // 发送方id
            val mode = content.optString("mode")
            val chatUuid = content.optString("chat_uuid") // 发送方chat_uuid
            val isTest = content.optBoolean("is_test")
            if (service.isNotEmpty() && service != "NOT_SUPPORT_SERVICE") {
                if (service == "VIDEO_CHAT") {
                    if (CallSignals.INSTANCE.allSignals.contains(command)) {
                        sendDeviceAlive(fromId, mode, chatUuid, isTest)
                    } else {
                        sendNotSupportProtocol(fromId, chatUuid)
                    }
                } else {
                    sendNotSupportService(fromId)
                }
            } else {
                windowCallback.onProgress(R.string.video_call_not_support_service)
            }
        }
    }

    override fun onDetailsReceived(
        fromId: String, targetId: String
    ) {
        actions.onPeerJoin(fromId, targetId)
    }

    override fun onQuadReceived(
        targetId: String, alert: String?, interventionId: String?, operatedByAgoraId: String?
    ) {
        actions.onLessonEvent(targetId, alert, interventionId, operatedByAgoraId)
    }

    private fun sendNotSupportProtocol(peerId: String, chatId: String) { // 当前版本不支持对方版本 回复对方版本过低无法通话
        windowCallback.onProgress(R.string.video_call_toast_no_support_current_protocol_version)
        // Uses fixed values rather than the current chat's: version 0, mode 1vn, test false,
        // sender from getToken(); protocol_version 2 and platform info are appended after build.
        val message = MessagePayload.Companion.Builder()
            .setCommand("NOT_SUPPORT")
            .setVersion(0)
            .setMode("1vn")
            .setInterBusinessMode("normal")
            .setChatUuid(chatId)
            .setPriority("high")
            .setTargetType("p2p")
            .setTargetId(peerId)
            .setFromId(windowCallback.getToken())
            .setTest(false)
            .setTimestamp(windowCallback.getStatus())
            .build()
            .addInt("protocol_version", 2)
            .addPlatformInfo()
            .toPayloadString()
        ChatManager.getInstance().publishToUser(
            peerId, message, NotSupportCallback(peerId))
    }

    private fun sendNotSupportService(peerId: String) {
        val service = "NOT_SUPPORT_SERVICE"
        // Unlike the other replies this is hand-built JSON holding only service and a content of
        // platform and device info, with no command or chat_uuid.
        val response = JSONObject()
        response.put("service", service)
        val bodyContent = JSONObject()
        bodyContent.put("platform", "android")
        bodyContent.put("device_info", AppDataManager.getDeviceInfo())
        response.put("content", bodyContent)
        ChatManager.getInstance().publishToUser(
            peerId, response.toString(), NotSupportServiceCallback(peerId))
    }

    private fun sendDeviceAlive(peerId: String, mode: String, chatUuid: String, isTest: Boolean) {
        // onClosed is signalled to the room before the reply is built and sent.
        windowCallback.onClosed()
        val message = MessagePayload.Companion.Builder()
            .setCommand("DEVICE_ALIVE")
            .setVersion(0)
            .setMode(mode)
            .setInterBusinessMode("normal")
            .setChatUuid(chatUuid)
            .setPriority("high")
            .setTargetType("p2p")
            .setTargetId(peerId)
            .setFromRole("member")
            .setFromId(windowCallback.getToken())
            .setTest(isTest)
            .setTimestamp(windowCallback.getStatus())
            .build()
            .toPayloadString()
        
        ChatManager.getInstance().publishToUser(
            peerId, message, DeviceAliveCallback(peerId))
    }

    /**
     * The four callback classes below only log the publish outcome; a failed reply is neither
     * retried nor reported to the room.
     */
    private class DeviceAliveCallback(private val peerId: String?) : ResultCallback<Void> {
        override fun onSuccess(result: Void?) {
            Logger.info("command msg DEVICE_ALIVE send success to $peerId")
        }

        override fun onFailure(errorInfo: ErrorInfo) {
            Logger.error("command msg DEVICE_ALIVE send failed to $peerId, $errorInfo")
        }
    }

    private class NotSupportServiceCallback(private val peerId: String) : ResultCallback<Void> {
        override fun onSuccess(result: Void?) {
            Logger.info("Response NOT_SUPPORT_SERVICE message succeed to $peerId")
        }

        override fun onFailure(errorInfo: ErrorInfo) {
            Logger.error("command msg NOT_SUPPORT_SERVICE send failed to $peerId, $errorInfo")
        }
    }

    private class NotSupportCallback(private val peerId: String) : ResultCallback<Void> {
        override fun onSuccess(result: Void?) {
            Logger.info("Response NOT_SUPPORT message succeed to $peerId")
        }

        override fun onFailure(errorInfo: ErrorInfo) {
            Logger.error("command msg NOT_SUPPORT send failed to $peerId, $errorInfo")
        }
    }

    private class DialBusyCallback(private val peerId: String) : ResultCallback<Void> {
        override fun onSuccess(result: Void?) {
            Logger.info("command msg DIAL_BUSY send success to $peerId")
        }

        override fun onFailure(errorInfo: ErrorInfo) {
            Logger.error("command msg DIAL_BUSY send failed to $peerId, $errorInfo")
        }
    }


    override fun onMessage(desc: String) {
        actions.onKick(desc)
    }

    override fun onResumed() {
        actions.onStopAll()
    }

    override fun onWarning(fromId: String) {
        actions.onClose(fromId)
    }

    override fun onUrlReceived(targetId: String) {
        actions.onOpen(targetId)
    }

    override fun onTextReceived(targetId: String) {
        actions.onDeviceInfo(targetId)
    }

    override fun onVideoChatStarted(videoChat: VideoChat) {
        // Replaces the chat used for filtering; recentMessages is not cleared, so ids from the
        // previous chat stay in the ring.
        this.videoChat = videoChat
        actions.onVideoChatChanged(videoChat)
    }
    
    /**
     * Every item must be a MemberInfo or the cast throws. Each member gets onMessageSent with a
     * fresh random UUID, while handshakes go once per distinct id: members with ids {a,b} and
     * {b,c} produce two onMessageSent calls and three HAND_SHAKE messages, to a, b and c.
     */
    override fun onListLoaded(memberList: ArrayList<*>) {
        Logger.debug("send hand shake, memberlist = $memberList")
        // callIdSet is created lazily and only grows; ids from earlier lists stay in it.
        if (videoChat.callIdSet == null) {
            videoChat.callIdSet = HashSet()
        }
        val buddyIdSet = HashSet<String>()
        for (item in memberList) {
            val memberInfo = item as MemberInfo
            buddyIdSet.addAll(memberInfo.memberAgoraIds)
            val chatUuid = UUID.randomUUID().toString()
            windowCallback.onMessageSent(memberInfo.memberUuid, videoChat.chatUuid, videoChat.isTest, chatUuid)
        }
        videoChat.callIdSet!!.addAll(buddyIdSet)
        for (agoraId in buddyIdSet) {
            val information = MessagePayload.Companion.Builder()
                .setCommand("HAND_SHAKE")
                .setVersion(0)
                .setMode(videoChat.mode)
                .setInterBusinessMode(videoChat.interBusinessMode)
                .setChatUuid(videoChat.chatUuid)
                .setPriority("high")
                .setTargetType("p2p")
                .setTargetId(agoraId)
                .setFromRole("host")
                .setFromId(videoChat.currentUserAgoraId)
                .setTest(videoChat.isTest)
                .setTimestamp(windowCallback.getStatus())
                .build()
                .addInt("protocol_version", 2)
                .addPlatformInfo()
                .toPayloadString()

            // The callback does not affect the loop, so a failure for one id is logged and the
            // remaining handshakes are still sent.
            ChatManager.getInstance().publishToUser(agoraId, information, object : ResultCallback<Void> {
                override fun onSuccess(v: Void?) {
                    Logger.info("command msg host HAND_SHAKE send success, chatUuid = ${videoChat.chatUuid}")
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    Logger.error("command msg host HAND_SHAKE send failed, agora id = $agoraId, $errorInfo")
                }
            })
        }
    }
    
    /**
     * Does not reset videoChat or recentMessages, so onChatStateChanged keeps filtering by the
     * ended chat until onVideoChatStarted runs again.
     */
    override fun onVideoChatEnded() {
        val cm = ChatManager.getInstance()
        cm.unsubscribeChatChannel()
        pendingPeerId = null
        Logger.info("exitChatChannel: unsubscribed from chat channel")
    }

    companion object {
        
        /**
         * Lives in the companion, so the handler is passed in as target; commands not listed are
         * dropped without logging, and only some branches pass content on.
         */
        private fun dispatchChannelCommand(
            command: String, target: ChannelMessageHandler, content: JSONObject
        ) {
            when (command) {
                "SYNC_MEMBERS" -> target.windowCallback.onMembersSynced(content)
                "END_LESSON" -> target.windowCallback.onHostChanged()
                "STOP_ALL" -> target.windowCallback.onStopAll()
                "END_ALL" -> target.windowCallback.onEndAll()
                "DEVICE_SYNC" -> target.windowCallback.onFinishedPlayback()
                "MUTE_ALL" -> target.windowCallback.onMutedByHost()
                "DEVICE_INFO_RESP" -> target.windowCallback.onSeatUpdated(content)
                "DEVICE_INFO" -> target.windowCallback.onGiftReceived(content)
                "HANDS_UP" -> target.windowCallback.onUserLeft(content)
                "CANCEL_HANDS_UP" -> target.windowCallback.onMemberRemoved(content)
                "HANG_UP" -> target.windowCallback.onMicStateChanged(content)
                "SELECT_MEMBER" -> target.windowCallback.onSelectMember(content)
                "MUTE_UPDATE" -> target.windowCallback.onAudioStatusChanged(content)
                "CLASS_REFRESH" -> target.windowCallback.onDeviceConfigChanged(content)
            }
        }
    }
}
