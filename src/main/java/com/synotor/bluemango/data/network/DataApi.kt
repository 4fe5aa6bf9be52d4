package com.synotor.bluemango.data.network

import com.synotor.bluemango.data.db.model.AudioPiece
import com.synotor.bluemango.data.db.model.DeviceInfo
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.network.model.ApiHeader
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
 * Every network call returns a c9 type with a * argument, so this interface gives callers no
 * payload type. Only buildApiHeader returns a value directly.
 */
interface DataApi : ApiService {

    companion object

    fun fetchServerTime(): Completable

    fun registerDevice(deviceInfo: DeviceInfo): Completable

    fun fetchPageList(
        type: Int,
        language: String,
        qrCode: String?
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
     * The password login, code login, parent-control, QR-code and order calls share the a0_2
     * return type, unlike the b_2 and j0_2 calls.
     */
    fun loginWithPassword(loginRequest: LoginRequest): Observable<*>

    fun loginWithCode(
        loginRequest: LoginRequest,
        isPromotion: Boolean
    ): Observable<*>

    fun verifyParentControlCode(
        code: LoginRequest.ParentControlCode
    ): Observable<*>

    fun fetchTokenRefresh(
        accessToken: String
    ): Completable

    /**
     * accessToken is nullable here, so logout can be called with no token. fetchCourseDetail,
     * updateAvatar and submitAnswer allow the same.
     */
    fun logout(accessToken: String?): Single<*>

    fun deleteAccount(accessToken: String): Completable

    fun fetchUserStats(accessToken: String): Single<*>

    /**
     * accessUserUuid may be null, but accessToken may not.
     */
    fun fetchUserProfile(
        accessUserUuid: String?,
        accessToken: String
    ): Single<*>

    fun fetchTalkHistory(
        accessToken: String
    ): Completable

    fun reportSubscribeResult(
        scene: SubscribeScene,
        resp: SubscribeMessage.Resp
    ): Single<*>

    fun fetchCourseDetail(
        courseUuid: String,
        accessToken: String?,
        language: String?
    ): Single<*>

    fun fetchQrCode(
        accessToken: String
    ): Observable<*>

    fun bindThirdParty(
        body: JSONObject
    ): Single<*>

    fun fetchBindStatus(
        accessToken: String,
        appId: String?
    ): Single<*>

    @Throws(JSONException::class)
    fun updateUserInfo(
        accessToken: String,
        body: JSONObject
    ): Single<*>

    fun updatePassword(
        accessToken: String,
        password: String,
        newPassword: String
    ): Single<*>

    fun updateAvatar(
        body: JSONObject,
        accessToken: String?
    ): Single<*>

    /**
     * Several calls take the request url as an argument, so the caller picks the endpoint.
     */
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

    fun fetchFollowList(
        url: String?,
        accessToken: String,
        sort: String?,
        filter: String?
    ): Single<*>

    fun fetchVersionInfo(
        appPackageName: String?
    ): Single<*>

    fun syncSettings(
        body: JSONObject?
    ): Single<*>

    fun uploadRecord(
        url: String?,
        params: JSONObject,
        accessToken: String,
        filename: String
    ): Single<*>

    @Throws(JSONException::class)
    fun uploadAudioPiece(
        piece: AudioPiece?
    ): Single<*>

    fun uploadAudioFile(
        piece: AudioPiece?,
        file: File?
    ): Single<*>

    fun createOrder(
        accessToken: String,
        body: JSONObject
    ): Observable<*>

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

    fun buildApiHeader(): ApiHeader

}
