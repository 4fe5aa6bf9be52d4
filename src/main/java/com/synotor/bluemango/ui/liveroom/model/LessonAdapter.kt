/*
 * Gson deserializer for Lesson. The superclass adapter parses the shared video-chat fields into a
 * separate VideoChat, and their values are copied one by one onto a fresh Lesson. The same JSON
 * object is then scanned for the lesson-only keys. Along the way, the trace id is resolved through
 * TraceIdHolder and logged, and uiMode is derived from how many team members are selected. Keys
 * that are missing or JSON null leave their defaults, and keys not listed are ignored.
 */
package com.synotor.bluemango.ui.liveroom.model

import app.logging.Logger
import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.synotor.bluemango.data.network.TraceIdHolder
import java.lang.reflect.Type

@Keep
class LessonAdapter : VideoChatAdapter() {
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?,
    ): VideoChat {
        val lesson = Lesson()
        // The result is a different object from lesson. Any VideoChat field not copied below stays
        // at its default on the returned Lesson.
        val videoChat = super.deserialize(json, type, context)
        val traceIdElement = json.asJsonObject["trace_id"]
        // Only a JSON string is used. A number, a JSON null or a missing key all pass null to
        // ensureTraceId. json must be a JSON object, because asJsonObject throws otherwise.
        val traceId = traceIdElement
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
        // The value returned by TraceIdHolder, not the raw JSON value, is stored and logged.
        lesson.entryTraceId = TraceIdHolder.ensureTraceId(traceId)
        Logger.logFormat("classroom_native_handoff trace_id=%s", lesson.entryTraceId)
        lesson.chatUuid = videoChat.chatUuid
        lesson.teamName = videoChat.teamName
        lesson.mode = videoChat.mode
        lesson.classType = videoChat.classType
        lesson.limit = videoChat.limit
        lesson.forceHangup = videoChat.forceHangup
        //如果一节课中存在两个成员以上被选中，ui_mode是1vn，否则都是1v1
        var selectedCount = 0
        // Counting stops once it passes 1. For example, with three selected members the loop
        // breaks at the second one, and the mode becomes "1vn". With zero or one selected member,
        // the mode is "1v1".
        for (member in videoChat.teamMemberList)
            if (member.memberSelected) {
                ++selectedCount
                if (selectedCount > 1)
                    break
            }
        if (selectedCount > 1)
            lesson.uiMode = "1vn"
        else
            lesson.uiMode = "1v1"
        lesson.advanceFeature = videoChat.advanceFeature
        // The list itself is shared, not copied, so lesson and videoChat refer to the same
        // members.
        lesson.teamMemberList = videoChat.teamMemberList
        lesson.isTest = videoChat.isTest
        lesson.config = videoChat.config
        lesson.trtcAudioConfig = videoChat.trtcAudioConfig
        lesson.resolutionMap = videoChat.resolutionMap
        lesson.lessonConfig = videoChat.lessonConfig
        lesson.uiConfig = videoChat.uiConfig
        lesson.vendor = videoChat.vendor
        val jsonObject = json.asJsonObject
        // Each key present is visited once, in the object's key order, and matched against the
        // lesson-only names.
        jsonObject.keySet().forEach {
            val element = jsonObject[it]
            when (it) {
                "owner_uuid" -> {
                    // return@forEach skips only the current key, not the rest of the loop.
                    if (element.isJsonNull) return@forEach
                    lesson.ownerUuid = element.asString
                    // The owner uuid also sets hostUserId, so both fields hold the same value.
                    lesson.hostUserId = element.asString
                }
                "server_time" -> {
                    if (element.isJsonNull) return@forEach
                    lesson.serverTime = element.asLong
                }
                "team_uuid" -> {
                    if (element.isJsonNull) return@forEach
                    lesson.teamUuid = element.asString
                }
                "type" -> {
                    if (element.isJsonNull) return@forEach
                    lesson.type = element.asString
                }
                "observer" -> {
                    if (element.isJsonNull) return@forEach
                    val obsJson = element.asJsonObject
                    // An observer object without a type key leaves observer null.
                    if (obsJson.has("type")) {
                        val observe = Lesson.Observer()
                        observe.type = obsJson["type"].asString
                        lesson.observer = observe
                    }
                }
                "lesson_info" -> {
                    if (element.isJsonNull) return@forEach
                    val lessonInfoJson = element.asJsonObject
                    // Writes into the LessonInfo that the new Lesson already holds. Only the
                    // sub-keys present overwrite its defaults, and each one is read with the
                    // accessor that matches its field type.
                    val lessonInfo = lesson.lessonInfo
                    if (lessonInfoJson.has("status"))
                        lessonInfo.status = lessonInfoJson["status"].asString
                    if (lessonInfoJson.has("start_time"))
                        lessonInfo.startTime = lessonInfoJson["start_time"].asString
                    if (lessonInfoJson.has("end_time"))
                        lessonInfo.endTime = lessonInfoJson["end_time"].asString
                    if (lessonInfoJson.has("reconnect_timeout"))
                        lessonInfo.reconnectTimeout = lessonInfoJson["reconnect_timeout"].asInt
                    if (lessonInfoJson.has("type"))
                        lessonInfo.type = lessonInfoJson["type"].asString
                    if (lessonInfoJson.has("watermark_id"))
                        lessonInfo.watermarkId = lessonInfoJson["watermark_id"].asString
                    if (lessonInfoJson.has("owner_missing_mins_limit"))
                        lessonInfo.ownerMissingTimeLimit = lessonInfoJson["owner_missing_mins_limit"].asInt
                    if (lessonInfoJson.has("is_teacher_joined"))
                        lessonInfo.isTeacherJoined = lessonInfoJson["is_teacher_joined"].asBoolean
                }
            }
        }
        return lesson
    }
}
