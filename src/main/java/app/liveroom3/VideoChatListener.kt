/*
 * Adds video-chat lifecycle callbacks to LiveRoomCallback. No callback in either type has a body,
 * so implementers must supply them all.
 */
package app.liveroom3

import com.synotor.bluemango.ui.liveroom.model.VideoChat
import org.json.JSONObject

interface VideoChatListener : LiveRoomCallback {
    fun onVideoChatStarted(chat: VideoChat)
    fun onVideoChatEnded()
    fun onChatInvite(callerId: String, raw: JSONObject)
    fun onChatAccepted(raw: JSONObject, tag: String)
    fun onChatStateChanged(raw: JSONObject)
}
