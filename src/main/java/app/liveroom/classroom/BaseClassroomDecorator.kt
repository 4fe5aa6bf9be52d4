/*
 * Adds classroom behaviour for a lesson on top of the chat decorator. It seeds the stream list
 * with host and self entries, turns stream updates into member entries, tracks whether the host is
 * present, and schedules checks for a missing host and for the end of the lesson.
 * onMuteStateChanged initializes the video chat manager, logs in on the event handler and then
 * hands off to the subclass through startLessonAfterLogin. Stream callbacks pass through
 * handleStreamInfo into screen-share, host or member handling, and postMemberChange then notifies
 * the model. Several methods share streamManager.userDataList and treat index 0 as the host entry.
 */
package app.liveroom.classroom

import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import app.liveroom.engine.LiveRoomEngine
import app.liveroom.engine.ResolutionWrapper
import app.liveroom.engine.StreamInfo
import app.liveroom.engine.VideoChatManager
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.business.BaseChatDecorator
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.UserData
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import com.synotor.bluemango.ui.liveroom.model.VideoTalkEventData
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.showFullScreen
import com.bytedance.applog.tracker.ClickTracker
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 *
 * LiveRoomDecorator的功能扩展子类，主要处理有VideoChat的情景
 *
 */
abstract class BaseClassroomDecorator(liveRoomActivity: LiveRoomActivity, videoChat: VideoChat) : BaseChatDecorator(liveRoomActivity, videoChat) {

    /**
     * Construction throws ClassCastException unless videoChat is a Lesson.
     */
    protected val lesson: Lesson = videoChat as Lesson
    /**
     * Cleared by onHostChanged just before it hangs up.
     */
    protected val classroomActive = AtomicBoolean(false)
    private val lessonType: String = lesson.lessonInfo.type
    private val countdownType: String = videoChat.lessonConfig.countdownType
    /**
     * True only when the lesson type string is exactly "assistant".
     */
    private val isAssistant = "assistant" == lessonType

    protected var chronometer: Chronometer? = null
    protected var elapsedStartTime: Long = 0
        /**
         * Set only in onMuteStateChanged, from the monotonic clock since boot, so wall-clock
         * changes do not shift it.
         */
        private set
    /**
     * onHostChanged removes this from eventHandler so it cannot fire after hangup.
     */
    protected var pendingRunnable: Runnable? = null

    /**
     * Stays true until the first onStreamsUpdated finishes, and becomes true again when the host
     * is left alone in onStreamsAdded.
     */
    private var firstStreamSync = true
    /**
     * After the first sync, this lets releaseVideoChatUi run only once.
     */
    private var memberThresholdReached = false

    abstract fun startLessonAfterLogin(countdown: Int)

    abstract fun isLessonTimeout(): Boolean

    protected fun isDescTeacherMode() = countdownType == "DESC_TEACHER"

    fun reportLectureTime(lectureDuration: Long?, maxCount: Int) {
        liveRoomActivity.showHostLateInfo(lectureDuration, maxCount)
    }

    protected fun showLessonBeginTime(startTime: Long) {
        if (startTime > 0) {
            val startMsg = getStringWithArgs(R.string.classroom_lesson_begin, DateUtils.formatTime(startTime))
            chronometer?.text = startMsg
        }
    }

    /**
     * Despite its local name, startTime holds the lesson end time, so the result is the
     * milliseconds left. For example, an end of 10:50 and a server time of 10:20 give 1,800,000.
     * The result is negative once the end has passed. If the end time fails to parse, it returns 0
     * and leaves countDownTime unchanged.
     */
    protected fun updateCountDown(serverTime: Long): Long {
        val endTime = DateUtils.parseUtcDate(lesson.lessonInfo.endTime) ?: return 0
        val startTime = endTime.time

        val duration = startTime - serverTime
        videoChat.countDownTime = duration
        return duration
    }

