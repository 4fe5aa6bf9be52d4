package app.liveroom3

/**
 * Combines LiveRoomCallback and JsonEventListener, so implementers must provide both callback
 * sets.
 */
interface RoomNoticeListener : LiveRoomCallback, JsonEventListener {
    fun onDeleteData(deleteData: String)

    /** Declared by both parents; an implementer gives it one body. */
    override fun onResumed()
}
