/*
 * Lists callbacks for room lifecycle, stream changes carrying a RoomState, volume, text messages
 * and users leaving.
 */
package com.synotor.bluemango.ui.liveroom.business

interface RoomEventListener {
    fun onRoomClosed()
    fun onStopped()
    fun onResumed()
    fun onLoadStarted()
    fun onStreamAdded(roomState: RoomState)
    fun onStreamRemoved(roomState: RoomState)
    fun onVolumeChanged(volume: Int)
    fun onTextMessage(text: String)
    fun onUserLeft(userId: String)
}
