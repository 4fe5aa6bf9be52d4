package app.liveroom3

import org.json.JSONObject

/**
 * Most callbacks receive a JSONObject; onHostChanged, onAudienceUpdated, onConnectionRestored,
 * onRoomClosed and onBanned take no arguments.
 */
interface JsonEventListener {
    fun onUserJoined(data: JSONObject)
    fun onUserLeft(data: JSONObject)
    fun onRoomInfoUpdated(data: JSONObject)
    fun onHostChanged()
    fun onGiftReceived(data: JSONObject)
    fun onLevelUpdated(data: JSONObject)
    fun onFollowed(data: JSONObject)
    fun onUnfollowed(data: JSONObject)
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
}