    /**
     * Integer seconds between start and end, so a 45-minute lesson gives 2700. Returns -1 when
     * either time fails to parse.
     */
    val lessonDurationSeconds: Long get() {
        val start = DateUtils.parseUtcDate(lesson.lessonInfo.startTime)
        val end = DateUtils.parseUtcDate(lesson.lessonInfo.endTime)
        return if (start != null && end != null) (end.time - start.time) / 1000 else -1
    }

    private fun showWaitingHint() {
        Logger.instance.debug("isAssistant = $isAssistant")
        // The host always gets the hint; a non-host gets it only in assistant lessons.
        if (isAssistant && !videoChat.isHost) {
            //辅导老师 ＋ 学员
            liveRoomActivity.showClassWaiting(getWaitingHintText())
        } else if (videoChat.isHost) {
            //老师
            liveRoomActivity.showClassWaiting(getWaitingHintText())
        }
    }

    override fun checkDuplicateDevice(stream: StreamInfo) {
        val streamId = stream.streamId
        // Stream ids are expected to begin with a 36-character user id; a shorter id makes
        // substring throw.
        val userId = streamId.substring(0, 36)
        Logger.instance.info("check stream if add streamId = $streamId added from other device.")

        // The user's own id containing this prefix means the same account has joined from another
        // device, so this device leaves.
        if (videoChat.currentUserAgoraId.contains(userId)) {
            //如果进入教室者ID包含agora key中的前五段，则log双人设备进入教室
            AnalyticsEvents.instance.trackEvent(liveRoomActivity.applicationContext, "multi_device_enter_classroom_alert", userId)
            hangup(false, false)
            showCenterToast(getStringRes(R.string.classroom_same_user_enter_lesson))
        }
    }

    override fun onAudioModeChanged(isMultiUserMode: Boolean) {
        setupHangupDialog(isMultiUserMode)
    }

    /**
     * The host entry goes first, so it ends up at the front of the list that later code reads as
     * index 0.
     */
    protected fun initClassroomState() {
        val streamList = ArrayList<StreamInfo>()
        //先将Host添加进联麦
        val host = StreamInfo()
        host.streamId = videoChat.hostUserId
        host.username = videoChat.hostDisplayName
        streamList.add(host)

        if (videoChat.isHost) {
            // The list holds a reference to host, so changing streamId here also updates the entry
            // already added. hostUserId is rewritten so later matches use this device's id.
            host.streamId = videoChat.currentUserAgoraId
            videoChat.hostUserId = videoChat.currentUserAgoraId
        } else {
            //如果自己为学员&辅导老师
            addSelfToStreamList(streamList)
        }

        onStreamAdded(streamList)

        //设置当前房间ID为自己
        repository.onTitleChanged(liveRoomActivity.getCurrentUserId3())

        // A host who finds at least one other user hides the waiting screen.
        if (videoChat.isHost && streamManager.userDataList.size > 1) {
            //主讲老师进入房间，展示学员视图
            clearHostAbsentState()
        }
    }

    private fun addSelfToStreamList(streamList: ArrayList<StreamInfo>) {
        scheduleHostAbsentCheck()
        // The absent-host check is always scheduled, but the self entry is added only when
        // isDeviceAecEnabled is true.
        if (isDeviceAecEnabled()) {
            addSelfStreamInfo(streamList)
        }
    }

    /**
     * 老师未进入教室时，在限定时间后检查老师是否缺席
     */
    private fun scheduleHostAbsentCheck() {
        // Nothing is scheduled after timeout, when no limit is set (zero or less), or when the
        // teacher has already joined.
        if (isLessonTimeout()) return
        if (lesson.lessonInfo.ownerMissingTimeLimit <= 0 || lesson.lessonInfo.isTeacherJoined) {
            return
        }
        val serverTime = lesson.serverTime
        val lessonStartDate = DateUtils.parseUtcDate(lesson.lessonInfo.startTime)
        if (lessonStartDate != null) {
            // The limit is in minutes. For example, a start of 10:00, a limit of 5 and a server
            // time of 10:02 leave 180,000 ms, which is posted as 190,000 with the extra 10 s. A
            // result of zero or less runs the check at once, and an unparseable start schedules
            // nothing.
            val lateMiss = lesson.lessonInfo.ownerMissingTimeLimit * 60_000L
            val hostAbsentDuration = lessonStartDate.time + lateMiss - serverTime
            Logger.instance.info("host absent duration = $hostAbsentDuration")
            if (hostAbsentDuration > 0) {
                Logger.instance.info("post detect host not enter classroom, duration = $hostAbsentDuration")
                eventHandler?.postDelayed(hostAbsentRunnable, hostAbsentDuration + 10_000)
            } else {
                eventHandler?.post(hostAbsentRunnable)
            }
        }
    }

