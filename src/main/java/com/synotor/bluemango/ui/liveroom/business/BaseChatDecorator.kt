/*
 * Base class for the one-to-one and one-to-many live-room controllers. It holds the room's member
 * map, a three-sound SoundPool, a main-looper EventHandler for delayed messages, and a background
 * HandlerThread that runs the once-per-second ongoing report and the snapshot tasks. Engine
 * callbacks and room messages arrive here and are handed on to LiveRoomStreamController
 * (baseChatModel), the VideoChatManager repository or the activity. baseChatModel is lateinit and
 * is created only in onDeviceInfoReceived or startFirstStream, so any method that reads it before
 * either has run throws. Hangup goes through the HangupController; onHangupFinished leaves the
 * room and finishes the activity, and releaseResources tears down the sounds, handlers and thread.
 */
package com.synotor.bluemango.ui.liveroom.business

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.dialog.showAecTipDialog
import app.liveroom.HangupCallback
import app.liveroom.HangupController
import app.liveroom.HangupStrategy
import app.liveroom.NetworkQualityReporter
import app.liveroom.ScreenSnapshot
import app.liveroom.engine.LiveRoomEngine
import app.liveroom.engine.LoginCallback
import app.liveroom.engine.StreamCallbacks
import app.liveroom.engine.StreamInfo
import app.liveroom.engine.VideoChatCallback
import app.liveroom.engine.VideoChatManager as VideoEngine
import app.liveroom3.RoomStateListener
import com.synotor.bluemango.android.R
import com.synotor.bluemango.chat.ChatManager as RtmChatManager
import com.synotor.bluemango.data.db.model.VideoTalkEvent
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.databinding.DialogHangupBinding
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.VideoChatManager
import com.synotor.bluemango.ui.liveroom.fragment.main.CustomGridView
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.UserData
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import com.synotor.bluemango.ui.liveroom.model.VideoTalkEventData
import com.synotor.bluemango.ui.liveroom.model.VolumeData
import com.synotor.bluemango.ui.liveroom.model.parcelable.Limit
import com.synotor.bluemango.ui.view.BlingTextView
import com.synotor.bluemango.ui.view.dialog.NewDefaultDialog
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.AudioUploader
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.FileUtils
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import timber.log.Timber
import com.bytedance.applog.tracker.Tracker

/**
 * 1v1，1vN 的装饰器基类
 */
