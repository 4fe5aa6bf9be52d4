/*
 * Declares the Retrofit endpoints for the app's backend. Twelve methods are suspend functions, and
 * the last three return RxJava Single instead. The raw methods take a complete URL through @Url,
 * so the caller picks the endpoint and reads the reply as a String. The other methods use paths
 * resolved against the Retrofit base URL and are declared to return JSON or model types. Every
 * method takes its headers as a map supplied per call.
 */
package com.synotor.bluemango.data.network.retrofit

import com.synotor.bluemango.data.db.model.ClientConfig
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.network.ApiPaths
import com.synotor.bluemango.data.network.tencent.CosCredential
import com.synotor.bluemango.ui.liveroom.trtc.VideoClassRepository

import io.reactivex.Single
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * The relative path takes the same JSONObject-plus-headers shape as the raw POST below, but
     * the endpoint is fixed.
     */
    @POST("uconfig")
    suspend fun getUConfig(
        @Body body: JSONObject,
        @HeaderMap header: MutableMap<String, String>
    ): JSONObject?

    @POST
    suspend fun postRawNoBody(
        @Url url: String,
        @HeaderMap header: MutableMap<String, String>
    ): String?

    @POST
    suspend fun postRaw(
        @Url url: String,
        @Body body: JSONObject,
        @HeaderMap header: Map<String, String>
    ): String

    /**
     * The body, URL and headers are all chosen by the caller; only the verb differs from postRaw,
     * along with the mutable header map and the nullable result.
     */
    @PUT
    suspend fun putRaw(
        @Url url: String,
        @Body rawBody: JSONObject,
        @HeaderMap header: MutableMap<String, String>
    ): String?

    @POST
    suspend fun postArrayRaw(
        @Url url: String,
        @Body rawBody: JSONArray,
        @HeaderMap header: MutableMap<String, String>
    ): String?

    @GET
    suspend fun getRaw(
        @Url url: String,
        @HeaderMap header: Map<String, String>
    ): String

    /**
     * This has the same shape as getRaw with the DELETE verb, so it sends no body, only the URL
     * and headers.
     */
    @DELETE
    suspend fun deleteRaw(
        @Url url: String,
        @HeaderMap header: Map<String, String>
    ): String

    /**
     * This is a GET to any caller-supplied URL, with the same signature as getRaw apart from the
     * mutable headers and the nullable result.
     */
    @GET
    suspend fun domainTest(
        @Url url: String,
        @HeaderMap header: MutableMap<String, String>
    ): String?


    @GET("credential/{type}")
    suspend fun getCredential(
        @Path("type") type: String,
        @HeaderMap header: MutableMap<String, String>
    ): CosCredential?

    @GET("feature/restriction/{type}")
    suspend fun getFeatureRestriction(
        @Path("type") type: String,
        @HeaderMap header: MutableMap<String, String>
    ): JSONObject?

    @POST("attribution/device/report")
    suspend fun reportDeviceAttribution(
        @Body body: JSONObject,
        @HeaderMap header: MutableMap<String, String>
    ): JSONObject?

    @POST("video_chat/trtc_auth")
    suspend fun getTRTCAuth(
        @HeaderMap header: MutableMap<String, String>
    ): VideoClassRepository.TRTCAuth?

    @GET(ApiPaths.USER_INFO)
    fun getMyInfo(
        @Query("device_uuid") deviceUuid: String = "",
        @HeaderMap header: Map<String, String> = emptyMap()
    ): Single<User>

    /**
     * Left at their defaults, these parameters still add both query values: an empty token and
     * is_pad=false.
     */
    @GET(ApiPaths.CLIENT_CONFIG)
    fun getClientConfigFromServer(
        @Query("token") token: String = "",
        @Query("is_pad") is_pad: Boolean = false,
        @HeaderMap header: Map<String, String> = emptyMap()
    ): Single<ClientConfig>

    @POST(ApiPaths.VIDEO_CHAT)
    fun sendVideoChatStatus(
        @Body jsonObj: JSONObject,
        @Query("path") path: String? = null,
        @HeaderMap header: Map<String, String> = emptyMap()
    ): Single<String>
}
