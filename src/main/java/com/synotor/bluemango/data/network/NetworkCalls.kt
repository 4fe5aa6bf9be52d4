package com.synotor.bluemango.data.network

import com.synotor.bluemango.data.network.tencent.CosCredential
import com.synotor.bluemango.ui.liveroom.trtc.VideoClassRepository
import io.reactivex.Observable
import kotlinx.coroutines.rx2.rxSingle
import org.json.JSONObject

/**
 * Calls made on the data layer outside DataApi, each with the protected headers ApiHeader builds.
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

/** Asks the backend at the base URL domain whether it answers; emits its answer. */
fun DataApi.pingDomain(domain: String): Observable<String> =
    rxSingle { domainTest("${domain.trimEnd('/')}${ApiPaths.API_ROOT}/${ApiPaths.PING}", protectedHeader()).orEmpty() }.toObservable()
