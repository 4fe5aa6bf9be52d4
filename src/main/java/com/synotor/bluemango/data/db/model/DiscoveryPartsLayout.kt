/*
 * Describes one section of a discovery screen as a Realm row, and Gson reads and writes it through
 * DiscoveryPartsLayoutListTypeAdapter. toJsonObject rebuilds the section's JSON by copying the
 * display fields under snake_case keys and parsing the two localized titles from stored JSON text.
 * userId, updateTime, isShow and instrument are never written out. Malformed title text makes the
 * call throw JSONException.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.DiscoveryPartsLayoutListTypeAdapter
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONException
import org.json.JSONObject

@JsonAdapter(DiscoveryPartsLayoutListTypeAdapter::class)
@Keep
open class DiscoveryPartsLayout : RealmObject() {

    var partType: String = ""

    var userId: String = ""
    var partUrl: String? = ""
    /**
     * Raw JSON text, empty by default, which toJsonObject treats as "{}".
     */
    var titleML: String = ""
    var subTitleML: String = ""
    var displayStyle: String = ""
    var subDisplayStyle: String = ""
    var updateTime: Long = -1L
    var isShow: Boolean = true
    /**
     * -1 marks an unknown count and is written out unchanged.
     */
    var totalCount: Int = -1
    var subBackgroundUrl: String = ""

    var instrument: String = ""

    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val partObject = JSONObject()
        partObject.put("part_type", partType)
        // A null partUrl leaves "part_url" out entirely, because put with null removes the key.
        partObject.put("part_url", partUrl)
        val titleMLJsonString =
            if (titleML.isEmpty()) "{}" else titleML
        val titleMLObject = JSONObject(titleMLJsonString)
        partObject.put("title_ML", titleMLObject)
        val subTitleMLJsonString =
            if (subTitleML.isEmpty()) "{}" else subTitleML
        val subTitleMLObject = JSONObject(subTitleMLJsonString)
        partObject.put("sub_title_ML", subTitleMLObject)
        partObject.put("display_style", displayStyle)
        partObject.put("sub_display_style", subDisplayStyle)
        partObject.put("sub_background_url", subBackgroundUrl)
        // Written as -1 when no count was ever set.
        partObject.put("total_count", totalCount)
        return partObject
    }
}
