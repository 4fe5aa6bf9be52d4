/*
 * Builds a MemberInfo from a JSON object by walking its keys and copying the recognised ones,
 * leaving defaults for missing, null or unknown keys. Each device id also yields an Agora id
 * prefixed with the member uuid, and the sort key is refreshed once all keys are read.
 */
package com.synotor.bluemango.ui.liveroom.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class MemberInfoAdapter() : JsonDeserializer<MemberInfo> {
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        ctx: JsonDeserializationContext?
    )= MemberInfo().apply {
        // Throws IllegalStateException if the element is not a JSON object.
        val jsonObj = json.asJsonObject
        // Keys are handled in the order they appear, so a later value can depend on an earlier
        // one.
        jsonObj.keySet().forEach { key ->
            val element = jsonObj.get(key)
            when (key) {
                "user_uuid" -> {
                    if (!element.isJsonNull) {
                        memberUuid = element.asString
                    }
                }
                "contact" -> {
                    if (!element.isJsonNull) {
                        memberContact = element.asString
                    }
                }
                "display_name" -> {
                    if (!element.isJsonNull) {
                        memberName = element.asString
                    }
                }
                "avatar_url" -> {
                    if (!element.isJsonNull) {
                        memberIconUrl = element.asString
                    }
                }
                "role" -> {
                    if (!element.isJsonNull) {
                        memberRole = element.asString
                    }
                }
                "position" -> {
                    if (!element.isJsonNull) {
                        // A string matching no alias leaves memberPosition at its STUDENT default.
                        val position = element.asString
                        if (position == MemberInfo.MemberPosition.TEACHER.alias) {
                            memberPosition = MemberInfo.MemberPosition.TEACHER
                        } else if (position == MemberInfo.MemberPosition.STUDENT.alias) {
                            memberPosition = MemberInfo.MemberPosition.STUDENT
                        } else if (position == MemberInfo.MemberPosition.OBSERVER.alias) {
                            memberPosition = MemberInfo.MemberPosition.OBSERVER
                        }
                    }
                }
                "selected" -> {
                    if (!element.isJsonNull) {
                        memberSelected = element.asBoolean
                    }
                }
                "devices" -> {
                    if (!element.isJsonNull) {
                        val arr = element.asJsonArray
                        // Each id uses memberUuid as set so far, so it carries the uuid only when
                        // user_uuid precedes devices. Example:
                        // 123e4567-e89b-12d3-a456-426614174000 loses its hyphens and is cut to
                        // 123e4567e89b12d3a456426614; fewer than 26 such characters makes
                        // substring throw.
                        arr.forEach { dv ->
                            memberDevices.add(dv.asString)
                            memberAgoraIds.add(
                                memberUuid + "_" + dv.asString.filter { it != '-' }.substring(
                                    0,
                                    26
                                )
                            )
                        }
                    }
                }
            }
        }

        // With no devices, the uuid alone is the single Agora id.
        if (memberDevices.size == 0) {
            memberAgoraIds.add(memberUuid)
        }

        // Needed because position may differ from the default the initializer used.
        refreshMemberOrderValue()
    }
}
