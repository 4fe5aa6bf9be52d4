/*
 * Declares the callbacks through which live-room events reach a listener, most of them carrying
 * the event's JSON payload. Every implementer must supply the first group, which is abstract. The
 * later group has empty default bodies, so an implementer overrides only the commands it handles,
 * and the others are silently ignored.
 */
package app.liveroom3

import org.json.JSONObject

interface JsonEventListener {
    fun onUserJoined(data: JSONObject)
    fun onUserLeft(data: JSONObject)
    fun onRoomInfoUpdated(data: JSONObject)
    fun onHostChanged()
    fun onGiftReceived(data: JSONObject)
    fun onLevelUpdated(data: JSONObject)
    fun onFollowed(data: JSONObject)
    fun onUnfollowed(data: JSONObject)
    /**
     * The payload may be null, so an implementation must handle a call with no data.
     */
    fun onRedPacket(data: JSONObject?)
    fun onMicStateChanged(data: JSONObject)
    fun onSeatUpdated(data: JSONObject)
    fun onLikeUpdated(data: JSONObject)
    fun onRankUpdated(data: JSONObject)
    fun onCommentPosted(data: JSONObject)
    fun onBadgeUpdated(data: JSONObject)
    fun onShared(data: JSONObject)
    fun onPraised(data: JSONObject)
    fun onAudienceUpdated()
    fun onConnectionRestored()
    fun onRoomClosed()
    fun onBanned()

    // Room commands under the names the live room's handler gives them; a listener overrides the
    // ones it acts on.
    fun onMembersSynced(data: JSONObject) {}
    /**
     * This payload is nullable as well.
     */
    fun onMemberRemoved(data: JSONObject?) {}
    fun onSelectMember(data: JSONObject) {}
    fun onToastMessage(data: JSONObject) {}
    fun onAudioStatusChanged(data: JSONObject) {}
    fun onDeviceConfigChanged(data: JSONObject) {}
    fun onLessonUpdated(data: JSONObject) {}
    fun onStatusUpdate(data: JSONObject) {}
    fun onRoomNotice(data: JSONObject) {}
    fun onMutedByHost() {}
    fun onResumed() {}
    fun onHangup() {}
    fun onPeerHangup() {}
}
