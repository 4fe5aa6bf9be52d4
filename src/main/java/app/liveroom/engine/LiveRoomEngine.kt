/*
 * Defines the contract that every live-room audio/video engine implements: SDK setup, entering and
 * leaving rooms, local capture and publishing, remote playback and subscription, audio routing,
 * roles, snapshots and screen capture. Subclasses supply every abstract operation. This base keeps
 * shared state that they read and replace: the resolution map, the current push parameters, a
 * quality level and a map of extra parameters. Two concrete helpers exist: one turns an SDK
 * network score into a unified QualityLevel, and the other holds back quality changes that arrive
 * within one second of the last accepted one.
 */
package app.liveroom.engine

import android.content.Context
import android.graphics.Bitmap
import android.media.projection.MediaProjection
import android.util.SparseArray
import android.view.TextureView
import android.view.View
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.ui.liveroom.model.parcelable.ResolutionMap
import com.tencent.trtc.TRTCCloudDef
import app.liveroom.engine.StreamCallbacks.NetworkQualityWrapper
import app.liveroom.engine.StreamCallbacks.QualityLevel
import orientation.OrientationConverter
import org.json.JSONObject
import app.data.AppRepository
import app.chat.message.MemberListListener
import app.chat.message.WindowEventListener

/**
 * 音视频引擎抽象基类。
 */
abstract class LiveRoomEngine {

    // ===== 1. 核心生命周期方法 =====

    /** 初始化 SDK。
     * @param context  Android Context
     * @param listener 初始化结果回调 */
    abstract fun init(context: Context, listener: InitCallback)

    /** 初始化 SDK（带推流参数与分辨率映射）。 */
    abstract fun init(context: Context, param: ResolutionWrapper, resolutionMap: ResolutionMap, listener: InitCallback)

    /** 登录并进入房间。
     * @param param    进入房间参数
     * @param listener 登录结果回调 */
    abstract fun startRoom(param: VideoEnterRoomParam, listener: LoginCallback)

    /** 离开房间。 */
    abstract fun leaveRoom()

    /** 设置用户 ID。 */
    abstract fun setUserId(userId: String)

    // ===== 2. 推流方法 =====

    /** 开启本地视频采集。 */
    abstract fun startLocalVideo()

    abstract fun startPreview(textureView: TextureView)

    abstract fun setLocalView(textureView: TextureView)

    // ===== 3. 推流控制方法 =====

    /** 切换前后摄像头。 */
    abstract fun switchCamera()

    /** 静音本地音频。 */
    abstract fun muteLocalAudio(mute: Boolean)

    /** 静音本地视频。 */
    abstract fun muteLocalVideo(mute: Boolean)

    /** 设置本地视频镜像。 */
    abstract fun setLocalVideoMirror(mirror: Boolean)

    // ===== 4. 辅助推流方法 =====

    /** 设置推流参数。 */
    abstract fun updateEnterParam(resolutionWrapper: ResolutionWrapper)

    // ===== 5. 拉流方法（播放）=====

    /** 设置远端流事件监听器。 */
    abstract fun setEventListener(listener: StreamCallbacks)

    abstract fun setRemoteViewListener(callback: VideoChatCallback)

    abstract fun setMessageListener(listener: EngineService)

    abstract fun setNetworkQualityListener(listener: StreamCallbacks)

    abstract fun setEngineEventListener(listener: EngineEventListener)

    abstract fun setAudioFrameCallback(callback: AudioFrameCallback)

    abstract fun setAudioPcmCallback(callback: AudioPcmCallback)

    abstract fun setVideoEncoderParam(callback: MemberListListener)

    /**
     * The callback is nullable, so callers may enter without listening for window events.
     */
    abstract fun enterRoom(roomId: String, content: String, callback: WindowEventListener?)

    abstract fun setVideoEnabled(enabled: Boolean)

    abstract fun setAudioEnabled(enabled: Boolean)

    abstract fun subscribeStream(streamId: String)

    abstract fun muteRemoteStream(streamId: String, mediaType: Int): Boolean

    abstract fun removeRemoteView(streamId: String)

    /**
     * Returns a Boolean so the caller learns whether the view was attached, instead of getting an
     * exception.
     */
    abstract fun startRemoteView(userId: String, view: View): Boolean

    abstract fun setRemoteView(streamId: String, view: View): Boolean

    /**
     * The orientation arrives as a string, the form that parseOrientation and formatOrientation
     * convert to and from an Int.
     */
    abstract fun updateRemoteStream(orientationStr: String, streamId: String, state: Boolean)

