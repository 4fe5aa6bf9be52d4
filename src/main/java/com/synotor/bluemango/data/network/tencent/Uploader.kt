/*
 * Starts an upload, reports each UploadState to the listener and returns a handle for cancelling
 * it.
 */
package com.synotor.bluemango.data.network.tencent

interface Uploader {
    fun upload(
        request: CosUploadRequest,
        listener: (UploadState) -> Unit
    ): UploadTask
}
