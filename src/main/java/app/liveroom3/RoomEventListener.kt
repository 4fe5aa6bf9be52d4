/*
 * Declares stream and session events of a room connection, all abstract. In onSessionUpdated,
 * paused is a String, not a Boolean.
 */
package app.liveroom3

interface RoomEventListener {
    fun onStreamPublished(streamId: String, peerId: String, isHost: Boolean, role: String)
    fun onLocalVideoToggled(muted: Boolean)
    fun onDisconnected()
    fun onMuteChanged(peerId: String, muted: Boolean)
    fun onReset()
    fun onExited()
    fun onSessionUpdated(sessionId: String, trackId: String, isVideo: Boolean, paused: String)
}
