/*
 * Stores one follow session for a sheet in Realm. Exposed fields are mapped to snake_case JSON
 * keys for Gson, while toJSON builds a different, nested payload by hand. `isEnd` is kept only on
 * the device, since it is neither exposed nor written by toJSON.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import json.JsonHelper
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.Keep
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

@Keep
open class SheetFollow : RealmObject() {

    @PrimaryKey
    @Expose
    @SerializedName("uuid")
    var uuid: String = ""

    @Expose
    @SerializedName("user_uuid")
    var userUuid: String = ""

    @Expose
    @SerializedName("sheet_uuid")
    var sheetUuid: String = ""

    @Expose
    @SerializedName("start_time")
    var startTime: String = ""

    @Expose
    @SerializedName("duration")
    var duration: Int = 0

    /** 第一个follow的起始时间 */
    @Expose
    @SerializedName("follow_begin_time")
    var followBeginTime: String = ""

    @Expose
    @SerializedName("client_follow_uuid")
    var clientFollowUuid: String = ""

    var isEnd: Boolean = false

    @Expose
    @SerializedName("followings")
    var followings: RealmList<SheetFollowFollowing>? = null

    /**
     * Each instance gets a random uuid and a separate random lowercase clientFollowUuid.
     * `duration` stays 0 and `followings` stays null.
     */
    init {
        this.uuid = UUID.randomUUID().toString()
        this.userUuid = ""
        this.startTime = ""
        this.followBeginTime = ""
        this.clientFollowUuid = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        this.sheetUuid = ""
    }

    /**
     * Produces {"uuid", "following_results":{client_follow_uuid, duration, follow_begin_time,
     * followings, start_time}, "sheet_uuid", "ctime"}. `startTime` is written twice, as start_time
     * and as ctime.
     */
    fun toJSON(): JSONObject {
        val output = JSONObject().apply {
            put("uuid", uuid)

            JSONObject().also { json ->
                json.put("client_follow_uuid", clientFollowUuid)
                json.put("duration", duration)
                json.put("follow_begin_time", followBeginTime)
                // A null `followings` gives an empty array, not a missing key. Each item is
                // converted by JsonHelper.toJsonObject.
                json.put("followings", JSONArray().also { array ->
                    this@SheetFollow.followings?.forEach { item ->
                        array.put(JsonHelper.toJsonObject(item))
                    }
                })
                json.put("start_time", startTime)
            }.let {
                put("following_results", it)
            }

            put("sheet_uuid", sheetUuid)
            put("ctime", startTime)
        }

        return output
    }

    /**
     * Only the size of `followings` is shown, printed as "null" when the list is absent.
     */
    override fun toString(): String {
        return "SheetFollow(uuid='$uuid', userUuid='$userUuid', startTime='$startTime', duration=$duration, followBeginTime='$followBeginTime', clientFollowUuid='$clientFollowUuid', followings=${followings?.size}, isEnd=$isEnd)"
    }
}
