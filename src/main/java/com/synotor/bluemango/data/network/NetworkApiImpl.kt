/*
 * Turns each DataApi call into an Rx type wrapped around suspend requests. A call builds its URL
 * with url and query and its JSON with body. Then single, json or completable runs it inside
 * rxSingle or rxCompletable through dispatchRequest, which sets a trace id, retries an IOException
 * once and turns HTTP and network errors into ANError. parse then shapes the response text into a
 * String, a JSONObject, a ClientConfig or a Gson type. Most request lambdas read the header
 * property when they run. getMyInfo, sendVideoChatStatus and the suspend overrides near the end
 * call ApiService without this wrapper.
 */
package com.synotor.bluemango.data.network

import app.data.AppDataManager
import app.logging.Logger
import com.google.gson.Gson
import com.synotor.bluemango.data.db.model.AudioPiece
import com.synotor.bluemango.data.db.model.ClientConfig
import com.synotor.bluemango.data.db.model.DeviceInfo
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.network.model.ApiHeader
import com.synotor.bluemango.data.network.model.BatchSyncResponse
import com.synotor.bluemango.data.network.model.GetSmsCodeRequest
import com.synotor.bluemango.data.network.model.LoginRequest
import com.synotor.bluemango.data.network.model.toANError
import com.synotor.bluemango.data.network.retrofit.ApiService
import com.synotor.bluemango.data.network.retrofit.UConfigBody
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.officialAccount.SubscribeScene
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Provider
import json.JsonHelper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The DataApi over the app's HTTP API: each call goes to one path of ApiPaths under the current API
 * root, through the ApiService that the holder gives for the current base URL, with the headers
 * ApiHeader builds. Failures reach callers as ApiException (ANError), with the HTTP status and body.
 */
