/*
 * Adapts TRTC to the LiveRoomEngine calls the room makes. init must run first: it fetches the
 * shared TRTCCloud and attaches trtcListener and audioFrameListener. Every later call uses
 * trtcCloud, except a few that check isInitialized. Remote users are keyed by their TRTC user id,
 * used as both userId and streamId. remoteViews records which views exist and subscribed records
 * which streams play, and the subscribe, reconnect and pause calls work from them. Each resolution
 * or quality change ends in applyEncoderParam, which turns the current resolution into a TRTC
 * encoder preset.
 */
package com.synotor.bluemango.ui.liveroom.trtc

import android.content.Context
import android.graphics.Bitmap
import android.media.projection.MediaProjection
import android.view.TextureView
import android.view.View
import app.chat.message.MemberListListener
import app.chat.message.WindowEventListener
import app.liveroom.engine.EngineService
import app.liveroom.engine.InitCallback
import app.liveroom.engine.LiveRoomEngine
import app.liveroom.engine.LoginCallback
import app.liveroom.engine.ResolutionWrapper
import app.liveroom.engine.StreamCallbacks
import app.liveroom.engine.StreamInfo
import app.liveroom.engine.VideoChatCallback
import app.logging.Logger
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.ui.liveroom.model.parcelable.ResolutionMap
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import org.json.JSONObject

/**
 * The live-room engine over Tencent TRTC: every call drives TRTCCloud, and its room, user and
 * stream callbacks reach the app's listeners.
 */
class TrtcChatApi : LiveRoomEngine() {

    /**
     * Set by init; any other method called before init throws, except those that check
     * isInitialized.
     */
    private lateinit var trtcCloud: TRTCCloud
    /**
     * The local id, set by startRoom or setUserId; local network quality is reported under it and
     * enterRoom joins with it.
     */
    private var userId = ""
    /**
     * Kept from startRoom until onEnterRoom reports the outcome.
     */
    private var loginCallback: LoginCallback? = null
    private var videoChatCallback: VideoChatCallback? = null
    private var streamCallbacks: StreamCallbacks? = null
    /**
     * Gets local network quality, while streamCallbacks gets speed test results.
     */
    private var qualityListener: StreamCallbacks? = null
    private var messageListener: EngineService? = null
    private var engineEventListener: EngineEventListener? = null
    private var audioFrameCallback: AudioFrameCallback? = null
    private var audioPcmCallback: AudioPcmCallback? = null
    private var memberListListener: MemberListListener? = null
    private var localView: TextureView? = null
    private var frontCamera = true
    private var mirror = true
    /**
     * Views by remote stream id, kept so subscribeStream and reconnectStreams can start them
     * again.
     */
    private val remoteViews = HashMap<String, View>()
    /**
     * Ids of streams now playing; the LinkedHashSet keeps each id once, in insertion order,
     * however often it is subscribed.
     */
    private val subscribed = LinkedHashSet<String>()

    private val trtcListener = object : TRTCCloudListener() {
        override fun onEnterRoom(result: Long) {
            Logger.debug("TrtcChatApi onEnterRoom, result = $result")
            // A positive result counts as entered; zero or a negative value reports failure to the
            // login callback only.
            if (result > 0) {
                loginCallback?.onSuccess()
                videoChatCallback?.onEnterRoomSuccess()
            } else loginCallback?.onFailure()
        }

        override fun onExitRoom(reason: Int) {
            videoChatCallback?.onRoomLeft()
        }

        override fun onRemoteUserEnterRoom(userId: String) {
            // The stream id is set equal to the user id.
            videoChatCallback?.onStreamAdded(StreamInfo().also { it.userId = userId; it.streamId = userId })
        }

        override fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
            // The id leaves subscribed, so pauseRemoteStreams no longer touches it.
            subscribed.remove(userId)
            val left = arrayListOf(StreamInfo().also { it.userId = userId; it.streamId = userId })
            videoChatCallback?.onStreamsUnsubscribed(left)
            // The room's stream list is one short now (a class then checks its end time).
            videoChatCallback?.onStreamListChanged(left)
        }

