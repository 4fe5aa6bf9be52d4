package com.synotor.bluemango.ui.liveroom.business

import android.os.Message

/**
 * Every callback except onDisconnect receives an android.os.Message as its payload.
 */
interface RoomMessageListener {
    fun onDisconnect()
    fun onBroadcast(message: Message)
    fun onControlMessage(message: Message)
    fun onGiftMessage(message: Message)
    fun onQuestionMessage(message: Message)
    fun onRoomStateMessage(message: Message)
}
