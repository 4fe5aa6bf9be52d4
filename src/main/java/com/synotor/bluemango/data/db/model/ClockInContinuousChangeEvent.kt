/*
 * Records one dated change to a user's continuous clock-in streak as a Realm row keyed by uuid.
 */
package com.synotor.bluemango.data.db.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.internal.Keep

import io.realm.annotations.PrimaryKey

@Keep
open class ClockInContinuousChangeEvent : RealmObject() {
    @PrimaryKey
    var uuid: String
    var experience: Int = 0
    var frozenCount: Int = 0
    var dateKey: String
    /**
     * The list is untyped and nullable, so readers must check for null and cast each element.
     */
    var taskUuids: RealmList<*>? = null
    var continuous: Boolean = false
    var originJson: String
    var userUuid: String

    /**
     * Only the strings need defaults, because the numbers start at 0 and continuous starts at
     * false.
     */
    init {
        uuid = ""
        userUuid = ""
        dateKey = ""
        originJson = ""
    }

    override fun toString(): String {
        return "ClockInContinuousChangeEvent(uuid='$uuid', experience=$experience, frozenCount=$frozenCount, taskUuids=$taskUuids, continuous=$continuous')"
    }
}