    /**
     * onHostRejoined removes this runnable, so a host arriving before the deadline cancels the
     * exit.
     */
    private val hostAbsentRunnable = Runnable {
        Logger.instance.warn("host is absent, exit now")
        liveRoomActivity.showHostAbsentDialog {
            //老师设定时间内未进入教室
            liveRoomActivity.sendRoomDescription(videoChat.chatUuid, "owner_missing_time_exceeded")
            hangup(false, false)
        }
    }

    override fun onStreamsUpdated(streamList: ArrayList<StreamInfo>) {
        // In practice mode the streams are handled last to first. Either way, ids shorter than 36
        // characters are skipped because handleStreamInfo takes a 36-character prefix.
        if (chatModel.isPracticeMode()) {
            //练习模式从后往前显示
            for (i in streamList.indices.reversed()) {
                val stream = streamList[i]
                val streamId = stream.streamId
                //36为UUID长度
                if (streamId.length < 36) {
                    continue
                }
                handleStreamInfo(stream)
            }
        } else {
            for (stream in streamList) {
                val streamId = stream.streamId
                if (streamId.length < 36) {
                    continue
                }
                handleStreamInfo(stream)
            }
        }

        if (videoChat.isHost) {
            // Only the host tracks the stream-count threshold.
            checkStreamThreshold(streamList)
        }
        postMemberChange()
        scheduleScreenshots()
        // This is cleared after checkStreamThreshold, so the first update takes the first-sync
        // branch.
        firstStreamSync = false
    }

    override fun onStreamsRemoved(streamList: ArrayList<StreamInfo>) {
        // A removed stream can change the user's own mic entry and may mean the host left near or
        // after the end, so both are rechecked.
        refreshMicStatus()
        checkLessonEndTime()
    }

    override fun onStreamsAdded(streamList: ArrayList<StreamInfo>) {
        // The received list is scanned for the host's stream id before the superclass handles it.
        handleStreamsDeleted(streamList)
        super.onStreamsAdded(streamList)

        // A host alone in the list sees the waiting hint again, and the next update repeats the
        // first-sync logic.
        if (videoChat.isHost && streamManager.userDataList.size == 1) {
            liveRoomActivity.showClassWaiting(getWaitingHintText())
            firstStreamSync = true
        }
    }

    override fun initGridView() {}

    override fun initLeftSlideView() {
        showWaitingHint()
    }

    private fun checkStreamThreshold(streamList: ArrayList<StreamInfo>) {
        // On the first sync, the first stream becomes current, and more than two known streams
        // release the UI. Later syncs release it only once, gated by memberThresholdReached.
        if (firstStreamSync) {
            //首次进入教室
            if (streamList.size > 0) {
                val currentStreamId = streamList[0].streamId
                streamManager.currentStreamId = currentStreamId
                if (streamManager.streamSet.size > 2) {
                    memberThresholdReached = true
                    liveRoomActivity.releaseVideoChatUi()
                }
            }
        } else {
            if (streamManager.streamSet.size > 2) {
                if (!memberThresholdReached) {
                    memberThresholdReached = true
                    liveRoomActivity.releaseVideoChatUi()
                }
            }
        }
    }