        override fun onUserVideoAvailable(userId: String, available: Boolean) {
            // Video going off is always passed on; video coming on is passed on unless
            // shouldSubscribe(userId) returns exactly false.
            if (!available || videoChatCallback?.shouldSubscribe(userId) != false) {
                videoChatCallback?.onStreamStateChanged(userId, available)
            }
        }

        override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {
            videoChatCallback?.onFirstFrame()
        }

        override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>) {
            // Local quality is converted under the own userId and goes to both listeners; remote
            // entries keep their own user ids.
            val local = networkQualityConvert(userId, localQuality.quality, true)
            qualityListener?.applyQuality(local.getUnifyQuality(), StreamCallbacks.StreamState.Stopped)
            videoChatCallback?.onNetworkQuality(local, remoteQuality.map { networkQualityConvert(it.userId, it.quality, true) })
        }

        override fun onRecvCustomCmdMsg(userId: String, cmdID: Int, seq: Int, message: ByteArray) {
            // A peer's extra info (sendCustomMessage) reaches the room as that stream's updated extra info.
            videoChatCallback?.onStreamsAdded(arrayOf(StreamInfo().also { it.userId = userId; it.streamId = userId; it.extraInfo = String(message) }))
        }

        override fun onSpeedTestResult(result: TRTCCloudDef.TRTCSpeedTestResult) {
            // The speed test's success flag goes where the network callback passes true.
            streamCallbacks?.applyQuality(networkQualityConvert(userId, result.quality, result.success).getUnifyQuality(), StreamCallbacks.StreamState.Stopped)
        }
    }

    /** The class recording's audio: each callback takes the frame's PCM, sample rate and channel count. */
    private val audioFrameListener = object : TRTCCloudListener.TRTCAudioFrameListener {
        override fun onCapturedAudioFrame(frame: TRTCCloudDef.TRTCAudioFrame) {
            audioFrameCallback?.onAudioFrame(frame.data, frame.sampleRate, frame.channel)
        }

        override fun onMixedPlayAudioFrame(frame: TRTCCloudDef.TRTCAudioFrame) {
            audioPcmCallback?.onPcmFrame(frame.data, frame.sampleRate, frame.channel)
        }
    }

    override fun init(context: Context, listener: InitCallback) {
        // The application context keeps the shared instance from holding an Activity.
        trtcCloud = TRTCCloud.sharedInstance(context.applicationContext)
        trtcCloud.setListener(trtcListener)
        trtcCloud.setAudioFrameListener(audioFrameListener)
        // onInit is called in this same call, once both listeners are set.
        listener.onInit()
    }

    override fun init(context: Context, param: ResolutionWrapper, resolutionMap: ResolutionMap, listener: InitCallback) {
        // Stored before init, so applyEncoderParam, which needs trtcCloud, runs last with these
        // values.
        enterParam = param
        this.resolutionMap = resolutionMap
        init(context, listener)
        applyEncoderParam()
    }

    override fun startRoom(param: VideoEnterRoomParam, listener: LoginCallback) {
        loginCallback = listener
        userId = param.currentUserId
        val params = TRTCCloudDef.TRTCParams().apply {
            userId = param.currentUserId
            userSig = param.trtcUserSig
            strRoomId = param.roomId
            // Observers join as audience and publish nothing; everyone else joins as anchor.
            role = if (param.isObserver) TRTCCloudDef.TRTCRoleAudience else TRTCCloudDef.TRTCRoleAnchor
        }
        Logger.debug("TrtcChatApi startRoom, ${params.paramsToString()}")
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
        // Local audio capture starts right after the enter request, before onEnterRoom reports.
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT)
    }

    override fun leaveRoom() {
        // Local bookkeeping is cleared first, so a later room starts with no views or
        // subscriptions.
        subscribed.clear()
        remoteViews.clear()
        trtcCloud.stopLocalPreview()
        trtcCloud.exitRoom()
    }

    override fun setUserId(userId: String) {
        this.userId = userId
    }

    override fun startLocalVideo() {
        // localView may still be null here if no view has been set.
        trtcCloud.startLocalPreview(frontCamera, localView)
    }

    override fun startPreview(textureView: TextureView) {
        localView = textureView
        startLocalVideo()
        videoChatCallback?.onPreviewStarted()
    }

    override fun setLocalView(textureView: TextureView) {
        localView = textureView
    }

    override fun switchCamera() {
        // Flips the side and restarts the preview, since startLocalPreview takes the camera side.
        frontCamera = !frontCamera
        startLocalVideo()
    }

    override fun muteLocalAudio(mute: Boolean) = trtcCloud.muteLocalAudio(mute)

    override fun muteLocalVideo(mute: Boolean) = trtcCloud.muteLocalVideo(mute)

    override fun setLocalVideoMirror(mirror: Boolean) {
        this.mirror = mirror
    }

    override fun updateEnterParam(resolutionWrapper: ResolutionWrapper) {
        enterParam = resolutionWrapper
        applyEncoderParam()
    }

    override fun setEventListener(listener: StreamCallbacks) {
        streamCallbacks = listener
    }

    override fun setRemoteViewListener(callback: VideoChatCallback) {
        videoChatCallback = callback
    }

    override fun setMessageListener(listener: EngineService) {
        messageListener = listener
    }

    override fun setNetworkQualityListener(listener: StreamCallbacks) {
        qualityListener = listener
    }

    override fun setEngineEventListener(listener: EngineEventListener) {
        engineEventListener = listener
    }

    override fun setAudioFrameCallback(callback: AudioFrameCallback) {
        audioFrameCallback = callback
    }

    override fun setAudioPcmCallback(callback: AudioPcmCallback) {
        audioPcmCallback = callback
    }

    override fun setVideoEncoderParam(callback: MemberListListener) {
        memberListListener = callback
    }

    override fun enterRoom(roomId: String, content: String, callback: WindowEventListener?) {
        // Joins with the stored userId; the empty callback drops the login outcome.
        startRoom(VideoEnterRoomParam(roomId, userId, false, false, content, false), object : LoginCallback {
            override fun onSuccess() = Unit
            override fun onFailure() = Unit
        })
    }

    /**
     * The flag is inverted: enabled true means unmuted.
     */
    override fun setVideoEnabled(enabled: Boolean) = muteLocalVideo(!enabled)

    override fun setAudioEnabled(enabled: Boolean) = muteLocalAudio(!enabled)

    /** Plays the stream and lets its audio be heard again after muteRemoteStream. */
    override fun subscribeStream(streamId: String) {
        subscribed.add(streamId)
        // Unmutes audio that muteRemoteStream may have muted; the video restarts only if a view
        // was registered.
        trtcCloud.muteRemoteAudio(streamId, false)
        remoteViews[streamId]?.let { trtcCloud.startRemoteView(streamId, it) }
    }

    /** mediaType 0 mutes the stream's audio, any other its video. */
    override fun muteRemoteStream(streamId: String, mediaType: Int): Boolean {
        if (mediaType == 0) trtcCloud.muteRemoteAudio(streamId, true) else trtcCloud.muteRemoteVideoStream(streamId, true)
        // Returns true whatever TRTC does.
        return true
    }

    override fun removeRemoteView(streamId: String) {
        remoteViews.remove(streamId)
        // Stops playback and drops the view, so a later subscribeStream cannot restart it.
        trtcCloud.stopRemoteView(streamId)
    }

    override fun startRemoteView(userId: String, view: View): Boolean {
        // The view is registered and the stream marked subscribed before playing, so
        // reconnectStreams and pauseRemoteStreams cover it.
        remoteViews[userId] = view
        subscribed.add(userId)
        trtcCloud.startRemoteView(userId, view)
        return true
    }

    override fun setRemoteView(streamId: String, view: View): Boolean = startRemoteView(streamId, view)

    override fun updateRemoteStream(orientationStr: String, streamId: String, state: Boolean) {
        // Stores the parsed orientation by stream id; state true shows the video and false hides
        // it.
        extraParams[streamId] = parseOrientation(orientationStr)
        trtcCloud.muteRemoteVideoStream(streamId, !state)
    }

    override fun switchRemoteStream(userId: String, streamId: String, enable: Boolean) {
        // Video and audio follow enable together.
        trtcCloud.muteRemoteVideoStream(streamId, !enable)
        trtcCloud.muteRemoteAudio(streamId, !enable)
    }

    override fun sendCustomMessage(extraInfo: JSONObject) {
        // Command id 1, sent reliable and ordered; peers get it in onRecvCustomCmdMsg.
        trtcCloud.sendCustomCmdMsg(1, extraInfo.toString().toByteArray(), true, true)
    }

    /**
     * This call and setAudioSubscribe both mute or unmute all remote audio at once.
     */
    override fun setAudioConfig(enabled: Boolean, config: Lesson.AudioConfig?) = trtcCloud.muteAllRemoteAudio(!enabled)

    override fun setAudioSubscribe(enabled: Boolean, config: Lesson.AudioConfig?) = trtcCloud.muteAllRemoteAudio(!enabled)

    override fun setAudioPublish(enabled: Boolean, config: Lesson.AudioConfig?) = trtcCloud.muteLocalAudio(!enabled)

    override fun switchRole(role: RoomRole, userId: String) {
        // Only HostRole becomes anchor; every other role becomes audience.
        trtcCloud.switchRole(if (role == RoomRole.HostRole) TRTCCloudDef.TRTCRoleAnchor else TRTCCloudDef.TRTCRoleAudience)
    }

    /**
     * Live gives room quality 1, otherwise 0.
     */
    override fun setQuality(isLive: Boolean) = setRoomQuality(if (isLive) 1 else 0)

    override fun setAudioRoute(route: String) {
        // Only the exact string "speaker" selects the speaker; any other value selects the
        // earpiece.
        trtcCloud.setAudioRoute(if (route == "speaker") TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER else TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
    }

    /** Receives the display orientation the manager keeps in qualityLevel. */
    override fun setVolume(volume: Int) {
        updateOrientation(volume)
    }

    override fun configureAudio(member: Boolean, useSpeaker: Boolean, mic: Boolean, audioConfig: Lesson.TRTCAudioConfig) {
        // Each call sends JSON such as {"api":"setAudioAEC","params":{"level":2}}; the AEC level
        // is chosen by member, AGC by useSpeaker and ANS by mic.
        trtcCloud.callExperimentalAPI(JSONObject().put("api", "setAudioAEC").put("params", JSONObject().put("level", audioConfig.aec.getAudioConfigValue(member))).toString())
        trtcCloud.callExperimentalAPI(JSONObject().put("api", "setAudioAGC").put("params", JSONObject().put("level", audioConfig.agc.getAudioConfigValue(useSpeaker))).toString())
        trtcCloud.callExperimentalAPI(JSONObject().put("api", "setAudioANS").put("params", JSONObject().put("level", audioConfig.ans.getAudioConfigValue(mic))).toString())
    }

    /** Sets one audio processing level; api is setAudioAEC, setAudioAGC or setAudioANS. */
    fun setAudioLevel(api: String, level: Int) {
        // Without an initialized trtcCloud the call does nothing.
        if (::trtcCloud.isInitialized) trtcCloud.callExperimentalAPI(JSONObject().put("api", api).put("params", JSONObject().put("level", level)).toString())
    }

    override fun pauseRemoteStreams(pause: Boolean) {
        // Pauses or resumes only the video of subscribed streams; their audio keeps playing.
        subscribed.forEach { trtcCloud.muteRemoteVideoStream(it, pause) }
    }

    override fun reconnectStreams(userList: String) {
        // Takes comma-separated ids: "a,,b" yields a and b; ids with no stored view are skipped.
        userList.split(",").filter { it.isNotBlank() }.forEach { id -> remoteViews[id]?.let { startRemoteView(id, it) } }
    }

    override fun startSpeedTest(params: TRTCCloudDef.TRTCSpeedTestParams) = trtcCloud.startSpeedTest(params)

    override fun setRoomQuality(roomQuality: Int) {
        // Stores the debounced level, then reapplies the encoder settings.
        qualityLevel = debounceQuality(roomQuality)
        applyEncoderParam()
    }

    override fun applyResolutionMap(resolutionMap: ResolutionMap) {
        this.resolutionMap = resolutionMap
        applyEncoderParam()
    }

    override fun findResolution(key: String): ResolutionMap.Resolution = resolutionMap.getResolution(key)

    /** Captured frames reach the frame callback and the played (mixed remote) ones the PCM callback, both at this format. */
    override fun enableAudioRecord(mask: Int, sampleRate: Int, channels: Int): Boolean {
        val format = TRTCCloudDef.TRTCAudioFrameCallbackFormat().also { it.sampleRate = sampleRate; it.channel = channels }
        // && short-circuits, so a nonzero first result skips the mixed-play format; true only when
        // both calls return 0.
        return trtcCloud.setCapturedAudioFrameCallbackFormat(format) == 0 && trtcCloud.setMixedPlayAudioFrameCallbackFormat(format) == 0
    }

    /** The encoder takes a preset: the one with the size's shorter side, else the SDK's default 640x360. */
    private fun setLocalVideoResolution(width: Int, height: Int, fps: Int): Boolean {
        if (!::trtcCloud.isInitialized) return false
        trtcCloud.setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam().apply {
            // Example: applyEncoderParam passes (360, 640), so 360 picks 480x360, and 360 < 640
            // sets mode 1 (portrait). An unlisted width, such as 540, falls to 640x360.
            videoResolution = when (width) {
                120 -> TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_120
                180 -> TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180
                270 -> TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270
                360 -> TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360
                480 -> TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480
                720 -> TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720
                else -> TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360
            }
            videoResolutionMode = if (width < height) 1 else 0
            videoFps = fps
        })
        return true
    }

    override fun startPlay(params: JSONObject) {
        // optString gives "" for a missing key, so nothing is subscribed.
        params.optString("stream_id").takeIf { it.isNotEmpty() }?.let { subscribeStream(it) }
    }

    override fun setQuality(quality: String) = updateEnterParam(ResolutionWrapper(quality, enterParam.lowerResolution))

    /**
     * subscribed - streamIdSet is a new set, so ids can leave subscribed inside the loop; each
     * such id also stops its view.
     */
    override fun setSubscribeList(streamIdSet: Set<String>) {
        (subscribed - streamIdSet).forEach { trtcCloud.stopRemoteView(it); subscribed.remove(it) }
        // Every id in the new set is subscribed again, which also unmutes its audio.
        streamIdSet.forEach { subscribeStream(it) }
    }

    /** Stops playing every stream of streamSet except the host's. */
    override fun updateSubscriptions(hostId: String, streamSet: Set<String>) =
        (streamSet - hostId).forEach { trtcCloud.stopRemoteView(it); subscribed.remove(it) }

    override fun destroy() {
        // isRunning is cleared before the room is left.
        isRunning = false
        leaveRoom()
    }

    override fun takeSnapshot(callback: SnapshotCallback) {
        // No callback when there is no local view or it has no bitmap yet.
        localView?.bitmap?.let { callback.onSnapshot(ThumbnailMaker.createThumbnail(it)) }
    }

    /**
     * Only a TextureView can give a bitmap; other views and unknown ids get no callback.
     */
    override fun takeRemoteSnapshot(streamId: String, callback: SnapshotCallback) {
        (remoteViews[streamId] as? TextureView)?.bitmap?.let { callback.onSnapshot(ThumbnailMaker.createThumbnail(it)) }
    }

    override fun startScreenCapture(mediaProjection: MediaProjection?) = trtcCloud.startScreenCapture()

    override fun stopScreenCapture() {
        // Guarded so a stop before init does nothing.
        if (::trtcCloud.isInitialized) trtcCloud.stopScreenCapture()
    }

    private fun applyEncoderParam() {
        val side = currentResolution.video
        // With no map entry, a side of 360 gives 360 * 16 / 9 = 640, so (360, 640). Multiplying
        // first keeps the integer division exact: 270 gives 480 and 720 gives 1280.
        val size = resolutionSizes.get(side) ?: Pair(side, side * 16 / 9)
        // The frame rate is fixed at 15 fps.
        setLocalVideoResolution(size.first, size.second, 15)
    }
}
