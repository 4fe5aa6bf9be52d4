package app.liveroom3

import org.json.JSONObject

/**
 * status() and token() return Strings to the caller; handleEvent returns a Boolean.
 */
interface RoomActionListener : JsonEventListener {
    fun status(): String
    fun onRecordingChanged(isRecording: Boolean, isPaused: Boolean)
    fun onTagAdded(videoId: String)
    fun onProgress(position: Int)
    fun onFinishedPlayback()
    fun onMessageSent(message: String, sender: String, isOwn: Boolean, type: String)
    fun onClosed()
    fun handleEvent(field1: String, field2: JSONObject): Boolean
    fun token(): String
}
