/*
 * Gson payload holding the device info, which may be null, and the app version under snake_case
 * keys. @Expose marks both fields for Gson builders that require it.
 */
package com.synotor.bluemango.data.network.retrofit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.data.db.model.DeviceInfo

data class UConfigBody(
    @SerializedName("device_info")
    @Expose
    val deviceInfo: DeviceInfo?,
    @SerializedName("app_version")
    @Expose
    val appVersion: String
)
