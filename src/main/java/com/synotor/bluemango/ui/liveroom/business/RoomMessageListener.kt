/*
 * Lists callbacks for a disconnect and for hangup, timeout, data, question and generic Message
 * events.
 */
package com.synotor.bluemango.ui.liveroom.business

import android.os.Message

interface RoomMessageListener {
    fun onDisconnect()
    fun onAutoHangupMessage(message: Message)
    fun onCallTimeout(message: Message)
    fun onDataReceived(message: Message)
    fun onQuestionMessage(message: Message)
    fun onMessage(message: Message)
}
