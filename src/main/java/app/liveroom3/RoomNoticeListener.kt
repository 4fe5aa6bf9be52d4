package app.liveroom3

/**
 * Combines LiveRoomCallback and JsonEventListener, so implementers must provide both callback
 * sets.
 */
interface RoomNoticeListener : LiveRoomCallback, JsonEventListener {
    fun onDeleteData(deleteData: String)
}
