package app.liveroom3

import com.synotor.bluemango.ui.liveroom.model.parcelable.Limit

import java.util.ArrayList

import org.json.JSONObject

/**
 * Besides events, implementers answer handleCommand, isMuted and isEnabled, which return values to
 * the caller.
 */
interface RoomStateListener : JsonEventListener {
    fun onStateChanged(isHost: Boolean, isRecording: Boolean)
    fun onCountUpdated(count: Int)
    fun onPaused()
    fun onQuit()
    fun onReady()
    fun onItemsLoaded(field1: Int, field2: ArrayList<*>)
    fun onLimitApplied(field1: Limit)
    fun handleCommand(field1: String, field2: JSONObject): Boolean
    fun isMuted(): Boolean
    fun isEnabled(): Boolean
}
