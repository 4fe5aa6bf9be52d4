/*
 * Sends call signalling over RTM. Each public method builds a MessagePayload from the call's
 * VideoChat plus sender and target fields, adds the caller's args, serialises it and publishes it
 * through ChatManager to one user or to a channel. Peer and channel sends differ only in the
 * target type written into the payload and in the publish call. SendCallback only logs the result.
 */
package app.chat.message

import app.logging.Logger
import com.synotor.bluemango.chat.ChatManager
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback

/**
 * RTM 信令发送：按当前 [VideoChat] 组装 [MessagePayload]，点对点或向频道发布。
 * The args go into the body; a peer message may also carry the platform info.
 */
object CallMessenger {

    fun sendPeerMessage(
        command: String,
        videoChat: VideoChat,
        priority: String,
        timestamp: String,
        fromRole: String,
        targetId: String,
        args: Map<String?, *>?,
        fromId: String,
        withPlatformInfo: Boolean
    ) {
        // The payload fields are set first, then platform info when asked for, and the args last,
        // in that order.
        val payload = buildPayload(command, videoChat, priority, timestamp, fromRole, "p2p", targetId, fromId)
        if (withPlatformInfo) {
            payload.addPlatformInfo()
        }
        payload.addAll(args)
        ChatManager.getInstance().publishToUser(targetId, payload.toPayloadString(), SendCallback(command, targetId))
    }

    fun sendPeerCommand(
        command: String,
        videoChat: VideoChat,
        priority: String,
        timestamp: String,
        fromRole: String,
        targetId: String,
        args: Map<String?, *>?,
        fromId: String = videoChat.currentUserAgoraId
    ) {
        // Peer commands never carry platform info, and the sender defaults to
        // videoChat.currentUserAgoraId.
        sendPeerMessage(command, videoChat, priority, timestamp, fromRole, targetId, args, fromId, false)
    }

    /**
     * A null channel id means the call's own channel, the chat uuid that was joined.
     */
    fun sendChannelCommand(
        channelId: String?,
        command: String,
        videoChat: VideoChat,
        priority: String,
        timestamp: String,
        fromRole: String,
        fromId: String,
        args: Map<String?, *>?
    ) {
        val channel = channelId ?: videoChat.chatUuid
        // The resolved channel is passed both as the channel and as the target id, so the payload
        // names the channel it was published to.
        sendChannelMessage(channel, command, videoChat, priority, timestamp, fromRole, fromId, args, channel)
    }

    fun sendChannelMessage(
        channelId: String?,
        command: String,
        videoChat: VideoChat,
        priority: String,
        timestamp: String,
        fromRole: String,
        fromId: String,
        args: Map<String?, *>?,
        targetId: String
    ) {
        // A null channelId falls back to the call's chatUuid; targetId is written to the payload
        // unchanged, so it may differ from the channel the message is published to.
        val channel = channelId ?: videoChat.chatUuid
        val payload = buildPayload(command, videoChat, priority, timestamp, fromRole, "channel", targetId, fromId)
        payload.addAll(args)
        ChatManager.getInstance().publishToChannel(channel, payload.toPayloadString(), SendCallback(command, channel))
    }

    private fun buildPayload(
        command: String,
        videoChat: VideoChat,
        priority: String,
        timestamp: String,
        fromRole: String,
        targetType: String,
        targetId: String,
        fromId: String
    ): MessagePayload {
        // The version is always 0 here; mode, business mode, chat uuid, test flag and vendor are
        // all read from videoChat at send time.
        return MessagePayload.Companion.Builder()
            .setCommand(command)
            .setVersion(0)
            .setMode(videoChat.mode)
            .setInterBusinessMode(videoChat.interBusinessMode)
            .setChatUuid(videoChat.chatUuid)
            .setPriority(priority)
            .setTargetType(targetType)
            .setTargetId(targetId)
            .setFromRole(fromRole)
            .setFromId(fromId)
            .setTest(videoChat.isTest)
            .setTimestamp(timestamp)
            .setVendor(videoChat.vendor)
            .build()
    }

    /**
     * Logs the outcome with the command and target; a failure is neither retried nor reported back
     * to the sender.
     */
    private class SendCallback(private val command: String, private val target: String) : ResultCallback<Void> {
        override fun onSuccess(info: Void?) {
            Logger.info("command msg $command send success to $target")
        }

        override fun onFailure(errorInfo: ErrorInfo) {
            Logger.error("command msg $command send failed to $target, $errorInfo")
        }
    }
}
