/*
 * Maps a clock-in detail JSON object onto a new ClockInDetail field by field, skipping JSON nulls
 * and unknown keys, then keeps the complete object text as originJson. Counts are read as Int or
 * Long, three durations pass through Float, and the sheets array is copied element by element.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInDetail
import java.lang.reflect.Type

@Keep
class ClockInDetailTypeAdapter : JsonDeserializer<ClockInDetail> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ClockInDetail {
        val bean = ClockInDetail()
        val jsonObject = json.asJsonObject
        for (key in jsonObject.keySet()) {
            val value = jsonObject[key]
            if (value.isJsonNull) continue

            if (key == null) {
                continue
            }
            when (key) {
                "assistant_lesson_count" ->
                    bean.assistantLessonCount = value.asInt
                "assistant_lesson_duration" ->
                    bean.assistantLessonDuration = value.asLong
                "practice_count" ->
                    bean.practiceCount = value.asInt
                "practice_duration" ->
                    bean.practiceDuration = value.asFloat.toLong()
                "tweedle_duration" ->
                    bean.tweedleDuration = value.asFloat.toLong()
                "follow_count" ->
                    bean.followCount = value.asInt
                "follow_duration" ->
                    bean.followDuration = value.asFloat.toLong()
                "star_count" ->
                    bean.starCount = value.asLong
                "status" ->
                    bean.status = value.asInt
                "target" ->
                    bean.target = value.asInt
                "date_key" ->
                    bean.dateKey = value.asString
                "sheets" -> {
                    val jsonArray = value.asJsonArray
                    // Entries are appended to the bean's existing sheets list rather than
                    // replacing it. Each element must be a primitive, because a nested array or
                    // object makes asString throw.
                    for (element in jsonArray) {
                        val s = element.asString
                        bean.sheets.add(s)
                    }
                }
                "user_clock_duration" ->
                    bean.userClockDuration = value.asLong
            }
        }
        bean.originJson = jsonObject.toString()
        return bean
    }
}
