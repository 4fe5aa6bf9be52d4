/*
 * Wraps one Agora RTM V2 client in a process-wide singleton. It logs in with a cached or newly
 * requested token, subscribes to the user's own channel and to at most one chat channel, and
 * passes incoming messages to the registered listeners. Control runs from createRtmClient through
 * restoreSavedChannel or getAgoraToken into doRtmLogin. A successful login subscribes the user
 * channel, which is what sets loggedIn, and then the saved chatChannelId. Failed logins and
 * subscribes are retried three times on the main thread, after 2, 4 and 6 seconds. logout clears
 * the shared state and hands the SDK release to AppTaskExecutor.
 */
package com.synotor.bluemango.chat

import android.text.TextUtils
import app.logging.Logger
import app.di.AppEntryPoint
import app.logging2.LogFileManager
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.data.db.runInTransaction
import io.agora.rtm.ErrorInfo
import io.agora.rtm.LinkStateEvent
import io.agora.rtm.MessageEvent
import io.agora.rtm.PresenceEvent
import io.agora.rtm.PublishOptions
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmConfig
import io.agora.rtm.RtmConstants
import io.agora.rtm.RtmEventListener
import io.agora.rtm.RtmLogConfig
import io.agora.rtm.SubscribeOptions
import io.realm.Realm
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The constructor is private, so the only instance comes from getInstance in the companion.
 */
class ChatManager private constructor() {

    private val appComponent: AppEntryPoint = MainApplication.getInstance().component
    private val disposables = appComponent.disposables
    /**
     * A getter, so every use reads component.appRepository again, while appComponent and
     * disposables are captured once at construction.
     */
    private val userSession get() = MainApplication.getInstance().component.appRepository

    private var rtmClient: RtmClient? = null
    /**
     * Makes sure only one token request runs at a time: getAgoraToken sets it with compareAndSet,
     * and both the success and error handlers clear it.
     */
    private val tokenFetching = AtomicBoolean(false)
    /**
     * Becomes true only when the subscribe to the current user's own channel succeeds, not when
     * login itself succeeds, so isLoggedIn means logged in and user channel subscribed.
     */
    private val loggedIn = AtomicBoolean(false)
    /**
     * Receives USER-type messages and messages from any channel other than chatChannelId; only
     * logout clears it.
     */
    private val userListeners = HashSet<MessageListener>()
    /**
     * Receives only messages whose channel name equals chatChannelId.
     */
    private val channelListeners = HashSet<MessageListener>()
    private var linkStateListener: LinkStateListener? = null
    /**
     * Set only by a successful non-restore subscribe of the current user id; logout unsubscribes
     * that channel only when this is true.
     */
    private var userSubscribed: Boolean = false

    /**
     * Also decides message routing in onMessageEvent, and doRtmLogin resubscribes it after every
     * successful login.
     */
    var chatChannelId: String? = null
        private set

    /**
     * Set true when a restore subscribe succeeds, and set false when restoreChatChannel starts and
     * when an unsubscribe succeeds.
     */
    private var channelRestored: Boolean = false

    /**
     * Holds only the latest pending login retry, so logout can remove it from the main queue;
     * subscribe retries are posted separately and are not tracked here.
     */
    private var retryRunnable: RetryLoginRunnable? = null
    /**
     * A one-shot callback from restoreChatChannel, used and cleared by notifyChatChannelRestored.
     */
    private var onRestored: (() -> Unit)? = null

    private var logStatusListener: LogStatusListener? = null

    interface MessageListener {
        fun onChannelMessage(message: String, publisherId: String, channelName: String, channelType: RtmConstants.RtmChannelType)
    }

    interface LinkStateListener {
        fun onLinkStateChanged(current: RtmConstants.RtmLinkState, previous: RtmConstants.RtmLinkState, reason: String)
    }

    interface LogStatusListener {
        fun onRemoteLogin()
        fun onChannelSubscribed()
    }

    val hasRtmClient: Boolean
        get() = rtmClient != null

