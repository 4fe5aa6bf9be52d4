/*
 * Collects the state of one video chat and serializes it to a JSON string on demand. The
 * constructor fixes the chat id, status and sequence, callers set the mutable fields, and
 * getJsonString reads them all. It adds the in-progress fields through addOngoingParams only when
 * the status is "ongoing".
 */
package com.synotor.bluemango.ui.liveroom.model

import org.json.JSONArray
import org.json.JSONObject

class VideoTalkEventData(val chatUuid: String, val status: String, val sequence: Int = 0) {
    var duration: Int = 0
    var maxMember: Int = 0
    var description: String = ""
    var lectureTime: Int = 0
    var networkConditions: JSONArray? = null
    var networkConditionsTRTC: JSONArray? = null
    /**
     * first decides whether is_face_on is sent at all; second is the value that is sent.
     */
    var faceDetectResult = Pair(false, false)
    var sharingScreen = false
    var resolution = 0
    var resolutionLevel = ""


    @Synchronized
    fun getJsonString(): String {
        // Each network array is copied through its text form so the output holds its own array; if
        // either copy throws, only that key is left out.
        var networkConditions: JSONArray? = null
        var networkConditionTRTC: JSONArray? = null
        try {
            networkConditions =
                this.networkConditions?.let { JSONArray(it.toString()) }
        } catch (e: Exception) {
            // the copy failed, leave networkConditions out
        }
        try {
            networkConditionTRTC =
                this.networkConditionsTRTC?.let { JSONArray(it.toString()) }
        } catch (e: Exception) {
            // the copy failed, leave networkConditionTRTC out
        }
        var jsonObject = JSONObject()
        jsonObject.put("chat_uuid", chatUuid)
        jsonObject.put("status", status)
        jsonObject.put("duration", duration)
        // max_people is left out only for exactly 1, so the default 0 is still written.
        if (maxMember != 1) jsonObject.put("max_people", maxMember)
        jsonObject.put("description", description)
        networkConditions?.let { jsonObject.put("network_condition_v2", it) }
        networkConditionTRTC?.let { jsonObject.put("network_condition_trtc", it) }

        // The match is exact and case-sensitive, so any other status gets only the base keys and
        // sequence.
        if (status == "ongoing") {
            addOngoingParams(jsonObject)
        }
        jsonObject.put("sequence", sequence)

        return jsonObject.toString()
    }

    private fun addOngoingParams(jsonObject: JSONObject) {
        // A lecture time of 0 is treated as unset and not sent.
        if (lectureTime != 0) {
            jsonObject.put("lecture_time", lectureTime)
        }
        if (faceDetectResult.first) {
            jsonObject.put("is_face_on", faceDetectResult.second)
        }
        jsonObject.put("sharing_screen", sharingScreen)
        jsonObject.put("resolution", resolution)
        jsonObject.put("resolution_level", resolutionLevel)
    }
}
