/*
 * Holds one discovery category as flat Realm fields and rebuilds a JSON object from them on
 * demand; Gson reads and writes it through DiscoveryCategoryTypeAdapter. The localized title is
 * kept as raw JSON text and parsed only in toJsonObject, which leaves out instrument and
 * updateTime.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.DiscoveryCategoryTypeAdapter
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONException
import org.json.JSONObject

@JsonAdapter(DiscoveryCategoryTypeAdapter::class)
@Keep
open class DiscoveryCategory : RealmObject() {

    var instrument: String = ""

    /**
     * Serialized JSON text for the localized title; the "{}" default parses to an empty object.
     */
    var categoryTitleML: String = "{}"
    var categoryUrl: String? = ""
    var categoryOpenUrl: String = ""
    var type: String = ""
    var updateTime: Long = -1L

    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val categoryObject = JSONObject()
        categoryObject.put("type", type)
        // If categoryUrl is null, org.json's put removes the key, so the output has no
        // "category_url".
        categoryObject.put("category_url", categoryUrl)
        val titleMLJsonString =
            if (categoryTitleML.isEmpty()) "{}" else categoryTitleML
        val titleMLObject = JSONObject(titleMLJsonString)
        categoryObject.put("category_title_ML", titleMLObject)
        categoryObject.put("category_open_url", categoryOpenUrl)
        return categoryObject
    }
}
