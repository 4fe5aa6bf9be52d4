/*
 * Temporary storage credentials read by Gson. The session token is accepted under either
 * session_token or upload_token, and the start and expiry times arrive as longs.
 */
package com.synotor.bluemango.data.network.tencent

import com.google.gson.annotations.SerializedName

data class CosCredential(
    @SerializedName("secret_id")
    val secretId: String,
    @SerializedName("secret_key")
    val secretKey: String,
    @SerializedName(value = "session_token", alternate = ["upload_token"])
    val sessionToken: String,
    @SerializedName("start_time")
    val startTime: Long,

    @SerializedName("expired_time")
    val expiredTime: Long,

    @SerializedName("bucket_region")
    val bucketRegion: String
)
