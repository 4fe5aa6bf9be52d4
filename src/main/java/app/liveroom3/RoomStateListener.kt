/*
 * Adds room-state callbacks to JsonEventListener. None of the callbacks declared here has a body,
 * so every implementer must write each one. The commands with default bodies inherited from
 * JsonEventListener remain optional.
 */
package app.liveroom3

import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.parcelable.Limit

import java.util.ArrayList

import org.json.JSONObject

/**
 * Besides events, implementers answer onDeviceInfoReceived, isBusy and isEnabled, which return values to
 * the caller.
 */
interface RoomStateListener : JsonEventListener {
    fun onStateChanged(isHost: Boolean, isRecording: Boolean)
    fun loginChatRoom(status: Int)
    fun onPaused()
    fun onQuit()
    fun onReady()
    fun onMemberListUpdated(type: Int, memberList: ArrayList<MemberInfo>)
    fun onLimitChanged(limit: Limit)
    fun onDeviceInfoReceived(fromId: String, deviceInfoJson: JSONObject): Boolean
    fun isBusy(): Boolean
    fun isEnabled(): Boolean
}
