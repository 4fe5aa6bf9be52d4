/*
 * Handle returned by an upload, whose only operation is cancelling it.
 */
package com.synotor.bluemango.data.network.tencent

interface UploadTask {
    fun cancel()
}
