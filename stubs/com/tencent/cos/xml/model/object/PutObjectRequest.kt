package com.tencent.cos.xml.model.`object`

import com.tencent.cos.xml.crypto.ObjectMetadata
import com.tencent.cos.xml.model.CosXmlRequest

/** Stand-in for COS's put request (see com.tencent.cos.xml.CosXmlSimpleService): a local file to store under a key. */
class PutObjectRequest(bucket: String, cosPath: String, val srcPath: String) : CosXmlRequest(bucket, cosPath) {
    private var objectMetadata: ObjectMetadata? = null

    fun setMetadata(metadata: ObjectMetadata) {
        objectMetadata = metadata
    }
}