    abstract fun switchRemoteStream(userId: String, streamId: String, enable: Boolean)

    abstract fun sendCustomMessage(extraInfo: JSONObject)

    // ===== 6. 拉流控制方法 =====

    /** 设置音频播放开关与参数。 */
    abstract fun setAudioConfig(enabled: Boolean, config: Lesson.AudioConfig?)

    /** 设置音频拉流开关。 */
    abstract fun setAudioSubscribe(enabled: Boolean, config: Lesson.AudioConfig?)

    /**
     * Sits beside setAudioConfig and setAudioSubscribe and takes the same enable flag and nullable
     * config, so a null config leaves the parameters to the implementation.
     */
    abstract fun setAudioPublish(enabled: Boolean, config: Lesson.AudioConfig?)

    // ===== 7. 角色管理 =====

    /** 角色（观众 / 主播） */
    sealed class RoomRole(val code: Int) {
        // The code values 0 and 1 give each role an integer form, and because the class is sealed,
        // a when over RoomRole is exhaustive with these two objects.
        object ObserverRole : RoomRole(0)
        object HostRole : RoomRole(1)
    }

    /** 切换角色。
     * @param role 目标角色 */
    abstract fun switchRole(role: RoomRole, userId: String)

    /** 设置拉流质量。 */
    abstract fun setQuality(isLive: Boolean)

    // ===== 8. 音频路由 =====

    /** 设置音频输出路由。 */
    abstract fun setAudioRoute(route: String)

    // ===== 8.5 连麦音频控制 =====

    /** 设置音量。 */
    abstract fun setVolume(volume: Int)

    /** 配置音频（四参数版本）。 */
    abstract fun configureAudio(member: Boolean, useSpeaker: Boolean, mic: Boolean, audioConfig: Lesson.TRTCAudioConfig)

    // ===== 9. 码率与重连 =====

    /** 暂停所有拉取的流。 */
    abstract fun pauseRemoteStreams(pause: Boolean)

    /** 重连所有暂停的流。 */
    abstract fun reconnectStreams(userList: String)

    abstract fun startSpeedTest(params: TRTCCloudDef.TRTCSpeedTestParams)

    // ===== 10. 回调接口 =====

    /** 引擎事件监听器。 */
    interface EngineEventListener

    /**
     * Because it is a fun interface, callers can pass a lambda; only the bytes from offset for
     * length bytes of data belong to the frame.
     */
    fun interface AudioFrameCallback {
        fun onAudioFrame(data: ByteArray, offset: Int, length: Int)
    }

    /**
     * Uses the same offset and length slicing as AudioFrameCallback, but it is registered
     * separately through setAudioPcmCallback.
     */
    fun interface AudioPcmCallback {
        fun onPcmFrame(data: ByteArray, offset: Int, length: Int)
    }

    /** 截图回调 */
    fun interface SnapshotCallback {
        /**
         * The snapshot result comes back as a Bitmap through this callback rather than as a return
         * value of takeSnapshot or takeRemoteSnapshot.
         */
        fun onSnapshot(bitmap: Bitmap)
    }

    // ===== 11. SDK 初始化辅助 =====

    /** 进入视频房间参数。
     * @param roomId          房间 ID
     * @param currentUserId   当前用户 ID
     * @param isHost          是否为主播
     * @param deviceAec       是否开启设备回声消除
     * @param trtcUserSig     TRTC 签名
     * @param isObserver      是否为观察者
     */
    data class VideoEnterRoomParam(
        var roomId: String,
        var currentUserId: String,
        var isHost: Boolean,
        var deviceAec: Boolean,
        var trtcUserSig: String,
        var isObserver: Boolean
    )

    /** 切换推流码率档位。 */
    abstract fun setRoomQuality(roomQuality: Int)

    /**
     * Replaces the table that currentResolution reads, so later reads of currentResolution use the
     * new map.
     */
    abstract fun applyResolutionMap(resolutionMap: ResolutionMap)

    abstract fun findResolution(key: String): ResolutionMap.Resolution

    /** 开启录音回调：mask 为声音来源，音频帧按 sampleRate、channels 送达。 */
    abstract fun enableAudioRecord(mask: Int, sampleRate: Int, channels: Int): Boolean

    abstract fun startPlay(params: JSONObject)

    // ===== 18. 回放方法 =====

    /** 设置拉流质量。
     * @param quality 质量参数 */
    abstract fun setQuality(quality: String)