abstract class BaseChatDecorator(
    @get:JvmName("liveRoomActivity") val liveRoomActivity: LiveRoomActivity,
    @get:JvmName("videoChat") val videoChat: VideoChat
) : RoomStateListener, VideoChatCallback, RoomMessageListener, HangupCallback {
    /**
     * Shared repository obtained with the application context. It backs the call-window UI, the
     * chat-channel notifications and, through appRepository, the Realm database and the stored
     * left-slide count.
     */
    private val chatRepository: VideoChatManager = VideoChatManager.getOrCreate(liveRoomActivity.applicationContext)

    /**
     * Collects local stats (onNetworkQuality) and remote stats (onNetworkStats).
     * reportOngoingEvent resets it after each report, so every ongoing event covers only the time
     * since the previous one.
     */
    protected val networkStats = NetworkQualityReporter()

    /**
     * Set by bindMainView and cleared by unregisterMainObserver. While it is null, onStreamDeleted
     * ignores deletions entirely, and maxMembers is left unchanged as well.
     */
    private var mainView: View? = null

    /**
     * Grid found inside the main view. It receives per-stream volume and network-quality updates
     * and stays null until bindMainView runs, so those updates are dropped before then.
     */
    private var gridView: CustomGridView? = null

    private var sideView: View? = null

    /**
     * Left-slide hint layout found in the side view. updateLeftSlide and hideLeftSlide toggle its
     * visibility.
     */
    private var leftSlideLayout: ConstraintLayout? = null

    /**
     * Built with this decorator as its callback. hangup(), changeDeviceAec and
     * onEchoCancelSwitched all go through it, and onHangupFinished disposes of it.
     */
    private val audioController: HangupController = HangupStrategy(liveRoomActivity, this)

    /**
     * Sound ids returned by SoundPool.load, indexed by DIALING_SOUND_INDEX, HANGUP_SOUND_INDEX and
     * STOP_ALL_SOUND_INDEX; init fills them.
     */
    protected val soundIds = IntArray(3)

    /**
     * Stream ids that pauseAllSounds and stopAllSounds walk. A SoundPool stream id is what play
     * returns, which differs from the sound id in soundIds.
     */
    protected val pausedStreams: MutableList<Int> = mutableListOf()

    /**
     * Assigned in init with a maximum of one stream, so starting a new sound may stop the one
     * currently playing.
     */
    protected val soundPool: SoundPool

    /**
     * Handler on the main looper for the delayed RAM_ and MSG_ messages. releaseResources sets it
     * to null, and every later post goes through ?., so those posts are silently skipped.
     */
    protected var eventHandler: EventHandler? = null
        private set

    /**
     * Background thread started in init and quit by releaseResources.
     */
    private var workThread: HandlerThread? = null

    /**
     * Handler on workThread's looper. OngoingReportTask and SnapshotTask repost themselves through
     * it and stop once releaseResources sets it to null.
     */
    private var workHandler: Handler? = null

    private var snapshotDisposable: Disposable? = null

    /**
     * Elapsed call seconds. OngoingReportTask increments it once per one-second run, and every
     * talk event carries it as its duration.
     */
    protected val durationCounter = AtomicInteger(0)

    protected val lectureCounter = AtomicInteger(0)

    /**
     * Starts at 1 and moves with stream batches: onStreamAdded adds the batch size and
     * onStreamDeleted subtracts it. For example, 1 + 2 added − 1 deleted gives 2. It is reported
     * as maxMember.
     */
    protected var maxMembers = 1
        private set

    /**
     * One Toast instance reused by showCenterToast, so a new message replaces the previous one
     * instead of queuing behind it.
     */
    private var toast: Toast? = null

    private var audioUploader: AudioUploader? = null

    /**
     * Set by scheduleScreenshots even when no screenshot is needed, so the snapshot chain is
     * started at most once.
     */
    private var screenshotStarted: Boolean = false

    /**
     * Becomes true when the first stream batch arrives; onStreamAdded uses it to tell the first
     * batch from later ones. The hangup and timeout paths reset it to false, and isBusy returns
     * it.
     */
    var streamReady: Boolean = false

    protected var audioStarted: Boolean = false

    /**
     * Number of times the left-slide hint may still show, read by getSlideLimit in bindSideView.
     */
    private var leftSlideLimit: Int = 0

    protected lateinit var baseChatModel: LiveRoomStreamController

    /**
     * Returned by isEnabled. startFirstStream and onHangupFinished set it to false.
     */
    var roomActive: Boolean = false

    /**
     * Set by onConnectionLost and cleared by onConnectionRecovery and releaseResources. While it
     * is set, bad-network toasts are suppressed and onDisconnect re-shows the network dialog.
     */
    private var connectionLost: Boolean = false

    /**
     * Shared by reference with LiveRoomStreamController when that controller is created.
     * addObserver flushes pending events once a second listener joins, and onHangupFinished clears
     * the list.
     */
    private val observers: ArrayList<RoomEventListener> = ArrayList()

    /**
     * Returned by isDeviceAecEnabled, which is passed as deviceAec when entering the room.
     */
    private var deviceAecEnabled: Boolean = true

    val streamManager: RoomState = RoomState(videoChat)

    /**
     * Keyed by member uuid, which is the first 36 characters of an agora id. init fills it from
     * the team member list.
     */
    val memberMap: HashMap<String, MemberInfo> = HashMap()

    /**
     * A single inflated view reused as the content of every centered toast.
     */
    private val toastContentView: View by lazy {
        View.inflate(liveRoomActivity, R.layout.toast_paragraph_seleted, null)
    }

    private val layoutBinding: DialogHangupBinding by lazy {
        DialogHangupBinding.bind(View.inflate(liveRoomActivity, R.layout.dialog_hangup, null))
    }

    /**
     * Cancelable dialog built around the hangup layout. The window background is made transparent
     * so only the layout's own drawing shows.
     */
    private val dialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(liveRoomActivity)
        builder.setCancelable(true)
        val dialog = builder.create()
        dialog.setView(layoutBinding.root)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog
    }

    /**
     * Read and cleared by reportOngoingEvent when face detection is on, so each ongoing event
     * reports the flag for one interval only.
     */
    private val faceDetectResult = AtomicBoolean(false)

    private val sharingScreen = AtomicBoolean(false)

    /**
     * Network error dialog. Its positive button dismisses it and posts RAM_RETRY_INTERVAL_MS after
     * 24 s. EventHandler maps that message to onDisconnect, which shows the dialog again if the
     * connection is still lost. onConnectionRecovery removes the pending message.
     */
    private val networkAlertDialog: NewDefaultDialog by lazy {
        NewDefaultDialog(liveRoomActivity).apply {
            setTitle(R.string.alert_network_error_tips_title)
            setMessage(R.string.alert_network_error_tips_message)
            withPositiveButton(getStringRes(R.string.clock_in_bg_alert_btn)) { view ->
                Tracker.onClick(view)
                dismissDialog()
                val retryIntervalMs = 24_000L
                eventHandler?.sendEmptyMessageDelayed(RAM_RETRY_INTERVAL_MS, retryIntervalMs)
            }
        }
    }

    /**
     * Runs once per decorator and starts the work thread. The thread lives until releaseResources
     * quits it.
     */
    init {
        // Each team member goes into memberMap by uuid. The matching member's icon and name are
        // copied onto videoChat as the host's, and the current user's entry gets a fixed
        // appVersion.
        videoChat.teamMemberList.forEach {
            val memberInfo = it as MemberInfo
            // contains is used because the agora id starts with the member uuid and may carry more
            // characters after it.
            if (videoChat.currentUserAgoraId.contains(memberInfo.memberUuid)) {
                memberInfo.appVersion = "1.15.1"
            }
            if(videoChat.hostUserId.contains(memberInfo.memberUuid)){
                videoChat.hostAvatarUrl=memberInfo.memberIconUrl
                videoChat.hostDisplayName=memberInfo.memberName
            }
            memberMap[memberInfo.memberUuid] = memberInfo
        }
        // Sounds play on the music stream through the legacy stream type.
        val attributes = AudioAttributes.Builder()
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()
        soundPool = SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build()
        // SoundPool.load returns the id at once and decodes in the background, so a play issued
        // immediately after may produce no sound.
        soundIds[DIALING_SOUND_INDEX] = soundPool.load(liveRoomActivity, R.raw.request_video_call, 1)
        soundIds[HANGUP_SOUND_INDEX] = soundPool.load(liveRoomActivity, R.raw.video_call_end, 1)
        soundIds[STOP_ALL_SOUND_INDEX] = soundPool.load(liveRoomActivity, R.raw.stop_all, 1)

        eventHandler = EventHandler(this)
        // start() must come before reading looper: a HandlerThread only has a looper once it runs,
        // and getLooper returns null for a thread that was never started.
        workThread = HandlerThread("WorkThread")
        workThread?.start()
        workHandler = Handler(workThread!!.looper)
    }

    fun isModelInitialized(): Boolean {
        return this::baseChatModel.isInitialized
    }

    protected fun getStringRes(resId: Int): String {
        return liveRoomActivity.getString(resId)
    }

    protected fun getStringWithArgs(resId: Int, arg: Any?): String {
        return liveRoomActivity.getString(resId, arg)
    }

    @JvmName("stringRes")
    protected fun Int.getStringRes(): String = getStringRes(this)

    @JvmName("stringWithArgs")
    protected fun Int.getStringWithArgs(arg: Any?): String = getStringWithArgs(this, arg)

    protected fun getStringArgs(resId: Int, arg: Any?): String = getStringWithArgs(resId, arg)

    protected val chatModel: LiveRoomStreamController get() = baseChatModel

    val modelInitialized: Boolean get() = isModelInitialized()

    protected val hangupDialogBinding: DialogHangupBinding get() = hangupBinding

    fun showToast(text: String) = showCenterToast(text)

    fun getMainHandler(): Handler? = eventHandler

    fun checkStreamReady(fromId: String, deviceInfo: JSONObject) = onDeviceInfoReceived(fromId, deviceInfo)

    fun getVideoChat(): VideoChat {
        return videoChat
    }

    val repository: VideoChatManager
        get() = chatRepository

    /**
     * Cancels the reused toast before reconfiguring it, so rapid calls show only the latest text.
     * The content view's text is set before show.
     */
    fun showCenterToast(toastStr: String, duration: Int = Toast.LENGTH_SHORT) {
        if (toast == null) {
            toast = Toast(liveRoomActivity)
        }
        val toast = toast!!
        toast.cancel()
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.view = toastContentView
        toast.duration = duration
        toastContentView.findViewById<TextView>(
            R.id.tv_feature_paragraph_toast
        ).text = toastStr
        toast.show()
    }

    fun setVideoEnabled(enabled: Boolean) {
        VideoEngine.getOrCreate().setVideoEnabled(enabled)
    }

    /**
     * Notifies the repository and then the stream model, which throws if baseChatModel has not
     * been created yet.
     */
    fun setAudioEnabled(enabled: Boolean) {
        chatRepository.onEnabledChanged(enabled)
        baseChatModel.setSelfMicEnable(enabled)
    }

    /**
     * The flag is also read by reportOngoingEvent into each ongoing event.
     */
    fun setSharingScreen(sharing: Boolean) {
        sharingScreen.set(sharing)
        baseChatModel.setSelfShareScreen(sharing)
    }

    /**
     * For another member, tells the model the host's choice and toasts that member's name; the
     * name is null in the text when the uuid is not in memberMap. Selecting oneself only toasts.
     * In both cases the repository receives the pair (current user, chosen id).
     */
    fun ownerSelectMember(userId: String) {
        if (userId != videoChat.currentUserAgoraId) {
            baseChatModel.onHostSelectMember(userId)
            // userId must be at least 36 characters long, because its first 36 characters are the
            // memberMap key.
            val memberInfo = memberMap[userId.substring(0, 36)]
            showCenterToast(
                getStringWithArgs(R.string.video_call_owner_select_member, memberInfo?.memberName),
                Toast.LENGTH_LONG
            )
        } else {
            showCenterToast(getStringRes(R.string.video_call_owner_select_self), Toast.LENGTH_LONG)
        }
        chatRepository.onPairReceived(videoChat.currentUserAgoraId, userId)
    }

    fun showContent(content: String) {
        liveRoomActivity.showContent(content)
    }

    override fun onRoomClosed() {

    }

    override fun onUserJoined(content: JSONObject) {

    }

    override fun onUserLeft(content: JSONObject) {
        val userId = content.optString(KEY_FROM_ID)
        val streamModel = baseChatModel
        streamModel.raiseHand(userId)
    }

    /**
     * Marks the connection as lost and shows the network dialog unless it is already up.
     */
    override fun onConnectionLost() {
        Timber.w("BaseChatDecorator onConnectionLost")
        connectionLost = true
        if (!networkAlertDialog.isDialogShowing()) {
            showNetworkAlertDialog()
        }
    }

    /**
     * optString returns an empty string for a missing member_id, and an absent body gives null;
     * both are skipped by the isEmpty check.
     */
    override fun onMemberRemoved(content: JSONObject?) {
        val memberId = content?.optJSONObject(KEY_BODY)?.optString("member_id")
        if (!TextUtils.isEmpty(memberId)) {
            baseChatModel.lowerHand(memberId!!)
        }
    }

    /**
     * Only the host reacts. It resets the sender's member to NONE, which also clears its selection
     * in updateMemberStatus, and removes the sender's ids from videoChat.
     */
    override fun onMicStateChanged(content: JSONObject) {
        // reset member status to default
        if (videoChat.isHost) {
            val userId = content.optString(KEY_FROM_ID)
            val memberInfo = findMemberByAgoraId(userId)
            memberInfo?.let {
                updateMemberStatus(memberInfo, MemberInfo.MemberStatus.NONE)
            }
            videoChat.removeIdAndAgoraIds(userId)
        }
    }

    /**
     * Each hide stores leftSlideLimit − 1 as the persisted count. For example, a limit of 3 stores
     * 2, so the next bindSideView starts from 2.
     */
    fun hideLeftSlide() {
        if (leftSlideLayout?.visibility == View.VISIBLE) {
            leftSlideLayout?.visibility = View.GONE
            chatRepository.appRepository.leftSlideCount = leftSlideLimit - 1
        }
    }

    /**
     * Only 1vN rooms and non-host users show the hint. A limit of 0 or less hides it instead,
     * which again goes through hideLeftSlide's count update.
     */
    open fun updateLeftSlide() {
        if (videoChat.is1vN() || !videoChat.isHost) {
            if (leftSlideLimit <= 0) {
                hideLeftSlide()
                return
            }
            leftSlideLayout?.visibility = View.VISIBLE
            val tvLeftSlide = leftSlideLayout?.findViewById<BlingTextView>(R.id.tvLeftSlide)
            tvLeftSlide?.setOrientation(LinearLayout.VERTICAL)
        }
    }

    override fun onHangup() {
        hangup(true, false)
    }

    //主动刷新用户状态
    fun refreshMemberStatuses() {
        // In 1v1 rooms, an entry that is the current user is swapped for its mirror at size −
        // index − 1, so with two entries index 0 maps to 1 and back. In other rooms, members are
        // refreshed only while the current user holds the main or secondary stream.
        val userDataList = streamManager.userDataList
        // substring(0, 36) throws for a user id shorter than 36 characters.
        userDataList.forEachIndexed { index, userData ->
            val userId = userData.userId.substring(0, 36)
            val memberInfo = memberMap[userId]
            if (memberInfo != null) {
                if (videoChat.is1v1()) {
                    var tempUserData = userData
                    if (tempUserData.userId == videoChat.currentUserAgoraId) {
                        tempUserData = userDataList[userDataList.size - index - 1]
                    }
                    refreshMemberView(memberMap[tempUserData.userId.substring(0, 36)], tempUserData.userId)
                } else {
                    if (streamManager.secondaryStreamId == videoChat.currentUserAgoraId || streamManager.mainStreamId == videoChat.currentUserAgoraId) {
                        refreshMemberView(memberMap[userId], userData.userId)
                    }
                }
            }
        }
    }

    override fun onNetworkStats(jsonObject: JSONObject) {
        networkStats.addRemoteStats(videoChat.currentUserAgoraId, jsonObject)
    }

    /**
     * Registers this decorator as the engine's remote view listener. Upload is set up only when
     * playback is enabled. getLessonEndTime requires videoChat to be a Lesson whose start and end
     * times both parse, otherwise it throws.
     */
    protected fun initPlaybackUpload() {
        val videoChatEngine = VideoEngine.getOrCreate()
        videoChatEngine.setRemoteViewListener(this)

        Timber.i("videoChat isPlaybackEnable = " + videoChat.config.isPlaybackEnable)
        if (videoChat.config.isPlaybackEnable) {
            Timber.i("enable playback, init chat audio upload")
            audioUploader = AudioUploader()
            val endTime = this.getLessonEndTime()

            // For TRTC, remote PCM is queued asynchronously under chat/<uuid>/remote and local
            // frames are queued directly under chat/<uuid>/local. Both pass size * 2 as the length
            // and the lesson end time.
            if (videoChat.isTRTC) {
                videoChatEngine.enableAudioRecord(
                	4, audioUploader!!.getAudioConfig().sampleRate, audioUploader!!.getAudioConfig().channels)
                val remoteSubDir =
                    FileUtils.getAppSubDir("chat", videoChat.chatUuid + "/remote").absolutePath
                val localSubDir =
                    FileUtils.getAppSubDir("chat", videoChat.chatUuid + "/local").absolutePath
                Timber.w("TRTC Audio Upload processing")
                videoChatEngine.setAudioPcmCallback { data: ByteArray, channel: Int, size: Int ->
                    audioUploader?.enqueueAudioAsync(
                        data,
                        channel,
                        size * 2,
                        videoChat.chatUuid,
                        remoteSubDir,
                        endTime
                    )
                }

                videoChatEngine.setAudioFrameCallback { data: ByteArray, channel: Int, size: Int ->
                    audioUploader?.enqueueAudio(
                        data,
                        channel,
                        size * 2,
                        videoChat.chatUuid,
                        localSubDir,
                        endTime
                    )
                }
            } else {
                // For Zego, each PCM callback first calls initRecorder with the stream parameters
                // and then sendFrames, all under one chat/<uuid> directory.
                Timber.w("Zego Audio Upload processing")
                videoChatEngine.enableAudioRecord(
                	4, audioUploader!!.getAudioConfig().sampleRate, audioUploader!!.getAudioConfig().channels)
                val subDir = FileUtils.getAppSubDir("chat", videoChat.chatUuid).absolutePath
                videoChatEngine.setAudioPcmCallback { data: ByteArray, channel: Int, size: Int ->
                    audioUploader!!.initRecorder(
                        videoChat.chatUuid, subDir, channel, size,
                        audioUploader!!.getAudioConfig().audioQuality, 10000, endTime
                    )
                    audioUploader!!.sendFrames(data)
                }
            }
        }
    }

    override fun onRoomReady() {

    }

    /**
     * The engine mic flag always follows needFaceDetect. The business provider is attached as the
     * engine listener only when face detection is on.
     */
    protected fun initFaceDetection() {
        val ve = VideoEngine.getOrCreate()
        ve.setMicEnabledForFaceDetect(isFaceDetectEnabled())
        if (isFaceDetectEnabled()) {
            ve.setEngineEventListener(LiveRoomBusinessProvider(this))
        }
    }

    /**
     * Reached through RAM_FORCE_HANGUP_MS when the force-hangup limit expires. It sends an "end"
     * event carrying duration, both network reports, maxMembers and a fixed description, tells the
     * repository, and then runs forceHangup, which finishes the activity.
     */
    override fun onMessage(msg: Message) {
        streamReady = false
        val event = VideoTalkEventData(
            videoChat.chatUuid,
            "end",
            nextSequence()
        )
        event.duration = durationCounter.get()
        event.networkConditions = networkStats.buildReport()
        event.networkConditionsTRTC=networkStats.getNetworkReport()
        event.description = "free_user"
        event.maxMember = maxMembers
        liveRoomActivity.handleTalkEvent(event)
        chatRepository.onPlayerStateChanged(
            videoChat.protocolVersion, videoChat.currentUserAgoraId, true
        )
        forceHangup()
    }

    protected fun stopAllSounds() {
        pausedStreams.forEach {
            soundPool.stop(it)
        }
    }

    /**
     * Only turning partner mode on goes through buildVersionInfo; turning it off skips the check.
     * After the flip, the model, the call window visibility and the repository all receive the new
     * mode.
     */
    fun toggleSpeakPermission() {
        if (!streamManager.isPartnerMode) {
            val canOpenPermission = buildVersionInfo()
            if (!canOpenPermission.first) {
                val tips = liveRoomActivity.getString(
                    R.string.video_call_app_version_too_low_alert, canOpenPermission.second
                )
                chatRepository.showContentInCallWindow(tips)
                return
            }
        }
        this.streamManager.isPartnerMode = !streamManager.isPartnerMode
        baseChatModel.switchBusinessMode(streamManager.isPartnerMode)
        chatRepository.setCallWindowVisible(streamManager.isPartnerMode)
        chatRepository.notifyChatEnded(videoChat.chatUuid, streamManager.isPartnerMode)
    }

    /**
     * The first batch, while streamReady is false, goes to startFirstStream, which sets up the
     * model and the reporting. Later batches go to handleStreamsStarted. For example, a first
     * batch of two streams moves maxMembers from 1 to 3 before the member-change event is posted.
     */
    protected fun onStreamAdded(streamInfos: ArrayList<StreamInfo>) {
        Timber.i("zego stream added, streams = " + formatStreamList(streamInfos))
        checkForceHangupTimer()
        maxMembers += streamInfos.size
        if (streamReady) {
            handleStreamsStarted(streamInfos)
        } else {
            startFirstStream(streamInfos)
        }
        postMemberChangeEvent()
    }

    /**
     * Host only. The snapshot chain runs on workHandler with an interval of screenshotInterval
     * seconds.
     */
    protected fun scheduleScreenshots() {
        if (videoChat.isHost && !screenshotStarted) {
            val screenshotDuration: Int = videoChat.config.screenshotInterval
            if (videoChat.config.needScreenshot) {
                Timber.i("post take screenshot runnable, duration = $screenshotDuration")
                workHandler?.post(SnapshotTask(screenshotDuration))
            }
            screenshotStarted = true
        }
    }

    /**
     * initGridView runs after gridView is found, so subclasses can use it.
     */
    fun bindMainView(view: View) {
        this.mainView = view
        gridView = view.findViewById(R.id.grid_view_main_chat)
        initGridView()
    }

    /**
     * The order matters: the limit is read and the layout found before updateLeftSlide uses both.
     */
    fun bindSideView(view: View) {
        this.sideView = view
        leftSlideLimit = getSlideLimit()
        leftSlideLayout = sideView?.findViewById<ConstraintLayout>(R.id.clLeftSlide)
        initLeftSlideView()
        updateLeftSlide()
    }

    /**
     * Reached through the retry message that the network dialog's button posts. It only re-shows
     * the dialog while connectionLost is still set.
     */
    override fun onDisconnect() {
        if (connectionLost && !networkAlertDialog.isDialogShowing()) {
            showNetworkAlertDialog()
        }
    }

    /**
     * Only non-host, non-observer members of a 1vN room get the hands-up button.
     */
    fun onHangupRequested() {
        if (videoChat.isHost || !videoChat.is1vN() || videoChat.isObserver) return
        liveRoomActivity.showHandsUpButton()
    }

    override fun onVolumeChanged(volume: Int) {
        chatRepository.onDeviceVolumeChanged()
    }

    /**
     * The update is applied only when the engine's applyQuality accepts it. The grid and the first
     * userData whose id equals streamId exactly then take the value as their volume.
     */
    fun updateNetworkQuality(streamId: String, quality: Int) {
        val allow = VideoEngine.getOrCreate().applyQuality(streamId, quality)
        if (allow) {
            gridView?.setVolumeByStreamId(streamId, quality)
            streamManager.userDataList.firstOrNull { data -> data.userId == streamId }?.volume = quality
        }
    }

    /**
     * Audio is turned off at the engine before the model marks the own mic as muted.
     */
    override fun onMutedByHost() {
        showCenterToast(getStringRes(R.string.video_call_mute_by_host))
        VideoEngine.getOrCreate().enableLocalAudio(false)
        baseChatModel.muteSelfMic()
    }

    fun getOnlineCount(): Int {
        return baseChatModel.canShareScreen()
    }

    override fun onTryToReconnect() {
        Timber.i("BaseChatDecorator onTryToReconnect")
    }

    /**
     * The host ignores the argument and flips the controller's current echo-cancel state, for
     * example from on to off, and reports the new value to the repository. Other users apply the
     * received value and see the tip dialog.
     */
    fun changeDeviceAec(enable: Boolean = false) {
        if (videoChat.isHost) {
            val newEnable: Boolean = !audioController.isEchoCancelEnabled()
            Timber.i("changeDeviceAec, enable = $newEnable")
            chatRepository.onFlagChanged(newEnable)
            audioController.setEchoCancel(newEnable)
            return
        }
        Timber.i("receive device aec change, enable = $enable")
        liveRoomActivity.showAecTipDialog()
        audioController.setEchoCancel(enable)
    }

    fun hasLessonObserver(): Boolean {
        return videoChat is Lesson && (videoChat as Lesson).observer != null
    }

    /**
     * For a host monitoring partners, hands-up is enabled while any non-host user is online (see
     * getVolumeDataList).
     */
    fun updatePartnerMonitor() {
        if (videoChat.isHost && videoChat.isPartnerMonitor) {
            val hashDataOnline = getVolumeDataList().isNotEmpty()
            liveRoomActivity.setHandsUpEnabled(hashDataOnline)
        }
    }

    override fun onRoomInfoUpdated(content: JSONObject) {

    }

    fun updateUserData(userData: UserData) {
        baseChatModel.onUserSelected(userData)
    }

    open fun onMemberListChanged(size: Int, memberInfoList: ArrayList<MemberInfo>) {}

    /**
     * The controller handles the hangup first. Then the stored VideoTalkEvent for this chat is
     * deleted and the end analytics event is sent.
     */
    open fun hangup(needRecord: Boolean = true, hostHangup: Boolean = false) {
        audioController.onHangup(needRecord, hostHangup)
        deleteVideoTalkEvent()
        AnalyticsEvents.sendEvent(
            liveRoomActivity.applicationContext,
            "video_chat_end"
        )
    }

    override fun onStreamsUpdated(streamInfos: Array<StreamInfo>) {
        val baseModel = baseChatModel
        baseModel.onStreamExtraInfoUpdated(streamInfos)
    }

    /**
     * Resets the room flags and observers, sets the subscribe list and leaves the room. When p0 is
     * true, a toast is shown whose text depends on hostHangup. Then the subclass cleanup runs, the
     * floating window closes, sounds pause, the hangup sound plays, the uploader stops, the
     * controller is disposed, and finally the activity finishes.
     */
    override fun onHangupFinished(p0: Boolean, hostHangup: Boolean) {
        streamReady = false
        roomActive = false
        observers.clear()
        Timber.d("test, BaseChatDecorator onHangupNormal")
        val videoChatEngine = VideoEngine.getOrCreate()
        videoChatEngine.setSubscribeList(streamManager.streamSet)
        videoChatEngine.leaveRoom()
        if (p0) {
            val toastStr = if (hostHangup) {
                getStringRes(R.string.video_call_end_toast)
            } else {
                getStringRes(R.string.video_call_toast_message_host_end_talk)
            }
            showCenterToast(toastStr, Toast.LENGTH_SHORT)
        }
        onHangupCleanup()
        chatRepository.dismissFloatingWindow()
        pauseAllSounds()
        soundPool.play(soundIds[HANGUP_SOUND_INDEX], 1f, 1f, 0, 0, 1f)
        audioUploader?.run { stop() }
        // release audio controller
        audioController.dispose()
        liveRoomActivity.finish()
    }

    override fun onDataReceived(msg: Message) {
        showCenterToast(getStringRes(R.string.video_call_recevier_not_response_toast))
    }

    /**
     * Starts audio upload before telling the activity the call started, then marks the session and
     * enters the multi-user UI.
     */
    open fun startChatSession() {
        initPlaybackUpload()
        liveRoomActivity.onVideoChatStarted()
        onHangupCleanupSession(true)
        baseChatModel.enterMultiUserUi()
    }

    /**
     * A missing body or team_members array leaves the model unchanged.
     */
    override fun onMembersSynced(content: JSONObject) {
        val teamMembers = content.optJSONObject(KEY_BODY)?.optJSONArray(KEY_TEAM_MEMBERS)
        Timber.i("receive SYNC_MEMBERS, updateMemberList")
        teamMembers?.let {
            baseChatModel.onTeamMembersUpdated(it)
        }
    }

    /**
     * Clears mainView, so later stream deletions are ignored by onStreamDeleted.
     */
    fun unregisterMainObserver(roomEventListener: RoomEventListener) {
        this.mainView = null
        observers.remove(roomEventListener)
    }

    open fun showMemberList(limit: Limit) {}

    fun unregisterSideObserver(roomEventListener: RoomEventListener) {
        this.sideView = null
        observers.remove(roomEventListener)
    }

    /**
     * optString gives an empty string when message is missing, so an empty toast is shown in that
     * case; a missing body shows nothing.
     */
    override fun onToastMessage(content: JSONObject) {
        Timber.i("onReceiveShowToast, content = $content")
        val body = content.optJSONObject(KEY_BODY)
        body?.let {
            val message = it.optString(KEY_MESSAGE)
            showCenterToast(message)
        }
    }

    /**
     * Reached through MSG_CALL_TIMEOUT. It reports the details, hangs up without recording, then
     * toasts.
     */
    override fun onCallTimeout(msg: Message) {
        streamReady = false

        chatRepository.onDetailsReceived(videoChat.currentUserAgoraId, videoChat.hostUserId)
        hangup(false, false)
        showCenterToast(getStringRes(R.string.video_call_response_timeout_toast))
    }

    override fun onShareDenied() {
        chatRepository.notifyChatMuted(true)
        showCenterToast(getStringRes(R.string.video_call_share_screen_permission_deny))
    }

    protected fun pauseAllSounds() {
        pausedStreams.forEach {
            soundPool.pause(it)
        }
    }

    /**
     * The stream's mic status in the model follows needEchoCancel, and the repository gets the
     * same flag.
     */
    override fun setEchoCancel(streamId: String, needEchoCancel: Boolean) {
        baseChatModel.updateRemoteMicStatus(streamId, needEchoCancel)
        chatRepository.onEnabledChanged(needEchoCancel)
    }

    override fun onPeerHangup() {
        hangup()
    }

    /**
     * The first device info creates the stream controller with the shared observers. In partner
     * mode the result is always true, whatever the model reports.
     */
    override fun onDeviceInfoReceived(fromId: String, deviceInfoJson: JSONObject): Boolean {
        if (!this::baseChatModel.isInitialized) {
            baseChatModel = LiveRoomStreamController(observers, this)
        }
        val updated = baseChatModel.onDeviceInfoReceived(fromId, deviceInfoJson)
        return if (streamManager.isPartnerMode) true else updated
    }

    override fun onStatusUpdate(content: JSONObject) {

    }

    override fun onTokenRefresh() {
        VideoEngine.getOrCreate().leaveRoomSession()
    }

    /**
     * Sends the owner_finish description, tells the repository to retry, and finishes the chat
     * upload when an uploader exists.
     */
    protected fun finishOwnerSession() {
        liveRoomActivity.sendRoomDescription(videoChat.chatUuid, "owner_finish")
        chatRepository.onRetry()
        audioUploader?.run { finishChatUpload(videoChat.chatUuid) }
    }

    /**
     * A missing or empty selected_member_id is ignored.
     */
    override fun onSelectMember(content: JSONObject) {
        val selectMemberId = content.optJSONObject(KEY_BODY)?.optString(KEY_SELECT_MEMBER)
        if (TextUtils.isEmpty(selectMemberId)) return
        val streamModel = baseChatModel
        streamModel.onHostSelectMember(selectMemberId!!)
    }

    protected val connectionAlertDialog: AlertDialog get() {
        return this.dialog
    }

    /**
     * Cancels the pending retry message and the dialog, then restores the RTM channel. The member
     * sync in onRtmRestored runs on the UI thread after the channel is back.
     */
    override fun onConnectionRecovery() {
        Timber.i("BaseChatDecorator onConnectionRecovery")
        connectionLost = false
        eventHandler?.removeMessages(RAM_RETRY_INTERVAL_MS)
        if (networkAlertDialog.isDialogShowing()) {
            networkAlertDialog.dismissDialog()
        }
        RtmChatManager.getInstance().restoreChatChannel { liveRoomActivity.runOnUiThread { onRtmRestored() } }
    }

    override fun onCustomMessage(content: JSONObject) {

    }

    protected val hangupBinding: DialogHangupBinding get() {
        return this.layoutBinding
    }

    /**
     * For TRTC, the auth is fetched in the activity's lifecycleScope, so the coroutine is
     * cancelled when the activity is destroyed. require throws IllegalArgumentException on a blank
     * UserSig or an identity mismatch, and the catch turns any failure into onLoginFail plus a
     * network error in the call window. Other engines log in directly.
     */
    protected fun prepareLogin(
        videoChat: VideoChat,
        onLoginSuccess: () -> Unit,
        onLoginFail: () -> Unit
    ) {
        if (videoChat.isTRTC) {
            liveRoomActivity.lifecycleScope.launch {
                try {
                    val auth = getLiveRoomActivity().loadTRTCAuth()
                    require(auth.userSig.isNotBlank()) { "TRTC auth returned an empty UserSig" }
                    require(auth.userId == videoChat.currentUserAgoraId) {
                        "TRTC auth identity does not match the current device identity"
                    }
                    videoChat.trtcUserSig = auth.userSig
                    loginVideoClassRoom(videoChat, onLoginSuccess, onLoginFail)
                } catch (throwable: Throwable) {
                    Timber.e(throwable, "prepareLoginVideoClassRoom, failed to get TRTC auth")
                    onLoginFail.invoke()
                    repository.showContentInCallWindow(getStringRes(R.string.network_common_error))
                }
            }
            return
        }
        loginVideoClassRoom(videoChat, onLoginSuccess, onLoginFail)
    }

    override fun onLeaveRoom() {
        VideoEngine.getOrCreate().leaveRoomSession()
    }

    /**
     * Leaves the room with the current subscribe list, resets the hangup type, then re-initialises
     * the SDK and logs in again; a successful login starts the chat session anew.
     */
    override fun onEchoCancelSwitched() {
        Timber.d("test, BaseChatDecorator onHangupAec")
        VideoEngine.getOrCreate().setSubscribeList(streamManager.streamSet)
        VideoEngine.getOrCreate().leaveRoom()
        audioController.resetHangupType()
        initSdkAndLoginVideoClassRoom()
    }

    fun getLiveRoomActivity(): LiveRoomActivity {
        return this.liveRoomActivity
    }

    /**
     * In partner mode, only the user on the main stream plays the stop-all sound and notifies the
     * observers; outside partner mode everyone does.
     */
    override fun onResumed() {
        if ((streamManager.isPartnerMode && videoChat.currentUserAgoraId == streamManager.mainStreamId) || !streamManager.isPartnerMode) {
            soundPool.play(soundIds[STOP_ALL_SOUND_INDEX], 1f, 1f, 0, 0, 1f)
            baseChatModel.notifyObserversReady()
        }
    }

    override fun onStreamInfoChanged(streamInfo: StreamInfo) {

    }

    /**
     * NONE and DENYED both clear the selection before the status is stored and the ordering value
     * is recomputed.
     */
    open fun updateMemberStatus(
        memberInfo: MemberInfo,
        status: MemberInfo.MemberStatus
    ) {
        if (status == MemberInfo.MemberStatus.NONE || status == MemberInfo.MemberStatus.DENYED) {
            memberInfo.memberSelected = false
        }
        memberInfo.memberStatus = status
        memberInfo.refreshMemberOrderValue()
    }

    /**
     * Reached through RAM_FORCE_HANGUP_ALERT_MS, three minutes before the force hangup. replace
     * removes the two-character sequence backslash-n, not newline characters.
     */
    override fun onQuestionMessage(msg: Message) {
        if (videoChat.forceHangup != null) {
            Timber.i("handle msg to show force hangup toast")
            showCenterToast(
                videoChat.forceHangup!!.toast.replace("\\n", ""), Toast.LENGTH_LONG
            )
        }
    }

    override fun isCurrentStream(streamId: String): Boolean {
        return this.streamManager.isCurrentStream(streamId)
    }

    /**
     * Events held by the model are flushed exactly when the second listener is added.
     * baseChatModel must exist by then, because it is lateinit.
     */
    fun addObserver(observer: RoomEventListener) {
        observers.add(observer)
        if (observers.size == 2) {
            val streamModel = baseChatModel
            streamModel.flushPendingEvents()
        }
    }

    override fun onAutoHangupMessage(msg: Message) {
        streamReady = false
        hangup(false, false)
        showCenterToast(getStringRes(R.string.video_call_auto_hangup_toast))
    }

    fun findMemberByAgoraId(agoraId: String): MemberInfo? {
        // the first 36 characters of an agora id are the member uuid
        if (!TextUtils.isEmpty(agoraId) && agoraId.length >= 36) {
            return memberMap[agoraId.substring(0, 36)]
        }
        return null
    }

    /**
     * After eventHandler is cleared, pending delayed messages are dropped and later posts do
     * nothing. quitSafely still runs work-thread messages that are already due, then stops; the
     * last snapshot subscription is disposed.
     */
    open fun releaseResources() {
        Timber.i("BaseChatDecorator release")
        soundPool.release()
        if (networkAlertDialog.isDialogShowing()) {
            networkAlertDialog.dismissDialog()
        }
        connectionLost = false
        eventHandler?.removeCallbacksAndMessages(null)
        eventHandler = null
        snapshotDisposable?.dispose()
        try {
            workThread?.quitSafely()
            workHandler = null
            workThread = null
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e(e, "stop handler thread fail")
        }
        toast?.cancel()
        toast = null
    }

    /**
     * The sending quality and each receiving quality update the toast and the grid. The report
     * then has the form {"txQuality": q, "rxQuality": [{userId: q}, …]} and is stored under the
     * sender's user id.
     */
    @Throws(JSONException::class)
    override fun onNetworkQuality(
        txQuality: StreamCallbacks.NetworkQualityWrapper,
        rxQuality: List<StreamCallbacks.NetworkQualityWrapper>
    ) {
        showBadNetworkToast(txQuality.userId, txQuality.level.value)
        checkNetworkQuality(txQuality.userId, txQuality.level.value)
        for (quality in rxQuality) {
            showBadNetworkToast(quality.userId, quality.level.value)
            checkNetworkQuality(quality.userId, quality.level.value)
        }
        val rxArray = JSONArray()
        for (quality in rxQuality) {
            val item = JSONObject()
            item.put(quality.userId, quality.quality)
            rxArray.put(item)
        }
        val report = JSONObject()
        report.put("txQuality", txQuality.quality)
        report.put("rxQuality", rxArray)
        networkStats.addLocalStats(txQuality.userId, report)
    }

    open fun onHangupCleanup() {

    }

    /**
     * Ignored entirely while mainView is null, so maxMembers does not drop for those streams.
     */
    override fun onStreamDeleted(streamInfos: ArrayList<StreamInfo>) {
        Timber.i("zego stream deleted, streams = " + formatStreamList(streamInfos))
        if (mainView == null) {
            return
        }
        maxMembers -= streamInfos.size
        baseChatModel.onStreamsRemoved(streamInfos, networkStats)
    }

    /**
     * Non-hosts only. A status of "on" marks the sender's mic on, and any other non-empty status
     * marks it off.
     */
    override fun onAudioStatusChanged(content: JSONObject) {
        if (!videoChat.isHost) {
            val fromId = content.optString(KEY_FROM_ID)
            val status = content.optJSONObject(KEY_BODY)?.optString("status")
            if (!TextUtils.isEmpty(status)) {
                baseChatModel.updateRemoteMicStatus(fromId, status == "on")
            }
        }
    }

    /**
     * Online users other than the host, with a null username mapped to an empty string.
     */
    fun getVolumeDataList(): List<VolumeData> {
        return streamManager.userDataList
            .filter { !it.isOffline && videoChat.hostUserId != it.userId }
            .map { VolumeData(it.userId, it.username ?: "", it.volume) }
    }

    fun onHangupCleanupSession(b: Boolean) {
        liveRoomActivity.updateChatSession(b)
    }

    protected fun isFaceDetectEnabled(): Boolean {
        return videoChat.config.needFaceDetect
    }

    /**
     * optBoolean returns false when the key is missing, so echoOn is null only when body or config
     * is missing.
     */
    override fun onDeviceConfigChanged(content: JSONObject) {
        val echoOn = content.optJSONObject(KEY_BODY)?.optJSONObject("config")?.optBoolean("is_systemEcho_on")
        if (echoOn != null) {
            changeDeviceAec(echoOn)
        }
    }

    open fun isDeviceAecEnabled(): Boolean {
        return deviceAecEnabled
    }

    override fun onLessonUpdated(content: JSONObject) {

    }

    override fun onStreamsChanged(streamInfos: ArrayList<StreamInfo>) {

    }

    fun setBeautyOn() {
        VideoEngine.getOrCreate().setBeautyEnabled(videoChat.config.isBeautyOn)
    }

    override fun onReady() {}

    override fun onRoomNotice(content: JSONObject) {

    }

    // Engine callbacks under the engine's names, handed to the handlers above.
    override fun onEnterRoomSuccess() = onRoomReady()

    override fun onRoomLeft() {}

    override fun onStreamStateChanged(streamId: String, added: Boolean) {}

    override fun onStreamsAdded(arrayList: Array<StreamInfo>) = onStreamsUpdated(arrayList)

    override fun onFirstFrame() {}

    /**
     * Subscribes only to streams listed in streamManager.streamSet.
     */
    override fun shouldSubscribe(streamId: String) = streamManager.streamSet.contains(streamId)

    override fun onQualityChanged(code: Int) {}

    override fun onKickedOut() = onTokenRefresh()

    override fun onPreviewStarted() {}

    override fun onStreamAdded(stream: StreamInfo) = onStreamsSubscribed(arrayListOf(stream))

    /**
     * Each stream is checked by checkDuplicateDevice before the batch starts. With no overrides,
     * onStreamsStarted leads through onStreamsUpdated to onStreamAdded.
     */
    override fun onStreamsSubscribed(streams: ArrayList<*>) {
        val streamInfos = ArrayList(streams.filterIsInstance<StreamInfo>())
        streamInfos.forEach { checkDuplicateDevice(it) }
        onStreamsStarted(streamInfos)
    }

    /**
     * Unsubscribed streams go to onStreamsAdded, which by default ends in onStreamDeleted.
     */
    override fun onStreamsUnsubscribed(streams: ArrayList<*>) = onStreamsAdded(ArrayList(streams.filterIsInstance<StreamInfo>()))

    /**
     * With no override this ends in the empty onStreamsChanged.
     */
    override fun onStreamListChanged(streams: ArrayList<*>) = onStreamsRemoved(ArrayList(streams.filterIsInstance<StreamInfo>()))

    // Room commands under the listener's other names; the concrete rooms override those they act on.
    override fun onHostChanged() {}
    override fun onGiftReceived(data: JSONObject) {}
    override fun onLevelUpdated(data: JSONObject) {}
    override fun onFollowed(data: JSONObject) {}
    override fun onUnfollowed(data: JSONObject) {}
    override fun onRedPacket(data: JSONObject?) {}
    override fun onSeatUpdated(data: JSONObject) {}
    override fun onLikeUpdated(data: JSONObject) {}
    override fun onRankUpdated(data: JSONObject) {}
    override fun onCommentPosted(data: JSONObject) {}
    override fun onBadgeUpdated(data: JSONObject) {}
    override fun onShared(data: JSONObject) {}
    override fun onPraised(data: JSONObject) {}
    override fun onAudienceUpdated() {}
    override fun onConnectionRestored() {}
    override fun onBanned() {}

    // The room handler's calls (RoomStateListener), handed to the members that do the work.
    override fun loginChatRoom(status: Int) = onMuteStateChanged(status)
    /**
     * The type code is passed on as the size argument of onMemberListChanged.
     */
    override fun onMemberListUpdated(type: Int, memberList: ArrayList<MemberInfo>) = onMemberListChanged(type, memberList)
    override fun onLimitChanged(limit: Limit) = showMemberList(limit)
    override fun onStateChanged(isHost: Boolean, isRecording: Boolean) {}
    override fun onPaused() {}
    override fun onQuit() {}
    override fun isBusy() = streamReady
    override fun isEnabled() = roomActive

    // The engine's stream changes reach the concrete rooms under the names each of them overrides
    // (the call controller: onStreamsStarted, onStreamDeleted; the classroom: onStreamsUpdated,
    // onStreamsAdded, onStreamsRemoved); without an override they end in the handlers above.
    /** Streams the engine started playing; the first ones set up the room. */
    open fun onStreamsStarted(streamInfos: ArrayList<StreamInfo>) = onStreamsUpdated(streamInfos)
    /**
     * This is the ArrayList overload; the Array overload above forwards to the model instead.
     */
    open fun onStreamsUpdated(streamList: ArrayList<StreamInfo>) = onStreamAdded(streamList)
    /** Streams the engine stopped playing. */
    open fun onStreamsAdded(streamList: ArrayList<StreamInfo>) = onStreamDeleted(streamList)
    /**
     * By default these end in the empty onStreamsChanged.
     */
    open fun onStreamsRemoved(streamList: ArrayList<StreamInfo>) = onStreamsChanged(streamList)
    /** Checks a new stream before it is played; a room may end the call when it is this user's own. */
    open fun checkDuplicateDevice(stream: StreamInfo) {}
    open fun onCleanup() {}
    open fun dismissMemberView() {}

    abstract fun onAudioModeChanged(enabled: Boolean)

    abstract fun initGridView()

    abstract fun initLeftSlideView()

    abstract fun onMuteStateChanged(count: Int)

    /**
     * The showing check is repeated on the UI thread, so two queued calls still open the dialog
     * only once.
     */
    private fun showNetworkAlertDialog() {
        liveRoomActivity.runOnUiThread {
            if (!networkAlertDialog.isDialogShowing()) {
                networkAlertDialog.show()
            }
        }
    }

    /**
     * A toast is shown only for values at or above Standard's value that are not Disconnected, and
     * only while the connection is not marked lost. An empty userId gets the general message;
     * otherwise, only 1v1 rooms toast about the other side.
     */
    private fun showBadNetworkToast(userId: String, quality: Int) {
        if (quality != StreamCallbacks.QualityLevel.Disconnected.value && !connectionLost &&
            quality >= StreamCallbacks.QualityLevel.Standard.value
        ) {
            Timber.i("user [$userId] network is bad, quality = $quality")
            if (TextUtils.isEmpty(userId)) {
                showCenterToast(getStringRes(R.string.video_talk_bad_network_quality))
                return
            }
            if (videoChat.is1v1()) {
                showCenterToast(getStringRes(R.string.video_talk_opposite_bad_network_quality))
            }
        }
    }

    private fun refreshMemberView(memberInfo: MemberInfo?, userId: String) {}

    /**
     * applyAudioConfig runs right after prepareLogin returns. On the TRTC path the login is still
     * running in a coroutine at that point.
     */
    private fun initSdkAndLoginVideoClassRoom() {
        VideoEngine.getOrCreate().initSdk(liveRoomActivity) {
            prepareLogin(videoChat, { startChatSession() }, {
                Timber.e("initSdkAndLoginVideoClassRoom, onLoginFail")
            })
            applyAudioConfig()
        }
    }

    /**
     * Returns the lesson end time in epoch milliseconds. The start date and delta only feed the
     * debug log, and !! throws if either date fails to parse.
     */
    private fun getLessonEndTime(): Long {
        val lesson = videoChat as Lesson
        val startDate = DateUtils.parseUtcDate(lesson.lessonInfo.startTime)!!
        val endDate = DateUtils.parseUtcDate(lesson.lessonInfo.endTime)!!
        val delta = endDate.time - startDate.time
        Timber.d("lessonServerTime = ${lesson.serverTime}, startDate = $startDate, endDate = $endDate, delta = $delta")
        return endDate.time
    }

    private fun buildVersionInfo(): Pair<Boolean, String> {
        var versionInfo =  StringBuilder()
        if (versionInfo.length >= 2) {
            versionInfo.delete(versionInfo.length - 2, versionInfo.length)
        }
        return Pair(true, versionInfo.toString())
    }

    /**
     * A negative stored count yields the default limit of 3.
     */
    private fun getSlideLimit(): Int {
        val limitValue = chatRepository.appRepository.leftSlideCount
        if (limitValue < 0) {
            return 3
        }
        return limitValue
    }

    /**
     * A 1vN host also releases the activity's video chat UI after each later batch.
     */
    private fun handleStreamsStarted(streams: ArrayList<StreamInfo>) {
        baseChatModel.onStreamsAdded(streams)
        if (videoChat.isHost && videoChat.is1vN()) {
            liveRoomActivity.releaseVideoChatUi()
        }
    }

    /**
     * Deletes the event in a transaction on the Realm that owns it. Nothing happens when no event
     * with this chat's uuid is stored.
     */
    private fun deleteVideoTalkEvent() {
        val event = chatRepository.appRepository.getRealm()
            .where(VideoTalkEvent::class.java)
            .equalTo("uuid", videoChat.chatUuid)
            .findFirst()
        if (event != null) {
            val realm = event.realm
            if (realm != null) {
                realm.runInTransaction {
                    event.deleteFromRealm()
                }
            }
        }
    }

    /**
     * Closes the floating window and the chat channel. When a force-hangup config exists, its
     * alert and limit go to the call window, and then the activity finishes.
     */
    private fun forceHangup() {
        showCenterToast(getStringRes(R.string.video_call_end_toast))
        Timber.d("liveRoom -> forceHangup")
        chatRepository.dismissFloatingWindow()
        chatRepository.exitChatChannel()
        videoChat.forceHangup?.let {
            chatRepository.showAlertInCallWindow(it.alert, it.limitMins)
        }
        liveRoomActivity.finish()
    }

    private fun checkNetworkQuality(streamId: String, networkQuality: Int) {
        Timber.d("updateNetworkUI, stream = $streamId, quality = $networkQuality")
        gridView?.setVolumeByUserId(streamId, clampNetworkQuality(networkQuality))
    }

    /**
     * Any value above Standard's value becomes Standard's value, so the grid never sees a level
     * beyond it.
     */
    private fun clampNetworkQuality(quality: Int): Int {
        var newQuality = quality
        val standard = StreamCallbacks.QualityLevel.Standard.value
        if (newQuality >= standard) newQuality = standard
        return newQuality
    }

    /**
     * Each step wraps the whole text so far as "|" + text + entry + newline, so two streams A and
     * B give "||A\nB\n".
     */
    private fun formatStreamList(streams: ArrayList<StreamInfo>): String {
        var info = ""
        streams.forEach {
            val format = formatStreamInfo(it)
            info = "|$info$format\n"
        }
        return info
    }

    private fun formatStreamInfo(streamInfo: StreamInfo): String {
        return "streamID = ${streamInfo.streamId}," +
                " userId = ${streamInfo.userId}," +
                " userName = ${streamInfo.username}"
    }

    /**
     * Reports an ongoing event at each nonzero multiple of ongoingInterval, which must not be 0
     * because of the modulo, and saves a local event every 5 s. With an interval of 30, second 30
     * does both.
     */
    private fun reportPeriodicStatus() {
        val duration = durationCounter.get()
        if (duration % videoChat.config.ongoingInterval == 0 &&
            duration != 0
        ) {
            reportOngoingEvent(duration)
        }
        if (duration % 5 == 0 && duration != 0) {
            saveVideoTalkEvent(duration)
        }
    }

    /**
     * Host only. The event carries the maxMembers value that onStreamAdded has just updated.
     */
    private fun postMemberChangeEvent() {
        if (videoChat.isHost) {
            Timber.i("post member change event, max people = $maxMembers")
            val event = VideoTalkEventData(
                videoChat.chatUuid,
                "member_change",
                nextSequence()
            )
            event.duration = durationCounter.get()
            event.lectureTime = lectureCounter.get()
            event.description = "member added"
            event.maxMember = maxMembers
            liveRoomActivity.handleTalkEvent(event)
        }
    }

    /**
     * The face-detect flag is read and cleared, and the network stats are reset after sending, so
     * the next event starts from scratch.
     */
    private fun reportOngoingEvent(duration: Int) {
        Timber.i("Report ongoing event, lectureTime = $lectureCounter, duration = $duration")
        val resolution = this.videoChat.config.resolutionLevel
        val ve = VideoEngine.getOrCreate()
        val engineResolution = ve.findResolution(resolution)
        val event = VideoTalkEventData(
            videoChat.chatUuid,
            "ongoing",
            nextSequence()
        )
        event.duration = duration
        event.networkConditions = networkStats.buildReport()
        event.networkConditionsTRTC = networkStats.getNetworkReport()
        event.maxMember = maxMembers
        event.lectureTime = lectureCounter.get()
        event.resolution = engineResolution.video
        event.resolutionLevel = resolution
        if (isFaceDetectEnabled()) {
            event.faceDetectResult = Pair(true, faceDetectResult.get())
            faceDetectResult.set(false)
        }
        event.sharingScreen = sharingScreen.get()
        liveRoomActivity.handleTalkEvent(event)
        networkStats.reset()
    }

    /**
     * Reached only while streamReady is false, and it sets streamReady at once, so
     * OngoingReportTask is posted once per ready period. The model is created if device info has
     * not already done so.
     */
    private fun startFirstStream(streams: java.util.ArrayList<StreamInfo>) {
        streamReady = true
        roomActive = false
        if (!this::baseChatModel.isInitialized) {
            baseChatModel = LiveRoomStreamController(
                observers, this
            )
        }
        Timber.i("onStreamAdded, will initFragments")
        liveRoomActivity.notifyUiInterfaceNull()
        Timber.i("start Report ongoing event, roomId = ${videoChat.chatUuid}, ongoingInterval ${videoChat.config.ongoingInterval}")
        workHandler?.post(OngoingReportTask())
        baseChatModel.initStreams(streams)
    }

    /**
     * Without a current user, publishing is turned off with the lesson's AEC setting. A non-Lesson
     * chat uses the default TRTC audio config.
     */
    private fun applyAudioConfig() {
        val appRepo = chatRepository.appRepository
        val user = appRepo.getCurrentUser()
        val tc = (videoChat as? Lesson)?.trtcAudioConfig ?: Lesson.TRTCAudioConfig.DEFAULT
        if (user == null) {
            VideoEngine.getOrCreate().setAudioPublish(false, tc.aec)
            return
        }
        VideoEngine.getOrCreate().configureAudio(
            user.enableDeviceAec(),
            user.enableDeviceNoiseSuppress(),
            user.enableDeviceAgc(),
            tc
        )
    }

    /**
     * Written every 5 s while the call runs, with maxPeople reported only by the host; hangup()
     * deletes this chat's event again.
     */
    private fun saveVideoTalkEvent(duration: Int) {
        val event = VideoTalkEvent()
        event.uuid = videoChat.chatUuid
        event.ctime = Date()
        event.maxPeople = if (videoChat.isHost) maxMembers else 0
        event.duration = duration
        event.sequence = nextSequence()
        chatRepository.appRepository.getRealm().runInTransaction {
            it.insertOrUpdate(event)
        }
    }

    /**
     * The engine's login callback is adapted onto the two plain lambdas.
     */
    private fun loginVideoClassRoom(
        videoChat: VideoChat,
        onLoginSuccess: () -> Unit,
        onLoginFail: () -> Unit
    ) {
        VideoEngine.getOrCreate().startRoom(
            LiveRoomEngine.VideoEnterRoomParam(
                roomId = videoChat.chatUuid,
                currentUserId = videoChat.currentUserAgoraId,
                isHost = videoChat.isHost,
                deviceAec = isDeviceAecEnabled(),
                trtcUserSig = videoChat.trtcUserSig,
                isObserver = videoChat.isObserver
            ), LoginCallbackAdapter(onLoginSuccess, onLoginFail)
        )
    }

    /**
     * Bridges an engine [LoginCallback] onto the nullary success/failure callbacks used
     * by the business layer.
     */
    private class LoginCallbackAdapter(
        private val successCallback: () -> Unit,
        private val failCallback: () -> Unit
    ) : LoginCallback {
        override fun onSuccess() {
            successCallback()
        }

        override fun onFailure() {
            failCallback()
        }
    }

    /**
     * Host only, and only when limitMins is positive. For example, limitMins 10 posts the alert at
     * 7 min (420000 ms) and the hangup at 600000 ms. With 1 or 2 the alert delay is negative, and
     * Handler treats that as no delay.
     */
    private fun checkForceHangupTimer() {
        if (videoChat.isHost && videoChat.forceHangup != null) {
            if (videoChat.forceHangup!!.limitMins > 0) {
                Timber.i("need force hangup, force hangup msg has been posted by handler")
                eventHandler?.sendEmptyMessageDelayed(
                    RAM_FORCE_HANGUP_ALERT_MS, (videoChat.forceHangup!!.limitMins - 3) * 60 * 1000L
                )
                eventHandler?.sendEmptyMessageDelayed(
                    RAM_FORCE_HANGUP_MS, videoChat.forceHangup!!.limitMins * 60 * 1000L
                )
            }
        }
    }

    /**
     * Uses the activity's current user id for the resync.
     */
    private fun onRtmRestored() {
        Timber.i("BaseChatDecorator RTM channel restored, syncing classroom members")
        chatRepository.onTitleChanged(liveRoomActivity.getCurrentUserId3())
    }

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE)
    annotation class ChatRoleAnnotation

    /**
     * Reports before incrementing, so the first run sees 0 and reports nothing. It then re-posts
     * itself every second until workHandler is null.
     */
    inner class OngoingReportTask : Runnable {
        override fun run() {
            reportPeriodicStatus()
            durationCounter.incrementAndGet()
            workHandler?.postDelayed(this, 1000L)
        }
    }

    /**
     * Random.nextInt(2, duration) excludes duration itself and throws unless duration is greater
     * than 2. With 60, a snapshot lands 2 to 59 s into each 60 s period.
     */
    inner class SnapshotTask(private val duration: Int) : Runnable {
        override fun run() {
            val takeSnapshotTime = Random.nextInt(2, duration)
            Timber.i("takeSnapshotTime = $takeSnapshotTime, duration: $duration")
            postSnapshotDelay(takeSnapshotTime)
            workHandler?.postDelayed(this, duration * 1000L)
        }
    }

    private fun postSnapshotDelay(time: Int) {
        workHandler?.postDelayed({ takeSnapshot() }, time * 1000L)
    }

    /**
     * The activity is passed as a weak reference. Each snapshot replaces snapshotDisposable, so
     * releaseResources disposes only the latest one.
     */
    private fun takeSnapshot() {
        Timber.i("start take snapshot")
        val activityRef = WeakReference(liveRoomActivity)
        snapshotDisposable = ScreenSnapshot.snapshotChatStream(
            activityRef, videoChat.chatUuid, streamManager
        )
    }

    private val VideoChat.isTRTC get() = isTRTC()

    private fun AudioUploader.getAudioConfig() = audioConfig

    companion object {
        /** Numbers the room's events and messages in the order they are sent, from 1. */
        val eventSequence: Iterator<Int> = generateSequence(1) { it + 1 }.iterator()

        /**
         * The iterator is not thread-safe, so each next runs under a lock on it.
         */
        fun nextEventSequence(): Int = synchronized(eventSequence) { eventSequence.next() }

        private const val DIALING_SOUND_INDEX = 0
        private const val HANGUP_SOUND_INDEX = 1
        private const val STOP_ALL_SOUND_INDEX = 2
        /**
         * What codes that EventHandler dispatches; they are delayed or posted through
         * eventHandler.
         */
        private const val MSG_AUTO_HANGUP = 10
        private const val MSG_CALL_TIMEOUT = 12
        private const val MSG_NO_RESPONSE = 13
        private const val RAM_FORCE_HANGUP_ALERT_MS: Int = 14
        private const val RAM_FORCE_HANGUP_MS: Int = 15
        private const val RAM_RETRY_INTERVAL_MS: Int = 16
        private const val KEY_MESSAGE: String = "message"
        private const val KEY_FROM_ID: String = "from_id"
        private const val KEY_BODY: String = "body"
        private const val KEY_TEAM_MEMBERS: String = "team_members"
        private const val KEY_SELECT_MEMBER: String = "selected_member_id"
        /**
         * Separate from eventSequence. It starts at 0 and feeds the talk events through
         * nextSequence.
         */
        private val sequenceCounter = AtomicInteger()

        /**
         * Wraps to 0 once the counter reaches Int.MAX_VALUE, so getAndIncrement does not overflow.
         * The values returned run 0, 1, 2, and so on.
         */
        fun nextSequence(): Int {
            if (sequenceCounter.get() == Int.MAX_VALUE) {
                sequenceCounter.set(0)
            }
            val sequence = sequenceCounter.getAndIncrement()
            Timber.i("video talk event sequence is $sequence")
            return sequence
        }

        fun resetSequence() {
            sequenceCounter.set(0)
        }

        /**
         * Runs on the main looper and dispatches each what code to the listener. The listener is
         * held weakly, so pending delayed messages do not keep the decorator alive, and once it
         * has been collected, messages are ignored.
         */
        class EventHandler(iHandler: RoomMessageListener) : Handler(Looper.getMainLooper()) {
            private var targetRef: WeakReference<RoomMessageListener> = WeakReference(iHandler)
            override fun handleMessage(msg: Message) {
                val handler = targetRef.get()
                when (msg.what) {
                    MSG_AUTO_HANGUP -> handler?.onAutoHangupMessage(msg)
                    MSG_CALL_TIMEOUT -> handler?.onCallTimeout(msg)
                    MSG_NO_RESPONSE -> handler?.onDataReceived(msg)
                    RAM_FORCE_HANGUP_ALERT_MS -> handler?.onQuestionMessage(msg)
                    RAM_FORCE_HANGUP_MS -> handler?.onMessage(msg)
                    RAM_RETRY_INTERVAL_MS -> handler?.onDisconnect()
                }
            }
        }
    }
}
