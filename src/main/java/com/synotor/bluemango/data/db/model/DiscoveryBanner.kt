/*
 * Stores one discovery-page banner as a Realm object, with Gson conversion handled by
 * DiscoveryBannerTypeAdapter. init gives the fields empty strings and an updateTime of -1.
 * toJsonObject writes only uuid, the two URLs, type and the parsed data, leaving out updateTime,
 * instrument and area.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.DiscoveryBannerTypeAdapter
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONException
import org.json.JSONObject

/**
 * "推荐页"数据
 * com.synotor.bluemango.data.db.model.DiscoveryBanner
 */
@JsonAdapter(DiscoveryBannerTypeAdapter::class)
@Keep
open class DiscoveryBanner : RealmObject() {
    var type: String

    var uuid: String? = null

    var updateTime: Long = 0
    var bannerUrl: String
    var bannerOpenUrl: String
    var data: String
    var instrument: String
    var area: String? = null

    init {
        uuid = ""
        // Property initializers and init run in declaration order, so this -1 replaces the 0 set
        // above.
        updateTime = -1
        bannerUrl = ""
        bannerOpenUrl = ""
        area = ""
        type = ""
        data = ""
        instrument = ""
    }

    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("uuid", uuid)
        json.put("banner_url", bannerUrl)
        json.put("banner_open_url", bannerOpenUrl)
        json.put("type", type)
        val tmp: String = data
        // data holds JSON text. An empty value becomes an empty object, and text that is not a
        // JSON object throws the declared JSONException.
        json.put("data", JSONObject(if (tmp.isEmpty()) "{}" else tmp))
        return json
    }

    companion object {
        private const val UUID_SUB_LENGTH = 8

        /**
         * 截取bannerUuid的前[UUID_SUB_LENGTH]个字符
         */
        fun uuidSubstring(bannerUuid: String): String {
            // Strings of eight characters or fewer are returned unchanged; for example,
            // "a1b2c3d4e5" becomes "a1b2c3d4".
            return if (bannerUuid.length > UUID_SUB_LENGTH) bannerUuid.substring(
                0,
                UUID_SUB_LENGTH
            ) else bannerUuid
        }
    }
}
