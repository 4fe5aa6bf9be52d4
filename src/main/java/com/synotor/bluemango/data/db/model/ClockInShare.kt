/*
 * Realm-persisted share item whose content is kept as a JSON string in data, with ctime, mtime and
 * ctype stored as plain strings; Gson serializes it through ClockInShareTypeAdapter. The accessors
 * parse data afresh on every call, so empty or malformed JSON gives empty strings instead of an
 * exception. The companion holds the JSON keys, the router and type values, and the
 * locale-dependent placeholder author.
 */
package com.synotor.bluemango.data.db.model

import androidx.annotation.Keep as KeepAnnotation
import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.ClockInShareTypeAdapter
import com.synotor.bluemango.util.LocaleUtils
import io.realm.RealmObject
import io.realm.internal.Keep
import java.util.UUID
import org.json.JSONObject
import io.realm.annotations.PrimaryKey

@KeepAnnotation
@JsonAdapter(ClockInShareTypeAdapter::class)
@Keep
open class ClockInShare : RealmObject() {
    @PrimaryKey
    var uuid = ""
    var data = ""
    var ctime = ""
    var mtime = ""
    var ctype = ""

    init {
        uuid = UUID.randomUUID().toString()
        data = ""
        ctime = ""
        mtime = ""
        ctype = ""
    }

    /******************** Json Data ***********/
    private fun getDataJson(): JSONObject {
        // An empty or malformed data string makes the JSONObject constructor throw, so this
        // returns an empty object and every accessor then reads missing keys.
        try {
            return JSONObject(data)
        } catch (PrimaryKey: Exception) {
            return JSONObject()
        }
    }
    fun getText(): String {
        return try {
            // optString returns an empty string for a missing key, so a share without text yields
            // "".
            getDataJson().optString(CLOCK_IN_SHARE_TEXT_KEY) ?: ""
        } catch (PrimaryKey: Exception) {
            ""
        }
    }
    fun getCover(): String {
        return try {
            getDataJson().optString(CLOCK_IN_SHARE_COVER_KEY)
        } catch (PrimaryKey: Exception) {
            ""
        }
    }
    fun getAuthor(): String {
        return try {
            // A missing author key gives an empty string from optString, not the placeholder from
            // clockInShareSayingAuthor.
            getDataJson().optString(CLOCK_IN_SHARE_AUTHOR_KEY)
        } catch (PrimaryKey: Exception) {
            clockInShareSayingAuthor()
        }
    }
    @KeepAnnotation
    companion object {
        // Keys
        const val CLOCK_IN_SHARE_EVENT_TYPE_KEY = "share_event_type"
        const val CLOCK_IN_SHARE_CHANNEL = "share_channel"
        private const val CLOCK_IN_SHARE_TEXT_KEY = "text"
        private const val CLOCK_IN_SHARE_COVER_KEY = "cover_url"
        const val CLOCK_IN_SHARE_AUTHOR_KEY = "author"
        const val CLOCK_IN_SHARE_ROUTER_KEY = "router"
        const val CLOCK_IN_SHARE_APP_NAME = "app_name"

        /**
         * Picks the Chinese placeholder when LocaleUtils.isChinese() is true, and the English
         * UNKNOWN otherwise.
         */
        fun clockInShareSayingAuthor(): String {
            return if (LocaleUtils.isChinese()) {
                CLOCK_IN_SHARE_AUTHOR_UNKNOWN
            } else {
                CLOCK_IN_SHARE_AUTHOR_UNKNOWN_VIOLY
            }
        }

        // Values
        const val CLOCK_IN_SHARE_ROUTER_SHARE = "clockInShare"
        const val CLOCK_IN_SHARE_ROUTER_MAIN = "/"
        const val CLOCK_IN_SHARE_TYPE_TEXT = "text"
        const val CLOCK_IN_SHARE_TYPE_COVER = "cover"
        const val CLOCK_IN_SHARE_EVENT_TYPE_AUTO = "clock_in"
        const val CLOCK_IN_SHARE_EVENT_TYPE_MANUAL = "manual"
        const val CLOCK_IN_SHARE_AUTHOR_UNKNOWN_VIOLY = "UNKNOWN"
        const val CLOCK_IN_SHARE_AUTHOR_UNKNOWN = "佚名"

        // Config
        const val DEFAULT_CLOCK_IN_SHARE_POST_COUNT = 5
    }



    /******************** UI ***********/
    override fun toString(): String {
        return "ClockInShare(uuid='$uuid', data='$data', ctime='$ctime', mtime='$mtime', ctype='$ctype')"
    }

}