    /** 更新订阅。
     * @param streams 流列表 */
    abstract fun setSubscribeList(streamIdSet: Set<String>)

    /**
     * Unlike setSubscribeList, this also receives the host ID along with the set of stream IDs.
     */
    abstract fun updateSubscriptions(hostId: String, streamSet: Set<String>)

    /** 停止播放。 */
    abstract fun destroy()

    abstract fun takeSnapshot(callback: SnapshotCallback)

    abstract fun takeRemoteSnapshot(streamId: String, callback: SnapshotCallback)

    // ===== 20. 通用辅助方法 =====

    /** 开始屏幕共享采集。 */
    abstract fun startScreenCapture(mediaProjection: MediaProjection?)

    /** 停止屏幕共享。 */
    abstract fun stopScreenCapture()

    /** 构建网络质量信息；safe 为 false 时取默认等级。 */
    protected fun networkQualityConvert(userId: String = "", userQuality: Int, safe: Boolean): NetworkQualityWrapper =
        NetworkQualityWrapper(
            streamId = userId,
            sdkQuality = userQuality,
            unifyQuality = if (safe) {
                // The mapping is used only when safe is true; for example, a score of 4 becomes
                // Standard, while 0, 7 or any unlisted value falls through to Original.
                when (userQuality) {
                    2 -> QualityLevel.Low
                    3 -> QualityLevel.Medium
                    4 -> QualityLevel.Standard
                    5 -> QualityLevel.High
                    6 -> QualityLevel.Ultra
                    // A score of 1 maps to Off even though it is listed last; the order of the
                    // branches does not matter, because each value is a distinct constant.
                    1 -> QualityLevel.Off
                    else -> QualityLevel.Original
                }
            } else QualityLevel.Original
        )

    /** 码率等级防抖（1 秒）。 */
    fun debounceQuality(newQuality: Int): Int {
        // On the very first call no earlier switch exists, so the value is accepted and the
        // one-second window starts now.
        if (lastSwitchTime == 0L) { lastSwitchTime = System.currentTimeMillis(); return newQuality }
        val now = System.currentTimeMillis()
        // Inside the window the caller gets the stored qualityLevel instead of the new value. A
        // rejected call does not move lastSwitchTime, so, for example, calls at 5000 and 5400 ms
        // give new and old, and a call at 6100 ms is accepted again.
        if (now - lastSwitchTime < 1000) return qualityLevel
        lastSwitchTime = now
        return newQuality
    }

    // ===== 21. AppRepository 访问 =====

    private val settings: AppRepository by lazy { MainApplication.getInstance().component.appRepository }

    /** 分辨率档位 → 宽高 */
    protected val resolutionSizes: SparseArray<Pair<Int, Int>> = SparseArray<Pair<Int, Int>>().apply {
        // Each key maps to a (width, height) pair; for example, key 480 gives 480 by 854. A key
        // that is not listed yields null from SparseArray.get.
        put(120, Pair(120, 214))
        put(180, Pair(180, 320))
        put(270, Pair(270, 480))
        put(360, Pair(360, 480))
        put(480, Pair(480, 854))
        put(720, Pair(720, 1280))
    }

    /**
     * Zero marks "never switched", which debounceQuality checks before it does any timing.
     */
    private var lastSwitchTime: Long = 0L
    /**
     * Subclasses can write this value, through updateOrientation or directly, but outside code can
     * only read it. It is the value that debounceQuality returns while it is suppressing a change.
     */
    var qualityLevel: Int = 0
        protected set

    protected fun updateOrientation(orientation: Int) { qualityLevel = orientation }
    /**
     * Computed on every read from the current resolutionMap and enterParam.level, so it follows
     * whichever of the two a subclass assigned last.
     */
    val currentResolution: ResolutionMap.Resolution get() = resolutionMap.getResolution(enterParam.level)
    protected var resolutionMap: ResolutionMap = ResolutionMap()
    protected var enterParam: ResolutionWrapper = ResolutionWrapper()
    protected val extraParams = HashMap<String, Any?>()
    private val subscribedList = LinkedHashSet<String>()
    /**
     * Starts as true, so a new engine counts as running until a subclass changes it.
     */
    protected var isRunning = true

    /**
     * Open so that a subclass can swap in its own orientation encoding; by default it delegates
     * both directions to OrientationConverter.
     */
    open fun parseOrientation(orientationStr: String): Int = OrientationConverter.parse(orientationStr)
    open fun formatOrientation(orientation: Int): String = OrientationConverter.format(orientation)
}