    val isLoggedIn: Boolean
        get() = loggedIn.get()

    /**
     * Builds the config with rtmListener as the event listener and logging at WARN and above. Any
     * exception is logged, and rtmClient keeps its earlier value, which is null on first use.
     */
    fun createRtmClient() {
        try {
            Logger.info("ChatManager create RtmClient Instance (RTM V2)")
            val logFile = LogFileManager.getRtmLogPath(MainApplication.getAppContext())
            Logger.debug("ChatManager, log file path = $logFile")
            val logConfig = RtmLogConfig().apply {
                filePath = logFile
                fileSize = 128
                level = RtmConstants.RtmLogLevel.WARN
            }
            val rtmConfig = RtmConfig.Builder("YOUR_AGORA_APP_ID", userSession.getUserId())
                .eventListener(rtmListener)
                .logConfig(logConfig)
                .build()
            rtmClient = RtmClient.create(rtmConfig)
        } catch (e: Exception) {
            Logger.error("ChatManager, Agora RTM V2 init failed: $e")
        }
    }

    /**
     * Uses default PublishOptions. With no client the call does nothing and the callback is never
     * invoked.
     */
    fun publishToChannel(channelId: String, message: String, callback: ResultCallback<Void>?) {
        val option = PublishOptions()
        rtmClient?.publish(channelId, message, option, PublishCallback(channelId, callback))
    }

    /**
     * The USER channel type makes the SDK treat userId as the peer to deliver to, not as a channel
     * name.
     */
    fun publishToUser(userId: String, message: String, callback: ResultCallback<Void>?) {
        val option = PublishOptions().apply {
            channelType = RtmConstants.RtmChannelType.USER
        }
        rtmClient?.publish(userId, message, option, PublishP2pCallback(userId, callback))
    }

    fun addChannelListener(listener: MessageListener) {
        channelListeners.add(listener)
    }

    /**
     * Passing null removes every channel listener at once.
     */
    fun removeChannelListener(listener: MessageListener?) {
        if (listener != null) {
            channelListeners.remove(listener)
        } else {
            channelListeners.clear()
        }
    }

    fun addUserListener(listener: MessageListener) {
        userListeners.add(listener)
    }

    /**
     * Cancels the pending retry, drops listeners and callbacks, and unsubscribes while rtmClient
     * is still set. It then starts the asynchronous SDK logout.
     */
    fun logout() {
        retryRunnable?.let { AppTaskExecutor.removeFromMain(it) }
        userListeners.clear()
        channelListeners.clear()
        linkStateListener = null
        onRestored = null

        // An in-flight token request still completes and caches its token, but its login does
        // nothing while rtmClient is null.
        tokenFetching.set(false)

        if (userSubscribed) {
            rtmClient?.unsubscribe(userSession.getCurrentUserId(), null)
            userSubscribed = false
        }
        unsubscribeChatChannel()

        rtmClient?.let { client ->
            client.logout(object : ResultCallback<Void> {
                override fun onSuccess(responseInfo: Void?) {
                    Logger.info("ChatManager logout success")
                    releaseRtmClient(client)
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    Logger.error("ChatManager logout failed: $errorInfo")
                    releaseRtmClient(client)
                }
            })
        }
        // Cleared before the logout callback fires, so releaseRtmClient finds null, unless
        // createRtmClient ran in between.
        rtmClient = null
        logStatusListener = null
        loggedIn.set(false)
    }

    /**
     * Called after each successful login with the same token. A thrown error is logged and not
     * passed on.
     */
    fun renewRtmToken(token: String) {
        try {
            rtmClient?.renewToken(token, RenewTokenCallback())
        } catch (e: Throwable) {
            Logger.error("ChatManager agora renew token failed: $e")
        }
    }

