/*
 * Builds the networking and storage singletons: one OkHttpClient, one Retrofit ApiService per base
 * URL, access-token header holders and the Realm configuration. Each ApiService call first passes
 * through newTracedCall, which sets or strips the x-trace-id header. It then runs through the
 * client's interceptors in the order they were added: trace failure logging, HTTP logging, then
 * qxs signature checking. retrofitMap is shared state that lets provideApiService build each
 * service only once per base URL.
 */
package app.di

import android.content.Context
import com.google.gson.Gson
import com.synotor.bluemango.data.db.ClockInMigrations
import com.synotor.bluemango.data.network.TraceIdHolder
import com.synotor.bluemango.data.network.model.ApiHeader
import com.synotor.bluemango.data.network.retrofit.ApiService
import com.synotor.bluemango.util.MediaFiles
import com.synotor.bluemango.util.ServerUrls
import converter.JsonConverterFactory
import dagger.Module
import dagger.Provides
import validation.UrlValidator
import okhttp3.logging.HttpLoggingInterceptor
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.rx.RealmObservableFactory
import app.prefs.PreferencesHelper
import app.logging.Logger
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton

@Module
class NetworkModule {

    @Named("userAgent")
    fun getUserAgent(): String {
        return ServerUrls.getApiRootWithSlash()
    }

    @Provides
    fun provideCompositeDisposable(): CompositeDisposable = CompositeDisposable()

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * Wraps qxsIntercept so it can capture the context, which it passes to
     * MediaFiles.verifySignature.
     */
    private fun qxsInterceptor(context: Context): Interceptor = Interceptor{ qxsIntercept(context, it) }

    // Verifies the "qxs" signature of responses to requests that carry a "qxskid" header
    private fun qxsIntercept(context: Context, it: Interceptor.Chain): Response {
        val oldReq = it.request()

        // A missing header becomes an empty id, and the check below then passes the response
        // through unchanged.
        val qxskid = oldReq.header("qxskid") ?: ""

        val response = it.proceed(oldReq)

        if (qxskid.isEmpty()) {
            return response
        }

        // The content type is captured before the body is read, because string() consumes and
        // closes the body.
        val resMediaTYpe = response.body?.contentType()

        val respString = response.body?.string()

        // The header defaults to an empty string, so a missing header is caught by the
        // isNullOrEmpty check below.
        val signature = response.header("qxs", "")

        val extraMap = JSONObject()
        extraMap.put("status", "failed")
        extraMap.put("qxskid", qxskid)
        extraMap.put("signature", signature)
        // For the login path the raw body is left out of the failure details.
        val isLogin = oldReq.url.encodedPath.contains("/login/login")

        if (!isLogin) {
            extraMap.put("raw_data", respString)
        }

        // This JSON carries status, key id, signature and, except at login, the raw body, and it
        // is attached as the cause of each failure below.
        val cause = Throwable(extraMap.toString())

        if (signature.isNullOrEmpty()) {
            throw CertificateException("qxs: qxs is empty", cause)
        }
        if (respString.isNullOrEmpty()) {
            throw CertificateException("qxs: respStr is empty", cause)
        }

        // Receives the same cause, so any failure it reports carries the same details.
        MediaFiles.verifySignature(context, signature, respString, qxskid, cause)

        // The original body has already been read, so the response is rebuilt from the saved
        // string with the saved content type. Without this, downstream readers would get a
        // consumed body.
        return response
            .newBuilder()
            .body(respString.toResponseBody(resMediaTYpe))
            .build()
    }

    /**
     * Application interceptors see the request in the order added and the response in reverse. qxs
     * therefore checks the raw network response before logging and trace handling see its rebuilt
     * body. Timeouts are 30 s to connect and 60 s to read and write.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        context: Context,
        httpLoggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient = UrlValidator.newClientBuilder()
        .addInterceptor(TraceIdInterceptor())
        .addInterceptor(httpLoggingInterceptor)
        .addInterceptor(qxsInterceptor(context))
        .connectTimeout(30000, TimeUnit.MILLISECONDS)
        .readTimeout(60000, TimeUnit.MILLISECONDS)
        .writeTimeout(60000, TimeUnit.MILLISECONDS)
        .build()

    @Named("prefName")
    fun getPrefName(): String{
        return "lianqinba_pref"
    }

    /**
     * Each header holder takes the access token at the moment it is first built, and as a
     * singleton it is built once.
     */
    @Provides
    @Singleton
    fun provideProtectedApiHeader(preferencesHelper: PreferencesHelper): ApiHeader.ProtectedApiHeader {
        return ApiHeader.ProtectedApiHeader(preferencesHelper.getAccessToken())
    }

