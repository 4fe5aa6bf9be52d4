/*
 * Carries call signaling over Agora RTM for a video call. Incoming peer commands arrive through
 * onCommand, are posted to the given Handler, and are routed by dispatchCommand to per-command
 * handlers. Those handlers either reply over RTM or report to the RoomActionListener. The
 * ChatActionListener overrides go the other way, turning local actions into peer or channel
 * commands through CallMessenger or ChatManager. All of it shares one VideoChat, which
 * onVideoChatChanged must set before any sender runs; the incoming handlers check isInitialized
 * and drop commands until then. Call setup runs DEVICE_ALIVE, then HAND_SHAKE, then
 * HAND_SHAKE_RESP, and finally DIAL_CALL together with SYNC_MEMBERS.
 */
package app.chat.message

import android.os.Handler
import app.data.AppDataManager
import app.liveroom3.RoomActionListener
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.chat.ChatManager
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * RTM 信令收发：发送呼叫/频道命令，收到的命令经 [Handler] 投递后分发，
 * 并驱动 [RoomActionListener] 回调。
 */
class CallSignalHandler(
    private val windowCallback: RoomActionListener,
    private val handler: Handler,
) : ChatActionListener {
    /**
     * Handed unchanged to every CallMessenger channel send in this class as the channel argument.
     */
    private var sessionId: String? = null
    /**
     * The current call, replaced wholesale by onVideoChatChanged. Incoming handlers test
     * isInitialized before reading it, but the outgoing on* methods read it directly, so calling
     * them before it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var mVideoChat: VideoChat

    /**
     * Forwards the whole SHOW_TOAST command to the listener with no chat_uuid check.
     */
    private fun handleShowToast(args: JSONObject) {
        windowCallback.onToastMessage(args)
    }

    /**
     * Reports DIAL_BUSY only when the command's chat_uuid equals the current call's. Before any
     * VideoChat is set, or for another call, the command is dropped.
     */
    private fun handleDialBusy(userChatUuid: String, args: JSONObject) {
        if (::mVideoChat.isInitialized) {
            if (userChatUuid == mVideoChat.chatUuid) {
                windowCallback.onRankUpdated(args)
            }
        }
    }

    /**
     * Passes an incoming DIAL_CALL straight to the listener. Unlike busy or deny, this path
     * neither checks chat_uuid nor needs mVideoChat.
     */
    private fun handleDialCall(args: JSONObject) {
        windowCallback.onCommentPosted(args)
    }

    // 5 send DIAL_CALL：收到 HAND_SHAKE_RESP 后发给对方，并向频道同步 SYNC_MEMBERS
    private fun callRealMembers(user_uuid: String) {
        // Builds the member array once and reuses the same JSONArray for both sends, so the
        // callee's DIAL_CALL and the channel's SYNC_MEMBERS list identical members. Called only
        // from handleHandShakeResp, after a member answered with protocol version 2 or higher.
        val teamMembers: JSONArray = buildSelectedMembers()

        val dialCallArgs: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        dialCallArgs.put("team_name", mVideoChat.teamName)
        dialCallArgs.put("ui_style", mVideoChat.uiMode)
        dialCallArgs.put("team_members", teamMembers)
        // The config is serialized from the call's settings at send time, so later edits to
        // mVideoChat.config are not carried by this message.
        val config: JSONObject = mVideoChat.config.toJson()
        Logger.info("realCallMember, config json = " + config)
        dialCallArgs.put("config", config)
        // The DIAL_CALL goes point to point to user_uuid alone, sent in the host role.
        CallMessenger.sendPeerMessage(
            "DIAL_CALL",
            mVideoChat,
            "high",
            windowCallback.getStatus(),
            "host",
            user_uuid,
            dialCallArgs,
            mVideoChat.currentUserAgoraId,
            true
        )

        val syncMemberArgs: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        syncMemberArgs.put("team_members", teamMembers)
        // SYNC_MEMBERS is then broadcast on the channel so every other participant gets the same
        // list.
        CallMessenger.sendChannelCommand(
            sessionId,
            "SYNC_MEMBERS",
            mVideoChat,
            "high",
            windowCallback.getStatus(),
            "host",
            mVideoChat.currentUserAgoraId,
            syncMemberArgs
        )
    }

    // 组装已选中成员（以及当前用户）的 team_members 数组
    private fun buildSelectedMembers(): JSONArray {
        // Walks teamMemberList in order and keeps a member if memberSelected is set or if
        // currentUserAgoraId contains its memberUuid. Every kept entry gets selected true, even
        // one kept only by the second test. Example: A (selected), B (not selected, not contained)
        // and C (not selected, contained) give [A, C]. An empty list gives an empty array.
        val teamMembers: JSONArray = JSONArray()
        val list: ArrayList<MemberInfo> = mVideoChat.teamMemberList
        val listSize = list.size
        var i = 0
        while (i < listSize) {
            val memberInfo: MemberInfo = list.get(i)
            val memberId: String = memberInfo.memberUuid
            if (!memberInfo.memberSelected && !mVideoChat.currentUserAgoraId.contains(memberId)) {
                // The index must advance before continue, or the while loop would test the same
                // member forever.
                i++
                continue
            }

            val member: JSONObject = JSONObject()
            member.put("role", memberInfo.memberRole)
            member.put("selected", true)
            member.put("user_uuid", memberId)
            member.put("avatar_url", memberInfo.memberIconUrl)
            member.put("display_name", memberInfo.memberName)
            member.put("contact", memberInfo.memberContact)
            // Only the alias of memberPosition is sent, not the position object itself.
            member.put("position", memberInfo.memberPosition.alias)
            teamMembers.put(member)
            i++
        }
        return teamMembers
    }

    // 4 handle HAND_SHAKE
    private fun handleHandShake(command: JSONObject) {
        // Handles a HAND_SHAKE on the receiving side; a reply is built only when from_role is
        // host.
        Logger.info("receive HAND_SHAKE")
        val userChatUuid: String = command.optString("chat_uuid")
        // The sender's from_id becomes the reply target, and target_id, the id the sender
        // addressed, becomes the reply's from_id.
        val toId: String = command.optString("from_id")
        val mode: String = command.optString("mode")
        val body: JSONObject? = command.optJSONObject("body")
        val userRole: String = command.optString("from_role")
        val configUserId: String = command.optString("target_id")
        val isTest: Boolean = command.optBoolean("is_test")

        // The default of 2 holds only when body is absent. If body exists without
        // protocol_version, optInt returns 0, so the sender counts as old. Example: body {} gives
        // 0, which is below 2, so the reply carries is_host_old true.
        var protocolVersion: Int = 2
        if (body != null) {
            protocolVersion = body.optInt("protocol_version")
        }
        Logger.info("host protocol version = " + protocolVersion)

        // A re-sent HAND_SHAKE with is_target_old true and a non-empty target_old_desc ends here:
        // the text is shown in the call window and no reply is sent. With an empty description it
        // falls through to the normal reply.
        if (body != null && body.has("is_target_old") && body.optBoolean("is_target_old")) {
            val desc: String = body.optString("target_old_desc")
            if (desc.length > 0) {
                windowCallback.showContentInCallWindow(desc)
                return
            }
        }

        var isOld: Boolean = false
        var oldDesc: String = ""
        // A peer reporting a version below 2 makes the reply carry is_host_old true with the
        // localized description. Version 2 or higher sends false and an empty description.
        if (protocolVersion < 2) {
            isOld = true
            oldDesc = MainApplication.getInstance()
                .getString(R.string.video_call_host_low_version_desc)
        }

        // Only a HAND_SHAKE from a host is answered. Any other from_role leaves the command with
        // no reply and no listener call.
        if (userRole == "host") {
            var deviceInfo: String = ""
            if (body != null) {
                deviceInfo = body.optString("device_info")
            }
            // A missing or malformed device_info makes the JSONObject constructor throw
            // JSONException. The exception is only printed, handleEvent is skipped, and the reply
            // is still sent. Example: no body gives an empty deviceInfo, which throws.
            try {
                val deviceObject: JSONObject = JSONObject(deviceInfo)
                windowCallback.handleEvent(toId, deviceObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // build HAND_SHAKE_RESP json string
            val dataString: String =
                MessagePayload.Companion.Builder()
                .setCommand("HAND_SHAKE_RESP")
                .setVersion(0)
                .setMode(mode)
                .setInterBusinessMode("normal")
                .setChatUuid(userChatUuid)
                .setPriority("high")
                .setTargetType("p2p")
                .setTargetId(toId)
                .setFromRole("member")
                .setFromId(configUserId)
                .setTest(isTest)
                .setTimestamp(windowCallback.getStatus())
                .build()
                .addInt("protocol_version", 2)
                .addBoolean("is_host_old", isOld)
                .addString("host_old_desc", oldDesc)
                .addPlatformInfo()
                .toPayloadString()

            // send
            ChatManager.getInstance().publishToUser(
                toId,
                dataString,
                HandShakeRespSendCallback(toId)
            )
        }
    }

    // 4 handle HAND_SHAKE_RESP
    private fun handleHandShakeResp(command: JSONObject) {
        // Handles a HAND_SHAKE_RESP. Only a reply whose from_role is member, and that passes the
        // old-host, device and version checks, leads to dialing that member.
        val fromId: String = command.optString("from_id")
        val body: JSONObject? = command.optJSONObject("body")
        var deviceInfo: String = ""
        if (body != null) {
            deviceInfo = body.optString("device_info")
        }

        // is_host_old is read from the top level of the command. When it is true the exchange
        // stops here, and the description is shown only if it is non-empty.
        if (command.has("is_host_old") && command.optBoolean("is_host_old")) {
            val desc: String = command.optString("host_old_desc")
            if (desc.length > 0) {
                windowCallback.showContentInCallWindow(desc)
            }
            return
        }

        // handleEvent returning false stops the exchange before dialing. A device_info that fails
        // to parse, including the empty string when body is absent, skips handleEvent entirely,
        // and processing continues.
        try {
            val deviceObject: JSONObject = JSONObject(deviceInfo)
            if (!windowCallback.handleEvent(fromId, deviceObject)) {
                return
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Same defaulting as in handleHandShake: 2 with no body, 0 when body lacks the key.
        var protocolVersion: Int = 2
        if (body != null) {
            protocolVersion = body.optInt("protocol_version")
        }
        Logger.info("receive HAND_SHAKE_RESP protocol version = " + protocolVersion)

        // Dialing happens only for a member reply and only once a VideoChat is set. Otherwise the
        // response is logged and dropped.
        if (command.optString("from_role") == "member" && ::mVideoChat.isInitialized) {
            val isOld: Boolean = protocolVersion < 2
            if (isOld) {
                // An old member is removed from the call's id sets. If that leaves callIdSet
                // empty, the call ends locally with a no-response message. Example: {m1} with m1
                // old becomes empty, so onProgress and onStateChanged(false, false) run. A null
                // set skips this check and goes on to re-send.
                mVideoChat.removeIdAndAgoraIds(fromId)
                val callIds: HashSet<String>? = mVideoChat.callIdSet
                if (callIds != null && callIds.size == 0) {
                    windowCallback.onProgress(R.string.video_call_no_response)
                    windowCallback.onStateChanged(false, false)
                    return
                }
                // Otherwise the member gets a second HAND_SHAKE flagged is_target_old with the
                // localized text. On the receiving side, handleHandShake checks body for these
                // fields and, with a non-empty text, shows it instead of replying.
                val args: MutableMap<String?, Any?> = HashMap<String?, Any?>()
                args.put("protocol_version", 2)
                args.put("is_target_old", isOld)
                args.put(
                    "target_old_desc",
                    MainApplication.getInstance().getString(R.string.video_call_member_low_version_desc)
                )
                CallMessenger.sendPeerMessage(
                    "HAND_SHAKE",
                    mVideoChat,
                    "high",
                    windowCallback.getStatus(),
                    "host",
                    fromId,
                    args,
                    mVideoChat.currentUserAgoraId,
                    true
                )
            } else {
                // Version 2 or higher: dial this member now.
                callRealMembers(fromId)
            }
        }
    }

    // 7. handle DIAL_CANCEL
    private fun handleDialCancel(userChatUuid: String) {
        // Cancels only if chat_uuid matches the current call; nothing else in the command is read.
        if (::mVideoChat.isInitialized) {
            if (userChatUuid == mVideoChat.chatUuid) {
                windowCallback.onDialCancel()
            }
        }
    }

    // 8. handle DIAL_TIMEOUT
    private fun handleDialTimeout(command: JSONObject) {
        // Removes the id in from_id from the call's id sets. There is no chat_uuid check, and
        // nothing is reported to the listener.
        val timeoutUserId: String = command.optString("from_id")

        if (::mVideoChat.isInitialized) {
            mVideoChat.removeIdAndAgoraIds(timeoutUserId)
        }
    }

    // 9. handle DIAL_FAILURE
    private fun handleDialFailure(userChatUuid: String, command: JSONObject) {
        // A DIAL_FAILURE for the current call is handed to onUserJoined with the whole command.
        if (::mVideoChat.isInitialized) {
            if (userChatUuid == mVideoChat.chatUuid) {
                windowCallback.onUserJoined(command)
            }
        }
    }

    // 10. handle DIAL_VERIFY
    private fun handleDialVerify(command: JSONObject) {
        // Forwarded unconditionally to onPraised.
        windowCallback.onPraised(command)
    }

    // 11. handle DIAL_VERIFY_RESP
    private fun handleDialVerifyResp(uuid: String, command: JSONObject) {
        // Either guard drops the response: no VideoChat yet, or a different chat_uuid.
        if (!::mVideoChat.isInitialized) {
            return
        }
        if (uuid != mVideoChat.chatUuid) {
            return
        }

        windowCallback.onLevelUpdated(command)
    }

    // 11. handle DIAL_DENY
    private fun handleDialDeny(userChatUuid: String, args: JSONObject) {
        // A DIAL_DENY for the current call goes to onBadgeUpdated; commands for other calls are
        // ignored.
        if (::mVideoChat.isInitialized) {
            if (userChatUuid == mVideoChat.chatUuid) {
                windowCallback.onBadgeUpdated(args)
            }
        }
    }

    // 12. handle DEVICE_ALIVE：回复 HAND_SHAKE
    private fun sendHandShake(userId: String, dialObject: JSONObject) {
        // Answers DEVICE_ALIVE by sending HAND_SHAKE in the host role to the command's from_id,
        // declaring protocol version 2, with windowCallback.getToken() as from_id. mode, chat_uuid
        // and is_test are copied from the DEVICE_ALIVE, so the exchange stays on the same call and
        // test setting. The receiver's handleHandShake answers with HAND_SHAKE_RESP.
        val toId: String = dialObject.optString("from_id")
        val mode: String = dialObject.optString("mode")
        val userChatUuid: String = dialObject.optString("chat_uuid")

        // build HAND_SHAKE
        val dataString: String = MessagePayload.Companion.Builder()
            .setCommand("HAND_SHAKE")
            .setVersion(0)
            .setMode(mode)
            .setInterBusinessMode("normal")
            .setChatUuid(userChatUuid)
            .setPriority("high")
            .setTargetType("p2p")
            .setTargetId(toId)
            .setFromRole("host")
            .setFromId(windowCallback.getToken())
            .setTest(dialObject.optBoolean("is_test"))
            .setTimestamp(windowCallback.getStatus())
            .build()
            .addInt("protocol_version", 2)
            .addPlatformInfo()
            .toPayloadString()

        // send
        ChatManager.getInstance().publishToUser(
            toId,
            dataString,
            HandShakeSendCallback(toId)
        )
    }

    /**
     * Broadcasts MUTE_ALL on the channel as host, with fromId in the sender slot and no arguments.
     */
    public override fun onHandsUp(fromId: String) {
        CallMessenger.sendChannelCommand(
            sessionId,
            "MUTE_ALL",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "host",
            fromId,
            null
        )
    }

    /**
     * Broadcasts CLASS_REFRESH as host, carrying config.is_systemEcho_on set to the given flag.
     */
    public override fun onAudio(deviceAecEnable: Boolean) {
        Logger.info("sendRefreshMessageToChannel, deviceAecEnable = " + deviceAecEnable)
        val config: JSONObject = JSONObject()
        config.put("is_systemEcho_on", deviceAecEnable)
        val args: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        args.put("config", config)
        CallMessenger.sendChannelCommand(
            sessionId,
            "CLASS_REFRESH",
            mVideoChat,
            "high",
            windowCallback.getStatus(),
            "host",
            mVideoChat.currentUserAgoraId,
            args
        )
    }

    /**
     * Broadcasts HANG_UP in the member role, with desc as description.
     */
    public override fun onJoin(fromId: String, desc: String) {
        val args: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        args.put("description", desc)
        CallMessenger.sendChannelCommand(
            sessionId,
            "HANG_UP",
            mVideoChat,
            "high",
            windowCallback.getStatus(),
            "member",
            fromId,
            args
        )
    }

    /**
     * Sends DIAL_FAILURE to the call's host user in the member role, with desc as description.
     */
    public override fun onOpen(desc: String) {
        val dialArgs: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        dialArgs.put("description", desc)
        CallMessenger.sendPeerCommand(
            "DIAL_FAILURE",
            mVideoChat,
            "high",
            windowCallback.getStatus(),
            "member",
            mVideoChat.hostUserId,
            dialArgs
        )
    }

    /**
     * Sends DIAL_OK to targetId in the member role with no arguments.
     */
    public override fun onClose(targetId: String) {
        CallMessenger.sendPeerMessage(
            "DIAL_OK",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "member",
            targetId,
            null,
            mVideoChat.currentUserAgoraId,
            true
        )
    }

    /**
     * Sends DIAL_VERIFY to targetId as host with no arguments. The matching answer is
     * DIAL_VERIFY_RESP, which onVerify builds and handleDialVerifyResp handles.
     */
    public override fun onKick(targetId: String) {
        CallMessenger.sendPeerCommand(
            "DIAL_VERIFY",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "host",
            targetId,
            null
        )
    }

    /**
     * Sends SELECT_MEMBER point to point to targetId. onPeerSignal broadcasts the same command on
     * the channel instead.
     */
    public override fun onSelect(fromId: String, targetId: String, selectMemberId: String) {
        val selectArgs: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        selectArgs.put("selected_member_id", selectMemberId)
        CallMessenger.sendPeerCommand(
            "SELECT_MEMBER",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "host",
            targetId,
            selectArgs,
            fromId
        )
    }

    /**
     * Broadcasts this device's info as DEVICE_INFO in the member role, with the call's chat_uuid
     * as the last argument.
     */
    public override fun onEnd() {
        val deviceInfo: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        deviceInfo.put("device_info", AppDataManager.getDeviceInfo().toJson())
        CallMessenger.sendChannelMessage(
            sessionId,
            "DEVICE_INFO",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "member",
            mVideoChat.currentUserAgoraId,
            deviceInfo,
            mVideoChat.chatUuid
        )
    }

    /**
     * Sends DIAL_TIMEOUT to targetId. The receiving handleDialTimeout removes the message's
     * from_id from its call sets.
     */
    public override fun onPeerJoin(fromId: String, targetId: String) {
        CallMessenger.sendPeerCommand(
            "DIAL_TIMEOUT",
            mVideoChat,
            "high",
            windowCallback.getStatus(),
            "member",
            targetId,
            null,
            fromId
        )
    }

    /**
     * Broadcasts HANDS_UP from the current user in the member role, with no arguments.
     */
    public override fun onSync() {
        CallMessenger.sendChannelCommand(
            sessionId,
            "HANDS_UP",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "member",
            mVideoChat.currentUserAgoraId,
            null
        )
    }

    /**
     * Sends END_ALL to every id in callIdSet as separate peer messages that share one argument
     * map. description is FREE_USER when expire is true, otherwise MANUAL. Example: {a, b} with
     * expire false gives two messages, each with MANUAL. A null or empty set sends nothing.
     */
    public override fun onMute(fromId: String, expire: Boolean) {
        val callIds: HashSet<String>? = mVideoChat.callIdSet
        if (callIds != null) {
            val desc: String = if (expire) "FREE_USER" else "MANUAL"
            val args: MutableMap<String?, Any?> = HashMap<String?, Any?>()
            args.put("description", desc)
            for (uuid in callIds) {
                CallMessenger.sendPeerCommand(
                    "END_ALL",
                    mVideoChat,
                    "high",
                    windowCallback.getStatus(),
                    "host",
                    uuid,
                    args,
                    fromId
                )
            }
        }
    }

    /**
     * Broadcasts CANCEL_HANDS_UP naming userId in member_id. The sender slot holds the current
     * user, not userId.
     */
    public override fun onLeave(userId: String) {
        val stopAll: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        stopAll.put("member_id", userId)
        CallMessenger.sendChannelCommand(
            sessionId,
            "CANCEL_HANDS_UP",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "host",
            mVideoChat.currentUserAgoraId,
            stopAll
        )
    }

    /**
     * Broadcasts END_LESSON as host with description MANUAL.
     */
    public override fun onStop() {
        val reason: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        reason.put("description", "MANUAL")
        CallMessenger.sendChannelCommand(
            sessionId,
            "END_LESSON",
            mVideoChat,
            "high",
            windowCallback.getStatus(),
            "host",
            mVideoChat.currentUserAgoraId,
            reason
        )
    }

    /**
     * Broadcasts STOP_ALL as host with no arguments.
     */
    public override fun onStopAll() {
        CallMessenger.sendChannelCommand(
            sessionId,
            "STOP_ALL",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "host",
            mVideoChat.currentUserAgoraId,
            null
        )
    }

    /**
     * Looks up userId in teamMemberList and broadcasts a SYNC_MEMBERS holding just that member,
     * with its real selected flag. buildSelectedMembers, by contrast, always writes true.
     */
    public override fun onUserLeft(userId: String) {
        var currentMember: MemberInfo? = null
        for (memberInfo in mVideoChat.teamMemberList) {
            if (memberInfo.memberUuid == userId) {
                currentMember = memberInfo
                break
            }
        }
        // When no member matches, the object stays empty and is still sent, so team_members is
        // [{}].
        val members: JSONArray = JSONArray()
        val member: JSONObject = JSONObject()
        if (currentMember != null) {
            member.put("role", currentMember.memberRole)
            member.put("selected", currentMember.memberSelected)
            member.put("user_uuid", currentMember.memberUuid)
            member.put("avatar_url", currentMember.memberIconUrl)
            member.put("display_name", currentMember.memberName)
            member.put("contact", currentMember.memberContact)
            member.put("position", currentMember.memberPosition.alias)
        }
        Logger.debug("sendSyncMemberToChannel: " + member)
        members.put(member)

        val syncMemberArgs: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        syncMemberArgs.put("team_members", members)
        CallMessenger.sendChannelCommand(
            sessionId,
            "SYNC_MEMBERS",
            mVideoChat,
            "high",
            windowCallback.getStatus(),
            "host",
            mVideoChat.currentUserAgoraId,
            syncMemberArgs
        )
    }

    public override fun onCommand(peerId: String, content: JSONObject) {
        // Both fields use optString, so a missing key becomes an empty string. An empty command
        // matches no branch in dispatchCommand and is ignored.
        val userChatUuid: String = content.optString("chat_uuid")
        val command: String = content.optString("command")

        // 投递到 handler 所在线程统一处理
        handler.post(Runnable { dispatchCommand(command, this, content, userChatUuid, peerId) })
    }

    public override fun onDeviceInfo(fromId: String) {
        // Sends DIAL_CANCEL with description USER_CANCEL to each id in callIdSet. A null or empty
        // set sends nothing, and the set itself is left unchanged.
        val dialUserIds: HashSet<String>? = mVideoChat.callIdSet
        if (dialUserIds != null) {
            val reason: MutableMap<String?, Any?> = HashMap<String?, Any?>()
            reason.put("description", "USER_CANCEL")
            for (dialUserId in dialUserIds) {
                CallMessenger.sendPeerCommand(
                    "DIAL_CANCEL",
                    mVideoChat,
                    "high",
                    windowCallback.getStatus(),
                    "host",
                    dialUserId,
                    reason,
                    fromId
                )
            }
        }
    }

    /**
     * Sends DIAL_DENY with description USER_DENY to the call's host user in the member role.
     */
    public override fun onRefresh() {
        val args: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        args.put("description", "USER_DENY")
        CallMessenger.sendPeerCommand(
            "DIAL_DENY",
            mVideoChat,
            "high",
            windowCallback.getStatus(),
            "member",
            mVideoChat.hostUserId,
            args
        )
    }

    /**
     * Broadcasts MUTE_UPDATE with the given status string, from the current user as member.
     */
    public override fun onSpeak(status: String) {
        val mute: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        mute.put("status", status)
        CallMessenger.sendChannelCommand(
            sessionId,
            "MUTE_UPDATE",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "member",
            mVideoChat.currentUserAgoraId,
            mute
        )
    }

    /**
     * Broadcasts DEVICE_INFO_RESP. toId holds host or member according to isHost and sits in the
     * slot where the other channel sends pass their role.
     */
    public override fun onStart() {
        val device_args: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        device_args.put("device_info", AppDataManager.getDeviceInfo().toJson())
        val toId: String =
            if (mVideoChat.isHost) "host" else "member"
        CallMessenger.sendChannelMessage(
            sessionId,
            "DEVICE_INFO_RESP",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            toId,
            mVideoChat.currentUserAgoraId,
            device_args,
            mVideoChat.chatUuid
        )
    }

    /**
     * Channel broadcast of SELECT_MEMBER with fromId in the sender slot; onSelect is the
     * point-to-point form.
     */
    public override fun onPeerSignal(fromId: String, selectMemberId: String) {
        val selectArgs: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        selectArgs.put("selected_member_id", selectMemberId)
        CallMessenger.sendChannelCommand(
            sessionId,
            "SELECT_MEMBER",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "host",
            fromId,
            selectArgs
        )
    }

    /**
     * Broadcasts DEVICE_SYNC with connected_id, status and description, each possibly null and put
     * into the map as is. targetId goes last, where the device-info sends pass chat_uuid.
     */
    public override fun onLessonEvent(
        targetId: String,
        status: String?,
        connectedId: String?,
        description: String?
    ) {
        val register: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        register.put("connected_id", connectedId)
        register.put("status", status)
        register.put("description", description)
        CallMessenger.sendChannelMessage(
            sessionId,
            "DEVICE_SYNC",
            mVideoChat,
            "high",
            windowCallback.getStatus(),
            "member",
            mVideoChat.currentUserAgoraId,
            register,
            targetId
        )
    }

    /**
     * Sends DIAL_VERIFY_RESP to targetId with status and alert. Only the status reject adds
     * description DUPLICATION_ACCEPT. The receiver passes it on only when chat_uuid matches.
     */
    public override fun onVerify(targetId: String, verifyStatus: String, verifyAlert: String) {
        val verify: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        verify.put("status", verifyStatus)
        verify.put("alert", verifyAlert)
        if (verifyStatus == "reject") {
            verify.put("description", "DUPLICATION_ACCEPT")
        }
        CallMessenger.sendPeerCommand(
            "DIAL_VERIFY_RESP",
            mVideoChat,
            "normal",
            windowCallback.getStatus(),
            "host",
            targetId,
            verify
        )
    }

    /**
     * Stores the call that every other method reads; the incoming handlers stay inert until this
     * first runs.
     */
    public override fun onVideoChatChanged(videoChat: VideoChat) {
        this.mVideoChat = videoChat
    }

    /**
     * HAND_SHAKE 发送回调
     */
    class HandShakeSendCallback(private val peerId: String) : ResultCallback<Void?> {
        /**
         * Delegates to onHandShakeSent, which only logs. A failure is likewise only logged, with
         * no retry.
         */
        public override fun onSuccess(responseInfo: Void?) {
            onHandShakeSent(responseInfo)
        }

        fun onHandShakeSent(responseInfo: Void?) {
            Logger.info("command msg host HAND_SHAKE send success to " + peerId)
        }

        public override fun onFailure(errorInfo: ErrorInfo) {
            Logger.error("command msg host HAND_SHAKE send failed to " + peerId + ", " + errorInfo)
        }
    }

    /**
     * HAND_SHAKE_RESP 发送回调
     */
    class HandShakeRespSendCallback(private val peerId: String) : ResultCallback<Void?> {
        /**
         * Delegates to onHandShakeRespSent, which only logs. A failure is only logged as well, and
         * the handshake is not re-sent.
         */
        public override fun onSuccess(responseInfo: Void?) {
            onHandShakeRespSent(responseInfo)
        }

        fun onHandShakeRespSent(responseInfo: Void?) {
            Logger.info("command msg receiver HAND_SHAKE_RESP send success to " + peerId)
        }

        public override fun onFailure(errorInfo: ErrorInfo) {
            Logger.error(
                "command msg receiver HAND_SHAKE_RESP send failed to " + peerId + ", " + errorInfo
            )
        }
    }

    /**
     * Holds the dispatcher, which can reach the private handlers of the instance passed in because
     * it is declared inside the class.
     */
    companion object {
        // RTM 命令分发
        private fun dispatchCommand(
            command: String,
            signalHandler: CallSignalHandler,
            args: JSONObject,
            userChatUuid: String,
            uuid: String
        ) {
            // Maps each command string to its handler. A string not listed, including the empty
            // one, falls through with no effect. SELECT_MEMBER goes to the listener without any
            // chat_uuid check.
            when (command) {
                "DEVICE_ALIVE" -> {
                    // uuid is the RTM peer id; sendHandShake addresses its reply to the from_id in
                    // the command.
                    signalHandler.sendHandShake(uuid, args)
                }

                "HAND_SHAKE" -> {
                    signalHandler.handleHandShake(args)
                }

                "HAND_SHAKE_RESP" -> {
                    signalHandler.handleHandShakeResp(args)
                }

                "DIAL_CANCEL" -> {
                    signalHandler.handleDialCancel(userChatUuid)
                }

                "DIAL_VERIFY" -> {
                    signalHandler.handleDialVerify(args)
                }

                "DIAL_VERIFY_RESP" -> {
                    signalHandler.handleDialVerifyResp(userChatUuid, args)
                }

                "DIAL_DENY" -> {
                    signalHandler.handleDialDeny(userChatUuid, args)
                }

                "DIAL_BUSY" -> {
                    signalHandler.handleDialBusy(userChatUuid, args)
                }

                "DIAL_CALL" -> {
                    signalHandler.handleDialCall(args)
                }

                "DIAL_FAILURE" -> {
                    signalHandler.handleDialFailure(userChatUuid, args)
                }

                "DIAL_TIMEOUT" -> {
                    signalHandler.handleDialTimeout(args)
                }

                "SHOW_TOAST" -> {
                    signalHandler.handleShowToast(args)
                }

                "SELECT_MEMBER" -> {
                    signalHandler.windowCallback.onSelectMember(args)
                }

                "END_ALL" -> {
                    // The same guard as the DIAL_* handlers: no VideoChat, or a different
                    // chat_uuid, drops END_ALL. It uses the qualified property reference because
                    // it runs in the companion.
                    if (!signalHandler::mVideoChat.isInitialized ||
                        userChatUuid != signalHandler.mVideoChat.chatUuid
                    ) {
                        return
                    }
                    signalHandler.windowCallback.onEndAll()
                }

                "NOT_SUPPORT" -> {
                    Logger.info("receive NOT_SUPPORT command")
                }
            }
        }
    }
}