    /**
     * Returns at once when no chat channel is set. Otherwise it replaces any earlier onRestored
     * and either subscribes directly or goes through login, whose success subscribes chatChannelId
     * and then fires the callback.
     */
    fun restoreChatChannel(onRestored: () -> Unit) {
        val channelId = chatChannelId
        if (channelId.isNullOrEmpty()) {
            Logger.warn("ChatManager restore chat channel skipped: no active chat channel")
            return
        }
        this.onRestored = onRestored
        channelRestored = false
        if (!hasRtmClient) {
            createRtmClient()
        }
        if (isLoggedIn) {
            subscribeChannel(channelId, restore = true, onDone = this::notifyChatChannelRestored)
        } else {
            restoreSavedChannel()
        }
    }

    /**
     * The token is cached under the user id as its key. An empty or missing value fetches a new
     * one; otherwise login starts at retry 0 with the state checks on.
     */
    fun restoreSavedChannel() {
        val savedRtmToken = userSession.getString(userSession.getUserId(), "")
        if (TextUtils.isEmpty(savedRtmToken)) {
            getAgoraToken(true)
        } else {
            doRtmLogin(savedRtmToken!!, 0)
        }
    }

    fun setLogStatusListener(listener: LogStatusListener) {
        logStatusListener = listener
    }

    /**
     * restore=true means a successful subscribe sets channelRestored and not userSubscribed. If no
     * client exists yet, the id is still saved and is subscribed after the next login.
     */
    fun joinChatChannel(chatChannelId: String) {
        this.chatChannelId = chatChannelId
        subscribeChannel(chatChannelId, restore = true)
    }

    fun unsubscribeChatChannel() {
        chatChannelId?.let { channel ->
            rtmClient?.unsubscribe(channel, UnsubscribeCallback(channel, this))
        }
        // Cleared without waiting for the unsubscribe callback, so later messages from that
        // channel go to userListeners.
        chatChannelId = null
    }

    /**
     * checkState=false is used right after a token fetch, so the fresh token skips the 24-hour
     * check (which would fetch again) and the already-logged-in check.
     */
    private fun doRtmLogin(token: String, retry: Int, checkState: Boolean = true) {
        if (checkState) {
            // This runs before the try block, so an exception thrown by needsTokenRefresh reaches
            // the caller.
            if (needsTokenRefresh()) {
                getAgoraToken(true)
                return
            }
            if (isLoggedIn) {
                Logger.info("ChatManager rtm client already login, do not login again")
                return
            }
        }

        try {
            rtmClient?.login(token, object : ResultCallback<Void> {
                override fun onSuccess(responseInfo: Void?) {
                    Logger.info("ChatManager doRtmLogin succeed, agoraId=${userSession.getUserId()}")
                    renewRtmToken(token)
                    val currentUserId = userSession.getCurrentUserId()
                    // A non-restore subscribe, so its success is what sets userSubscribed and
                    // loggedIn and calls onChannelSubscribed.
                    subscribeChannel(currentUserId)
                    val chatChannelId = chatChannelId
                    if (chatChannelId != null) {
                        // Sent at the same time as the user channel subscribe, so onRestored may
                        // fire before loggedIn becomes true.
                        subscribeChannel(chatChannelId, restore = true, onDone = this@ChatManager::notifyChatChannelRestored)
                    }
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    Logger.error("ChatManager doRtmLogin failed: ${errorInfo.errorCode}, error=$errorInfo, retry=$retry")
                    when (errorInfo.errorCode) {
                        // An expired token fetches a new one and does not use the retry counter.
                        tokenExpiredCode -> {
                            getAgoraToken(true)
                        }
                        loginAbortedCode -> {
                            Logger.warn("ChatManager login aborted, may be network issue or remote login")
                            if (retry < 3) {
                                // retry 0, 1 and 2 give 2000, 4000 and 6000 ms; at retry 3 nothing
                                // more is scheduled.
                                val delay = (2000 * (retry + 1)).toLong()
                                retryRunnable = RetryLoginRunnable(token, retry + 1)
                                retryRunnable?.let { AppTaskExecutor.postToMainDelayed(delay, it) }
                            }
                        }
                        else -> {
                            if (retry < 3) {
                                val delay = (2000 * (retry + 1)).toLong()
                                retryRunnable = RetryLoginRunnable(token, retry + 1)
                                retryRunnable?.let { AppTaskExecutor.postToMainDelayed(delay, it) }
                            }
                        }
                    }
                }
            })
        } catch (throwable: Throwable) {
            Logger.error("ChatManager agora rtm login failed: $throwable")
        }
    }

