/*
 * Declares the callbacks a video room engine reports through: room entry, readiness and exit,
 * streams added, changed, deleted and subscribed, connection loss, reconnect and recovery, kicks,
 * network and quality reports, volume, and custom messages. Two members are queries the
 * implementer answers, shouldSubscribe and isCurrentStream, and setEchoCancel lets the caller
 * switch echo cancellation per stream.
 */
package app.liveroom.engine

import org.json.JSONException
import org.json.JSONObject

interface VideoChatCallback {
    fun onEnterRoomSuccess()
    fun onCustomMessage(param: JSONObject)
    fun onRoomLeft()
    fun onStreamStateChanged(streamId: String, added: Boolean)
    fun onStreamsAdded(arrayList: Array<StreamInfo>)
    fun onFirstFrame()
    fun shouldSubscribe(streamId: String): Boolean
    /**
     * Implementations may throw JSONException.
     */
    @Throws(JSONException::class)
    fun onNetworkQuality(txQuality: StreamCallbacks.NetworkQualityWrapper, rxQuality: List<StreamCallbacks.NetworkQualityWrapper>)
    fun onQualityChanged(code: Int)
    fun onLeaveRoom()
    /**
     * The list parameters here and in onStreamsUnsubscribed and onStreamsSubscribed have unchecked
     * element types, so implementations must check what the elements are before casting them.
     */
    fun onStreamListChanged(streams: java.util.ArrayList<*>)
    fun onConnectionLost()
    fun onKickedOut()
    fun onStreamsUnsubscribed(streams: java.util.ArrayList<*>)
    fun onStreamsSubscribed(streams: java.util.ArrayList<*>)
    fun onStreamAdded(stream: StreamInfo)
    fun onPreviewStarted()
    fun onRoomReady()
    fun onTryToReconnect()
    fun onConnectionRecovery()
    fun onTokenRefresh()
    fun onShareDenied()
    fun onVolumeChanged(volume: Int)
    fun onNetworkStats(stats: JSONObject)
    fun onStreamsUpdated(streamInfos: Array<StreamInfo>)
    fun onStreamInfoChanged(streamInfo: StreamInfo)
    fun onStreamsChanged(streamInfos: java.util.ArrayList<StreamInfo>)
    fun onStreamDeleted(streamInfos: java.util.ArrayList<StreamInfo>)
    fun isCurrentStream(streamId: String): Boolean
    fun setEchoCancel(streamId: String, needEchoCancel: Boolean)
}
