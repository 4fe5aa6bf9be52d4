/*
 * Stores an organization record in Realm, keyed by uuid, and maps it to JSON through Gson's
 * @Expose and @SerializedName annotations. Fields without @SerializedName take their keys from the
 * property names under whatever Gson naming policy is in use.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.internal.Keep
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.UUID

@Keep
open class Organization : RealmObject() {
    @PrimaryKey
    @Expose
    var uuid: String
    @Expose
    @SerializedName("admin_user_uuid")
    var adminUserUuid: String
    @Expose
    var memberCount: Int = 0
    @Expose
    var ctype: String
    @Expose
    var name: String
    @Expose
    var city: String? = null
    @Expose
    var ctime: String? = null
    @Expose
    var mtime: String? = null
    @Expose
    var data: String? = null
    @Expose
    @SerializedName("short_name")
    var shortName: String? = null
    @Expose
    @SerializedName("logo_url")
    var logoUrl: String
    @Expose
    @SerializedName("app_screen_url")
    var appScreenUrl: String
    @Expose
    @SerializedName("banner_url")
    var bannerUrl: String
    @Expose
    var removed: Int = 0

    // Held only in memory, not stored in the database
    @Ignore
    var otherInfo: String

    /**
     * Each new instance gets a fresh random uuid, so an object built here without server data
     * still has a unique primary key. ctype starts as "default", and the nullable fields start as
     * empty strings rather than null.
     */
    init {
        uuid = UUID.randomUUID().toString()
        adminUserUuid = ""
        ctype = "default"
        name = ""
        city = ""
        ctime = ""
        mtime = ""
        data = ""
        shortName = ""
        logoUrl = ""
        appScreenUrl = ""
        bannerUrl = ""
        otherInfo = ""
    }
}
