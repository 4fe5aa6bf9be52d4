package com.synotor.bluemango.ui.liveroom.model

class UserData {
    var userId = ""
    var micEnable = true
    var username: String? = ""
    var handsUp = false
    var userAvatar = ""
    var extraInfo = ""
    var volume = 100 // 音量大小
    var isOffline = false

    /**
     * Equality and the hash are decided by userId alone; every other field is ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is UserData) {
            userId == other.userId
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return userId.hashCode()
    }

    /**
     * Only the identity and the mic and hand-raise flags are logged.
     */
    override fun toString(): String {
        return "userId = $userId, username = $username, micEnable = $micEnable, handsUp = $handsUp"
    }
}
