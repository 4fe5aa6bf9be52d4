/*
 * Upload lifecycle states. Uploading carries byte progress and Failure carries the error; the
 * other three states carry nothing.
 */
package com.synotor.bluemango.data.network.tencent

sealed class UploadState {
    object Idle : UploadState()
    data class Uploading(val bytesSent: Long, val totalBytes: Long) : UploadState()
    object Success : UploadState()
    data class Failure(val error: Throwable) : UploadState()
    object Cancelled : UploadState()
}
