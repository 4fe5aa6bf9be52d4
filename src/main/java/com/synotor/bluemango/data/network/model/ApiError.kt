/*
 * Holds one server error: Gson fills code, name, message, warning content and the raw error JSON
 * through ApiErrorAdapter. The conversion helpers set errorCode afterward from the transport
 * status. The two flags classify the error by its name, and convertToApiError turns an ANError
 * into an ApiError or null.
 */
package com.synotor.bluemango.data.network.model

import android.text.TextUtils
import app.logging.Logger
import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import io.realm.internal.Keep
import com.androidnetworking.error.ANError

/**
 * datapattern & 描述
 * error {
 * name
 * message
 * }
 * 比如
 * name: ALREADY_EXISTS
 */
@Keep
@JsonAdapter(ApiErrorAdapter::class)
class ApiError {

    @SerializedName("code")
    @Expose
    var code: Int = 0

    /**
     * ApiErrorAdapter never reads this field. The toApiError helpers set it from the HTTP or
     * ANError code after parsing.
     */
    @SerializedName("errorCode")
    @Expose
    var errorCode = 0

    // name 的值
    @SerializedName("name")
    @Expose
    var name: String = ""

    // message 的值
    @SerializedName("message")
    @Expose
    var message: String = ""

    // 整个错误消息的json数据
    @SerializedName("error_json")
    @Expose
    var errorJson: String = ""

    @SerializedName("warning_content")
    @Expose
    var warningContent = ""

    /**
     * 是否是item已经存在的错误
     */
    val isAlreadyExistsError: Boolean
        get() = name == "ALREADY_EXISTS" || name == "SHEET_LIST_EXIST"

    /**
     * 表单列表找不到了
     */
    val isNotFoundError: Boolean
        get() = name == "SHEET_LIST_NOT_FOUND"

    override fun toString(): String {
        return "ApiError(errorCode=$errorCode, code=$code, name='$name', message='$message', errorJson='$errorJson', warningContent='$warningContent')"
    }


    companion object {
        @JvmStatic
        fun convertToApiError(error: ANError): ApiError? {
            Logger.d("APIError: ${error.errorCode}, ${error.errorBody}")
            // An empty or absent body has nothing to parse, so null is returned before any
            // conversion.
            if (TextUtils.isEmpty(error.errorBody)) {
                return null
            }

            // Any failure while parsing the body is printed as a stack trace and reported as null
            // instead of being thrown.
            return try {
                error.toApiError()
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
    }
}
