/*
 * A single shared manager that passes room, stream, audio and video calls to a LiveRoomEngine held
 * in videoChatApi. setVideoChatSdk fills that field with a lazily created TrtcChatApi, and it has
 * to run before any forwarding method. The manager also keeps two pieces of its own state.
 * extraInfo is a JSON object that gathers resolution, screen-share, orientation and business-mode
 * fields, is resent whole as a custom message after each change, and is reset by leaveRoom.
 * currentPreviewTextureView holds a preview view until camera and audio permission is granted.
 * Display rotation changes reach setVolume through DisplayRotation.onChange, which is assigned
 * when the instance is built.
 */
package app.liveroom.engine

import android.app.Activity
import android.content.Context
import android.media.projection.MediaProjection
import android.view.TextureView
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.chat.message.MemberListListener
import app.chat.message.WindowEventListener
import app.logging.Logger
import com.synotor.bluemango.ui.BaseApplication
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.ui.liveroom.model.parcelable.ResolutionMap
import com.synotor.bluemango.ui.liveroom.trtc.TrtcChatApi
import com.synotor.bluemango.util.PermissionHelper
import com.tencent.trtc.TRTCCloudDef
import org.json.JSONException
import org.json.JSONObject

class VideoChatManager private constructor() : LiveRoomEngine() {

    /**
     * lateinit: reading it before setVideoChatSdk throws UninitializedPropertyAccessException, so
     * every forwarding override depends on that call coming first.
     */
    private lateinit var videoChatApi: LiveRoomEngine
    /**
     * Cached so that repeated setVideoChatSdk calls reuse one TrtcChatApi. The audio-level helpers
     * read this field directly and do nothing while it is null.
     */
    private var trtcApi: TrtcChatApi? = null

    init {
        // Assigning onChange replaces any earlier handler, so rotation events route to this
        // manager's setVolume.
        DisplayRotation.onChange = ::setVolume
    }

    companion object {
        /**
         * Volatile so the double-checked lock in getOrCreate publishes a fully built instance to
         * other threads. The JvmName keeps the Java getter from clashing with the companion's
         * getInstance() function.
         */
        @Volatile
        @get:JvmName("currentInstance")
        var instance: VideoChatManager? = null

        /**
         * The first null check skips the lock once an instance exists. The second check, inside
         * the lock, stops two threads that both saw null from each building a manager.
         */
        fun getOrCreate(): VideoChatManager {
            if (instance == null) {
                synchronized(VideoChatManager::class.java) {
                    if (instance == null) {
                        instance = VideoChatManager()
                    }
                }
            }
            return instance!!
        }

        /**
         * getInstance and instance() are aliases for getOrCreate.
         */
        fun getInstance(): VideoChatManager = getOrCreate()

        fun instance(): VideoChatManager = getOrCreate()
    }

    /**
     * Returns true only when a top activity exists, is a FragmentActivity, and PermissionHelper
     * reports camera and audio granted. A null activity or any other activity type gives false,
     * with a debug log.
     */
    private fun hasVideoPermission(): Boolean {
        val topActivity: Activity? = BaseApplication.topActivity
        if (null == topActivity) {
            Logger.debug("ifVideoClassPermissionGranted, topActivity is null")
            return false
        }
        return if (topActivity !is FragmentActivity) {
            Logger.debug("ifVideoClassPermissionGranted, topActivity is not FragmentActivity")
            false
        } else PermissionHelper.hasCameraAndAudio(topActivity)
    }

    override fun destroy() {
        videoChatApi.destroy()
    }

    override fun init(context: Context, onInit: InitCallback) {
        videoChatApi.init(context, onInit)
    }

    override fun startRoom(videoEnterRoomParam: LiveRoomEngine.VideoEnterRoomParam, listener: LoginCallback) {
        videoChatApi.startRoom(videoEnterRoomParam, listener)
    }

    override fun leaveRoom() {
        // Reset before leaving, so the next room's custom messages carry no resolution, share,
        // orientation or mode fields from this one.
        extraInfo = JSONObject()
        videoChatApi.leaveRoom()
    }

    override fun setUserId(streamId: String) {
        videoChatApi.setUserId(streamId)
    }

    override fun startLocalVideo() {
        videoChatApi.startLocalVideo()
    }

    override fun enterRoom(roomId: String, content: String, callback: WindowEventListener?) =
        videoChatApi.enterRoom(roomId, content, callback)