    override fun onMuteStateChanged(muteState: Int) {
        elapsedStartTime = SystemClock.elapsedRealtime()
        val resWrapper = ResolutionWrapper(videoChat.config.resolutionLevel)
        // The completion callback posts to eventHandler, so playback upload, sound stop and login
        // run there. initFaceDetection runs right away without waiting for init.
        VideoChatManager.getOrCreate().init(liveRoomActivity, resWrapper, videoChat.resolutionMap) {
            eventHandler?.post {
                initPlaybackUpload()
                stopAllSounds()
                AnalyticsEvents.instance.trackEvent(liveRoomActivity.applicationContext, "video_chat_start")
                realLoginChatRoom(muteState)
            }
        }
        initFaceDetection()
    }

    private fun realLoginChatRoom(muteMicState: Int) {
        // On success, beauty is enabled before the subclass starts the lesson with the mute state.
        // A failure is only logged.
        prepareLogin(videoChat, {
            Logger.instance.info("BaseClassroomDecorator realLoginChatRoom, login success, lessonType = $lessonType")
            setBeautyOn()
            startLessonAfterLogin(muteMicState)
        }, {
            Logger.instance.info("baseClassroomDecorator realLoginChatRoom, login fail, lessonType = $lessonType")
        })
    }

    override fun onHostChanged() {
        classroomActive.set(false)
        // Any pending runnable is cancelled before hangup so it cannot run against a closed room.
        pendingRunnable?.let {
            eventHandler?.removeCallbacks(it)
        }
        hangup(false, false)
        showCenterToast(getStringRes(R.string.classroom_receive_end_lesson_alert))
    }

    override fun onSeatUpdated(content: JSONObject) {
        handleDeviceUpdate(content)
    }

    override fun onGiftReceived(content: JSONObject) {
        // A gift message also carries device info. After updating it, the repository is told the
        // action finished.
        handleDeviceUpdate(content)
        repository.onFinished()
    }

    /**
     * 根据消息中的设备信息更新麦位
     */
    private fun handleDeviceUpdate(content: JSONObject) {
        // optString gives an empty string when from_id is absent. Without body.device_info, no
        // update is made.
        val userId = content.optString("from_id")
        val body = content.optJSONObject("body")
        val deviceInfo = body?.optJSONObject("device_info")
        Logger.instance.info("receive [${content.optString("command")}] update = $userId deviceInfo = $deviceInfo")
        deviceInfo?.let { onDeviceInfoReceived(userId, it) }
    }

    private fun handleStreamInfo(stream: StreamInfo) {
        val streamId = stream.streamId
        val userId = streamId.substring(0, 36)
        // The repository's audio state is reset before every stream is handled.
        resetAudioState()
        // Ids containing "share_screen" take the screen-share path; all others are matched against
        // the host.
        if (streamId.contains("share_screen")) {
            //开启分享屏幕，如果开启分享屏幕，changeUI
            startShareScreen(streamId, userId)
        } else {
            updateHostStream(streamId, stream, userId)
        }
    }

    private fun updateHostStream(streamId: String, stream: StreamInfo, userId: String) {
        // hostUserId may hold a full stream id, so contains matches it against the 36-character
        // user prefix.
        if (videoChat.hostUserId.contains(userId)) {
            //老师进入教室
            clearHostAbsentState()
            onHostRejoined(streamId)
            memberMap[userId]?.streamId = streamId
            return
        }
        // The stream id is passed as addMember's userId argument.
        addMember(streamId, memberMap[userId], stream)
    }

    private fun resetAudioState() {
        repository.onCancelled()
    }

    private fun refreshMicStatus() {
        // The mic is treated as open when the user's own id is not in the list.
        val micOpen = streamManager.userDataList.firstOrNull {
            it.userId == videoChat.currentUserAgoraId
        }?.micEnable ?: true
        repository.onEnabledChanged(micOpen)
    }

    private fun sendManualLeaveEvent() {
        // Reports an "end" event marked "manual", with the counters' current values and the
        // network reports.
        val event = VideoTalkEventData(videoChat.chatUuid, "end", BaseChatDecorator.nextEventSequence()).apply {
            description = "manual"
            lectureTime = (lectureCounter.get())
            networkConditions = (networkStats.buildReport())
            networkConditionsTRTC = (networkStats.getNetworkReport())
            duration = (durationCounter.get())
            maxMember = (maxMembers)
        }
        liveRoomActivity.handleTalkEvent(event)
    }

