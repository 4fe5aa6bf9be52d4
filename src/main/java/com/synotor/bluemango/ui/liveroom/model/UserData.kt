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
     * Equality is decided by userId alone; every other field is ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is UserData) {
            userId == other.userId
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + micEnable.hashCode()
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + handsUp.hashCode()
        result = 31 * result + userAvatar.hashCode()
        result = 31 * result + extraInfo.hashCode()
        result = 31 * result + volume
        result = 31 * result + isOffline.hashCode()
        return result
    }

    /**
     * Only the identity and the mic and hand-raise flags are logged.
     */
    override fun toString(): String {
        return "userId = $userId, username = $username, micEnable = $micEnable, handsUp = $handsUp"
    }
}
