/*
 * Realm-stored count of one item kind per user, with Gson handled by a custom adapter; an item
 * counts as frozen when its key equals ITEM_KEY_FROZEN.
 */
package com.synotor.bluemango.data.db.model

import io.realm.annotations.PrimaryKey
import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.ClockInContinuousItemAdapter
import io.realm.RealmObject
import io.realm.internal.Keep
import java.util.UUID

@Keep
@JsonAdapter(ClockInContinuousItemAdapter::class)
open class ClockInContinuousItem : RealmObject() {

    companion object {
        const val ITEM_KEY_FROZEN = "frozen"
    }

    @PrimaryKey
    var uuid: String = UUID.randomUUID().toString()

    var userUuid: String = ""

    var itemKey: String = ""

    var count: Int = 0

    var increasedCount: Int = 0

    var originJson: String = ""

    fun isFrozenItem(): Boolean {
        // Case-sensitive exact match, so "Frozen" is not treated as frozen.
        return itemKey == ITEM_KEY_FROZEN
    }

    override fun toString(): String {
        return "ClockInContinuousItem(increasedCount=$increasedCount, originJson='$originJson')"
    }
}