class NetworkApiImpl @Inject constructor(
    private val apiHeader: ApiHeader,
    private val apiServiceHolder: Provider<ApiService>,
    private val gson: Gson,
    private val okHttpClient: OkHttpClient,
) : DataApi {

    /** ONCE sends a request a second time when the first one fails on the network. */
    enum class RetryPolicy { NONE, ONCE }

    /**
     * Asks the provider again on every request rather than keeping one ApiService, so each call
     * uses whatever service the provider returns at that moment.
     */
    private fun getApiService(): ApiService = apiServiceHolder.get()

    /**
     * Loops only to retry. An HttpException is never retried: its status is logged and it is
     * rethrown as ANError. With ONCE, an IOException is retried once: attempt++ yields 0 the first
     * time (no throw, attempt becomes 1) and 1 the second time (throw), so there are at most two
     * tries. Any other exception, such as IllegalStateException or JSONException, passes through
     * unchanged and is not retried.
     */
    private suspend fun <T> dispatchRequest(methodName: String, mode: RetryPolicy, block: suspend () -> T): T {
        var attempt = 0
        while (true) {
            try {
                // withTraceId is called once per attempt. When no valid id is already held in the
                // thread-local, each try gets a fresh UUID.
                return TraceIdHolder.withTraceId { block() }
            } catch (e: HttpException) {
                Logger.w("$methodName failed: ${e.code()}")
                throw e.toANError()
            } catch (e: IOException) {
                Logger.w("$methodName failed: $e")
                if (mode == RetryPolicy.NONE || attempt++ > 0) throw e.toANError()
            }
        }
    }

    /** The path under the API root, each {name} segment filled by the next value. */
    private fun url(path: String, vararg values: String): String {
        var filled = path
        // Each value, URL-encoded, replaces the first {…} placeholder still left. So the path
        // "a/{x}/b/{y}" with "me" and "k v" becomes "a/me/b/k+v". Extra values change nothing, and
        // placeholders without a value stay as written.
        for (value in values) filled = filled.replaceFirst(Regex("\\{[^}]*\\}"), URLEncoder.encode(value, "UTF-8"))
        // The API root is read from ServerUrls on every call rather than once.
        return ServerUrls.getApiRootWithSlash() + filled
    }

    /**
     * Keeps only pairs whose value is non-null, turning each value to text with toString and
     * URL-encoding it. query(u, "page" to 2, "x" to null, "auto" to true) gives
     * "u?page=2&auto=true". The "?" prefix is added even when every value is null, giving "u?".
     */
    private fun query(url: String, vararg params: Pair<String, Any?>): String =
        params.filter { it.second != null }
            .joinToString("&", "$url?") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }

    /**
     * This is a getter, so each read fetches protectedApiHeader afresh. A read inside a request
     * lambda therefore sees the headers as they are when the request runs, not when the Rx type
     * was built.
     */
    private val header: Map<String, String> get() = apiHeader.protectedApiHeader

    @Suppress("UNCHECKED_CAST")
    private fun <T> parse(raw: String?, type: Class<T>): T = when (type) {
        String::class.java -> raw.orEmpty() as T
        JSONObject::class.java -> JSONObject(raw.orEmpty().ifEmpty { "{}" }) as T
        ClientConfig::class.java -> ClientConfig(raw.orEmpty().ifEmpty { "{}" }) as T
        else -> gson.fromJson(raw, type)
    }

    /**
     * Parsing runs after dispatchRequest has returned, so a parse error reaches the subscriber as
     * it is, not as ANError, and does not trigger a retry.
     */
    private fun <T : Any> single(methodName: String, type: Class<T>, call: suspend () -> String?): Single<T> =
        rxSingle { parse(executeResultBlock(methodName, RetryPolicy.ONCE, call) as String?, type) }

    private fun json(methodName: String, call: suspend () -> String?): Single<JSONObject> =
        single(methodName, JSONObject::class.java, call)

    /**
     * The response text is dropped, and only success or failure reaches the Completable.
     */
    private fun completable(methodName: String, call: suspend () -> String?): Completable =
        rxCompletable { executeUnitBlock(methodName, RetryPolicy.ONCE) { call() } }

    /**
     * org.json removes a key whose value is null, so body("a" to null, "b" to 1) gives {"b":1}.
     */
    private fun body(vararg values: Pair<String, Any?>): JSONObject =
        JSONObject().apply { values.forEach { put(it.first, it.second) } }

    override fun buildApiHeader(): ApiHeader = apiHeader

    override fun fetchServerTime(): Completable =
        completable("fetchServerTime") { postRawJson(url(ApiPaths.ACCOUNT_WECHAT_UNBIND), JSONObject(), header) }

    override fun registerDevice(deviceInfo: DeviceInfo): Completable =
        completable("registerDevice") { postRawJson(url(ApiPaths.DEVICES), deviceInfo.toJson(), header) }

    override fun fetchPageList(type: Int, language: String, qrCode: String): Single<*> =
        json("fetchPageList") { getRaw(query(url(ApiPaths.ORDERS), "page" to type, "auth_code" to language, "user_uuid" to qrCode), header) }

    override fun requestSmsCode(getSmsCodeRequest: GetSmsCodeRequest): Completable =
        completable("requestSmsCode") { postRawJson(url(ApiPaths.SMS_CODE), JsonHelper.toJsonObject(getSmsCodeRequest), header) }

    override fun requestVoiceCode(getSmsCodeRequest: GetSmsCodeRequest): Completable =
        completable("requestVoiceCode") { postRawJson(url(ApiPaths.VOICE_CODE), JsonHelper.toJsonObject(getSmsCodeRequest), header) }

    override fun verifySmsCode(phone: String, code: String): Completable =
        completable("verifySmsCode") { postRawJson(url(ApiPaths.SMS_CODE_VERIFY), body("phone" to phone, "code" to code), header) }

    override fun registerSmsCode(getSmsCodeRequest: GetSmsCodeRequest): Completable =
        completable("registerSmsCode") { postRawJson(url(ApiPaths.SMS_CODE_REGISTER), JsonHelper.toJsonObject(getSmsCodeRequest), header) }

    override fun loginWithPassword(request: LoginRequest): Observable<JSONObject> =
        json("loginWithPassword") {
            // The signed headers are the second element of the pair from
            // protectedApiHeaderWithSign. They are copied into a mutable map when the request
            // runs.
            signedPostRaw(url(ApiPaths.LOGIN_PASSWORD), JsonHelper.toJsonObject(request), apiHeader.protectedApiHeaderWithSign.second.toMutableMap())
        }.toObservable()

    override fun loginWithCode(request: LoginRequest, isAutoLogin: Boolean): Observable<JSONObject> =
        json("loginWithCode") {
            // put returns the same JSONObject, so the converted request with auto_login added is
            // used directly as the body.
            val body = JsonHelper.toJsonObject(request).put("auto_login", isAutoLogin)
            signedPostRaw(url(ApiPaths.LOGIN_CODE), body, apiHeader.protectedApiHeaderWithSign.second.toMutableMap())
        }.toObservable()

    override fun verifyParentControlCode(code: LoginRequest.ParentControlCode): Observable<JSONObject> =
        json("verifyParentControlCode") { postRawJson(url(ApiPaths.PARENT_CONTROL_VERIFY), JsonHelper.toJsonObject(code), header) }.toObservable()

    // The session is cleared once this request is made: the token it signs out goes with it.
    override fun fetchTokenRefresh(accessToken: String): Completable =
        header.let { header -> completable("fetchTokenRefresh") { postRawJson(url(ApiPaths.DEVICE_LOGOUT, accessToken), JSONObject(), header) } }

    override fun logout(deviceUuid: String): Single<User> =
        single("logout", User::class.java) { postRawJson(url(ApiPaths.LOGIN_DEVICE), body("device_uuid" to deviceUuid), header) }

    override fun deleteAccount(accessToken: String): Completable =
        completable("deleteAccount") { getApiService().deleteRaw(url(ApiPaths.ACCOUNT), header) }

    override fun fetchUserStats(accessToken: String): Single<*> =
        json("fetchUserStats") { getRaw(query(url(ApiPaths.ACCOUNT_STATS), "user_uuid" to accessToken), header) }

    override fun requestAgoraToken(agoraId: String): Single<JSONObject> =
        json("requestAgoraToken") { getRaw(query(url(ApiPaths.AGORA_TOKEN), "user_id" to agoraId), header) }

    override fun fetchUserProfile(accessUserUuid: String?, accessToken: String): Single<JSONObject> =
        json("fetchUserProfile") { getRaw(url(ApiPaths.ACCOUNT_PROFILE), header) }

    override fun fetchTalkHistory(accessToken: String): Completable =
        completable("fetchTalkHistory") { getRaw(url(ApiPaths.VIDEO_CHAT_HISTORY), header) }

    /**
     * Copies the Resp fields into the body, and any field that is null is left out by body().
     */
    override fun reportSubscribeResult(scene: SubscribeScene, resp: SubscribeMessage.Resp): Single<String> =
        single("reportSubscribeResult", String::class.java) {
            val body = body("scene" to resp.scene, "template_id" to resp.templateID, "action" to resp.action, "open_id" to resp.openId, "reserved" to resp.reserved)
            postRawJson(url(ApiPaths.WECHAT_SUBSCRIBE), body, header)
        }

    override fun fetchCourseDetail(courseUuid: String, accessToken: String?, language: String?): Single<JSONObject> =
        json("fetchCourseDetail") {
            // A null language fills the path placeholder with an empty segment, and a null
            // accessToken drops app_version from the query.
            getRaw(query(url(ApiPaths.WEB_RESOURCE, language.orEmpty()), "platform" to courseUuid, "app_version" to accessToken), header)
        }

    override fun fetchQrCode(accessToken: String): Observable<*> =
        json("fetchQrCode") { getRaw(url(ApiPaths.QR_CODE), header) }.toObservable()

    override fun bindThirdParty(body: JSONObject): Single<*> =
        json("bindThirdParty") { postRawJson(url(ApiPaths.ACCOUNT_BIND), body, header) }

    override fun bindAuthCode(bindType: Int, authCode: String, userId: String): Single<JSONObject> =
        json("bindAuthCode") { postRawJson(url(ApiPaths.FUND_ACCOUNT_BIND), body("bind_type" to bindType, "auth_code" to authCode, "user_uuid" to userId), header) }

    /**
     * The JSON answer is handed back as its text.
     */
    override fun postWeChatNotificationStatus(enable: Boolean): Single<String> =
        json("postWeChatNotificationStatus") { getApiService().putRaw(url(ApiPaths.WECHAT_NOTIFICATION, "me"), body("enabled" to enable), header.toMutableMap()) }
            .map { it.toString() }

    override fun fetchBindStatus(accessToken: String, appId: String?): Single<JSONObject> =
        rxSingle { executeResultBlock("fetchBindStatus", RetryPolicy.ONCE) { fetchUserInfoRaw(accessToken, appId.orEmpty(), header.toMutableMap()) } as JSONObject }

    override fun updateUserInfo(accessToken: String, body: JSONObject): Single<*> =
        json("updateUserInfo") { getApiService().putRaw(url(ApiPaths.VIDEO_CHAT_DEVICE_SETTINGS, accessToken), body, header.toMutableMap()) }

    override fun updatePassword(deviceUuid: String, userUuid: String, forgetPassword: Boolean): Single<User> =
        single("updatePassword", User::class.java) { getRaw(query(url(ApiPaths.USER, userUuid), "device_uuid" to deviceUuid, "auto_login" to forgetPassword), header) }

    override fun updateAvatar(body: JSONObject, accessToken: String?): Single<*> =
        json("updateAvatar") { postRawJson(url(ApiPaths.USER_AVATAR, accessToken.orEmpty()), body, header) }

    /**
     * The given URL is used as it is, with no API root in front, and null becomes "".
     */
    override fun fetchNoticeList(url: String?): Single<*> =
        json("fetchNoticeList") { getRaw(url.orEmpty(), header) }

    /**
     * The event is turned into JSON text by Gson and then parsed back into a JSONObject for the
     * body.
     */
    override fun postEvent(event: Event): Completable =
        completable("postEvent") { postRawJson(url(ApiPaths.EVENTS), JSONObject(gson.toJson(event)), header) }

    /**
     * A null url becomes "" and is passed as submitQuestionnaire's token, where the blank check
     * rejects it before any request is sent.
     */
    override fun submitAnswer(body: JSONObject, url: String?, accessToken: String?): Completable =
        rxCompletable { executeUnitBlock("submitAnswer", RetryPolicy.ONCE) { submitQuestionnaire(url.orEmpty(), accessToken.orEmpty(), body, header.toMutableMap()) } }

    override fun fetchAvatar(url: String?): Completable =
        completable("fetchAvatar") { getRaw(url.orEmpty(), header) }

    override fun setMessagePush(url: String?): Completable =
        completable("setMessagePush") { postRawJson(url.orEmpty(), JSONObject(), header) }

    override fun setNotificationEnabled(accessToken: String, isEnable: Boolean): Single<*> =
        json("setNotificationEnabled") {
            getApiService().putRaw(url(ApiPaths.USER_NOTIFICATION, accessToken), body("enabled" to isEnable), header.toMutableMap())
        }

    /** Downloads the file at url into dir under fileName. */
    override fun fetchFollowList(url: String?, dir: String, fileName: String): Single<File> =
        rxSingle {
            executeResultBlock("fetchFollowList", RetryPolicy.ONCE) {
                // This uses the plain OkHttpClient with no API headers, not ApiService, and use
                // closes the response. A non-2xx status becomes an HttpException, so it reaches
                // the caller as ANError without a retry.
                okHttpClient.newCall(Request.Builder().url(url.orEmpty()).build()).execute().use { response: Response ->
                    if (!response.isSuccessful) throw HttpException(retrofit2.Response.error<Any>(response.code, response.body!!))
                    // outputStream truncates the file, so a retry after an IOException writes it
                    // again from the start, and an existing file with the same name is
                    // overwritten.
                    File(dir, fileName).also { file -> file.outputStream().use { response.body!!.byteStream().copyTo(it) } }
                }
            } as File
        }

    override fun fetchVersionInfo(appPackageName: String): Single<*> =
        json("fetchVersionInfo") { getRaw(query(url(ApiPaths.VERSION_INFO), "package_name" to appPackageName), header) }

    /**
     * A null body is sent as {}.
     */
    override fun syncSettings(body: JSONObject?): Single<*> =
        json("syncSettings") { postRawJson(url(ApiPaths.SIGN_VERIFY_FAILED), body ?: JSONObject(), header) }

    override fun uploadRecord(url: String, params: JSONObject, accessToken: String, filename: String): Single<*> =
        json("uploadRecord") {
            // put changes the caller's params object in place before it is sent.
            postRawJson(url(ApiPaths.ORDER_RECORD, url), params.put("channel", accessToken).put("order_type", filename), header)
        }

    /**
     * Gson writes a null piece as "null", which JSONObject cannot read, so the call fails with a
     * JSONException that is not turned into ANError.
     */
    override fun uploadAudioPiece(piece: AudioPiece?): Single<*> =
        json("uploadAudioPiece") { postRawJson(url(ApiPaths.AUDIO_PIECES), JSONObject(gson.toJson(piece)), header) }

    override fun uploadAudioFile(piece: AudioPiece?, file: File?): Single<*> =
        json("uploadAudioFile") {
            // file!! throws NullPointerException for a null file. That is not an IOException, so
            // it is neither retried nor turned into ANError.
            val part = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file?.name.orEmpty(), file!!.asRequestBody(ApiHeader.MIME_TYPE_VALUE_MP3.toMediaType()))
                .build()
            // The upload headers without the Content-Type key. The multipart body carries its own
            // type, boundary included.
            val upload = apiHeader.protectedUploadApiHeader.toMap() - ApiHeader.CONTENT_TYPE_KEY
            // A direct OkHttp call whose path holds the piece's uuid, or "" when piece or uuid is
            // null. A non-2xx status is thrown as HttpException, so the caller gets ANError.
            okHttpClient.newCall(
                Request.Builder().url(url(ApiPaths.AUDIO_PIECE_FILE, piece?.uuid.orEmpty()))
                    .apply { upload.forEach { (k, v) -> header(k, v) } }.post(part).build()
            ).execute().use { response ->
                if (!response.isSuccessful) throw HttpException(retrofit2.Response.error<Any>(response.code, response.body!!))
                // json() parses this text, and a null or empty body gives {}.
                response.body?.string()
            }
        }

    override fun updateUser(accessToken: String, body: JSONObject): Observable<JSONObject> =
        json("updateUser") { getApiService().putRaw(url(ApiPaths.USER, accessToken), body, header.toMutableMap()) }.toObservable()

    override fun fetchMessageDetail(uuid: String): Single<*> =
        json("fetchMessageDetail") { getRaw(url(ApiPaths.MESSAGE, uuid), header) }

    override fun submitFeedback(body: JSONObject): Single<*> =
        json("submitFeedback") { postRawJson(url(ApiPaths.FEEDBACK), body, header) }

    override fun updateStatus(uuid: String, status: String, enabled: Boolean): Single<*> =
        json("updateStatus") {
            getApiService().putRaw(url(ApiPaths.VIDEO_CHAT_STATUS, uuid), body("status" to status, "enabled" to enabled), header.toMutableMap())
        }

    /**
     * "me" and "enabled" fill the placeholders of USER_OPTION in that order. updateOption below
     * puts the caller's key in the second place.
     */
    override fun updateEnabled(enabled: Boolean): Single<*> =
        json("updateEnabled") { getApiService().putRaw(url(ApiPaths.USER_OPTION, "me", "enabled"), body("enabled" to enabled), header.toMutableMap()) }

    override fun updateOption(key: String, enabled: Boolean): Completable =
        completable("updateOption") { getApiService().putRaw(url(ApiPaths.USER_OPTION, "me", key), body("enabled" to enabled), header.toMutableMap()) }

    override fun sendEmailCode(email: String): Completable =
        completable("sendEmailCode") { postRawJson(url(ApiPaths.EMAIL_CODE), body("email" to email), header) }

    override fun reportRegistrationId(registrationId: String): Completable =
        completable("reportRegistrationId") { postRawJson(url(ApiPaths.PUSH_REGISTRATION), body("registration_id" to registrationId), header) }

    override fun getVideoChatStatus(uuid: String): Single<JSONObject> =
        json("getVideoChatStatus") { getRaw(url(ApiPaths.VIDEO_CHAT_STATUS, uuid), header) }

    /** Sends the stored sync ids per type; the answer lists the objects changed since then. */
    override fun uploadBatchSync(body: JSONObject): Single<BatchSyncResponse> =
        json("uploadBatchSync") { postRawJson(url(ApiPaths.SYNC_BATCH), body, header) }.map { json ->
            BatchSyncResponse().apply {
                // optLong gives 0 when server_time is missing or is not a number.
                serverTime = json.optLong("server_time")
                // When user_info is missing or is not an array, userList keeps the value
                // BatchSyncResponse starts with.
                userList = json.optJSONArray("user_info") ?: userList
            }
        }

    override fun reportPrecheckResult(chatUuid: String?, result: String?, skipped: String, traceId: String?): Single<JSONObject> =
        json("reportPrecheckResult") {
            // A null result or traceId leaves that key out of the body, and a null chatUuid gives
            // an empty path segment.
            postRawJson(url(ApiPaths.VIDEO_CHAT_PRECHECK, chatUuid.orEmpty()), body("result" to result, "skipped" to skipped, "trace_id" to traceId), header)
        }

    /** Signed when the API must be verified, so the response's signature is checked. */
    override fun fetchClientConfig(deviceUuid: String, apiNeedVerify: Boolean): Single<ClientConfig> =
        rxSingle {
            // The body comes from AppDataManager's device info and DateUtils' version name, not
            // from the parameters.
            val body = JsonHelper.toJsonObject(UConfigBody(AppDataManager.getDeviceInfo(), DateUtils.getVersionName()))
            // This local shadows the header property. It holds the signed map when verification is
            // needed and the usual headers otherwise.
            val header = if (apiNeedVerify) apiHeader.protectedApiHeaderWithSign.second else header
            // The result is turned to text and parsed, so a null result gives a ClientConfig built
            // from "{}".
            val config = executeResultBlock("fetchClientConfig", RetryPolicy.ONCE) { getUConfig(body, header.toMutableMap()) }
            parse(config?.toString(), ClientConfig::class.java)
        }

    override fun getMyInfo(deviceUuid: String, header: Map<String, String>): Single<User> =
        getApiService().getMyInfo(deviceUuid, this.header + header).onErrorResumeNext { e: Throwable -> Single.error(e.toANError()) }

    /** ClientConfig keeps the body's JSON text, so the body is read raw rather than through Gson. */
    override fun getClientConfigFromServer(token: String, is_pad: Boolean, header: Map<String, String>): Single<ClientConfig> =
        single("getClientConfigFromServer", ClientConfig::class.java) {
            // The same merge applies: the caller's headers override stored ones with the same
            // name. is_pad is sent as "true" or "false".
            getRaw(query(url(ApiPaths.CLIENT_CONFIG), "token" to token, "is_pad" to is_pad), this.header + header)
        }

    override fun sendVideoChatStatus(jsonObj: JSONObject, path: String?, header: Map<String, String>): Single<String> =
        getApiService().sendVideoChatStatus(jsonObj, path, this.header + header).onErrorResumeNext { e: Throwable -> Single.error(e.toANError()) }

    /**
     * These overrides call ApiService directly, with no retry, no trace id and no ANError
     * conversion.
     */
    override suspend fun getUConfig(body: JSONObject, header: MutableMap<String, String>) = getApiService().getUConfig(body, header)
    override suspend fun postRawNoBody(url: String, header: MutableMap<String, String>) = getApiService().postRawNoBody(url, header)
    override suspend fun postRaw(url: String, body: JSONObject, header: Map<String, String>) = getApiService().postRaw(url, body, header)
    override suspend fun putRaw(url: String, rawBody: JSONObject, header: MutableMap<String, String>) = getApiService().putRaw(url, rawBody, header)
    override suspend fun postArrayRaw(url: String, rawBody: org.json.JSONArray, header: MutableMap<String, String>) =
        getApiService().postArrayRaw(url, rawBody, header)
    override suspend fun deleteRaw(url: String, header: Map<String, String>) = getApiService().deleteRaw(url, header)
    override suspend fun domainTest(url: String, header: MutableMap<String, String>) = getApiService().domainTest(url, header)
    override suspend fun getCredential(type: String, header: MutableMap<String, String>) = getApiService().getCredential(type, header)
    override suspend fun getFeatureRestriction(type: String, header: MutableMap<String, String>) = getApiService().getFeatureRestriction(type, header)
    override suspend fun reportDeviceAttribution(body: JSONObject, header: MutableMap<String, String>) = getApiService().reportDeviceAttribution(body, header)
    override suspend fun getTRTCAuth(header: MutableMap<String, String>) = getApiService().getTRTCAuth(header)

    private suspend fun awaitSignal(signal: CompletableDeferred<NetworkCheckManager.CheckStatus>): NetworkCheckManager.CheckStatus {
        return signal.await()
    }
    
    private suspend fun executeUnitBlock(methodName: String, mode: RetryPolicy, block: suspend () -> Unit) {
        dispatchRequest(methodName, mode, block)
    }

    /**
     * Callers cast the result themselves, to String?, JSONObject or File, to match what their
     * block returns.
     */
    private suspend fun executeResultBlock(methodName: String, mode: RetryPolicy, block: suspend () -> Any?): Any? {
        return dispatchRequest(methodName, mode, block)
    }

    private suspend fun executeFallbackBlock(methodName: String, mode: RetryPolicy, block: suspend () -> Any?): Any? {
        return dispatchRequest(methodName, mode, block)
    }

    /**
     * This is the same request as postRawJson, except that the caller supplies the signed header
     * map.
     */
    private suspend fun signedPostRaw(url: String, body: JSONObject, headerWithSign: MutableMap<String, String>): String {
        return getApiService().postRaw(
            url = url,
            body = body,
            header = headerWithSign
        )
    }

    /**
     * The request lambdas and fetchUserInfoRaw also call this, and it has no retry of its own.
     */
    override suspend fun getRaw(url: String, header: Map<String, String>): String {
        return getApiService().getRaw(url, header)
    }

    private suspend fun submitQuestionnaire(token: String, environment: String, answers: JSONObject, header: MutableMap<String, String>) {
        // 令牌为空或环境与当前环境不一致时拒绝请求
        if (token.isBlank() || ServerUrls.getEnvironment() != environment) {
            throw IllegalStateException("Check failed.")
        }
        // Trailing slashes are trimmed, so "root/" and "root" both give
        // "root/api/v1/student/questionnaire".
        val url = "${environment.trimEnd('/')}/api/v1/student/questionnaire"
        // The response text is ignored, and the function returns Unit.
        getApiService().postRaw(url = url, body = answers, header = header)
    }

    private suspend fun postRawJson(url: String, body: JSONObject, header: Map<String, String>): String {
        return getApiService().postRaw(url = url, body = body, header = header)
    }

    private suspend fun fetchUserInfoRaw(token: String, environment: String, header: MutableMap<String, String>): JSONObject {
        // 令牌为空或环境与当前环境不一致时拒绝请求
        if (token.isBlank() || ServerUrls.getEnvironment() != environment) {
            throw IllegalStateException("Check failed.")
        }
        // Trailing slashes are trimmed the same way before "/api/v1/user/info" is added.
        val url = "${environment.trimEnd('/')}/api/v1/user/info"
        val raw = getRaw(url, header)
        // A body that is not a JSON object throws JSONException, which dispatchRequest passes on
        // unchanged.
        return JSONObject(raw)
    }
}
