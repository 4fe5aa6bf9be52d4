/*
 * Declares a flat set of abstract callbacks whose results mostly arrive as plain strings, numbers
 * and flags rather than JSON. An implementer must supply every one of them.
 */
package app.liveroom3

import java.util.ArrayList

import org.json.JSONObject

interface LiveRoomCallback {
    fun onTokenReceived(token: String)
    fun onDataReceived(field1: String, field2: String, field3: String)
    fun onTripleReceived(field1: String, field2: String, field3: String)
    fun onDetailsReceived(userId: String, nickname: String)
    fun onStatusChanged(field1: Int, field2: String)
    fun onCodeReceived(field1: Int, field2: String, field3: String)
    fun onJsonReceived(e: JSONObject)
    fun onStarted()
    fun onPlayerStateChanged(field1: Int, field2: String, field3: Boolean)
    fun onUrlReceived(url: String)
    fun onResumed()
    fun onEnabledChanged(enabled: Boolean)
    /**
     * Only the first argument is non-null, and the other three may arrive as null.
     */
    fun onQuadReceived(field1: String, field2: String?, field3: String?, field4: String?)
    fun onCancelled()
    fun onWarning(message: String)
    fun onTextReceived(text: String)
    fun onPairReceived(field1: String, field2: String)
    fun onMessage(message: String)
    fun onFlagChanged(status: Boolean)
    fun onLoginFailed(field1: String, field2: String)
    fun onTitleChanged(note: String)
    fun onRetry()
    fun onFinished()
    /**
     * The list's element type is unknown here, so implementers must check or cast its elements.
     */
    fun onListLoaded(field1: ArrayList<*>)
}
