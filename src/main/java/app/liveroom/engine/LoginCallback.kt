/*
 * Neither method carries a reason or any other detail.
 */
package app.liveroom.engine

/**
 * The result of LiveRoomEngine.startRoom: the room was entered, or entering failed.
 */
interface LoginCallback {
    fun onSuccess()
    fun onFailure()
}
