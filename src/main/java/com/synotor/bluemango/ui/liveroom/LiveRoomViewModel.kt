/*
 * Runs the live room's network calls and turns their results into app state. It creates and
 * connects video chats, sends wake-up pushes and mode changes, fetches the client config and
 * resolution maps, and reports lesson finish. Results are observed on the main thread. They become
 * connectState values, videoChatManager calls, realm writes to the current user, events, or log
 * lines. videoChatManager must be assigned before a chat is created or connected, because both the
 * success and failure paths call it. A wake-up push stores its push uuid so that deletePushMessage
 * can remove it later.
 */
package com.synotor.bluemango.ui.liveroom

import android.app.Application
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import timber.log.Timber
import com.synotor.bluemango.data.db.model.ClientConfig
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.network.deletePushMessage
import com.synotor.bluemango.data.network.endChat
import com.synotor.bluemango.data.network.getResolutionMap
import com.synotor.bluemango.data.network.postLessonFinish
import com.synotor.bluemango.data.network.sendModeChange
import com.synotor.bluemango.data.network.sendPush
import com.synotor.bluemango.data.network.sendVideoChatStatusConnected
import com.synotor.bluemango.ui.base.BaseViewModel
import com.synotor.bluemango.ui.liveroom.business.BaseChatDecorator
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.VideoTalkEventData
import com.synotor.bluemango.ui.liveroom.model.parcelable.ResolutionMap
import com.synotor.bluemango.ui.liveroom.trtc.VideoClassRepository
import com.synotor.bluemango.util.DateUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import io.realm.Realm
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.data.AppRepository
import app.chat.message.MessagePayload
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.liveroom.engine.VideoChatManager as VideoEngine
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.androidnetworking.error.ANError

/**
 * View model of the live room screen.
 */
