/*
 * Deserializes a BeginnerTask from a JSON object by walking its keys and passing each known
 * snake_case key to the matching setter. Unknown keys are skipped and missing keys leave the
 * entity's defaults; no key sets userUuid. Title and subtitle are kept as JSON text, and task
 * items are parsed with a separate Gson instance.
 */
package com.synotor.bluemango.data.db.model

import app.logging.Logger

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import io.realm.RealmList

import java.lang.reflect.Type

class BeginnerTaskAdapter : JsonDeserializer<BeginnerTask> {
    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): BeginnerTask {
        val beginnerTask = BeginnerTask()
        val jsonObject = json.asJsonObject
        // Logs the whole incoming object before any field is read, so it appears even when a later
        // conversion throws.
        Logger.log("beginner task json = $jsonObject")

        jsonObject.keySet().forEach { key ->
            val value = jsonObject[key]
            when (key) {
                "expired_time" -> {
                    // Gson's asString, asInt and asBoolean throw on a JSON null or a mismatched
                    // value, so such input aborts the whole deserialization.
                    beginnerTask.setExpiredTime(value.asString)
                }
                "finished_task_count" -> {
                    beginnerTask.setFinishedTaskCount(value.asInt)
                }
                "is_joined" -> {
                    beginnerTask.setJoined(value.asBoolean)
                }
                "is_visible" -> {
                    beginnerTask.setVisible(value.asBoolean)
                }
                "remain_days" -> {
                    beginnerTask.setRemainDays(value.asInt)
                }
                "reward_vip_days" -> {
                    beginnerTask.setRewardVipDays(value.asInt)
                }
                "subtitle_ML" -> {
                    // Re-serialized to text so getSubtitleString can parse it later; a value that
                    // is not an object throws here.
                    beginnerTask.setSubtitleML(value.asJsonObject.toString())
                }
                "task_list" -> {
                    // A null task_list becomes an empty list instead of failing.
                    if (value.isJsonNull) {
                        beginnerTask.setTaskList(RealmList())
                    } else {
                        val realmTaskList: RealmList<BeginnerTaskItem> = RealmList()
                        val gson = Gson()
                        for (element in value.asJsonArray) {
                            // Each element is converted to a BeginnerTaskItem by a new plain Gson
                            // instance, so this adapter does not map the item fields itself.
                            val realmTaskItem: BeginnerTaskItem = gson.fromJson(
                                element.asJsonObject.toString(), BeginnerTaskItem::class.java)
                            realmTaskList.add(realmTaskItem)
                        }
                        beginnerTask.setTaskList(realmTaskList)
                    }
                }
                "title_ML" -> {
                    beginnerTask.setTitleML(value.asJsonObject.toString())
                }
                "total_task_count" -> {
                    beginnerTask.setTotalTaskCount(value.asInt)
                }
                "vip_days_increased" -> {
                    beginnerTask.setVipDaysIncreased(value.asInt)
                }
            }
        }
        return beginnerTask
    }
}