    private fun setupHangupDialog(isMultiUserMode: Boolean) {
        val isHost = lesson.isHost
        // Captured once when the dialog is set up, and only for the host. The confirm handler
        // instead calls isLessonTimeout again at click time.
        val classroomTimeout = if (isHost) isLessonTimeout() else false
        if (isMultiUserMode) {
            hangupBinding.ivClose.setOnClickListener {
                ClickTracker.track(it)
                connectionAlertDialog.dismiss()
            }
            hangupBinding.tvCancel.setOnClickListener {
                ClickTracker.track(it)
                connectionAlertDialog.dismiss()
                val isTeachingMode = lessonType == "assistant" || lessonType == "master"
                // Cancel works as a temporary leave only for a host in a lesson type other than
                // assistant or master, before timeout. Otherwise it only dismisses.
                if (isHost && !isTeachingMode && !classroomTimeout) {
                    //双人模式临时下课逻辑
                    Logger.instance.info("manual leave class with click tvCancel (暂时离开)")
                    sendManualLeaveEvent()
                    hangup(false, false)
                }
            }
            hangupBinding.tvConfirm.setOnClickListener {
                ClickTracker.track(it)
                connectionAlertDialog.dismiss()
                sendManualLeaveEvent()
                // For assistant and master lessons, the host ends the owner session only after
                // timeout. For other types, the host always ends it. Everyone then hangs up with
                // both flags true.
                if (lessonType == "master" || lessonType == "assistant") {
                    //双人模式主动挂断
                    if (isHost && isLessonTimeout()) finishOwnerSession()
                } else if (isHost) {
                    finishOwnerSession()
                }
                Logger.instance.info("manual leave class with click tvConfirm")
                hangup(true, true)
            }
        } else {
            // In single-user mode it hangs up at once; the dialog text is still updated and the
            // dialog is shown afterwards.
            hangup(true, true)
        }
        updateHangupDialog(classroomTimeout)
        connectionAlertDialog.showFullScreen()
    }

    private fun updateHangupDialog(timeout: Boolean) {
        val tvTitle = hangupBinding.tvTitle
        val tvConfirm = hangupBinding.tvConfirm
        val tvCancel = hangupBinding.tvCancel
        val isTeachingMode = lessonType == "assistant" || lessonType == "master"
        // A non-host gets the participant title and an exit button, and the cancel text is left
        // unchanged.
        if (!videoChat.isHost) {
            tvCancel.visibility = View.VISIBLE
            tvTitle.text = getStringRes(R.string.dialog_hangup_participant)
            tvConfirm.text = getStringRes(R.string.dialog_hangup_exit)
        } else {
            if (isTeachingMode) {
                //双人模式
                tvCancel.visibility = View.VISIBLE
                if (!timeout) {
                    tvTitle.text = getStringRes(R.string.dialog_hangup_participant)
                    tvCancel.text = getStringRes(R.string.alert_default_cancel)
                    tvConfirm.text = getStringRes(R.string.dialog_hangup_exit)
                } else {
                    tvTitle.text = getStringRes(R.string.classroom_hangup_dialog_title)
                    tvCancel.text = getStringRes(R.string.alert_default_cancel)
                    tvConfirm.text = getStringRes(R.string.classroom_end_lesson)
                }
            } else {
                //一般模式
                tvCancel.visibility = View.VISIBLE
                tvTitle.text = getStringRes(R.string.classroom_hangup_dialog_title)
                tvConfirm.text = getStringRes(R.string.classroom_end_lesson)
                // For a normal-mode host, cancel reads "leave for a while" before timeout and
                // plain cancel after it.
                if (timeout) {
                    tvCancel.text = getStringRes(R.string.alert_default_cancel)
                } else {
                    tvCancel.text = getStringRes(R.string.classroom_leave_for_a_while)
                }
            }
        }
    }

