/*
 * Runs the invite side of a video chat inside a live room, on top of BaseChatDecorator. It reacts
 * to JSON signalling callbacks (read through from_id, chat_uuid and body fields) and to stream
 * start and delete events by updating member status, showing toasts and calling hangup. Host and
 * participant paths split on videoChat.isHost. The host inflates an invite window in
 * onMemberListChanged, loops the ringtone and logs into the room. A participant inflates a call
 * view in onCleanup with accept and hang-up buttons. Timeouts are delayed eventHandler messages
 * that are scheduled after the invite or login and removed on accept or when streams start.
 */
package videochat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.SoundPool
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.WindowLiveRoomInviteBinding
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.business.BaseChatDecorator
import com.synotor.bluemango.ui.liveroom.member.LiveMemberView
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import com.synotor.bluemango.ui.liveroom.model.VideoTalkEventData
import com.synotor.bluemango.ui.liveroom.model.parcelable.Limit
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.FileUtils
import com.synotor.bluemango.util.showFullScreen
import com.bumptech.glide.request.target.SimpleTarget
import app.logging.Logger
import org.json.JSONObject
import com.bytedance.applog.tracker.ClickTracker
import app.liveroom.engine.StreamInfo
import app.liveroom.engine.VideoChatManager
import viewclick.setOnClickAction

/**
 * Both constructor arguments go straight to BaseChatDecorator, and the same pair also builds the
 * view manager below, so both share one activity and one VideoChat.
 */