    /**
     * Cleared before it is invoked, so a second successful subscribe cannot run the same callback
     * twice.
     */
    private fun notifyChatChannelRestored() {
        val cb = onRestored
        onRestored = null
        cb?.invoke()
    }

    private fun releaseRtmClient(client: RtmClient?) {
        if (client == null) return
        // The release runs through AppTaskExecutor rather than inline in the SDK logout callback.
        // A null client is ignored, and the release is skipped once a newer client has been created.
        AppTaskExecutor.execute { if (rtmClient == null) releaseRtm() }
    }

    /**
     * Asks for both messages and presence. The retry count and onDone travel in the callback so
     * retries keep the same behaviour.
     */
    private fun subscribeChannel(channel: String, retry: Int = 0, restore: Boolean = false, onDone: (() -> Unit)? = null) {
        Logger.info("ChatManager subscribe channel $channel, retry=$retry, userUuid=${userSession.getCurrentUserId()}")
        val options = SubscribeOptions().apply {
            setWithMessage(true)
            setWithPresence(true)
        }
        rtmClient?.subscribe(channel, options, SubscribeCallback(channel, restore, this, onDone, retry))
    }

    /**
     * A missing user or an empty serverTime counts as needing a refresh. A non-numeric serverTime
     * makes toLong throw NumberFormatException.
     */
    private fun needsTokenRefresh(): Boolean {
        val user = userSession.getCurrentUser() ?: return true
        val serverTimeStr = user.serverTime
        if (serverTimeStr.isNullOrEmpty()) return true

        val serverTime = serverTimeStr.toLong()
        val updateTokenTime = user.updateAgoraTokenTime

        // 86,400,000 is 24 hours in milliseconds. For example, serverTime 100,000,000 and
        // updateTokenTime 13,000,000 differ by 87,000,000, which forces a refresh.
        if (serverTime - updateTokenTime >= 24 * 60 * 60 * 1000) {
            Logger.info("ChatManager, last update token time is over 24 hours, update now!")
            return true
        }
        return false
    }

