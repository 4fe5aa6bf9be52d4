/*
 * Receiver for the call events that ChannelMessageHandler relays. The handler holds a
 * CallSignalHandler behind this interface and calls every method here from one of its
 * VideoChatListener callbacks.
 */
package app.chat.message

import com.synotor.bluemango.ui.liveroom.model.VideoChat
import org.json.JSONObject

interface ChatActionListener {
    fun onStart()
    fun onStop()
    fun onRefresh()
    fun onLeave(fromId: String)
    fun onEnd()
    fun onKick(fromId: String)
    fun onSync()
    /**
     * Parameter names don't match what is passed: onJoin receives a sender id and a failure
     * description, and onVerify receives a target id, status and alert.
     */
    fun onJoin(peerJsonObject: String, status: String)
    fun onOpen(fromId: String)
    fun onClose(fromId: String)
    fun onPeerJoin(peerId: String, title: String)
    fun onUserLeft(content: String)
    fun onAudio(enabled: Boolean)
    fun onSpeak(content: String)
    fun onCommand(fromId: String, content: JSONObject)
    fun onVerify(pairUuid: String, agoraId: String, pairTitle: String)
    fun onPeerSignal(fromId: String, targetId: String)
    fun onLessonEvent(peerName: String, alert: String?, interventionId: String?, operatedByAgoraId: String?)
    fun onSelect(fromId: String, targetId: String, content: String)
    fun onVideoChatChanged(videoChat: VideoChat)
    fun onDeviceInfo(callbackId: String)
    fun onMute(callbackId: String, isMuted: Boolean)
    fun onStopAll()
    fun onHandsUp(fromId: String)
}