@HiltViewModel
class LiveRoomViewModel @Inject constructor(
    application: Application,
    private val repository: VideoClassRepository
) : BaseViewModel(application) {

    private val tag = LiveRoomViewModel::class.simpleName
    private var pendingPushUuid = ""
    /**
     * The show flag is the caller's isPartner value. True marks the partner alert as not to be
     * shown again; false does the same for the normal-mode alert.
     */
    private fun updateAlertPreference(show: Boolean, user: User, it: Realm) {
        if (show) {
            user.setNotShowPartnerAlert()
        } else {
            user.setNotShowNormalModeAlert()
        }
    }

    /**
     * Runs inside a transaction on the current user's realm. With no current user, or no realm,
     * nothing is written.
     */
    fun dismissModeAlert(isPartner: Boolean) {
        val user = currentUser
        user?.realm?.runInTransaction { updateAlertPreference(isPartner, user, it) }
    }

    /**
     * Applies the fetched map directly to the engine singleton; this view model keeps no copy of
     * it.
     */
    private fun saveResolutionMap(resolutionMap: ResolutionMap) {
        VideoEngine.getInstance().applyResolutionMap(resolutionMap)
    }

    private fun logResolutionError(throwable: Throwable) {
        Timber.e("updateResolutionMap fail, error = " + throwable.message)
    }

    /**
     * 0 means a request failed with a non-ANError error, 1 means it failed with an ANError, and 2
     * means the classroom connected. Nothing is posted until the first outcome arrives.
     */
    private val connectState: MutableLiveData<Int> = MutableLiveData()
    /**
     * Must be set before a createGroupChat or connectClassroom result arrives, since both
     * callbacks call it. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var videoChatManager: VideoChatManager

    fun getConnectState(): MutableLiveData<Int> {
        return connectState
    }

    fun queryChatState(chatUuid: String): Int = userManager.getChatState(chatUuid)

    suspend fun loadRoomInfo() = repository.getTRTCAuth()

    /**
     * The server time is written to the current user only when it is non-empty. Either way, the
     * config is then merged into the stored client config, which is saved back.
     */
    private fun applyClientConfig(config: ClientConfig) {
        if (!TextUtils.isEmpty(config.serverTime)) {
            val newTime = config.serverTime
            Timber.i("getUConfig, update serverTime to $newTime")
            currentUser?.realm?.runInTransaction {
                currentUser!!.serverTime = newTime
            }
        }
        val uConfig = userManager.clientConfig
        uConfig.updateFromServer(config)
        userManager.saveClientConfig(uConfig)
    }

    private fun logConfigError(throwable: Throwable) {
        Timber.e(throwable.localizedMessage)
    }

    /**
     * Errors are only logged, so the stored config and server time stay as they were.
     */
    fun fetchClientConfig() {
        userManager.getClientConfigFromServer()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { config -> applyClientConfig(config) },
                { throwable -> logConfigError(throwable) }
            )
            .let { compositeDisposable.add(it) }
    }

    fun fetchResolutionMap(chatUuid: String) {
        userManager.getResolutionMap(chatUuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { resolution -> saveResolutionMap(resolution) },
                { throwable -> logResolutionError(throwable) }
            )
            .let { compositeDisposable.add(it) }
    }

    /**
     * Only errors of type ANError set state 1; any other error sets 0. Both paths then mark the
     * connection as failed and record a "cancel" event with description "exception".
     */
    private fun handleRequestFailure(throwable: Throwable, chatUuid: String) {
        if (throwable is ANError) {
            connectState.value = 1
            Timber.e("onVideoRequestFail, code = " + throwable.errorCode
                    + ", msg = " + throwable.errorBody)
        } else {
            connectState.value = 0
        }
        videoChatManager.onUrlReceived("CONNECT_STATE_FAILURE")
        val data = VideoTalkEventData(chatUuid, "cancel",
            BaseChatDecorator.eventSequence.next())
        data.description = "exception"
        recordEvent(data)
    }

    /**
     * optString returns an empty string when server_time is missing, and that empty value is still
     * written. A result that is not JSON is caught and only printed. The selected members are
     * called in every case.
     */
    private fun onCreateChatSucceeded(callerNames: ArrayList<MemberInfo>, result: String) {
        Timber.i("create video_chat succeed, result = " + result + ", call selected member")
        try {
            val jsonObject = JSONObject(result)
            val serverTime = jsonObject.optString("server_time")
            val user = currentUser
            user?.realm?.runInTransaction { currentUser!!.serverTime = serverTime }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // An empty caller name is used when the current user name is null.
        videoChatManager.callSelectedMember(
            callerNames,
            getCurrentUserName().orEmpty(),
            "1vn"
        )
    }

    /**
     * ack is the request payload that createGroupChat sent. So the chat uuid in the cancel event
     * comes from that payload, and it is empty if the payload had no chat_uuid.
     */
    private fun onCreateChatFailed(ack: JSONObject, throwable: Throwable) {
        Timber.e("sendCreateChatRequest fail, error = " + throwable.message)
        val chatUuid = ack.optString("chat_uuid")
        handleRequestFailure(throwable, chatUuid)
    }

    fun createGroupChat(metadataPayload: JSONObject, callerNames: ArrayList<MemberInfo>) {
        userManager.sendVideoChatStatus(metadataPayload)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> onCreateChatSucceeded(callerNames, result) },
                { err -> onCreateChatFailed(metadataPayload, err) }
            )
            .let { compositeDisposable.add(it) }
    }

    /**
     * Each event gets the current UTC time, the id video_chat and the current user id, and carries
     * its data as a JSON string.
     */
    fun recordEvent(data: VideoTalkEventData) {
        val event = Event()
        event.ctime = DateUtils.formatUtc(Date())
        event.eventId = "video_chat"
        event.userId = userManager.getCurrentUserId()
        event.data = data.getJsonString()
        userManager.saveEvent(event)
    }

    /**
     * Runs the request on the io scheduler and only logs the outcome. For ANError failures the log
     * includes the server error code and body.
     */
    fun sendModeChange(chatUuid: String, isPartner: Boolean) {
        userManager.sendModeChange(chatUuid, isPartner)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    val label = if (isPartner) "partner" else "normal"
                    Timber.i("send mode change to $label succeed")
                },
                { throwable ->
                    if (throwable is ANError) {
                        Timber.e("send mode change failed: errorCode = " + throwable.errorCode
                                + ", errorMsg = " + throwable.errorBody)
                    } else {
                        Timber.e("send mode change failed: %s",
                            throwable.toString())
                    }
                }
            )
            .let { compositeDisposable.add(it) }
    }

    /**
     * With no current user, both alert checks report true.
     */
    fun isNormalModeAlertShown() = if (currentUser == null) true
    else currentUser!!.isShowNormalModeAlert

    fun isPartnerAlertShown() = if (currentUser == null) true
    else currentUser!!.isShowPartnerAlert

    /**
     * State 2 is posted before the result is parsed, so it is already set even if the result is
     * not valid JSON. With usePrivate, the resolution level is taken from the response. A missing
     * lecture_time logs in with a duration of 0 minutes.
     */
    private fun onConnectedAck(call: LiveRoomViewModel, chatUuid: String?, usePrivate: Boolean, result: String) {
        Timber.i("sendVideoChatStatusConnected connected succeed, will login zego room")
        call.connectState.value = 2
        val response = JSONObject(result)
        Timber.i("classroom_connected_ack trace_id=%s", chatUuid)
        if (usePrivate) {
            call.videoChatManager.applyResolutionLevel(response)
        }
        val durationMinutes = response.optInt("lecture_time", 0)
        call.videoChatManager.loginChatRoom(durationMinutes)
    }

    fun sendWakeUpPush(
        targetId: String,
        chatUuid: String,
        assignedHost: Boolean,
        pushUuid: String
    ) {
        // An id shorter than 36 characters sends nothing and leaves pendingPushUuid unchanged.
        if (targetId.length < 36) {
            return
        }
        // The first 36 characters of the target id, with '-' turned into '$', are the push alias
        val attendeeId = targetId.substring(0, 36)
        val bodyMetadata = JSONObject()
        bodyMetadata.put("command", "VIDEO_CHAT_WAKE_UP")
        // Stored before the request goes out, so deletePushMessage can target this push even if
        // the send is still pending or has failed.
        pendingPushUuid = pushUuid
        bodyMetadata.put("push_uuid", pushUuid)
        bodyMetadata.put("audience_type", "alias")
        val targetIds = JSONArray()
        // This alias names the push target and keys the contents entry below. The message payload
        // itself carries the full, unshortened targetId.
        val sanitizedId = attendeeId.replace('-', '$')
        targetIds.put(sanitizedId)
        bodyMetadata.put("target_ids", targetIds)
        // Needs a current user with a non-null serverTime, otherwise the !! throws. The display
        // title falls back from display name to mobile to email, and finally to an empty string.
        val contentPayload = currentUser!!.run {
            val serverTime = this.serverTime
            val display = displayName ?: mobile ?: email ?: ""
            MessagePayload.Companion.Builder()
                .setCommand("WAKE_UP")
                .setVersion(0)
                .setMode("1vn")
                .setChatUuid(chatUuid)
                .setPriority("high")
                .setTargetType("p2p")
                .setTargetId(targetId)
                .setFromRole("host")
                .setFromId(userManager.getCurrentUserId())
                .setTest(assignedHost)
                .setTimestamp(serverTime!!)
                .build()
                .addInt("protocol_version", 2)
                .addString("display_title", display)
        }
        // The body's contents field is a one-element array. That element is an object mapping the
        // alias to the serialized payload.
        val contentsPayload = JSONObject(contentPayload.toPayloadString())
        val contentsList = JSONArray()
        val wrapper = JSONObject()
        wrapper.put(sanitizedId, contentsPayload)
        contentsList.put(wrapper)
        bodyMetadata.put("contents", contentsList)
        Timber.d("push body = $bodyMetadata")
        val it = userManager.sendPush(bodyMetadata)
        it.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { payloadString -> logPushSucceeded(payloadString) },
                { logPushFailed(it) }
            )
            .let { compositeDisposable.add(it) }
    }

    private fun logPushSucceeded(payloadString: String) {
        Timber.i("send push succeed! result = $payloadString")
    }

    private fun logPushFailed(throwable: Throwable) {
        Timber.e("send push failed! result = $throwable")
    }

    /**
     * Clearing the uuid after success makes later deletePushMessage calls do nothing until another
     * wake-up push is sent.
     */
    private fun clearPushUuid(it: LiveRoomViewModel) {
        Timber.i("delete push message ${it.pendingPushUuid} success.")
        it.pendingPushUuid = ""
    }

    /**
     * The uuid is kept on failure, so calling deletePushMessage again retries the same push.
     */
    private fun logDeleteFailure(it: LiveRoomViewModel, throwable: Throwable) {
        Timber.e(
            "delete push message ${it.pendingPushUuid} failed: %s",
            throwable.toString()
        )
    }

    /**
     * The reporter subscribes to the request on the io scheduler and only logs the result.
     */
    fun finishLesson(chatUuid: String, description: String) {
        userManager.postLessonFinish(chatUuid, description)
            .let {
                LessonFinishReporter.reportFinish(it, chatUuid)
            }
    }

    /**
     * The upload runs in viewModelScope, so it is cancelled when this view model is cleared.
     */
    fun uploadSnapshot(chatUuid: String, snapshotBitmap: Bitmap) {
        viewModelScope.launch { repository.takeSnapshot(chatUuid, snapshotBitmap) }
    }

    fun deletePushMessage() {
        // An empty pendingPushUuid means no wake-up push is waiting to be deleted, so no request
        // is made.
        if (!TextUtils.isEmpty(pendingPushUuid)) {
            userManager.deletePushMessage(pendingPushUuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { clearPushUuid(this) },
                    { e -> logDeleteFailure(this, e) }
                )
                .let { compositeDisposable.add(it) }
        }
    }

    fun endCall(chatUuid: String) {
        userManager.endChat(chatUuid)
    }

    fun setChatState(chatUuid: String, state: Int) {
        userManager.setChatState(chatUuid, state)
    }

    /**
     * On failure, the chat uuid in the cancel event comes from the payload's chat_uuid. The
     * chatUuid argument is only used for logging.
     */
    fun connectClassroom(connectPayload: JSONObject, usePrivate: Boolean, chatUuid: String?) {
        userManager.sendVideoChatStatusConnected(connectPayload, chatUuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onConnectedAck(this@LiveRoomViewModel, chatUuid, usePrivate, response) },
                { error -> onConnectFailed(chatUuid, this@LiveRoomViewModel, connectPayload, error) }
            )
            .let { compositeDisposable.add(it) }
    }

    private fun onConnectFailed(
        chatUuid: String?,
        it: LiveRoomViewModel,
        connectPayload: JSONObject,
        throwable: Throwable
    ) {
        Timber.e("classroom_connected_failed trace_id=%s", chatUuid)
        val requestedChatUuid = connectPayload.optString("chat_uuid")
        it.handleRequestFailure(throwable, requestedChatUuid)
    }
}

/** A call's state, kept per chat uuid in the preferences. */
private fun AppRepository.getChatState(chatUuid: String): Int = getString("chat_state_$chatUuid", "0").toIntOrNull() ?: 0

/**
 * Stores the state as its decimal string under the same key that getChatState reads. getChatState
 * turns a missing or non-numeric value into 0.
 */
private fun AppRepository.setChatState(chatUuid: String, state: Int) = putString("chat_state_$chatUuid", state.toString())