    /**
     * forceUpdate is only logged. A call made while a request is in flight returns without queuing
     * anything.
     */
    fun getAgoraToken(forceUpdate: Boolean) {
        if (!tokenFetching.compareAndSet(false, true)) {
            Logger.info("ChatManager getAgoraToken, getting agora token, return")
            return
        }

        Logger.info("ChatManager getAgoraToken, request token, forceUpdate = $forceUpdate")
        val agoraId = userSession.getUserId()
        // observeOn puts both handlers on the main thread, where the login retries also run.
        val dis = userSession.requestAgoraToken(agoraId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: JSONObject ->
                tokenFetching.set(false)
                Logger.info("ChatManager getAgoraToken succeed")

                val currentUser = userSession.getCurrentUser()
                val serverTime = result.optString("server_time")
                if (currentUser != null && !TextUtils.isEmpty(serverTime)) {
                    // Writes server_time to both serverTime and updateAgoraTokenTime in one Realm
                    // transaction, so the next needsTokenRefresh sees a difference of 0.
                    currentUser.realm.runInTransaction { _: Realm ->
                        Logger.info("ChatManager getAgoraToken, update serverTime to $serverTime")
                        currentUser.serverTime = serverTime
                        currentUser.updateAgoraTokenTime(serverTime.toLong())
                    }
                }

                val token = result.optString("token")
                if (TextUtils.isEmpty(token)) {
                    Logger.error("ChatManager getAgoraToken succeed, but token is null")
                } else {
                    // Cached so that restoreSavedChannel can log in later without a new request.
                    userSession.putString(agoraId, token)
                    doRtmLogin(token, 0, false)
                }
            }, { throwable: Throwable ->
                tokenFetching.set(false)
                Logger.error("ChatManager getAgoraToken failed, error = ${throwable.message}")
            })
        disposables.add(dis)
    }

    /**
     * An inner class, so run() can call the outer doRtmLogin.
     */
    private inner class RetryLoginRunnable(
        private val token: String,
        private val retryCount: Int
    ) : Runnable {
        override fun run() {
            doRtmLogin(token, retryCount)
        }
    }

    /**
     * Logs the result and then forwards it to the optional caller callback.
     */
    private class PublishCallback(
        private val channel: String,
        private val callback: ResultCallback<Void>?
    ) : ResultCallback<Void> {
        override fun onSuccess(info: Void?) {
            Logger.debug("ChatManager publish message success to $channel")
            callback?.onSuccess(info)
        }

        override fun onFailure(error: ErrorInfo) {
            Logger.error("ChatManager publish message failed to $channel, error=$error")
            callback?.onFailure(error)
        }
    }

    private class PublishP2pCallback(
        private val userId: String,
        private val callback: ResultCallback<Void>?
    ) : ResultCallback<Void> {
        override fun onSuccess(info: Void?) {
            Logger.debug("ChatManager publish P2P message success to user $userId")
            callback?.onSuccess(info)
        }

        override fun onFailure(error: ErrorInfo) {
            Logger.error("ChatManager publish P2P message failed to user $userId, error=$error")
            callback?.onFailure(error)
        }
    }

    /**
     * onDone runs only on success. If all three retries fail, nothing is called and onRestored
     * stays pending.
     */
    private class SubscribeCallback(
        private val channel: String,
        private val restore: Boolean,
        private val chatManager: ChatManager,
        private val onDone: (() -> Unit)?,
        private val retry: Int
    ) : ResultCallback<Void> {
        override fun onSuccess(info: Void?) {
            Logger.info("ChatManager subscribe channel success: $channel")
            if (restore) {
                chatManager.channelRestored = true
            } else {
                // Only the current user's own channel changes the login state; any other
                // non-restore channel only logs and calls onDone.
                if (channel == chatManager.userSession.getCurrentUserId()) {
                    chatManager.userSubscribed = true
                    chatManager.logStatusListener?.onChannelSubscribed()
                    chatManager.loggedIn.set(true)
                }
            }
            onDone?.invoke()
        }

        override fun onFailure(error: ErrorInfo) {
            Logger.error("ChatManager subscribe channel failed: $channel, error=$error, retry=$retry")
            if (retry < 3) {
                val delay = (2000 * (retry + 1)).toLong()
                // The retry keeps the same restore flag and onDone, with the count raised by one.
                AppTaskExecutor.postToMainDelayed(delay, Runnable {
                    retrySubscribe(chatManager, channel, retry + 1, restore, onDone)
                })
            }
        }

        companion object {
            private fun retrySubscribe(chatManager: ChatManager, channel: String, retryCount: Int, restore: Boolean, onDone: (() -> Unit)?) {
                chatManager.subscribeChannel(channel, retryCount, restore, onDone)
            }
        }
    }

    /**
     * On success it clears channelRestored; a failure is only logged.
     */
    private class UnsubscribeCallback(
        private val channel: String,
        private val chatManager: ChatManager
    ) : ResultCallback<Void> {
        override fun onSuccess(info: Void?) {
            Logger.info("ChatManager unsubscribe chat channel success: $channel")
            chatManager.channelRestored = false
        }

        override fun onFailure(error: ErrorInfo) {
            Logger.error("ChatManager unsubscribe chat channel failed: $channel, error=$error")
        }
    }

    /**
     * Failures are logged at info level and cause no retry or new token fetch.
     */
    private class RenewTokenCallback : ResultCallback<Void> {
        override fun onSuccess(info: Void?) {
            Logger.info("ChatManager Rtm renew token succeed")
        }

        override fun onFailure(error: ErrorInfo) {
            Logger.info("ChatManager Rtm renew token failed, error=$error")
        }
    }

    /**
     * Registered as the SDK event listener in createRtmClient, and it runs on whatever thread the
     * SDK uses for callbacks.
     */
    private val rtmListener = object : RtmEventListener {
        override fun onLinkStateEvent(event: LinkStateEvent) {
            val current = event.currentState
            val previous = event.previousState
            val reason = event.reason
            Logger.info("ChatManager onLinkStateEvent, current=$current, previous=$previous, reason=$reason")

            // The same account logged in elsewhere and this client was kicked out
            val isRemoteLogin = reason?.contains("KICKED_OUT") == true ||
                    reason?.contains("SAME_UID") == true ||
                    reason == "KICKED_OUT_BY_SERVER" ||
                    reason == "SAME_UID_LOGIN"

            // A remote login counts only when the link state is FAILED. Other kicked-out reasons
            // in other states go to linkStateListener like any change.
            if (current == RtmConstants.RtmLinkState.FAILED && isRemoteLogin) {
                Logger.info("ChatManager Rtm detect remote login, logout now")
                logStatusListener?.onRemoteLogin()
                logout()
                return
            }

            // A null reason reaches the listener as the text "null".
            linkStateListener?.onLinkStateChanged(current, previous, reason.toString())
        }

        override fun onMessageEvent(event: MessageEvent) {
            val channelName = event.channelName
            val type = event.channelType
            val publisher = event.publisherId
            val data = event.message.data
            // Kotlin's String(ByteArray) decodes as UTF-8, and null data becomes an empty message.
            val message: String = if (data != null) {
                when (data) {
                    is ByteArray -> String(data)
                    is String -> data
                    else -> data.toString()
                }
            } else ""

            Logger.info("ChatManager onMessageEvent, channel=$channelName, type=$type, from=$publisher, msg=$message")

            // USER messages always go to userListeners, even when the publisher's id matches
            // chatChannelId.
            if (type == RtmConstants.RtmChannelType.USER) {
                for (listener in userListeners) {
                    listener.onChannelMessage(message, publisher, channelName, type)
                }
            } else if (channelName == chatChannelId) {
                for (listener in channelListeners) {
                    listener.onChannelMessage(message, publisher, channelName, type)
                }
            } else {
                for (listener in userListeners) {
                    listener.onChannelMessage(message, publisher, channelName, type)
                }
            }
        }

        override fun onPresenceEvent(event: PresenceEvent) {
            val eventType = event.eventType
            val channelName = event.channelName
            Logger.info("ChatManager onPresenceEvent, type=$eventType, channel=$channelName")
        }

        // Starts a token fetch, and its success logs in again with checkState=false.
        override fun onTokenPrivilegeWillExpire(channelName: String?) {
            Logger.info("ChatManager onTokenPrivilegeWillExpire, channel=$channelName")
            getAgoraToken(true)
        }
    }

    companion object {
        /**
         * The JvmName keeps the property getter from clashing with getInstance() on the JVM; by
         * lazy is synchronized by default.
         */
        @get:JvmName("lazyInstance") private val instance by lazy { ChatManager() }
        val tokenExpiredCode: RtmConstants.RtmErrorCode = RtmConstants.RtmErrorCode.TOKEN_EXPIRED
        val loginAbortedCode: RtmConstants.RtmErrorCode = RtmConstants.RtmErrorCode.LOGIN_ABORTED

        fun getInstance(): ChatManager = instance

        /**
         * Releases the SDK through its static method and logs, without rethrowing, any exception
         * it raises.
         */
        fun releaseRtm() {
            try {
                RtmClient.release()
                Logger.info("ChatManager RtmClient released")
            } catch (e: Exception) {
                Logger.warn("ChatManager RtmClient release failed: $e")
            }
        }
    }
}
