/*
 * Turns Retrofit HttpException and ANError failures into ApiError objects, readable strings or a
 * common ANError. HttpException bodies are read through copy(), which buffers the body and returns
 * a clone. stringify dispatches on the throwable's type and joins the results of composite errors.
 */
@file:JvmName("ApiErrorKt")

package com.synotor.bluemango.data.network.model

import app.logging.Logger
import io.reactivex.exceptions.CompositeException
import com.androidnetworking.error.ANError
import json.JsonHelper
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import retrofit2.HttpException
import java.io.IOException

@Throws(IOException::class)
fun HttpException.toApiError(): ApiError {
    // A missing or empty error body falls back to an empty JSON object, so the parser still gets
    // an object to read.
    var errorString = "{}"
    val bodyCopy = this.response()?.errorBody()?.copy()
    val string = bodyCopy?.string()
    if (!string.isNullOrEmpty()) {
        errorString = string
    }
    Logger.e("API ERROR = $errorString")
    val apiError = JsonHelper.fromJson(errorString, ApiError::class.java)
    // errorCode carries the HTTP status, for example 404, while code keeps whatever the body's
    // error object held.
    apiError.errorCode = code()
    return apiError
}

@Throws(IOException::class)
fun HttpException.stringify(): String {
    return this.toApiError().toString()
}

fun ANError.toApiError(): ApiError {
    return getErrorAsObject(ApiError::class.java)?.also {
        it.errorCode = errorCode
    } ?: ApiError().also {
        it.errorCode = errorCode
        // A body that is no error object (the login's own account list of code 1203) leaves the
        // error code as the only code the error has.
        it.code = errorCode
    }
}

fun ANError.stringify(): String {
    return this.toApiError().toString()
}

@Throws(IOException::class)
fun Throwable.stringify(): String {
    return if (this is ANError) {
        this.stringify()
    } else if (this is HttpException) {
        this.stringify()
    } else if (this is CompositeException) {
        // 逐个转换其中的异常并拼接
        val err = StringBuilder()
        // The results are joined with no separator between them.
        for (it in this.exceptions) {
            err.append(it.stringify())
        }
        err.toString()
    } else {
        this.toString()
    }
}

fun Throwable.toANError(): ANError {
    return if (this is ANError) {
        this
    } else if (this is HttpException) {
        val errorBody = runCatching {
            // Unlike toApiError, this reads the body itself rather than a copy. Any read failure
            // or missing body becomes an empty string.
            response()?.errorBody()?.string()
        }.getOrNull() ?: ""
        ANError(errorBody, this).also {
            it.errorCode = code()
            it.errorBody = errorBody
            it.errorDetail = "responseFromServerError"
        }
    } else {
        ANError(this).also {
            // Throwables of any other kind get code 0 and no server body.
            it.errorCode = 0
            it.errorDetail = "connectionError"
        }
    }
}

/**
 * rsponse最多长度
 * 超过会抛出IO异常
 */
const val RESPONSE_MAX_LENGTH = 10 * 1024 * 1024L

/**
 * 每次response只能读取一次,读取的过程buffer会被掏空。
 * 于是我们拷贝一个备份出来
 */
@Throws(IOException::class)
fun ResponseBody.copy(limit: Long = RESPONSE_MAX_LENGTH): ResponseBody {
    val source = this.source()
    // request returns true once the buffer holds at least limit bytes. With the default of
    // 10485760, a body of exactly that size already throws.
    val isReachLimit = source.request(limit)
    if (isReachLimit) {
        throw IOException("responseBody is larger than 10M, check ResponseBody.copy() in ApiError to modify the limit.")
    }

    // Cloning leaves the source's own buffer unread, so this ResponseBody can still be consumed
    // after the copy.
    val buffer = source.buffer.clone()
    return buffer.asResponseBody(this.contentType(), this.contentLength())
}
