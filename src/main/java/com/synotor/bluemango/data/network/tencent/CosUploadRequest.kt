/*
 * Describes one upload: the target bucket and key, the local source file and an optional content
 * type.
 */
package com.synotor.bluemango.data.network.tencent

import java.io.File

data class CosUploadRequest(
    val bucket: String,
    val objectKey: String,
    val source: File,
    val contentType: String? = null
)
