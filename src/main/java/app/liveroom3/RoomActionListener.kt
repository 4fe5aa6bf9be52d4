/*
 * Extends JsonEventListener with call actions and queries: dial replies, call-window updates, chat
 * state, playback progress and stop or end commands. Seven inherited commands are redeclared
 * without bodies, which removes their empty defaults, so every implementer must write them. The
 * inherited commands that are not redeclared stay optional.
 */
package app.liveroom3

import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import org.json.JSONObject
import java.util.ArrayList

/**
 * getStatus() and getToken() return Strings to the caller; handleEvent returns a Boolean.
 * The channel commands without a JsonEventListener callback arrive through the last members.
 */
interface RoomActionListener : JsonEventListener {
    fun getStatus(): String
    fun onStateChanged(connected: Boolean, isRenderingPaused: Boolean)
    fun onChatRequested(chatUuid: String)
    fun onProgress(position: Int)
    fun onFinishedPlayback()
    fun onMessageSent(message: String, sender: String, isOwn: Boolean, type: String)
    fun onClosed()
    fun handleEvent(field1: String, field2: JSONObject): Boolean
    fun getToken(): String
    fun onDialAccepted(fromId: String, targetId: String)
    fun onDialRejected(code: Int, fromId: String, desc: String)
    fun onDialCancel()
    fun onLoginRoomFailure()
    fun exitChatChannel()
    /**
     * memberList may be null.
     */
    fun callSelectedMember(memberList: ArrayList<MemberInfo>?, fromId: String, uiMode: String)
    fun showContentInCallWindow(content: String)
    fun showAlertInCallWindow(alert: String, progress: Int)
    fun refreshCallWindow()
    fun notifyChatEnded(chatUuid: String, z: Boolean)
    fun notifyChatMuted(isMuted: Boolean)
    /**
     * Redeclaring these without a body makes them abstract again. The parameter is renamed content
     * but keeps its nullability, so onMemberRemoved still accepts null.
     */
    override fun onToastMessage(content: JSONObject)
    override fun onSelectMember(content: JSONObject)
    override fun onMembersSynced(content: JSONObject)
    override fun onMemberRemoved(content: JSONObject?)
    override fun onAudioStatusChanged(content: JSONObject)
    override fun onDeviceConfigChanged(content: JSONObject)
    override fun onMutedByHost()
    fun onStopAll()
    fun onEndAll()
}
