/*
 * Defines a Realm-stored event record whose fields map to snake_case JSON keys through Gson.
 * Events come from two sources: parsing a JSON string, or factories that build
 * push-notification-state, user-action and stats events. The factories stamp each event with the
 * current time formatted as UTC and store the payload in `data` as a JSON string. getDataJson and
 * getFollowingResults parse that payload back, returning an empty JSONObject when it is empty or
 * malformed.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.DeviceUtils
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.internal.Keep
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.UUID

@Keep
open class Event : RealmObject() {
    /**
     * Each new instance gets a random UUID as its primary key, but fromJSONStr overwrites it.
     */
    @PrimaryKey @SerializedName("event_uuid")
    @Index
    open var eventUuid: String = UUID.randomUUID().toString()

    @SerializedName("data")
    open var data: String? = null

    @SerializedName("event_id")
    open var eventId: String? = null

    @SerializedName("user_id")
    open var userId: String? = null

    @SerializedName("ctime")
    open var ctime: String? = null

    @SerializedName("device_uuid")
    open var deviceId: String? = null

    companion object {

        /**
         * JSONObject throws JSONException on malformed input. optString yields "" for absent keys,
         * so missing fields become empty strings rather than null, and a missing event_uuid
         * replaces the random key with "".
         */
        fun fromJSONStr(json: String): Event {
            val jsonObject = JSONObject(json)
            return Event().apply {
                eventUuid = jsonObject.optString("event_uuid")
                data = jsonObject.optString("data")
                eventId = jsonObject.optString("event_id")
                userId = jsonObject.optString("user_id")
                ctime = jsonObject.optString("ctime")
                deviceId = jsonObject.optString("device_uuid")
            }
        }


        /**
         * The factories leave deviceId null and keep the UUID generated at construction.
         */
        fun getAppPushNotificationStateEvent(state: Boolean, userUuid: String): Event {
            val eventId = "app_push_notification_state"
            return Event().apply {
                this.eventId = eventId
                this.userId = userUuid
                ctime = DateUtils.formatUtc(Date())
                data = DeviceUtils.buildStateJson(state).toString()
            }
        }

        /**
         * The param key is added only when param is non-null and non-empty, so null and "" produce
         * the same payload, for example {"action":"open","type":"tab"}.
         */
        fun getUserActionEvent(action: String, type: String, userUuid: String, param: String? = null): Event {
            val eventId = "user_action"
            return Event().apply {
                this.eventId = eventId
                this.userId = userUuid
                data = JSONObject().apply {
                    put("action", action)
                    put("type", type)
                    if (!param.isNullOrEmpty()) {
                        put("param", param)
                    }
                }.toString()
                ctime = DateUtils.formatUtc(Date())
            }
        }

        /**
         * If building the payload throws JSONException, the error is printed and data stays null,
         * while eventId, userId and ctime are still set.
         */
        fun getStatsEvent(action: String, userUuid: String, param: String? = null): Event {
            val eventId = "stats"
            return Event().apply {
                this.eventId = eventId
                this.userId = userUuid
                try {
                    data = JSONObject().apply {
                        put("action", action)
                        if (!param.isNullOrEmpty()) {
                            put("param", param)
                        }
                    }.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                ctime = DateUtils.formatUtc(Date())
            }
        }
    }

    /**
     * A null or empty payload yields an empty object, and an unparsable payload is logged and also
     * yields an empty object, so callers never receive null.
     */
    fun getDataJson(): JSONObject {
        return if (data.isNullOrEmpty()) {
            JSONObject()
        } else {
            try {
                JSONObject(data!!)
            } catch (e: JSONException) {
                e.printStackTrace()
                JSONObject()
            }
        }
    }

    /**
     * Returns an empty object when the key is absent or holds a non-object value; runCatching also
     * turns any other exception into an empty object.
     */
    fun getFollowingResults(): JSONObject {
        return kotlin.runCatching {
            getDataJson().optJSONObject("following_results") ?: JSONObject()
        }.getOrDefault(JSONObject())
    }

    /**
     * Compact log form that leaves out userId and deviceId.
     */
    fun infoStr() = "uuid = $eventUuid, " +
            "type = $eventId, ctime = $ctime, data = $data"

    override fun toString(): String = "Event{" +
            "eventUuid='" + eventUuid + '\''.toString() +
            ", data='" + data + '\''.toString() +
            ", eventId='" + eventId + '\''.toString() +
            ", userId='" + userId + '\''.toString() +
            ", ctime='" + ctime + '\''.toString() +
            ", deviceId='" + deviceId + '\''.toString() +
            '}'.toString()
}