class VideoChatInviteController(
    liveRoomActivity: LiveRoomActivity,
    videoChat: VideoChat
)
    : BaseChatDecorator(liveRoomActivity, videoChat), IVideoChatMemberInviteController {

    /**
     * Root of the host's invite window, assigned in onMemberListChanged; it stays null until then
     * and is handed to removeViews either way.
     */
    private var hostView: View? = null

    /**
     * Call view for a participant, assigned in onCleanup; bindHostInfo and loadBlurAvatar
     * dereference it with !!, so they may only run after that assignment.
     */
    private var participantView: View? = null

    /**
     * Built lazily on the first showMemberList and reused afterwards; refreshMemberView does
     * nothing while it is null.
     */
    private var memberView: LiveMemberView? = null

    /**
     * The also-block registers the SoundPool load listener once, at construction, so every sample
     * that finishes loading is routed to onSoundLoaded.
     */
    private val viewManager = VideoChatViewManager(liveRoomActivity, videoChat).also {
        soundPool.setOnLoadCompleteListener(object : SoundPool.OnLoadCompleteListener {
            override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
                onSoundLoaded(videoChat, this@VideoChatInviteController, soundPool, sampleId, status)
            }
        })
    }

    /**
     * Sounds are paused before the toast, and hangup(false, false) then tears the call down and
     * removes all three views through the override below.
     */
    override fun onRoomClosed() {
        pauseAllSounds()
        showToast(R.string.video_call_cancel_msg_toast.getStringRes())
        hangup(false, false)
    }

    /**
     * Only the host prunes the sender from the call ids; the call ends once callIdSet is empty,
     * while a null set makes the == true check fail, so no hangup happens. An unknown sender
     * passes a null name to the toast.
     */
    override fun onRankUpdated(content: JSONObject) {
        val fromId = content.optString("from_id")
        val member = findMemberByAgoraId(fromId)
        showToast(R.string.video_call_toast_busy_on_video_talk.getStringWithArgs(member?.memberName))
        if (videoChat.isHost) {
            videoChat.removeIdAndAgoraIds(fromId)
            if (videoChat.callIdSet?.isEmpty() == true) {
                hangup(false, false)
            }
        }
    }

    /**
     * The vendor, defaulting to "trtc", is set on the manager before any branching, so it applies
     * even to a repeated call for the current chat_uuid.
     */
    override fun onCommentPosted(content: JSONObject) {
        val vendor = content.optString("vendor", "trtc")
        VideoChatManager.getInstance().setVideoChatSdk(vendor)
        Logger.info("onReceiveDialCall vendor = $vendor, content = $content")
        // A repeat for the current chat only re-arms the timeout when the room is not active yet;
        // it is otherwise ignored.
        if (videoChat.chatUuid == content.optString("chat_uuid")) {
            if (!roomActive) {
                scheduleTimeout()
            }
            return
        }

        val fromId = content.optString("from_id")
        // A call from the host always replaces the current channel, whatever the room state.
        if (fromId == videoChat.hostUserId) {
            repository.exitChatChannel()
            repository.onCommentPosted(content)
            return
        }

        // Another caller while connected is forwarded and announced; while not connected the
        // current channel is left and the new call is processed instead.
        if (roomActive) {
            repository.onJsonReceived(content)
            val member = findMemberByAgoraId(fromId)
            showToast(R.string.video_call_toast_received_new_call_from_other.getStringWithArgs(member?.memberName))
        } else {
            repository.exitChatChannel()
            repository.onCommentPosted(content)
        }
    }

    /**
     * Once media flows, the ringtone is stopped and the pending messages 13 and 10 scheduled in
     * onLoginSuccess are removed so they cannot fire on a live call.
     */
    override fun onStreamsStarted(streamInfos: ArrayList<StreamInfo>) {
        onStreamAdded(streamInfos)
        AnalyticsEvents.instance.sendEventDefault(liveRoomActivity.applicationContext, "video_chat_start")
        stopAllSounds()
        eventHandler?.removeMessages(13)
        eventHandler?.removeMessages(10)
        val parentView = if (videoChat.isHost) hostView else participantView
        viewManager.showView(parentView)
        if (videoChat.isHost) {
            // Only the host tracks per-member status; each stream id must have at least 36
            // characters, or substring throws.
            for (stream in streamInfos) {
                // the first 36 characters of a stream id are the member's id
                val key = stream.streamId.substring(0, 36)
                val memberInfo = memberMap[key]
                if (memberInfo != null) {
                    updateMemberStatus(memberInfo, MemberInfo.MemberStatus.TALKING)
                }
            }
        }
    }

    override fun onGiftReceived(content: JSONObject) {
        // Gift handling is entirely delegated to the repository.
        repository.handleGift(content)
    }

    /**
     * Builds the reply to a call request. A sender already TALKING gets "reject" with the busy
     * text; otherwise the device info is updated only when the model is initialized and the reply
     * is "accept" with an empty text.
     */
    override fun onPraised(content: JSONObject) {
        val fromId = content.optString("from_id")

        var result = ""
        var stat = ""
        when (isMemberTalking(fromId)) {
            true -> {
                result = R.string.video_call_dial_verify_resp_busy.getStringRes()
                stat = "reject"
            }
            false -> {
                if (modelInitialized) {
                    chatModel.updateDeviceInfo(fromId)
                }
                stat = "accept"
                result = ""
            }
        }

        val protocolVersion = content.optString("chat_uuid")
        // A chat_uuid mismatch forces "reject" regardless of status; for example, an idle sender
        // with a different uuid gets ("reject", "").
        if (protocolVersion == videoChat.chatUuid) {
            repository.onTripleReceived(fromId, stat, result)
        } else {
            repository.onTripleReceived(fromId, "reject", result)
        }
    }

    override fun onStreamDeleted(streamInfos: ArrayList<StreamInfo>) {
        super.onStreamDeleted(streamInfos)

        // When only one user entry remains after the base class removes the streams, the call ends
        // for everyone; otherwise the host resets the leaving members to NONE.
        if (streamManager.userDataList.size == 1) {
            showToast(R.string.video_call_cancel_msg_toast.getStringRes())
            Logger.debug("test, onStreamDeleted, member count == 1")
            hangup(false, false)
        } else if (videoChat.isHost) {
            for (streamInfo in streamInfos) {
                val key = streamInfo.streamId.substring(0, 36)
                val memberInfo = memberMap[key]
                if (null != memberInfo) {
                    updateMemberStatus(memberInfo, MemberInfo.MemberStatus.NONE)
                }
            }
        } else {
            // A participant hangs up with force set as soon as any deleted stream belongs to the
            // host.
            for (stream in streamInfos) {
                if (stream.userId == videoChat.hostUserId) {
                    hangup(true, false)
                }
            }
        }
    }

    /**
     * Handles a reply to a dial: "accept" reports the connection and stops; a non-empty alert is
     * shown and ends the call; any other reply only leaves the chat channel.
     */
    override fun onLevelUpdated(content: JSONObject) {
        val fromId = content.optString("from_id")
        val stat = content.optJSONObject("body")?.optString("status")
        if (!stat.isNullOrEmpty() && stat == "accept") {
            Logger.info("onReceiveDialVerifyResp, sendVideoChatStatusConnected chatUuid = ${videoChat.chatUuid}")
            liveRoomActivity.sendVideoChatStatusConnected(videoChat.chatUuid, fromId, true)
            return
        }

        val alert = content.optJSONObject("body")?.optString("alert")
        if (!alert.isNullOrEmpty()) {
            showToast(alert)
            hangup(false, false)
            return
        }

        repository.exitChatChannel()
    }

    override fun onSeatUpdated(content: JSONObject) {
        repository.handleSeatUpdate(content)
    }

    /**
     * The base hangup runs first, then the views are detached so no inflated window outlives the
     * call.
     */
    override fun hangup(force: Boolean, logout: Boolean) {
        super.hangup(force, logout)
        viewManager.removeViews(hostView, participantView, memberView)
    }

    /**
     * Same view removal as hangup, but without calling the base hangup.
     */
    override fun onHangupCleanup() {
        viewManager.removeViews(hostView, participantView, memberView)
    }

    /**
     * Prepares the participant's incoming-call screen: streamReady is set, the view is inflated
     * and filled with host info, the buttons are wired, and message 12 is posted after 30000 ms.
     * onAcceptClick and onHangupClick later clear streamReady.
     */
    override fun onCleanup() {
        streamReady = true
        participantView = viewManager.inflateCallView()
        bindHostInfo()
        val acceptView = participantView!!.findViewById<TextView>(R.id.tvAccept)
        val progress = participantView!!.findViewById<ProgressBar>(R.id.progress)
        // The progress bar is passed to the accept handler, which uses its visibility to ignore
        // repeated taps.
        acceptView.setOnClickListener { onAcceptClick(progress, this, it) }
        participantView!!.findViewById<TextView>(R.id.tvHangup).setOnClickListener { onHangupClick(this, it) }
        eventHandler?.sendEmptyMessageDelayed(12, 30000L)
    }

    /**
     * Rewires the hang-up dialog buttons on every call, replacing earlier listeners, picks
     * role-specific title and confirm text, then shows the dialog full screen.
     */
    override fun onAudioModeChanged(audioMode: Boolean) {
        hangupDialogBinding.ivClose.setOnClickListener { onDismissClick(this, it) }
        hangupDialogBinding.tvCancel.setOnClickListener { onCancelDialogClick(this, it) }
        val tvConfirm = hangupDialogBinding.tvConfirm
        tvConfirm.setOnClickListener { onConfirmHangup(this, it) }
        val tvTitle = hangupDialogBinding.tvTitle
        if (videoChat.isHost) {
            tvTitle.text = R.string.dialog_hangup_owner.getStringRes()
            tvConfirm.text = R.string.dialog_hangup_finish.getStringRes()
        } else {
            tvTitle.text = R.string.dialog_hangup_participant.getStringRes()
            tvConfirm.text = R.string.dialog_hangup_exit.getStringRes()
        }
        connectionAlertDialog.showFullScreen()
    }

    override fun onMuteStateChanged(muteState: Int) {
        // Logs in again with retry callbacks: success turns beauty on, and failure goes through
        // handleLoginFailure, which reports the failure and hangs up.
        initPlaybackUpload()
        prepareLogin(videoChat, { onRetrySuccess(this) }, { onRetryFailed(this) })
        stopAllSounds()
        initFaceDetection()
    }

    /**
     * audioStarted is set before anything else so that onSoundLoaded also plays for the host if
     * the sample finishes loading later.
     */
    override fun onMemberListChanged(count: Int, memberList: ArrayList<MemberInfo>) {
        audioStarted = true
        // Loop -1 repeats the ringtone until stopped; its stream id goes into pausedStreams so the
        // sound can be stopped later.
        val soundId = soundPool.play(soundIds[0], 1.0f, 1.0f, 0, -1, 1.0f)
        pausedStreams.add(soundId)
        val viewBinding = WindowLiveRoomInviteBinding.inflate(liveRoomActivity.layoutInflater, null, false)
        hostView = viewBinding.root
        viewManager.addView(21, viewBinding.root)
        // The local preview is attached to the new texture view before the login starts.
        VideoChatManager.getInstance().setLocalView(viewBinding.textureViewWrapper.textureView)
        prepareLogin(videoChat, { onLoginSuccess(this, memberList) }, { onLoginFailed(this) })
        initPlaybackUpload()
        viewBinding.hangupText.setOnClickAction { onCancelClick(this) }
    }

    /**
     * Same pruning as onRankUpdated, plus a no-response toast shown before the host hangs up on an
     * empty call set.
     */
    override fun onUserJoined(content: JSONObject) {
        val fromId = content.optString("from_id")
        val getUser = findMemberByAgoraId(fromId)
        showToast(R.string.video_call_toast_accept_failed.getStringWithArgs(getUser?.memberName))
        if (videoChat.isHost) {
            videoChat.removeIdAndAgoraIds(fromId)
            if (videoChat.callIdSet?.isEmpty() == true) {
                Toast.makeText(liveRoomActivity, R.string.video_call_no_response.getStringRes(), Toast.LENGTH_SHORT).show()
                hangup(false, false)
            }
        }
    }

    override fun initLeftSlideView() {
        viewManager.initSlideView()
    }

    /**
     * The member view is created once with the first limit passed in; later calls reuse it with
     * that limit. currentUserAgoraId must have at least 36 characters.
     */
    override fun showMemberList(limit: Limit) {
        if (memberView == null) {
            memberView = LiveMemberView(
                liveRoomActivity,
                videoChat.teamMemberList,
                this,
                limit,
                videoChat.currentUserAgoraId.substring(0, 36)
            )
        }
        // A local copy shadows the field so the rest of the method works on a non-null value.
        val memberView = memberView!!
        val view = memberView.rootView!!
        viewManager.addView(23, view)
        memberView.hideProgress()
    }

    /**
     * Intentionally empty for this controller.
     */
    override fun initGridView() {
    }

    override fun getMemberCount(): Int {
        // The count comes from the stream manager's user data, the same list onStreamDeleted
        // checks for a single remaining user.
        return streamManager.userDataList.size
    }

    override fun attachView(view: View) {
        viewManager.showView(view)
    }

    /**
     * Message 12 is removed before it is re-posted, so at most one 30000 ms timeout is pending.
     */
    private fun scheduleTimeout() {
        eventHandler?.removeMessages(12)
        eventHandler?.sendEmptyMessageDelayed(12, 30000L)
    }

    /**
     * Fills the participant view with the host's name, sharp avatar and blurred avatar; it
     * requires participantView to be set.
     */
    private fun bindHostInfo() {
        val ivAvatar = participantView!!.findViewById<ImageView>(R.id.ivAvatar)
        val tvSenderName = participantView!!.findViewById<TextView>(R.id.tvSenderName)
        tvSenderName.text = videoChat.hostDisplayName
        val url = videoChat.hostAvatarUrl
        Glide.with(MainApplication.getAppContext()).load(url).into(ivAvatar)
        loadBlurAvatar(url)
    }

    /**
     * With a non-empty url the bitmap loads asynchronously and is blurred in BlurAvatarTarget.
     * Otherwise the default avatar is decoded and blurred at once with the same parameters (10,
     * 0.6f).
     */
    private fun loadBlurAvatar(url: String?) {
        val ivBlurAvatar = participantView!!.findViewById<ImageView>(R.id.blurAvatar)
        if (!TextUtils.isEmpty(url)) {
            Glide.with(MainApplication.getAppContext())
                    .asBitmap()
                    .load(url)
                    .into(BlurAvatarTarget(ivBlurAvatar, this))
        } else {
            val avatar = BitmapFactory.decodeResource(liveRoomActivity.resources, R.drawable.me_default_avatar)
            ivBlurAvatar.setImageBitmap(FileUtils.blurBitmap(liveRoomActivity, avatar, 10, 0.6f))
        }
    }

    /**
     * Host-side cancel: notifies the repository, reports a "cancel" talk event with the next
     * sequence number and maxMembers, shows the timeout toast, then hangs up without force.
     */
    private fun onCancelClick(controller: VideoChatInviteController) {
        controller.repository.onTextReceived(controller.videoChat.hostUserId)
        val data = VideoTalkEventData(controller.videoChat.chatUuid, "cancel", BaseChatDecorator.eventSequence.next())
        data.description = "cancel"
        data.maxMember = controller.maxMembers
        controller.liveRoomActivity.handleTalkEvent(data)
        controller.showToast(R.string.video_call_response_timeout_toast.getStringRes())
        controller.hangup(false, false)
    }

    /**
     * Glide target that blurs the loaded bitmap with the same parameters as the default-avatar
     * path before showing it.
     */
    private class BlurAvatarTarget(
        private val imageView: ImageView,
        private val controller: VideoChatInviteController
    ) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.setImageBitmap(FileUtils.blurBitmap(controller.liveRoomActivity, resource, 10, 0.6f))
        }

    }

    /**
     * A visible progress bar means an accept is already in progress, so the tap is ignored.
     * Otherwise the 30000 ms timeout is removed before the accept is sent.
     */
    private fun onAcceptClick(bar: ProgressBar, controller: VideoChatInviteController, view: View) {
        ClickTracker.trackClick(view)
        if (bar.visibility == View.VISIBLE) return
        controller.eventHandler?.removeMessages(12)
        bar.visibility = View.VISIBLE
        // Accepted: the call's first streams set its room up (startFirstStream), as a caller's do.
        controller.streamReady = false
        controller.repository.onDialAccepted(controller.videoChat.currentUserAgoraId, controller.videoChat.hostUserId)
    }

    /**
     * Rejecting clears streamReady, sends the refusal with the protocol version and both ids, then
     * hangs up without force.
     */
    private fun onHangupClick(controller: VideoChatInviteController, view: View) {
        ClickTracker.trackClick(view)
        controller.streamReady = false
        controller.repository.onCodeReceived(controller.videoChat.protocolVersion, controller.videoChat.currentUserAgoraId, controller.videoChat.hostUserId)
        controller.showToast(R.string.video_call_state_denied.getStringRes())
        controller.hangup(false, false)
    }

    /**
     * An unknown user counts as not talking, so onPraised sends "accept" for them.
     */
    private fun isMemberTalking(userId: String): Boolean {
        val member = findMemberByAgoraId(userId) ?: return false
        return MemberInfo.MemberStatus.TALKING == member.memberStatus
    }

    /**
     * An active room adds the chosen members as a one-to-many call; otherwise they are only
     * invited. The member view is dismissed in both cases.
     */
    private fun refreshMembers(controller: VideoChatInviteController, memberList: ArrayList<MemberInfo>) {
        if (controller.roomActive) {
            controller.startOneToMany(memberList)
        } else {
            controller.inviteMembers(memberList)
        }
        controller.dismissMemberView()
    }

    private fun refreshMemberView(controller: VideoChatInviteController) {
        controller.memberView?.refreshMemberList()
    }

    /**
     * Both the close icon and cancel only dismiss the dialog; the call is left running.
     */
    private fun onDismissClick(controller: VideoChatInviteController, view: View) {
        ClickTracker.trackClick(view)
        controller.connectionAlertDialog.dismiss()
    }

    private fun onCancelDialogClick(controller: VideoChatInviteController, view: View) {
        ClickTracker.trackClick(view)
        controller.connectionAlertDialog.dismiss()
    }

    /**
     * A manual end reports duration and network conditions first, then the host and the
     * participant send different repository messages, and the hangup sets both force and logout.
     */
    private fun onConfirmHangup(controller: VideoChatInviteController, it: View) {
        ClickTracker.trackClick(it)
        controller.connectionAlertDialog.dismiss()
        val data = VideoTalkEventData(controller.videoChat.chatUuid, "end", BaseChatDecorator.eventSequence.next())
        data.duration = controller.durationCounter.get()
        data.networkConditions = controller.networkStats.conditions
        data.networkConditionsTRTC = controller.networkStats.trtcConditions
        data.description = "manual"
        data.maxMember = controller.maxMembers
        controller.liveRoomActivity.handleTalkEvent(data)
        if (controller.videoChat.isHost) {
            controller.repository.onPlayerStateChanged(controller.videoChat.protocolVersion, controller.videoChat.currentUserAgoraId, false)
        } else {
            controller.repository.onDialRejected(controller.videoChat.protocolVersion, controller.videoChat.currentUserAgoraId, "MANUAL")
        }
        controller.hangup(true, true)
    }

    private fun onRetrySuccess(controller: VideoChatInviteController) {
        // After a successful retry login the beauty effect is switched on.
        controller.setBeautyOn()
    }

    private fun onRetryFailed(controller: VideoChatInviteController) {
        controller.handleLoginFailure()
    }

    /**
     * roomActive is cleared before the failure is reported, so later signals take the
     * not-connected branches.
     */
    private fun handleLoginFailure() {
        roomActive = false
        liveRoomActivity.toast(R.string.video_call_login_room_fail_toast)
        val data = VideoTalkEventData(videoChat.chatUuid, "cancel", BaseChatDecorator.eventSequence.next())
        data.description = "zego_enter_room_failed"
        data.maxMember = maxMembers
        liveRoomActivity.handleTalkEvent(data)
        hangup(true, false)
    }

    /**
     * The member list is sent only for protocol version 2; messages 13 and 10 are posted at 40000
     * ms and 60000 ms and removed in onStreamsStarted if streams arrive first.
     */
    private fun onLoginSuccess(controller: VideoChatInviteController, memberList: ArrayList<MemberInfo>) {
        Logger.info("calling decorator login chat room success")
        if (controller.videoChat.protocolVersion == 2) {
            controller.repository.onListLoaded(memberList)
        }
        controller.eventHandler?.sendEmptyMessageDelayed(13, 40000L)
        controller.eventHandler?.sendEmptyMessageDelayed(10, 60000L)
    }

    /**
     * A failed first login reports a cancel with its own description and forces a hangup.
     */
    private fun onLoginFailed(controller: VideoChatInviteController) {
        Logger.error("sender login video chat room failed")
        val data = VideoTalkEventData(controller.videoChat.chatUuid, "cancel", BaseChatDecorator.eventSequence.next())
        data.description = "zego_create_room_failed"
        data.maxMember = controller.maxMembers
        controller.liveRoomActivity.handleTalkEvent(data)
        controller.hangup(true, false)
    }

    /**
     * The host plays nothing until onMemberListChanged sets audioStarted; a participant plays as
     * soon as any sample loads. sampleId and status are not checked, and soundIds[0] is always the
     * sample played.
     */
    private fun onSoundLoaded(chat: VideoChat, controller: VideoChatInviteController, pool: SoundPool, sampleId: Int, status: Int) {
        if (chat.isHost && !controller.audioStarted) return

        val soundId = pool.play(controller.soundIds[0], 1.0f, 1.0f, 0, -1, 1.0f)
        controller.pausedStreams.add(soundId)
    }

    override fun addViewToWindow(params: WindowManager.LayoutParams, view: View) {
        viewManager.addViewToWindow(params, view)
    }

    fun inviteMembers(memberList: ArrayList<MemberInfo>) {
        // Only sends the invitation through the activity; member status is left unchanged here.
        liveRoomActivity.inviteToChat(videoChat.chatUuid, memberList)
    }

    fun startOneToMany(memberList: ArrayList<MemberInfo>) {
        repository.callSelectedMember(memberList, videoChat.currentUserAgoraId, "1vn")
        // uiMode is set to "1vn" after the call request has gone to the repository.
        videoChat.uiMode = "1vn"
    }

    /**
     * Hides the progress bar, detaches the member view and resets the activity's window mode; the
     * view object is kept for reuse.
     */
    override fun dismissMemberView() {
        memberView?.hideProgress()
        viewManager.removeMemberView(memberView)
        liveRoomActivity.resetWindowMode()
    }

    override fun checkMemberStatus(memberList: ArrayList<MemberInfo>) {
        Logger.info("--->>> check out member status, isConnected = $roomActive")
        // The refresh is posted to the UI thread because it touches views.
        liveRoomActivity.runOnUiThread { refreshMembers(this, memberList) }
    }

    override fun updateMemberStatus(memberInfo: MemberInfo, newStatus: MemberInfo.MemberStatus) {
        super.updateMemberStatus(memberInfo, newStatus)
        // The base class updates the status first; the list redraw is posted to the UI thread.
        liveRoomActivity.runOnUiThread { refreshMemberView(this) }
    }

    /**
     * A refusal is ignored when the room is active, a call id contains the sender's 36-character
     * prefix and that sender is already TALKING.
     */
    override fun onBadgeUpdated(content: JSONObject) {
        val fromId = content.optString("from_id")
        val getUser = findMemberByAgoraId(fromId)
        if (roomActive && videoChat.callIdSet != null) {
            val agoraId = fromId.substring(0, 36)
            for (callId in videoChat.callIdSet!!) {
                if (callId.contains(agoraId) && MemberInfo.MemberStatus.TALKING == getUser?.memberStatus) return
            }
        }
        // Otherwise the refusal is shown, the host marks the member DENYED, the sender's ids are
        // removed, and an empty call set ends the call.
        showToast(R.string.video_call_toast_refuse_your_video_talk_invite.getStringWithArgs(getUser?.memberName))
        if (videoChat.isHost && getUser != null) {
            updateMemberStatus(getUser, MemberInfo.MemberStatus.DENYED)
        }
        videoChat.removeIdAndAgoraIds(fromId)
        if (videoChat.callIdSet != null) {
            if (videoChat.callIdSet!!.isEmpty()) {
                hangup(false, false)
            }
        }
    }
}