    override fun configureAudio(
        enableAec: Boolean,
        enableAgc: Boolean,
        enableAns: Boolean,
        trtcAudioConfig: Lesson.TRTCAudioConfig
    ) {
        videoChatApi.configureAudio(enableAec, enableAgc, enableAns, trtcAudioConfig)
    }

    /**
     * Echo cancellation, gain control and noise suppression switched one at a time, at the levels
     * config gives (the default levels when it is null).
     */
    fun enableAudioAec(enable: Boolean, config: Lesson.AudioConfig?) =
        trtcApi?.setAudioLevel("setAudioAEC", (config ?: Lesson.TRTCAudioConfig.DEFAULT.aec).getAudioConfigValue(enable))

    /**
     * Works like enableAudioAec, falling back to DEFAULT.agc. Like the other two level helpers it
     * goes through trtcApi, not videoChatApi, so it returns null and changes nothing until
     * setVideoChatSdk has run.
     */
    fun enableAudioAgc(enable: Boolean, config: Lesson.AudioConfig?) =
        trtcApi?.setAudioLevel("setAudioAGC", (config ?: Lesson.TRTCAudioConfig.DEFAULT.agc).getAudioConfigValue(enable))

    fun changeAudioNoiseSuppress(enable: Boolean, config: Lesson.AudioConfig?) =
        trtcApi?.setAudioLevel("setAudioANS", (config ?: Lesson.TRTCAudioConfig.DEFAULT.ans).getAudioConfigValue(enable))

    override fun updateRemoteStream(orientationStr: String, streamId: String, state: Boolean) {
        videoChatApi.updateRemoteStream(orientationStr, streamId, state)
    }

    override fun init(
        context: Context,
        resolutionWrapper: ResolutionWrapper,
        resolutionMap: ResolutionMap,
        onInit: InitCallback
    ) = videoChatApi.init(context, resolutionWrapper, resolutionMap, onInit)

    override fun setEventListener(callBack: StreamCallbacks) =
        videoChatApi.setEventListener(callBack)

    override fun setRemoteViewListener(callback: VideoChatCallback) =
        videoChatApi.setRemoteViewListener(callback)

    /**
     * Keys accumulate across calls, and each send carries all of them. For example, after
     * applyResolution(true, …) and then startScreenCapture, the message holds resolution_level,
     * resolution and is_share_screen_on.
     */
    private var extraInfo = JSONObject()

    override fun updateSubscriptions(hostId: String, streamSet: Set<String>) =
        videoChatApi.updateSubscriptions(hostId, streamSet)

    /**
     * The view is saved first. With permission, the preview starts and the saved view is cleared.
     * Without permission, the view stays saved so startPreviewWithSavedTextureView can retry once
     * permission is granted.
     */
    override fun startPreview(textureView: TextureView) {
        currentPreviewTextureView = textureView
        if (hasVideoPermission()) {
            Logger.debug("startPreview, permission granted, will start preview")
            videoChatApi.startPreview(textureView)
            currentPreviewTextureView = null
        }
    }

    override fun setVideoEnabled(enabled: Boolean) = videoChatApi.setVideoEnabled(enabled)

    override fun subscribeStream(streamId: String) = videoChatApi.subscribeStream(streamId)

    override fun setAudioEnabled(enabled: Boolean) = videoChatApi.setAudioEnabled(enabled)

    override fun setAudioConfig(subscription: Boolean, preferAudio: Lesson.AudioConfig?) =
        videoChatApi.setAudioConfig(subscription, preferAudio)

    override fun enableAudioRecord(mask: Int, sampleRate: Int, channels: Int): Boolean = videoChatApi.enableAudioRecord(mask, sampleRate, channels)

