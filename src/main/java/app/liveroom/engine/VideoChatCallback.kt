package app.liveroom.engine

import org.json.JSONException
import org.json.JSONObject

/**
 * Listener for room, stream and quality events from the engine.
 */
interface VideoChatCallback {
    fun onEnterRoomSuccess()
    fun onCustomMessage(param: JSONObject)
    fun onRoomLeft()
    fun onStreamStateChanged(streamId: String, added: Boolean)
    fun onStreamsAdded(arrayList: Array<StreamInfo>)
    fun onFirstFrame()
    fun shouldSubscribe(streamId: String): Boolean
    /**
     * Implementations may throw JSONException, and either argument can be null.
     */
    @Throws(JSONException::class)
    fun onNetworkQuality(quality: StreamCallbacks.NetworkQualityWrapper?, remoteQuality: List<StreamInfo?>?)
    fun onQualityChanged(code: Int)
    fun onLeaveRoom()
    fun onStreamListChanged(streams: java.util.ArrayList<*>)
    fun onConnectionLost()
    fun onKickedOut()
    fun onStreamsUnsubscribed(streams: java.util.ArrayList<*>)
    fun onStreamsSubscribed(streams: java.util.ArrayList<*>)
    fun onStreamAdded(stream: StreamInfo)
    fun onPreviewStarted()
}
