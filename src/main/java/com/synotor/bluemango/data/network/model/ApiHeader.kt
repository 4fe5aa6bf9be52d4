/*
 * Builds the HTTP header maps sent with public, protected, upload and signed requests. ApiHeader
 * keeps one cached instance of each header type, and each getter refreshes that instance before
 * returning it. The getter first rebuilds the instance if its language no longer matches
 * DateUtils.getLanguageCode(), then sets current device info and time zone, and for token-bearing
 * types the access token. setApiHeaderToken writes the token into all four token-bearing
 * instances, and apiHeaderToken reads it back from the first one that is not empty. The signed
 * getters return the instance's xrUuid together with its map.
 */
package com.synotor.bluemango.data.network.model

import app.data.AppDataManager
import com.synotor.bluemango.data.network.TraceIdHolder
import com.synotor.bluemango.util.DateUtils
import io.realm.internal.Keep
import java.util.UUID
import javax.inject.Inject

@Keep
class ApiHeader @Inject constructor(
    private var _publicApiHeader: PublicApiHeader,
    private var _protectedApiHeader: ProtectedApiHeader,
    private var _protectedUploadApiHeader: ProtectedUploadApiHeader,
    private var _retrofitProtectApiHeader: RetrofitProtectApiHeader,
    private var _publicApiHeaderWithSign: PublicApiHeaderWithSign,
    private var _protectedApiHeaderWithSign: ProtectedApiHeaderWithSign,
) {

    /**
     * Implemented by the PublicApiHeader hierarchy; RetrofitProtectApiHeader has its own toMap
     * outside this interface.
     */
    interface ApiHeaderSerializer {
        fun toMap(): Map<String, String>
    }

    val protectedApiHeader: Map<String, String>
        get() {
            // A new instance is built only when the language changes, and it carries the old token
            // over. Its acceptLanguage default picks up the current code, so a cached "en" with a
            // current "fr" yields a header whose Accept-Language is "fr".
            if (_protectedApiHeader.acceptLanguage != DateUtils.getLanguageCode()) {
                _protectedApiHeader = ProtectedApiHeader(_protectedApiHeader.accessToken)
            }
            _protectedApiHeader.deviceInfo = AppDataManager.getDeviceInfo().toJsonString()
            _protectedApiHeader.timeZone = DateUtils.getTimeZoneId()
            // Uses the fallback token, so a token found on any sibling header fills an empty one
            // here.
            _protectedApiHeader.accessToken = apiHeaderToken
            return _protectedApiHeader.toMap()
        }

    val protectedApiHeaderWithSign: Pair<String, Map<String, String>>
        get() {
            if (_protectedApiHeaderWithSign.acceptLanguage != DateUtils.getLanguageCode()) {
                _protectedApiHeaderWithSign = ProtectedApiHeaderWithSign(_protectedApiHeaderWithSign.accessToken)
            }
            _protectedApiHeaderWithSign.deviceInfo = AppDataManager.getDeviceInfo().toJsonString()
            _protectedApiHeaderWithSign.timeZone = DateUtils.getTimeZoneId()
            _protectedApiHeaderWithSign.accessToken = apiHeaderToken
            // Because the cached instance is reused, the same xrUuid, which also appears in the
            // map under x-ruuid, comes back on every call until a language change rebuilds the
            // instance.
            return _protectedApiHeaderWithSign.xrUuid to _protectedApiHeaderWithSign.toMap()
        }

    val protectedUploadApiHeader: ProtectedUploadApiHeader
        get() {
            if (_protectedUploadApiHeader.acceptLanguage != DateUtils.getLanguageCode()) {
                _protectedUploadApiHeader = ProtectedUploadApiHeader(_protectedUploadApiHeader.accessToken)
            }
            _protectedUploadApiHeader.deviceInfo = AppDataManager.getDeviceInfo().toJsonString()
            _protectedUploadApiHeader.timeZone = DateUtils.getTimeZoneId()
            _protectedUploadApiHeader.accessToken = apiHeaderToken

            // Returns the live mutable instance rather than a map, so the next call to this getter
            // changes an object the caller may still hold.
            return _protectedUploadApiHeader
        }

    val publicApiHeader: Map<String, String>
        get() {
            if (_publicApiHeader.acceptLanguage != DateUtils.getLanguageCode()) {
                // Public headers carry no token, so a plain new instance is enough.
                _publicApiHeader = PublicApiHeader()
            }
            _publicApiHeader.deviceInfo = AppDataManager.getDeviceInfo().toJsonString()
            _publicApiHeader.timeZone = DateUtils.getTimeZoneId()
            return _publicApiHeader.toMap()
        }

    val publicApiHeaderWithSign: Pair<String, Map<String, String>>
        get() {
            if (_publicApiHeaderWithSign.acceptLanguage != DateUtils.getLanguageCode()) {
                _publicApiHeaderWithSign = PublicApiHeaderWithSign()
            }
            _publicApiHeaderWithSign.deviceInfo = AppDataManager.getDeviceInfo().toJsonString()
            _publicApiHeaderWithSign.timeZone = DateUtils.getTimeZoneId()
            return _publicApiHeaderWithSign.xrUuid to _publicApiHeaderWithSign.toMap()
        }

    val retrofitProtectApiHeader: RetrofitProtectApiHeader
        get() {
            if (_retrofitProtectApiHeader.acceptLanguage != DateUtils.getLanguageCode()) {
                _retrofitProtectApiHeader = RetrofitProtectApiHeader(_retrofitProtectApiHeader.accessToken)
            }
            _retrofitProtectApiHeader.deviceInfo = AppDataManager.getDeviceInfo().toJsonString()
            // This type names the field timezone, not timeZone.
            _retrofitProtectApiHeader.timezone = DateUtils.getTimeZoneId()
            _retrofitProtectApiHeader.accessToken = apiHeaderToken
            return _retrofitProtectApiHeader
        }

    /**
     * Only the token-bearing headers are updated; the two public headers have no token field.
     */
    fun setApiHeaderToken(token: String) {
        _protectedApiHeader.accessToken = token
        _protectedUploadApiHeader.accessToken = token
        _retrofitProtectApiHeader.accessToken = token
        _protectedApiHeaderWithSign.accessToken = token
    }

    // First non-empty access token among the protected headers
    private val apiHeaderToken: String
        get() {
            // Checks protected, then upload, then retrofit, then signed protected. For example,
            // protected "" and upload "abc" gives "abc". If all four are empty, the result is "".
            var token = _protectedApiHeader.accessToken
            if (token.isEmpty()) {
                token = _protectedUploadApiHeader.accessToken
                if (token.isEmpty()) {
                    token = _retrofitProtectApiHeader.accessToken
                    if (token.isEmpty()) {
                        token = _protectedApiHeaderWithSign.accessToken
                    }
                }
            }
            return token
        }

    /**
     * Language and time zone defaults are read once at construction; the getters keep them current
     * afterwards.
     */
    open class PublicApiHeader @Inject constructor() : ApiHeaderSerializer {
        open var contentType: String = ACCEPT_VALUE_JSON
        val accept: String = ACCEPT_VALUE_JSON
        var acceptLanguage: String = DateUtils.getLanguageCode()
        var timeZone: String = DateUtils.getTimeZoneId()
        var deviceInfo: String = ""

        override fun toMap(): Map<String, String> {
            // The trace id is fetched from TraceIdHolder on every toMap call rather than stored.
            // mapOf keeps insertion order, so headers are emitted in this order.
            return mapOf(
                "x-trace-id" to TraceIdHolder.ensureTraceId(),
                CONTENT_TYPE_KEY to contentType,
                ACCEPT_KEY to accept,
                ACCEPT_LANGUAGE_KEY to acceptLanguage,
                TIME_ZONE_KEY to timeZone,
                DEVICE_INFO_KEY to deviceInfo,
            )
        }

        override fun toString(): String {
            return toMap().toString()
        }
    }

    /**
     * accessToken is open so the upload subclass can override it.
     */
    open class ProtectedApiHeader @Inject constructor(
        open var accessToken: String,
    ) : PublicApiHeader() {

        override fun toMap(): Map<String, String> {
            // The + operator returns a new map in which right-hand entries replace any equal keys,
            // here adding x-access-token.
            return super.toMap() + mapOf(
                X_ACCESS_TOKEN_KEY to accessToken,
            )
        }
    }

    class ProtectedUploadApiHeader @Inject constructor(
        override var accessToken: String,
    ) : ProtectedApiHeader(accessToken) {
        /**
         * Overriding contentType changes the Content-type entry produced by the inherited toMap to
         * multipart/form-data.
         */
        override var contentType: String = CONTENT_TYPE_MULTI_FORM
        private val mimeType: String = MIME_TYPE_VALUE_MP3

        override fun toMap(): Map<String, String> {
            return super.toMap() + mapOf(
                MIME_TYPE_KEY to mimeType,
            )
        }
    }

    open class PublicApiHeaderWithSign @Inject constructor() : PublicApiHeader() {
        private val signatureKeyId: String = SIGNATURE_CLIENT_VALUE
        /**
         * Generated once per instance, so it changes only when the instance is replaced.
         */
        val xrUuid: String = UUID.randomUUID().toString()

        override fun toMap(): Map<String, String> {
            return super.toMap() + mapOf(
                SIGNATURE_CLIENT_KEY to signatureKeyId,
                XR_UUID_KEY to xrUuid,
            )
        }
    }

    /**
     * Extends the signed public header rather than ProtectedApiHeader, so it declares its own
     * accessToken and adds the token after the signature entries.
     */
    class ProtectedApiHeaderWithSign @Inject constructor(
        var accessToken: String,
    ) : PublicApiHeaderWithSign() {
        override fun toMap(): Map<String, String> {
            return super.toMap() + mapOf(
                X_ACCESS_TOKEN_KEY to accessToken,
            )
        }
    }

    /**
     * Its map has no content type, accept or trace id entries, only the token, language, time zone
     * and device info.
     */
    data class RetrofitProtectApiHeader @Inject constructor(
        var accessToken: String,
        var acceptLanguage: String = DateUtils.getLanguageCode(),
        var timezone: String = DateUtils.getTimeZoneId(),
        var deviceInfo: String = "",
    ) {
        fun toMap(): Map<String, String> {
            return mapOf(
                X_ACCESS_TOKEN_KEY to accessToken,
                ACCEPT_LANGUAGE_KEY to acceptLanguage,
                TIME_ZONE_KEY to timezone,
                DEVICE_INFO_KEY to deviceInfo,
            )
        }
    }

    companion object {
        /**
         * Sent as the value of the qxskid header by the signed header types.
         */
        const val SIGNATURE_CLIENT_VALUE = "r_v1"
        const val SIGNATURE_CLIENT_KEY = "qxskid"
        const val SIGNATURE_SERVER_KEY = "qxs"

        const val XR_UUID_KEY = "x-ruuid"
        const val ACCEPT_KEY = "Accept"
        const val ACCEPT_LANGUAGE_KEY = "Accept-Language"
        const val CONTENT_TYPE_KEY = "Content-type"
        const val TIME_ZONE_KEY = "Time-Zone"
        const val MIME_TYPE_KEY = "mimetype"
        const val DEVICE_INFO_KEY = "device-info"
        const val X_ACCESS_TOKEN_KEY = "x-access-token"

        const val ACCEPT_VALUE_JSON = "application/json"
        const val CONTENT_TYPE_VALUE_JSON = "application/json"
        const val CONTENT_TYPE_MULTI_FORM = "multipart/form-data"
        const val MIME_TYPE_VALUE_MP3 = "voice/mp3"

        const val TAG = "ApiHeader"
    }
}
