package com.synotor.bluemango.data.network

import com.synotor.bluemango.data.network.tencent.CosCredential
import com.synotor.bluemango.ui.liveroom.trtc.VideoClassRepository
import org.json.JSONObject

/**
 * The suspend calls made on the data layer, each with the protected headers ApiHeader builds.
 */
private fun DataApi.protectedHeader(): MutableMap<String, String> = buildApiHeader().protectedApiHeader.toMutableMap()

suspend fun DataApi.fetchTrtcAuth(): VideoClassRepository.TRTCAuth =
    getTRTCAuth(protectedHeader())!!

suspend fun DataApi.fetchCosCredential(): CosCredential =
    getCredential("cos", protectedHeader())!!

suspend fun requestFeatureRestriction(api: DataApi, key: String): JSONObject? =
    api.getFeatureRestriction(key, api.protectedHeader())

suspend fun uploadDeviceAttribution(api: DataApi, body: JSONObject): JSONObject? =
    api.reportDeviceAttribution(body, api.protectedHeader())
