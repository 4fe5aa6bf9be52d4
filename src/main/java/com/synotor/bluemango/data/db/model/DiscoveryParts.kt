/*
 * Stores one discovery item as a Realm row whose payload is raw JSON text in data. toJSONObject
 * parses that text and adds uuid under a key chosen by dataType. Part-level fields such as
 * partType, area and index stay out of the output.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.DiscoveryPartDataAdapter
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONException
import org.json.JSONObject

@JsonAdapter(DiscoveryPartDataAdapter::class)
@Keep
open class DiscoveryParts : RealmObject() {

    var partType: String = ""
    var dataType: String = ""
    var data: String = ""
    var area: String? = ""
    var needPurchase: Boolean? = false
    var onlineAlbumUrl: String? = ""
    var index: Int = -1

    var instrument: String = ""

    var uuid: String? = ""

    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        // Empty data becomes "{}" so parsing gives an empty object instead of throwing.
        val dataJSON = data.let {
            if (it.isEmpty()) "{}" else it
        }
        val dataObject = JSONObject(dataJSON)
        // Media entries carry their id under "sheet_uuid"
        if (dataType == DISCOVERY_DATA_TYPE_MEDIA) {
            // A null uuid makes put remove the key, which drops any "sheet_uuid" already present
            // in data.
            dataObject.put("sheet_uuid", uuid)
        } else {
            // Every other dataType, including "sheet", "album" and unrecognized values, takes this
            // branch.
            dataObject.put("uuid", uuid)
        }
        return dataObject
    }

    /**
     * Known dataType values; toJSONObject tests only DISCOVERY_DATA_TYPE_MEDIA.
     */
    companion object {
        const val DISCOVERY_DATA_TYPE_SHEET = "sheet"
        const val DISCOVERY_DATA_TYPE_MEDIA = "media"
        const val DISCOVERY_DATA_TYPE_ALBUM = "album"
    }
}
