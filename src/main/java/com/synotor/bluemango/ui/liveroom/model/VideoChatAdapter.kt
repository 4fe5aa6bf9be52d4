/*
 * Turns a JSON object into a VideoChat for Gson by walking every top-level key and filling the
 * matching field by hand. Keys not listed in the when are ignored. A JSON null leaves a field at
 * whatever VideoChat() set, except vendor, which falls back to "trtc". Scalars are read directly,
 * while nested objects are either handed to the model's own JSON constructors or built field by
 * field from only the keys present. A value of the wrong JSON kind makes a Gson accessor throw,
 * and that exception leaves deserialize with no result returned.
 */
package com.synotor.bluemango.ui.liveroom.model

import app.logging.Logger

import androidx.annotation.Keep

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.ui.liveroom.model.parcelable.Config
import com.synotor.bluemango.ui.liveroom.model.parcelable.LessonConfig
import com.synotor.bluemango.ui.liveroom.model.parcelable.LessonInfo
import com.synotor.bluemango.ui.liveroom.model.parcelable.Limit
import com.synotor.bluemango.ui.liveroom.model.parcelable.ResolutionMap
import com.synotor.bluemango.ui.liveroom.model.parcelable.UIConfig

import java.lang.reflect.Type

@Keep
open class VideoChatAdapter : JsonDeserializer<VideoChat> {
    /**
     * Builds the result in one pass over the keys; since each key writes a different field, the
     * order of keys in the input does not change the outcome.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): VideoChat {
        val videoChat = VideoChat()
        // asJsonObject throws if the top-level element is an array or a primitive, so the input
        // must be a JSON object.
        val jsonObject = json.asJsonObject
        jsonObject.keySet().forEach { key ->
            val value = jsonObject.get(key)
            when (key) {
                "team_name" -> {
                    // return@forEach moves on to the next key rather than leaving deserialize, so
                    // one null value does not stop the remaining keys from being read.
                    if (value.isJsonNull) return@forEach
                    videoChat.teamName = value.asString
                }
                "chat_uuid" -> {
                    if (value.isJsonNull) return@forEach
                    videoChat.chatUuid = value.asString
                }
                "team_members" -> {
                    if (value.isJsonNull) return@forEach
                    val teamMembers = value.asJsonArray
                    val teamMemberList = ArrayList<MemberInfo>()
                    for (member in teamMembers) {
                        // Each member is parsed by a new plain Gson instance, so only default
                        // field mapping applies here, not adapters registered on the calling Gson.
                        teamMemberList.add(Gson().fromJson(member, MemberInfo::class.java))
                    }
                    // An empty array still replaces the list, leaving an empty ArrayList.
                    videoChat.teamMemberList = teamMemberList
                }
                "class_type" -> {
                    if (value.isJsonNull) return@forEach
                    videoChat.classType = value.asString
                }
                "resolution_level_map" -> {
                    if (value.isJsonNull) return@forEach
                    val resolutionJson = value.asJsonObject
                    Logger.log("videChat resolutionJson = $resolutionJson")
                    // Parsing the map itself is left to ResolutionMap's creator, which receives
                    // the raw object.
                    videoChat.resolutionMap =
                            ResolutionMap.CREATOR.initByJson(resolutionJson)
                }
                "limit" -> {
                    if (value.isJsonNull) return@forEach
                    val limitJson = value.asJsonObject
                    // Limit here and Config below take the raw JsonObject and read their own keys.
                    videoChat.limit = Limit(limitJson)
                }
                "config" -> {
                    if (value.isJsonNull) return@forEach
                    val configJson = value.asJsonObject
                    videoChat.config = Config(configJson)
                }
                "mode" -> {
                    if (value.isJsonNull) return@forEach
                    videoChat.mode = value.asString
                }
                "vendor" -> {
                    // Unlike the other keys, a null vendor is not skipped but set to "trtc", while
                    // an absent vendor key leaves the VideoChat default untouched.
                    videoChat.vendor = when {
                        value.isJsonNull -> "trtc"
                        else -> value.asString
                    }
                }
                "trtc_audio_config" -> {
                    if (value.isJsonNull) return@forEach
                    val audioConfigJson = value.asJsonObject
                    // getAsJsonObject gives null for a missing key, so aec, ans and agc must all
                    // be present with integer on and off entries, or the reads below throw and the
                    // whole deserialization fails.
                    val aec = audioConfigJson.getAsJsonObject("aec")
                    val ans = audioConfigJson.getAsJsonObject("ans")
                    val agc = audioConfigJson.getAsJsonObject("agc")
                    // Each AudioConfig takes the on value first and the off value second, e.g.
                    // {"on":1,"off":0} gives AudioConfig(1, 0).
                    val audioAec = Lesson.AudioConfig(
                            aec.get("on").asInt,
                            aec.get("off").asInt
                    )
                    val audioAns = Lesson.AudioConfig(
                            ans.get("on").asInt,
                            ans.get("off").asInt
                    )
                    val audioAgc = Lesson.AudioConfig(
                            agc.get("on").asInt,
                            agc.get("off").asInt
                    )
                    videoChat.trtcAudioConfig = Lesson.TRTCAudioConfig(
                            audioAec,
                            audioAns,
                            audioAgc
                    )
                }
                "is_test" -> {
                    if (value.isJsonNull) return@forEach
                    videoChat.isTest = value.asBoolean
                }
                "lesson_info" -> {
                    if (value.isJsonNull) return@forEach
                    val lessonInfoJson = value.asJsonObject
                    val lessonInfo = LessonInfo()
                    // Only is_teacher_joined is read; when it is missing, the new LessonInfo keeps
                    // its own default, and other keys in the object are ignored.
                    if (lessonInfoJson.has("is_teacher_joined")) {
                        lessonInfo.isTeacherJoined = lessonInfoJson.get("is_teacher_joined").asBoolean
                    }
                    Logger.log("videChat lessonInfoJson = $lessonInfoJson")
                    videoChat.lessonInfo = lessonInfo
                }
                "force_hang_up" -> {
                    if (value.isJsonNull) return@forEach
                    val forceHangupJson = value.asJsonObject
                    // Each hang-up field is copied only if its key exists, so {"limit_minutes":30}
                    // sets limitMins to 30 and leaves toast and alert at ForceHangup's defaults; a
                    // key present with a null value still reaches asInt or asString, which throws.
                    val forceHangup = com.synotor.bluemango.ui.liveroom.model.parcelable.ForceHangup()
                    if (forceHangupJson.has("limit_minutes")) {
                        forceHangup.limitMins = forceHangupJson.get("limit_minutes").asInt
                    }
                    if (forceHangupJson.has("pre_toast_text")) {
                        forceHangup.toast = forceHangupJson.get("pre_toast_text").asString
                    }
                    if (forceHangupJson.has("post_alert_text")) {
                        forceHangup.alert = forceHangupJson.get("post_alert_text").asString
                    }
                    videoChat.forceHangup = forceHangup
                }
                "ui_config" -> {
                    if (value.isJsonNull) return@forEach
                    val uiConfigJson = value.asJsonObject
                    val uiConfig = UIConfig()
                    // Only is_network_ui_on is carried over into UIConfig; a missing key keeps
                    // UIConfig's default.
                    if (uiConfigJson.has("is_network_ui_on")) {
                        uiConfig.isNetWorkUiOn = uiConfigJson.get("is_network_ui_on").asBoolean
                    }
                    Logger.log("videoChat uiConfigJson $uiConfigJson")
                    videoChat.uiConfig = uiConfig
                }
                "advance_feature" -> {
                    if (value.isJsonNull) return@forEach
                    val featureJson = value.asJsonObject
                    val advanceFeature =
                            com.synotor.bluemango.ui.liveroom.model.parcelable.AdvanceFeature()
                    // screen_share_enable is the only feature flag read from this object.
                    if (featureJson.has("screen_share_enable")) {
                        advanceFeature.screenShareEnable =
                                featureJson.get("screen_share_enable").asBoolean
                    }
                    videoChat.advanceFeature = advanceFeature
                }
                "lesson_config" -> {
                    if (value.isJsonNull) return@forEach
                    val lessonConfigJson = value.asJsonObject
                    val lessonConfig = LessonConfig()
                    // countdown_type is stored as the raw string, with no check of its value.
                    if (lessonConfigJson.has("countdown_type")) {
                        lessonConfig.countdownType = lessonConfigJson.get("countdown_type").asString
                    }
                    Logger.log("videoChat lessonConfigJson $lessonConfigJson")
                    videoChat.lessonConfig = lessonConfig
                }
            }
        }
        // Fields whose keys never appeared, or were null, keep the defaults from VideoChat().
        return videoChat
    }
}
