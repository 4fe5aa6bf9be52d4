/*
 * Stores a user's running continuous clock-in streak as a Realm row that Gson maps through a
 * custom adapter. The start and last-clock moments are kept both as strings and as Dates, and the
 * raw JSON is retained.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.ClockInContinuousDetailTypeAdapter

import io.realm.RealmObject
import io.realm.internal.Keep

import java.util.Date

import io.realm.annotations.PrimaryKey

@Keep
@JsonAdapter(ClockInContinuousDetailTypeAdapter::class)
open class ClockInContinuousDetail : RealmObject() {

    @PrimaryKey
    var uuid: String

    var userUuid: String
    var startDate: String
    var startDateTime: Date
    var lastClockDate: String
    var lastClockDateTime: Date
    var continuousCount: Long = 0
    var isDone: Boolean = false
    var originJson: String

    init {
        uuid = ""
        userUuid = ""
        startDate = ""
        // Date() takes the current time, so an instance that is not yet filled reports its
        // construction moment for both dates.
        startDateTime = Date()
        lastClockDate = ""
        lastClockDateTime = Date()
        originJson = ""
    }

    override fun toString(): String {
        return "ClockInContinuousDetail(uuid='$uuid', startDateTime=$startDateTime, lastClockDateTime=$lastClockDateTime, originJson='$originJson')"
    }
}