    /**
     * Students in assistant lessons get a different wait text from other students. Hosts always
     * get the wait-for-student text.
     */
    private fun getWaitingHintText() = when {
        !videoChat.isHost -> {
            //当前为学员
            if (lessonType == "assistant") {
                getStringRes(R.string.classroom_wait_for_teacher_come)
            } else {
                getStringRes(R.string.classroom_wait_for_teacher)
            }
        }
        else -> {
            //当前为老师
            getStringRes(R.string.classroom_wait_for_student)
        }
    }

    open fun addMember(userId: String, member: MemberInfo?, stream: StreamInfo) {
        val userData = UserData()
        userData.userId = userId
        member?.let {
            // The member's streamId is overwritten with the stream id passed in.
            it.streamId = userId
            userData.username = it.memberName
            userData.userAvatar = it.memberIconUrl
        }
        userData.extraInfo = stream.extraInfo
        Logger.instance.info("addMember, streamId = $userId, data = $userData")
        //避免重复收到视频流信息
        if (!streamManager.userDataList.contains(userData)) {
            insertUserData(userData)
        }
        if (videoChat.isHost) {
            // Only the host tracks stream ids and updates audio routing.
            streamManager.streamSet.add(userId)
            chatModel.updateAudioRouting(userId)
        }
    }

    open fun postMemberChange() {
        chatModel.enterMultiUserUi()
        VideoChatManager.getOrCreate().sendOrientationExtraInfo()
        if (videoChat.isHost) {
            //起码两个人
            if (streamManager.userDataList.size > 1) {
                clearHostAbsentState()
            }
            val listSize = streamManager.userDataList.size
            Logger.instance.info("post member change event, max people = $maxMembers, size = $listSize")
            // The host reports each membership change with the running duration and maxMembers.
            val event = VideoTalkEventData(videoChat.chatUuid, "member_change", BaseChatDecorator.nextEventSequence()).apply {
                description = "member added"
                duration = (durationCounter.get())
                maxMember = (maxMembers)
            }
            liveRoomActivity.handleTalkEvent(event)
        }

        chatModel.notifyUserDataListChanged()
    }

    private fun insertUserData(data: UserData) {
        // A host list of size one means the first other member is arriving, so presence is
        // reported first.
        if (videoChat.isHost && streamManager.userDataList.size == 1) {
            reportHostPresence()
        }
        if (!chatModel.isPracticeMode()) {
            streamManager.userDataList.add(data)
        } else {
            //练习模式，应该是自己的界面添加到最前
            val positionOffset = if (videoChat.isHost) 1 else 2
            Logger.instance.info("add user ${data.username} with offset $positionOffset, current size = ${streamManager.userDataList.size}")
            if (streamManager.userDataList.size >= positionOffset) {
                streamManager.userDataList.add(positionOffset, data)
            } else {
                streamManager.userDataList.add(data)
            }
        }
    }

    private fun startShareScreen(streamId: String, userId: String) {
        // The old main stream stops before the share stream becomes main, current and secondary.
        // The engine then switches to HostRole on that stream.
        chatModel.stopPlayingStream(streamManager.mainStreamId)
        streamManager.isStreaming = true
        streamManager.secondaryStreamId = streamId
        streamManager.currentStreamId = streamId
        streamManager.mainStreamId = streamId
        streamManager.streamSet.add(streamId)

        VideoChatManager.getOrCreate().switchRole(LiveRoomEngine.RoomRole.HostRole, streamId)
        chatModel.replaceStreamId(streamId, userId)
    }

    private fun reportHostPresence() {
        if (!videoChat.isHost) return
        // This cancels the lecture chat tied to this chat uuid.
        liveRoomActivity.cancelLectureChat(videoChat.chatUuid)
    }

