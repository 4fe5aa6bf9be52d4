/*
 * Stores a VIP-day count as a string under a random UUID key; GiftInfo embeds it as its "data"
 * field.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.Keep
import java.util.UUID

@Keep
open class GiftDate : RealmObject() {
    @PrimaryKey
    open var uuid: String = UUID.randomUUID().toString()

    @SerializedName("vip_days")
    open var vipDays: String = ""

    override fun toString(): String {
        return "GiftDate(uuid='$uuid', vipDays='$vipDays')"
    }
}
