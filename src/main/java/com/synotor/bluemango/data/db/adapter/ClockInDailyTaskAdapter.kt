/*
 * Turns one JSON object into a ClockInDailyTask. Each non-null key with a known name is copied
 * into a new bean, and the full object text is stored as originJson once the loop ends.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.ClockInDailyTask
import java.lang.reflect.Type

@Keep
class ClockInDailyTaskAdapter : JsonDeserializer<ClockInDailyTask> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ClockInDailyTask {
        val bean = ClockInDailyTask()
        val jsonObject = json.asJsonObject
        for (key in jsonObject.keySet()) {
            val value = jsonObject[key]
            if (value.isJsonNull) continue

            if (key == null) {
                continue
            }
            when (key) {
                "progress" -> bean.progress = value.asInt
                "total_progress" -> bean.totalProgress = value.asInt
                "type" -> bean.type = value.asString
                "date" -> bean.date = value.asString
                "uuid" -> bean.uuid = value.asString
                "title_ML" -> bean.titleML = value.asJsonObject.toString()
                "help_info_ML" -> bean.helpInfoML = value.asJsonObject.toString()
                "progress_icon_url" -> bean.progressIconUrl = value.asString
                "box_img_url" -> bean.boxImgUrl = value.asString
                "status" -> bean.status = value.asString
                "reward_ML" -> bean.rewardML = value.asJsonObject.toString()
                "reward_gem_count" -> bean.rewardGemCount = value.asInt
            }
        }
        bean.originJson = jsonObject.toString()
        return bean
    }
}
