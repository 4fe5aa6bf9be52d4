/*
 * A Realm record of one follow step through a sheet: measure, offset, voice, move time and whether
 * a user click caused it. When Gson is built to honour @Expose, only the five annotated fields are
 * serialized under their snake_case names. The uuid and userUuid fields are not annotated, so they
 * stay local.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.internal.Keep
import io.realm.RealmObject
import java.util.UUID
import io.realm.annotations.PrimaryKey

@Keep
open class SheetFollowFollowing : RealmObject() {

    @PrimaryKey
    var uuid: String = ""

    var userUuid: String = ""

    @Expose
    @SerializedName("measure")
    var measure: Int = 0

    @Expose
    @SerializedName("offset")
    var offset: Int = 0

    @Expose
    @SerializedName("voice")
    var voice: Int = 0

    @Expose
    @SerializedName("move_time")
    var moveTime: String = ""

    @Expose
    @SerializedName("user_click")
    var userClick: Boolean = false

    /**
     * Each new instance gets a fresh random UUID as its primary key, so separately created records
     * do not overwrite each other in Realm.
     */
    init {
        uuid = UUID.randomUUID().toString()
        userUuid = ""
        moveTime = ""
    }

    override fun toString(): String {
        return "SheetFollowFollowing(uuid='$uuid', userUuid='$userUuid', measure=$measure, offset=$offset, voice=$voice, moveTime='$moveTime', userClick=$userClick)"
    }

}
