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

/**
 * Every network call returns a c9 type with a * argument, so this interface gives callers no
 * payload type. Only buildApiHeader returns a value directly.
 */
interface DataApi : ApiService {

    companion object

    fun fetchServerTime(): c9.b_2<*>

    fun registerDevice(deviceInfo: DeviceInfo): c9.b_2<*>

    fun fetchPageList(
        type: Int,
        language: String,
        qrCode: String?
    ): c9.j0_2<*>

    fun requestSmsCode(
        getSmsCodeRequest: GetSmsCodeRequest
    ): c9.b_2<*>

    fun requestVoiceCode(
        getSmsCodeRequest: GetSmsCodeRequest
    ): c9.b_2<*>

    fun verifySmsCode(
        phone: String,
        code: String
    ): c9.b_2<*>

    fun registerSmsCode(
        getSmsCodeRequest: GetSmsCodeRequest
    ): c9.b_2<*>

    /**
     * The password login, code login, parent-control, QR-code and order calls share the a0_2
     * return type, unlike the b_2 and j0_2 calls.
     */
    fun loginWithPassword(loginRequest: LoginRequest): c9.a0_2<*>

    fun loginWithCode(
        loginRequest: LoginRequest,
        isPromotion: Boolean
    ): c9.a0_2<*>

    fun verifyParentControlCode(
        code: LoginRequest.ParentControlCode
    ): c9.a0_2<*>

    fun fetchTokenRefresh(
        accessToken: String
    ): c9.b_2<*>

    /**
     * accessToken is nullable here, so logout can be called with no token. fetchCourseDetail,
     * updateAvatar and submitAnswer allow the same.
     */
    fun logout(accessToken: String?): c9.j0_2<*>

    fun deleteAccount(accessToken: String): c9.b_2<*>

    fun fetchUserStats(accessToken: String): c9.j0_2<*>

    /**
     * accessUserUuid may be null, but accessToken may not.
     */
    fun fetchUserProfile(
        accessUserUuid: String?,
        accessToken: String
    ): c9.j0_2<*>

    fun fetchTalkHistory(
        accessToken: String
    ): c9.b_2<*>

    fun reportSubscribeResult(
        scene: SubscribeScene,
        resp: SubscribeMessage.Resp
    ): c9.j0_2<*>

    fun fetchCourseDetail(
        courseUuid: String,
        accessToken: String?,
        language: String?
    ): c9.j0_2<*>

    fun fetchQrCode(
        accessToken: String
    ): c9.a0_2<*>

    fun bindThirdParty(
        body: JSONObject
    ): c9.j0_2<*>

    fun fetchBindStatus(
        accessToken: String,
        appId: String?
    ): c9.j0_2<*>

    @Throws(JSONException::class)
    fun updateUserInfo(
        accessToken: String,
        body: JSONObject
    ): c9.j0_2<*>

    fun updatePassword(
        accessToken: String,
        password: String,
        newPassword: String
    ): c9.j0_2<*>

    fun updateAvatar(
        body: JSONObject,
        accessToken: String?
    ): c9.j0_2<*>

    /**
     * Several calls take the request url as an argument, so the caller picks the endpoint.
     */
    fun fetchNoticeList(
        url: String?
    ): c9.j0_2<*>

    fun postEvent(event: Event): c9.b_2<*>

    fun submitAnswer(
        body: JSONObject,
        url: String?,
        accessToken: String?
    ): c9.b_2<*>

    fun fetchAvatar(url: String?): c9.b_2<*>

    fun setMessagePush(
        url: String?
    ): c9.b_2<*>

    fun setNotificationEnabled(
        accessToken: String,
        isEnable: Boolean
    ): c9.j0_2<*>

    fun fetchFollowList(
        url: String?,
        accessToken: String,
        sort: String?,
        filter: String?
    ): c9.j0_2<*>

    fun fetchVersionInfo(
        appPackageName: String?
    ): c9.j0_2<*>

    fun syncSettings(
        body: JSONObject?
    ): c9.j0_2<*>

    fun uploadRecord(
        url: String?,
        params: JSONObject,
        accessToken: String,
        filename: String
    ): c9.j0_2<*>

    @Throws(JSONException::class)
    fun uploadAudioPiece(
        piece: AudioPiece?
    ): c9.j0_2<*>

    fun uploadAudioFile(
        piece: AudioPiece?,
        file: File?
    ): c9.j0_2<*>

    fun createOrder(
        accessToken: String,
        body: JSONObject
    ): c9.a0_2<*>

    fun fetchMessageDetail(
        uuid: String
    ): c9.j0_2<*>

    fun submitFeedback(
        body: JSONObject
    ): c9.j0_2<*>

    fun updateStatus(
        uuid: String,
        status: String,
        enabled: Boolean
    ): c9.j0_2<*>

    fun updateEnabled(enabled: Boolean): c9.j0_2<*>

    fun updateOption(
        key: String,
        enabled: Boolean
    ): c9.b_2<*>

    fun buildApiHeader(): ApiHeader

}
