package com.synotor.bluemango.ui.liveroom.business

import app.logging.Logger
import com.synotor.bluemango.ui.liveroom.model.UserData
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import java.util.HashSet
import java.util.TreeSet

class RoomState(val videoChat: VideoChat) {
    var isStreaming = false

    var mainStreamId = ""
    var secondaryStreamId = ""
    var pinnedStreamId = ""
    var currentStreamId = ""

    var isPartnerMode = false
    /**
     * TreeSet keeps stream ids unique and in sorted order.
     */
    val streamSet = TreeSet<String>()
    val userDataList = ArrayList<UserData>()
    val userIds = HashSet<String>()

    /**
     * Partner-monitor chats start in partner mode; otherwise isPartnerMode stays false until
     * something assigns it.
     */
    init {
        if (videoChat.isPartnerMonitor) {
            isPartnerMode = true
            Logger.debug("classType is partner_monitor, auto set isPartnerMode true")
        }
    }

    /**
     * Returns false whenever isStreaming is off, even if the ids match.
     */
    fun isCurrentStream(targetStreamId: String): Boolean = isStreaming && currentStreamId == targetStreamId

    fun describe(): String {
        return "streamSet size = ${streamSet.size}, userDataList size = ${userDataList.size}"
    }
}
