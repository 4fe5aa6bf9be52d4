/*
 * Stores a comment symbol as a Realm object keyed by symbol_uuid, keeping data and commenter as
 * raw JSON text that the getters parse again on each call. Text that fails to parse yields an
 * empty JSONObject after its stack trace is printed, so callers get no exception, and getVoiceId
 * then returns an empty string.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.data.db.adapter.CommentSymbolTypeAdapter

import io.realm.RealmObject
import io.realm.internal.Keep

import org.json.JSONException
import org.json.JSONObject

import io.realm.annotations.PrimaryKey

@JsonAdapter(CommentSymbolTypeAdapter::class)
@Keep
open class CommentSymbol : RealmObject() {
    @PrimaryKey
    @SerializedName("symbol_uuid")
    var uuid: String = ""
    var ctype: String = ""
    var commentType: String = ""
    var data: String = ""
    var commenter: String = ""

    fun isVoiceComment(): Boolean = commentType == "voice"

    fun getDataJson(): JSONObject {
        return try {
            JSONObject(data)
        } catch (PrimaryKey: JSONException) {
            PrimaryKey.printStackTrace()
            JSONObject()
        }
    }

    fun getCommenterJson(): JSONObject {
        return try {
            JSONObject(commenter)
        } catch (PrimaryKey: JSONException) {
            PrimaryKey.printStackTrace()
            JSONObject()
        }
    }

    fun getVoiceId(): String {
        val dataJson = getDataJson()

        // Reads comment.voice_id from data, and optString gives an empty string when that key is
        // missing.
        dataJson.optJSONObject("comment")?.let {
            val voiceId = it.optString("voice_id")
            return voiceId
        }

        return ""
    }
}
