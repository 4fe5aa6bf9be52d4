/*
 * Wraps DataApi calls as suspend functions and RxJava streams for the live room and push code.
 * Each request carries a fresh mutable copy of the protected headers from buildApiHeader. The
 * video chat helpers all go through sendVideoChatStatus with a JSON payload holding chat_uuid plus
 * the field that changes, such as status or inter_business_mode. The push helpers build their URL
 * from ServerUrls' API root and an ApiPaths entry.
 */
package com.synotor.bluemango.data.network

import app.logging.Logger
import com.synotor.bluemango.data.network.tencent.CosCredential
import com.synotor.bluemango.ui.liveroom.model.parcelable.ResolutionMap
import com.synotor.bluemango.ui.liveroom.trtc.VideoClassRepository
import com.synotor.bluemango.util.ServerUrls
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle
import org.json.JSONObject

/**
 * Calls made on the data layer outside DataApi, each with the protected headers ApiHeader builds.
 */
private fun DataApi.protectedHeader(): MutableMap<String, String> = buildApiHeader().protectedApiHeader.toMutableMap()

/**
 * The `!!` turns a null answer into a NullPointerException thrown from the suspend call, so a
 * caller gets either a TRTCAuth or a failure.
 */
suspend fun DataApi.fetchTrtcAuth(): VideoClassRepository.TRTCAuth =
    getTRTCAuth(protectedHeader())!!

/**
 * Asks for the "cos" credential type; a null answer throws, just as in fetchTrtcAuth.
 */
suspend fun DataApi.fetchCosCredential(): CosCredential =
    getCredential("cos", protectedHeader())!!

/**
 * Unlike the two calls above, a null answer is passed on to the caller as null.
 */
suspend fun requestFeatureRestriction(api: DataApi, key: String): JSONObject? =
    api.getFeatureRestriction(key, api.protectedHeader())

/**
 * Posts body unchanged; a null answer is returned as null.
 */
suspend fun uploadDeviceAttribution(api: DataApi, body: JSONObject): JSONObject? =
    api.reportDeviceAttribution(body, api.protectedHeader())

/** Asks the backend at the base URL domain whether it answers; emits its answer. */
fun DataApi.pingDomain(domain: String): Observable<String> =
    rxSingle { domainTest("${domain.trimEnd('/')}${ApiPaths.API_ROOT}/${ApiPaths.PING}", protectedHeader()).orEmpty() }.toObservable()

/** The call's resolution levels, read from its record (video_chat/{uuid}/status). */
fun DataApi.getResolutionMap(chatUuid: String): Single<ResolutionMap> =
    getVideoChatStatus(chatUuid).map { ResolutionMap.CREATOR.initByJsonStr((it.optJSONObject("resolution_level_map") ?: JSONObject()).toString()) }

/** Reports the call as connected (video_chat, keyed by the payload's chat_uuid); emits the call's record. */
fun DataApi.sendVideoChatStatusConnected(payload: JSONObject, chatUuid: String?): Single<String> =
    sendVideoChatStatus(payload.put("chat_uuid", payload.optString("chat_uuid", chatUuid.orEmpty())).put("status", "connected"))

/**
 * The payload holds only chat_uuid and inter_business_mode, with no status field. true sends
 * "partner" and false sends "normal".
 */
fun DataApi.sendModeChange(chatUuid: String, isPartner: Boolean): Single<String> =
    sendVideoChatStatus(JSONObject().put("chat_uuid", chatUuid).put("inter_business_mode", if (isPartner) "partner" else "normal"))

/**
 * ignoreElement drops the returned record, so the caller sees only completion or the error.
 */
fun DataApi.postLessonFinish(chatUuid: String, description: String): Completable =
    sendVideoChatStatus(JSONObject().put("chat_uuid", chatUuid).put("status", "finish").put("description", description)).ignoreElement()

/** Sends the end of the call at once; a failure is only logged. */
fun DataApi.endChat(chatUuid: String): Disposable =
    sendVideoChatStatus(JSONObject().put("chat_uuid", chatUuid).put("status", "end")).subscribeOn(Schedulers.io())
        .subscribe({ Logger.info("endChat $chatUuid sent") }, { Logger.error(it, "endChat $chatUuid failed") })

/** Asks the backend to push body's contents to its target aliases; emits the answer. */
fun DataApi.sendPush(body: JSONObject): Single<String> =
    rxSingle { postRaw(ServerUrls.getApiRootWithSlash() + ApiPaths.PUSH, body, protectedHeader()) }

/** A delivered push is acknowledged (push/{uuid}/ack), which takes it off the pending list. */
fun DataApi.deletePushMessage(pushUuid: String): Completable =
    rxCompletable { postRaw(ServerUrls.getApiRootWithSlash() + ApiPaths.PUSH_ACK.replace("{uuid}", pushUuid), JSONObject(), protectedHeader()) }
