package io.agora.rtm

/*
 * Stand-in for Agora RTM 2 (io.agora.rtm: a hosted messaging service with a native SDK, not served
 * for the JVM). Clients created in one process share an in-memory hub: login, subscribe, publish to
 * a channel or to a user, presence and link-state events are delivered between them, on the
 * caller's thread. A login of a user id already logged in elsewhere fails the older client's link
 * (SAME_UID_LOGIN), as the service does.
 */

class RtmConstants {
    enum class RtmChannelType { MESSAGE, USER }
    /**
     * The SDK also has a SUSPENDED state, which this stub lacks and never enters.
     */
    enum class RtmLinkState { IDLE, CONNECTING, CONNECTED, DISCONNECTED, FAILED }
    enum class RtmLogLevel { NONE, INFO, WARN, ERROR, FATAL }
    /**
     * The SDK has further types, such as SNAPSHOT, REMOTE_TIMEOUT and REMOTE_STATE_CHANGED; this
     * stub sends only joins and leaves.
     */
    enum class RtmPresenceEventType { REMOTE_JOIN, REMOTE_LEAVE }
    enum class RtmErrorCode { OK, NOT_LOGIN, TOKEN_EXPIRED, LOGIN_ABORTED, USER_OFFLINE }
}

class ErrorInfo(val errorCode: RtmConstants.RtmErrorCode, val errorReason: String, val operation: String) {
    override fun toString() = "ErrorInfo{errorCode=$errorCode, reason=$errorReason, operation=$operation}"
}

interface ResultCallback<in T> {
    fun onSuccess(info: T?)
    fun onFailure(errorInfo: ErrorInfo)
}

class RtmMessage(val data: Any?)

class MessageEvent(
    val channelName: String,
    val channelType: RtmConstants.RtmChannelType,
    val publisherId: String,
    val message: RtmMessage
)

class PresenceEvent(val eventType: RtmConstants.RtmPresenceEventType, val channelName: String, val publisherId: String)

class LinkStateEvent(
    val currentState: RtmConstants.RtmLinkState,
    val previousState: RtmConstants.RtmLinkState,
    val reason: String?
)

interface RtmEventListener {
    fun onLinkStateEvent(event: LinkStateEvent)
    fun onMessageEvent(event: MessageEvent)
    fun onPresenceEvent(event: PresenceEvent)
    fun onTokenPrivilegeWillExpire(channelName: String?)
}

class RtmLogConfig {
    var filePath: String? = null
    var fileSize: Int = 0
    var level: RtmConstants.RtmLogLevel = RtmConstants.RtmLogLevel.INFO
}

class RtmConfig private constructor(val appId: String, val userId: String, val eventListener: RtmEventListener?) {
    class Builder(private val appId: String, private val userId: String) {
        private var listener: RtmEventListener? = null
        fun eventListener(listener: RtmEventListener) = apply { this.listener = listener }
        /**
         * The log config is ignored here, so nothing is logged, unlike the SDK, which writes its
         * log file as configured.
         */
        fun logConfig(config: RtmLogConfig) = this
        fun build() = RtmConfig(appId, userId, listener)
    }
}

class PublishOptions {
    var channelType: RtmConstants.RtmChannelType = RtmConstants.RtmChannelType.MESSAGE
}

class SubscribeOptions {
    internal var withMessage = true
    internal var withPresence = true
    fun setWithMessage(enabled: Boolean) { withMessage = enabled }
    fun setWithPresence(enabled: Boolean) { withPresence = enabled }
}

class RtmClient private constructor(private val config: RtmConfig) {
    private var state = RtmConstants.RtmLinkState.IDLE
    private val subscriptions = LinkedHashMap<String, SubscribeOptions>()
    private val userId get() = config.userId