    @Provides
    @Singleton
    fun provideProtectedApiHeaderWithSign(preferencesHelper: PreferencesHelper): ApiHeader.ProtectedApiHeaderWithSign {
        return ApiHeader.ProtectedApiHeaderWithSign(preferencesHelper.getAccessToken())
    }

    @Provides
    @Singleton
    fun provideProtectedUploadApiHeader(preferencesHelper: PreferencesHelper): ApiHeader.ProtectedUploadApiHeader {
        return ApiHeader.ProtectedUploadApiHeader(preferencesHelper.getAccessToken())
    }

    @Provides
    @Singleton
    fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor{
        val httpLogger = HttpLoggingInterceptor.Logger { Logger.d("okhttp.OKHttpClient: $it") }
        // BASIC logs only request and response lines; the redactions take effect if the level is
        // raised to include headers.
        return HttpLoggingInterceptor(httpLogger).apply {
            redactHeader("x-access-token")
            redactHeader("Authorization")
            level = HttpLoggingInterceptor.Level.BASIC
        }
    }

    @Provides
    @Singleton
    fun provideRealm(context: Context, realmMigration: ClockInMigrations): RealmConfiguration {
        // Realm must be initialised before a configuration is built.
        Realm.init(context)
        val config = RealmConfiguration.Builder()
            .schemaVersion(realmMigration.schemaVersion)
            .migration(realmMigration)
            .allowWritesOnUiThread(true)
            .allowQueriesOnUiThread(true)
            .rxFactory(RealmObservableFactory(true))
            .build()
        return config
    }

    @Provides
    @Singleton
    fun provideRealmMigration(): ClockInMigrations{
        return ClockInMigrations()
    }

    @Provides
    @Singleton
    fun provideApiService(
        @Named("baseUrl")baseUrl: String,
        retrofitMap: MutableMap<String, Any>,
        okHttpClient: OkHttpClient,
    ): ApiService {

        // The key is the exact string, so "…/api" and "…/api/" would be separate entries.
        // toHttpUrl rejects a malformed URL, and Retrofit requires the base URL to end with "/".
        if (retrofitMap[baseUrl] == null) {
            val baseHttpUrl = baseUrl.toHttpUrl()
            val service = Retrofit.Builder()
                .addConverterFactory(JsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callFactory { newTracedCall(baseHttpUrl, okHttpClient, it) }
                .baseUrl(baseUrl).build().create(ApiService::class.java)
            retrofitMap[baseUrl] = service
            return service!!
        }

        return retrofitMap[baseUrl]!! as ApiService
    }

    // Keeps the trace id only for requests to the API's own scheme, host and port
    private fun newTracedCall(baseHttpUrl: HttpUrl, okHttpClient: OkHttpClient, request: Request): Call {
        val url = request.url
        val requestBuilder = request.newBuilder()
        if (url.host == baseHttpUrl.host &&
            url.scheme == baseHttpUrl.scheme &&
            url.port == baseHttpUrl.port
        ) {
            // An id already on the request is kept; only when it is absent is one taken from
            // TraceIdHolder. Either way it passes through ensureTraceId before it is set.
            val traceId = request.header("x-trace-id")
                ?: TraceIdHolder.ensureTraceId()
            requestBuilder.header("x-trace-id", TraceIdHolder.ensureTraceId(traceId))
        } else {
            requestBuilder.removeHeader("x-trace-id")
        }
        return okHttpClient.newCall(requestBuilder.build())
    }

    @Provides
    @Singleton
    fun provideRetrofitMap(): MutableMap<String, Any> = mutableMapOf()

    @Provides
    @Singleton
    fun provideRetrofitProtectApiHeader(preferencesHelper: PreferencesHelper): ApiHeader.RetrofitProtectApiHeader {
        return ApiHeader.RetrofitProtectApiHeader(preferencesHelper.getAccessToken())
    }

    /**
     * Logs failures only for requests that carry a trace id, so calls to other origins, which had
     * the header stripped, are not logged here.
     */
    class TraceIdInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val traceId = request.header("x-trace-id")

            try {
                val response = chain.proceed(request)
                // A completed call with a non-2xx status is still returned; it is only logged with
                // its code.
                if (traceId != null && !response.isSuccessful) {
                    Logger.w("api_request_failed trace_id=%s status=%d", traceId, response.code)
                }
                return response
            } catch (t: java.io.IOException) {
                if (traceId != null) {
                    Logger.w("api_request_failed trace_id=%s error=%s", traceId, t.javaClass.simpleName)
                }
                throw t
            }
        }
    }
}
