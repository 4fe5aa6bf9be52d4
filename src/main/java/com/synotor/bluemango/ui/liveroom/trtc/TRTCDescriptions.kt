/*
 * String renderings of TRTC SDK parameter, quality and video-encoding objects, used for logging.
 * Each extension lists the object's fields by name, and the list form joins per-user quality
 * entries.
 */
package com.synotor.bluemango.ui.liveroom.trtc

import com.tencent.trtc.TRTCCloudDef

fun TRTCCloudDef.TRTCParams.paramsToString() =
    "TRTCParams(sdkAppId=$sdkAppId, userId='$userId', userSig='$userSig', roomId=$roomId, strRoomId='$strRoomId', role=$role, streamId='$streamId', userDefineRecordId='$userDefineRecordId', privateMapKey='$privateMapKey', businessInfo='$businessInfo')"

fun TRTCCloudDef.TRTCQuality.qualityToString() =
    "TRTCQuality(userId=$userId, quality=$quality)"

fun TRTCCloudDef.TRTCVideoEncParam.videoEncParamToString() =
    "TRTCVideoEncParam(videoResolution=$videoResolution, videoResolutionMode=$videoResolutionMode, videoFps=$videoFps, videoBitrate=$videoBitrate, minVideoBitrate=$minVideoBitrate, enableAdjustRes=$enableAdjustRes)"

/**
 * Entries are joined with a bare comma, and an empty list renders as "List<TRTCQuality>()".
 */
fun List<TRTCCloudDef.TRTCQuality>.qualityListToString() =
    "List<TRTCQuality>(${this.joinToString(",") { it.qualityToString() }})"