    fun login(token: String, callback: ResultCallback<Void>?) {
        if (token.isBlank()) {
            callback?.onFailure(ErrorInfo(RtmConstants.RtmErrorCode.TOKEN_EXPIRED, "no token", "login"))
            return
        }
        changeState(RtmConstants.RtmLinkState.CONNECTING, "LOGIN")
        synchronized(clients) { clients.filter { it !== this && it.userId == userId && it.isOnline } }
            .forEach { it.drop(RtmConstants.RtmLinkState.FAILED, "SAME_UID_LOGIN") }
        changeState(RtmConstants.RtmLinkState.CONNECTED, "LOGIN_SUCCESS")
        callback?.onSuccess(null)
    }

    fun logout(callback: ResultCallback<Void>?) {
        drop(RtmConstants.RtmLinkState.IDLE, "LOGOUT")
        callback?.onSuccess(null)
    }

    fun renewToken(token: String, callback: ResultCallback<Void>?) =
        if (isOnline) callback?.onSuccess(null) else callback?.onFailure(notLoggedIn("renewToken"))

    fun subscribe(channelName: String, options: SubscribeOptions, callback: ResultCallback<Void>?) {
        if (!isOnline) return callback?.onFailure(notLoggedIn("subscribe")) ?: Unit
        subscriptions[channelName] = options
        presence(channelName, RtmConstants.RtmPresenceEventType.REMOTE_JOIN)
        callback?.onSuccess(null)
    }

    fun unsubscribe(channelName: String, callback: ResultCallback<Void>?) {
        if (subscriptions.remove(channelName) != null) presence(channelName, RtmConstants.RtmPresenceEventType.REMOTE_LEAVE)
        callback?.onSuccess(null)
    }

    /** A USER message goes to the clients logged in as channelName; others to the channel's subscribers but the sender. */
    fun publish(channelName: String, message: String, options: PublishOptions, callback: ResultCallback<Void>?) {
        if (!isOnline) return callback?.onFailure(notLoggedIn("publish")) ?: Unit
        val user = options.channelType == RtmConstants.RtmChannelType.USER
        val receivers = online().filter {
            if (user) it.userId == channelName else it !== this && it.subscriptions[channelName]?.withMessage == true
        }
        if (user && receivers.isEmpty()) {
            return callback?.onFailure(ErrorInfo(RtmConstants.RtmErrorCode.USER_OFFLINE, "$channelName is offline", "publish")) ?: Unit
        }
        val event = MessageEvent(channelName, options.channelType, userId, RtmMessage(message))
        receivers.forEach { it.config.eventListener?.onMessageEvent(event) }
        callback?.onSuccess(null)
    }

    private val isOnline get() = state == RtmConstants.RtmLinkState.CONNECTED

    private fun notLoggedIn(operation: String) = ErrorInfo(RtmConstants.RtmErrorCode.NOT_LOGIN, "not logged in", operation)

    private fun presence(channelName: String, type: RtmConstants.RtmPresenceEventType) {
        val event = PresenceEvent(type, channelName, userId)
        online().filter { it !== this && it.subscriptions[channelName]?.withPresence == true }
            .forEach { it.config.eventListener?.onPresenceEvent(event) }
    }

    private fun drop(newState: RtmConstants.RtmLinkState, reason: String) {
        subscriptions.keys.toList().forEach { unsubscribe(it, null) }
        changeState(newState, reason)
    }

    private fun changeState(newState: RtmConstants.RtmLinkState, reason: String) {
        val previous = state
        state = newState
        config.eventListener?.onLinkStateEvent(LinkStateEvent(newState, previous, reason))
    }

    companion object {
        private val clients = ArrayList<RtmClient>()

        private fun online() = synchronized(clients) { clients.filter { it.isOnline } }

        fun create(config: RtmConfig): RtmClient = RtmClient(config).also { synchronized(clients) { clients.add(it) } }

        /** Releases the clients that are no longer logged in. */
        fun release() {
            synchronized(clients) { clients.removeAll { !it.isOnline } }
        }
    }
}
