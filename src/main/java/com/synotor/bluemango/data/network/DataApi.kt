/*
 * Declares the network calls the data layer makes, on top of ApiService. The return type shows
 * what a caller gets. Completable means only success or error, while Single and Observable emit a
 * result. Payloads typed `*` must be cast by the caller. Some calls take the access token as an
 * argument; others take only a url, an id or a JSON body.
 */
package com.synotor.bluemango.data.network

import com.synotor.bluemango.data.db.model.AudioPiece
import com.synotor.bluemango.data.db.model.ClientConfig
import com.synotor.bluemango.data.db.model.DeviceInfo
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.network.model.ApiHeader
import com.synotor.bluemango.data.network.model.BatchSyncResponse
import com.synotor.bluemango.data.network.model.GetSmsCodeRequest
import com.synotor.bluemango.data.network.model.LoginRequest
import com.synotor.bluemango.data.network.retrofit.ApiService
import com.synotor.bluemango.util.officialAccount.SubscribeScene
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import java.io.File
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Every network call returns an Rx type; calls whose callers read the payload name its type.
 * buildApiHeader returns a value directly.
 */
interface DataApi : ApiService {

    companion object

    /**
     * Emits no value, so a caller learns only whether the server time fetch completed or failed.
     */
    fun fetchServerTime(): Completable

    fun registerDevice(deviceInfo: DeviceInfo): Completable

    /**
     * All three arguments are required strings, and the page list comes back untyped.
     */
    fun fetchPageList(
        type: Int,
        language: String,
        qrCode: String
    ): Single<*>

    fun requestSmsCode(
        getSmsCodeRequest: GetSmsCodeRequest
    ): Completable

    fun requestVoiceCode(
        getSmsCodeRequest: GetSmsCodeRequest
    ): Completable

    fun verifySmsCode(
        phone: String,
        code: String
    ): Completable

    fun registerSmsCode(
        getSmsCodeRequest: GetSmsCodeRequest
    ): Completable

    /**
     * The password login, code login, parent-control, QR-code and order calls return an
     * Observable, unlike the Completable and Single calls.
     */
    fun loginWithPassword(request: LoginRequest): Observable<JSONObject>

    /**
     * Takes the same LoginRequest as loginWithPassword plus an isAutoLogin flag, and also emits
     * the server's JSON answer.
     */
    fun loginWithCode(
        request: LoginRequest,
        isAutoLogin: Boolean
    ): Observable<JSONObject>

    fun verifyParentControlCode(
        code: LoginRequest.ParentControlCode
    ): Observable<JSONObject>

    /**
     * Only the current access token is sent, and no new token reaches the caller through this
     * Completable.
     */
    fun fetchTokenRefresh(
        accessToken: String
    ): Completable

    /**
     * Signs in with a device uuid. fetchCourseDetail, updateAvatar and submitAnswer may be called
     * with no token.
     */
    fun logout(deviceUuid: String): Single<User>

    fun deleteAccount(accessToken: String): Completable

    fun fetchUserStats(accessToken: String): Single<*>

    /** The RTM login token for agoraId ("token") and the server time ("server_time", ms). */
    fun requestAgoraToken(agoraId: String): Single<JSONObject>

    fun fetchUserProfile(
        accessUserUuid: String?,
        accessToken: String
    ): Single<JSONObject>

    fun fetchTalkHistory(
        accessToken: String
    ): Completable

    fun reportSubscribeResult(
        scene: SubscribeScene,
        resp: SubscribeMessage.Resp
    ): Single<String>

    /**
     * language is nullable as well as the token, so neither has to be supplied.
     */
    fun fetchCourseDetail(
        courseUuid: String,
        accessToken: String?,
        language: String?
    ): Single<JSONObject>

    fun fetchQrCode(
        accessToken: String
    ): Observable<*>

    fun bindThirdParty(
        body: JSONObject
    ): Single<*>

    /** Binds the WeChat (bindType 1) or Alipay (0) fund account the auth code stands for. */
    fun bindAuthCode(bindType: Int, authCode: String, userId: String): Single<JSONObject>

    /** Turns WeChat notifications on or off; the answer's "result" is "finish" or "need_auth". */
    fun postWeChatNotificationStatus(enable: Boolean): Single<String>

    fun fetchBindStatus(
        accessToken: String,
        appId: String?
    ): Single<JSONObject>

    @Throws(JSONException::class)
    fun updateUserInfo(
        accessToken: String,
        body: JSONObject
    ): Single<*>

    /**
     * Emits a User, like logout, and passes forgetPassword through as a flag.
     */
    fun updatePassword(
        deviceUuid: String,
        userUuid: String,
        forgetPassword: Boolean
    ): Single<User>

    fun updateAvatar(
        body: JSONObject,
        accessToken: String?
    ): Single<*>

    fun fetchNoticeList(
        url: String?
    ): Single<*>

    fun postEvent(event: Event): Completable

    fun submitAnswer(
        body: JSONObject,
        url: String?,
        accessToken: String?
    ): Completable

    fun fetchAvatar(url: String?): Completable

    fun setMessagePush(
        url: String?
    ): Completable

    fun setNotificationEnabled(
        accessToken: String,
        isEnable: Boolean
    ): Single<*>

    /**
     * Unlike the other fetches, this one emits a File; dir and fileName are passed along with the
     * nullable url.
     */
    fun fetchFollowList(
        url: String?,
        dir: String,
        fileName: String
    ): Single<File>

    fun fetchVersionInfo(
        appPackageName: String
    ): Single<*>

    fun syncSettings(
        body: JSONObject?
    ): Single<*>

    fun uploadRecord(
        url: String,
        params: JSONObject,
        accessToken: String,
        filename: String
    ): Single<*>

    /**
     * piece is nullable, and like updateUserInfo this call is declared to throw JSONException.
     */
    @Throws(JSONException::class)
    fun uploadAudioPiece(
        piece: AudioPiece?
    ): Single<*>

    /**
     * Takes the same nullable AudioPiece as uploadAudioPiece together with a nullable File.
     */
    fun uploadAudioFile(
        piece: AudioPiece?,
        file: File?
    ): Single<*>

    fun updateUser(
        accessToken: String,
        body: JSONObject
    ): Observable<JSONObject>

    fun fetchMessageDetail(
        uuid: String
    ): Single<*>

    fun submitFeedback(
        body: JSONObject
    ): Single<*>

    fun updateStatus(
        uuid: String,
        status: String,
        enabled: Boolean
    ): Single<*>

    fun updateEnabled(enabled: Boolean): Single<*>

    fun updateOption(
        key: String,
        enabled: Boolean
    ): Completable

    /**
     * Both parameters have defaults, so it can be called with no arguments; apiNeedVerify then is
     * false.
     */
    fun fetchClientConfig(deviceUuid: String = "", apiNeedVerify: Boolean = false): Single<ClientConfig>

    fun sendEmailCode(email: String): Completable

    fun reportRegistrationId(registrationId: String): Completable

    fun getVideoChatStatus(uuid: String): Single<JSONObject>

    /**
     * Sends one batched JSON body and emits the reply parsed as a BatchSyncResponse.
     */
    fun uploadBatchSync(body: JSONObject): Single<BatchSyncResponse>

    /**
     * chatUuid, result and traceId are nullable, while skipped must always be given.
     */
    fun reportPrecheckResult(chatUuid: String?, result: String?, skipped: String, traceId: String?): Single<JSONObject>

    fun buildApiHeader(): ApiHeader

}