    /**
     * Always updates the enter param. The custom message is sent only when send is true, and it is
     * sent even if a put threw JSONException (which is only printed).
     */
    fun applyResolution(send: Boolean, resolutionWrapper: ResolutionWrapper) {
        updateEnterParam(resolutionWrapper)
        if (send) {
            try {
                extraInfo.put("resolution_level", resolutionWrapper.level)
                val realResolution = findResolution(resolutionWrapper.level)
                // A video value of 360 is reported as 480, and any other value passes through; for
                // example, 720 is sent as 720 and 360 as 480.
                val width: Int = if (realResolution.video == 360) 480 else realResolution.video
                extraInfo.put("resolution", width)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            videoChatApi.sendCustomMessage(extraInfo)
        }
    }

    override fun updateEnterParam(resolutionWrapper: ResolutionWrapper) =
        videoChatApi.updateEnterParam(resolutionWrapper)

    override fun setMessageListener(listener: EngineService) =
        videoChatApi.setMessageListener(listener)
    override fun setLocalView(textureView: TextureView) {
        // Saved like a deferred preview view, so a later startPreviewWithSavedTextureView previews
        // this view too.
        currentPreviewTextureView = textureView
        videoChatApi.setLocalView(textureView)
    }

    /**
     * Shows the user's own video in textureView, the view the chat fragments and the floating
     * window draw the local stream into.
     */
    fun setRemoteTextureView(textureView: TextureView) = startPreview(textureView)

    override fun setRemoteView(streamId: String, view: View): Boolean =
        videoChatApi.setRemoteView(streamId, view)

    override fun muteLocalAudio(mute: Boolean) = videoChatApi.muteLocalAudio(mute)


    override fun muteLocalVideo(mute: Boolean) = videoChatApi.muteLocalVideo(mute)

    override fun setLocalVideoMirror(mirror: Boolean) = videoChatApi.setLocalVideoMirror(mirror)

    override fun muteRemoteStream(streamId: String, mediaType: Int): Boolean =
        videoChatApi.muteRemoteStream(streamId, mediaType)

    /** Mutes one remote stream's audio (media type 0). */
    fun muteRemoteAudioStream(streamId: String) = muteRemoteStream(streamId, 0)

    override fun setVideoEncoderParam(callback: MemberListListener) =
        videoChatApi.setVideoEncoderParam(callback)

    override fun setEngineEventListener(listener: LiveRoomEngine.EngineEventListener) =
        videoChatApi.setEngineEventListener(listener)

    override fun switchRole(viewMode: LiveRoomEngine.RoomRole, streamId: String) = videoChatApi.switchRole(viewMode, streamId)

    override fun setRoomQuality(roomQuality: Int) =
        videoChatApi.setRoomQuality(roomQuality)

    /**
     * Flags screen sharing on, starts capture, then broadcasts the whole extraInfo. switchCamera
     * sets the same flag back to false.
     */
    override fun startScreenCapture(mediaProjection: MediaProjection?) {
        try {
            extraInfo.put("is_share_screen_on", true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        videoChatApi.startScreenCapture(mediaProjection)
        videoChatApi.sendCustomMessage(extraInfo)
    }

    /**
     * Receives rotation changes from DisplayRotation.onChange. The value is passed through
     * debounceQuality and compared with qualityLevel. If they are equal, it returns with nothing
     * forwarded or sent. Otherwise it updates the orientation, passes the new qualityLevel to the
     * engine, and broadcasts it.
     */
    override fun setVolume(orientationChange: Int) {
        val realOrientation = debounceQuality(orientationChange)
        if (realOrientation == qualityLevel) {
            Logger.warn("Display change, orientation is same as [$qualityLevel], will return")
            return
        }
        Logger.info(" Display change orientationChange, orientation = $orientationChange")
        updateOrientation(realOrientation)
        videoChatApi.setVolume(qualityLevel)
        sendOrientationExtraInfo()
    }

    /**
     * 发送当前的横竖屏状态
     */
    fun sendOrientationExtraInfo() {
        try {
            // Stores the formatted current qualityLevel under "orientation", overwriting the
            // previous value.
            extraInfo.put("orientation", formatOrientation(qualityLevel))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.debug("sendOrientationExtraInfo, %s", extraInfo)
        // Goes through the sendCustomMessage override, which forwards to videoChatApi, the same
        // path the direct calls elsewhere take.
        sendCustomMessage(extraInfo)
    }

    override fun startSpeedTest(params: TRTCCloudDef.TRTCSpeedTestParams) =
        videoChatApi.startSpeedTest(params)

    override fun sendCustomMessage(extraInfo: JSONObject) = videoChatApi.sendCustomMessage(extraInfo)

    override fun stopScreenCapture() = videoChatApi.stopScreenCapture()

    /**
     * Clears is_share_screen_on before switching, then broadcasts extraInfo so peers see that
     * sharing has ended.
     */
    override fun switchCamera() {
        try {
            extraInfo.put("is_share_screen_on", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        videoChatApi.switchCamera()
        videoChatApi.sendCustomMessage(extraInfo)
    }

    override fun removeRemoteView(streamId: String) = videoChatApi.removeRemoteView(streamId)

    /**
     * Does nothing when no view is saved. Otherwise it unmutes local video and reruns
     * startPreview, which checks permission again and keeps the view saved if permission is still
     * missing.
     */
    fun startPreviewWithSavedTextureView() {
        if (null == currentPreviewTextureView) {
            Logger.debug("startPreviewWithSavedTextureView, currentPreviewTextureView is null")
            return
        }
        videoChatApi.muteLocalVideo(false)
        startPreview(currentPreviewTextureView!!)
    }

    private var currentPreviewTextureView: TextureView? = null

    fun setInternalBusinessMode(isInternal: Boolean) {
        try {
            // true is sent as "partner" and false as "normal".
            extraInfo.put("internalBusinessMode", if (isInternal) "partner" else "normal")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        videoChatApi.sendCustomMessage(extraInfo)
    }

    override fun startRemoteView(streamId: String, view: View): Boolean {
        return videoChatApi.startRemoteView(streamId, view)
    }

    override fun applyResolutionMap(resolutionMap: ResolutionMap) {
        videoChatApi.applyResolutionMap(resolutionMap)
    }

    override fun takeSnapshot(callback: LiveRoomEngine.SnapshotCallback) {
        videoChatApi.takeSnapshot(callback)
    }

    override fun findResolution(level: String): ResolutionMap.Resolution {
        return videoChatApi.findResolution(level)
    }

    /**
     * The sdk argument is only logged, and the engine is always TrtcChatApi. The first call
     * creates and caches it, and later calls reuse the cached one.
     */
    fun setVideoChatSdk(sdk: String = "trtc") {
        Logger.debug("setVideoChatSdk to $sdk (TRTC-only)")
        val api: TrtcChatApi? = trtcApi ?: TrtcChatApi().also { trtcApi = it }
        videoChatApi = api!!
    }

    override fun setSubscribeList(streamIdSet: Set<String>) {
        videoChatApi.setSubscribeList(streamIdSet)
    }

    override fun setAudioRoute(streamId: String) {
        videoChatApi.setAudioRoute(streamId)
    }

    override fun setAudioSubscribe(subscription: Boolean, preferAudio: Lesson.AudioConfig?) {
        videoChatApi.setAudioSubscribe(subscription, preferAudio)
    }

    override fun setAudioPublish(subscription: Boolean, preferAudio: Lesson.AudioConfig?) {
        videoChatApi.setAudioPublish(subscription, preferAudio)
    }

    override fun takeRemoteSnapshot(streamId: String, callback: LiveRoomEngine.SnapshotCallback) {
        videoChatApi.takeRemoteSnapshot(streamId, callback)
    }

    override fun setAudioFrameCallback(audioPreCallback: LiveRoomEngine.AudioFrameCallback) {
        videoChatApi.setAudioFrameCallback(audioPreCallback)
    }

    override fun setAudioPcmCallback(audioRecordCallback: LiveRoomEngine.AudioPcmCallback) {
        videoChatApi.setAudioPcmCallback(audioRecordCallback)
    }

    override fun setNetworkQualityListener(listener: StreamCallbacks) = videoChatApi.setNetworkQualityListener(listener)

    override fun switchRemoteStream(userId: String, streamId: String, enable: Boolean) = videoChatApi.switchRemoteStream(userId, streamId, enable)

    override fun setQuality(isLive: Boolean) = videoChatApi.setQuality(isLive)

    override fun setQuality(quality: String) = videoChatApi.setQuality(quality)

    override fun pauseRemoteStreams(pause: Boolean) = videoChatApi.pauseRemoteStreams(pause)

    override fun reconnectStreams(userList: String) = videoChatApi.reconnectStreams(userList)

    override fun startPlay(params: JSONObject) = videoChatApi.startPlay(params)

    fun initSdk(context: Context, onInit: InitCallback) = init(context, onInit)

    fun leaveRoomSession() = leaveRoom()

    fun enableLocalAudio(enabled: Boolean) = setAudioEnabled(enabled)

    /** Plays streamId's audio again, or mutes it at volume 0; true once the engine took it. */
    fun applyQuality(streamId: String, volume: Int): Boolean {
        // A volume of 0 mutes the stream's audio (media type 0) and returns the engine's answer.
        // Any other value, for example 50, subscribes the stream and returns true; the value
        // itself is not passed on.
        if (volume == 0) return muteRemoteStream(streamId, 0)
        subscribeStream(streamId)
        return true
    }

    /** The engine stand-in has no beauty filter or face detector; the flags are kept with the room's params. */
    fun setBeautyEnabled(enabled: Boolean) {
        // Stored in extraParams, not extraInfo, so the custom messages this manager sends do not
        // include it.
        extraParams["beauty"] = enabled
    }

    fun setMicEnabledForFaceDetect(enabled: Boolean) {
        // Kept in extraParams under "face_detect".
        extraParams["face_detect"] = enabled
    }
}
