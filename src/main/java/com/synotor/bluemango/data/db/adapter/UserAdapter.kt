/*
 * Turns one server JSON object into a User for Gson, reading every top-level key in a single pass
 * and routing each value to a field, to a JSON string field, or into one of two scratch objects.
 * The attributes object and the extra-info object are written to the user only after the loop,
 * together with the uuid and the assets, which are resolved by precedence across several keys.
 * Some results depend on key order, because later keys can overwrite or merge with values set by
 * earlier ones.
 */
package com.synotor.bluemango.data.db.adapter

import app.logging.Logger
import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.synotor.bluemango.data.db.model.GiftInfo
import com.synotor.bluemango.data.db.model.SaleCampaign
import com.synotor.bluemango.data.db.model.User
import io.realm.RealmList
import json.JsonHelper
import org.json.JSONObject
import json.asIntOrDefault
import json.asStringOrDefault
import json.asText as asStringValue
import json.toJsonObject
import json.toJsonString
import java.lang.reflect.Type

@Keep
class UserAdapter : JsonDeserializer<User> {
    /**
     * Starts from a fresh User, so any field whose key is absent keeps the model's default; keys
     * not named in the when are dropped.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): User {
        val user = User()
        val jsonObject = json.asJsonObject
        // A var because the "attributes" key replaces the whole object: an x_qin_proxy seen before
        // it is discarded, while one seen after it is added into the parsed attributes.
        var attributeObj = JsonObject()
        // Collects vip, teacher_trial_summary, student_info, info_json entries and the assets.
        // Gson's add replaces an existing key, so an info_json entry named vip and the vip key
        // overwrite each other in key order.
        val others = JsonObject()
        val keys = jsonObject.keySet()
        for (key in keys) {
            val element = jsonObject.get(key)
            when (key) {
                "uid" -> user.uid = element.asStringOrDefault()
                "is_device_kicked" -> user.isDeviceKicked = element.asBoolean
                "username" -> user.username = element.asStringOrDefault()
                "display_name" -> user.displayName = element.asStringOrDefault()
                "email" -> user.email = element.asStringValue()
                "is_vip_related" -> user.isVipRelated = element.asBoolean
                "vip_last_day" -> user.vipLastDay = element.asStringOrDefault()
                "vip" -> {
                    val element_vip = element.toJsonObject()
                    others.add("vip", element_vip)
                    // vip_last_day from the vip object only fills an empty value
                    if (user.vipLastDay.isNullOrEmpty()) {
                        // The let skips a vip object that lacks the key. A top-level vip_last_day
                        // key that comes later in iteration still overwrites what is set here.
                        element_vip.get("vip_last_day")?.let {
                            user.vipLastDay = it.asStringOrDefault()
                        }
                    }
                }
                "campaigns" -> {
                    val array = element.asJsonArray
                    val list = RealmList<SaleCampaign>()
                    for (campaign in array) {
                        // Each campaign is re-serialized and parsed by JsonHelper into its own
                        // SaleCampaign. A non-array value makes asJsonArray throw, which aborts
                        // the whole deserialization.
                        list.add(JsonHelper.parse(campaign.toJsonString(), SaleCampaign::class.java))
                    }
                    user.campaigns = list
                }
                "teacher_trial_summary" -> others.add("teacher_trial_summary", element)
                "x_qin_proxy" -> attributeObj.addProperty("x_qin_proxy", element.asStringOrDefault())
                "server_time" -> user.serverTime = element.asStringOrDefault()
                "avatar_url" -> user.avatarUrl = element.asStringOrDefault()
                "attributes" -> {
                    try {
                        attributeObj = element.toJsonObject()
                    } catch (e: Exception) {
                        attributeObj = JsonObject()
                    }
                }
                "info_json" -> {
                    try {
                        for (entry in element.toJsonObject().entrySet()) {
                            others.add(entry.key, entry.value)
                        }
                    } catch (e: Exception) {
                        // malformed info_json is ignored
                    }
                }

                "fund_accounts" -> user.fundAccounts = element.toJsonString()
                "teacher_info" -> {
                    val teacher_info = element.toJsonObject()
                    // Merges into any teacher string already stored by an earlier "teacher" key.
                    // With teacher {"a":1} and teacher_info {"a":2,"b":3}, the result is
                    // {"a":2,"b":3}. A "teacher" key coming later overwrites the merge, and stored
                    // text that cannot be parsed restarts from an empty object.
                    val teacher = if (user.teacher.isNullOrEmpty()) JsonObject() else
                        try {
                            JsonHelper.parse(user.teacher, JsonObject::class.java)
                        } catch (e: Exception) {
                            JsonObject()
                        }
                    for (entry in teacher_info.entrySet()) {
                        teacher.add(entry.key, entry.value)

                    }
                    user.teacher = teacher.toString()
                }

                "my_tab" -> user.myTab = element.toJsonString()
                "feature_control" -> user.featureControl = element.toJsonString()
                "features" -> user.featureControl = element.toJsonString()
                "vip_feature_control" -> user.vipFeatureControl = element.toJsonString()
                "data_collect" -> user.dataCollect = element.toJsonString()
                "teacher" -> user.teacher = element.toJsonString()
                "social" -> user.social = element.toJsonString()
                "mobile" -> user.mobile = element.asStringOrDefault()
                "token" -> user.token = element.asStringOrDefault()
                "gender" -> user.sex = element.asStringOrDefault()
                "avatar" -> user.avatar = element.asStringOrDefault()
                "position" -> user.position = element.asStringOrDefault()
                "remainingCount" -> user.remainingCount = element.asIntOrDefault()
                "balance_us" -> user.balanceUs = element.asStringOrDefault()
                "balance" -> user.balance = element.asStringOrDefault()
                "is_show_team_tab" -> user.isShowTogether = element.asBoolean
                "student_info" -> others.add("student_info", element.toJsonObject())

                "practice_days" -> user.practiceDays = element.asIntOrDefault()
                "practice_count" -> user.practiceCount = element.asIntOrDefault()

                "socialId" -> user.socialId = element.asStringValue()

                "gifts" -> {
                    val array = element.asJsonArray
                    val list = RealmList<GiftInfo>()
                    for (gift in array) {
                        // Parsed the same way as campaigns, with one GiftInfo for each array
                        // element.
                        list.add(JsonHelper.parse(gift.toJsonString(), GiftInfo::class.java))
                    }
                    user.gifts = list
                }

                "analytics_user_profile" -> {
                    try {
                        val profile = element.asJsonObject
                        // Copies the Gson tree into an org.json JSONObject by going through its
                        // string form. Any failure, including a value that is not an object,
                        // leaves the profile null.
                        user.transientAnalyticsProfile = JSONObject(profile.toString())
                        Logger.log("UserAdapter parse analytics_user_profile success")
                    } catch (e: Exception) {
                        Logger.logError("UserAdapter parse analytics_user_profile error = $e")
                        user.transientAnalyticsProfile = null
                    }
                }
            }
        }

        // account_uuid takes precedence, user_uuid is the fallback
        user.uuid = jsonObject.get("account_uuid")?.takeUnless { it.isJsonNull }?.asStringOrDefault()
            ?: jsonObject.get("user_uuid")?.asStringOrDefault()
            ?: ""

        // parent_assets takes precedence over student_assets
        var parent_assets = jsonObject.get("parent_assets");
        // Falls back when parent_assets is absent or JSON null. For example, parent_assets null
        // and student_assets {"coins":5} stores {"coins":5}.
        if (parent_assets == null || parent_assets.isJsonNull) {
            parent_assets = jsonObject.get("student_assets")
        }
        if (parent_assets != null && !parent_assets.isJsonNull) {
            // Stored under student_assets whichever key supplied it, replacing any student_assets
            // that came in through info_json.
            others.add("student_assets", parent_assets.toJsonObject())
        }

        // Serialized only after the loop, so every addition made to the attributes while iterating
        // is included.
        user.attributes = attributeObj.toString()
        // Written after the assets step, so the info string holds the final contents of others.
        user.setInfoJson(others.toString())
        return user
    }
}