    private fun checkLessonEndTime() {
        // After timeout, it checks right away whether the host is gone.
        if (isLessonTimeout()) {
            //已经过下课时间, 老师离开则退出
            Logger.instance.info("checkIfNeedHangup, lesson is timeout, so exit if teacher leave")
            exitIfHostOffline()
            return
        }
        val serverTime = lesson.serverTime
        val endTime = DateUtils.parseUtcDate(lesson.lessonInfo.endTime)
        if (!isDescTeacherMode() && endTime != null) {
            //上课时长以预定时间为准
            val duration = endTime.time - serverTime
            Logger.instance.info("post leave lesson delay succeed")
            eventHandler?.postDelayed({
                Logger.instance.info("lesson is now finished, hangup if teacher leave")
                exitIfHostOffline()
            }, duration)
        } else {
            Logger.instance.error("unexpected error, endTime = $endTime, isTeacherDESCMode = ${isDescTeacherMode()}")
        }
    }

    open fun onHostExit() {
        Logger.instance.info("hostExitClassroom")
        if (isAssistant) {
            liveRoomActivity.showClassWaiting(getWaitingHintText())
        } else {
            liveRoomActivity.showClassWaiting(getWaitingHintText())
        }
        // This assumes the host is at index 0; an empty list throws here.
        val hostUser = streamManager.userDataList[0]
        hostUser.isOffline = true
        // With the host gone, the user's own stream becomes the secondary and current stream.
        streamManager.secondaryStreamId = videoChat.currentUserAgoraId
        streamManager.currentStreamId = videoChat.currentUserAgoraId
    }

    protected fun exitIfHostOffline() {
        val users = streamManager.userDataList
        // An empty list counts as the host being offline, which sends the overtime description and
        // leaves.
        if (users.size == 0 || users[0].isOffline) {
            Logger.instance.info("Host state: offline, userDataList size ${users.size}, exit now")
            liveRoomActivity.sendRoomDescription(videoChat.chatUuid, "overtime_owner_disconnected")
            hangup(false, false)
            showCenterToast(getStringRes(R.string.classroom_lesson_has_ended))
        } else {
            Logger.instance.info("Host state: online, userDataList.size ${users.size}")
        }
    }

    private fun addSelfStreamInfo(streamList: ArrayList<StreamInfo>) {
        //添加自己的stream数据, 防止拿不到主流列表
        val selfStream = StreamInfo()
        selfStream.streamId = videoChat.currentUserAgoraId
        // A null display name becomes an empty string.
        selfStream.username = videoChat.displayName ?: ""
        streamList.add(selfStream)
    }

    private fun clearHostAbsentState() {
        liveRoomActivity.hideClassWaiting()
    }

    private fun handleStreamsDeleted(streamList: ArrayList<StreamInfo>?) {
        Logger.instance.info("hostUserId = ${videoChat.hostUserId}, deletedStreams = $streamList")
        // A null or empty list does nothing.
        if (streamList?.isEmpty() == true) {
            return
        }
        streamList?.forEach { stream ->
            if (stream.streamId == videoChat.hostUserId) {
                // This returns at the first match, so onHostExit runs at most once per call.
                onHostExit()
                return
            }
        }
    }

    open fun onHostRejoined(streamId: String) {
        Logger.instance.info("host enter classroom, remove absent runnable")
        clearHostAbsentState()
        // 设置教室老师进入教室
        videoChat.lessonInfo.isTeacherJoined = true
        // Cancels the pending absent-host exit.
        eventHandler?.removeCallbacks(hostAbsentRunnable)
        chatModel.stopPlayingStream(streamManager.mainStreamId)
        //老师在当前用户列表中，set enable为true
        val hostUser = streamManager.userDataList[0]
        // The match uses the old hostUserId, which must happen before hostUserId is replaced
        // below. The entry is then updated to the new stream id and set online with the mic
        // enabled.
        if (hostUser.userId.contains(videoChat.hostUserId)) {
            hostUser.isOffline = false
            hostUser.userId = streamId
            hostUser.micEnable = true
        }
        streamManager.mainStreamId = streamId
        // Later host matches, deletion checks and stream state all switch to the rejoined stream
        // id.
        videoChat.hostUserId = streamId
        streamManager.streamSet.add(streamId)
        streamManager.currentStreamId = streamId
    }
}
