/*
 * Carries lesson status, timing strings, type, watermark id, two integer limits and a
 * teacher-joined flag across a Parcel, and rebuilds them through CREATOR. Writing and reading
 * follow one fixed field order, so a new field has to be added at the same position in both.
 */
package com.synotor.bluemango.ui.liveroom.model.parcelable

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

class LessonInfo() : Parcelable {

    var status = ""
    var startTime = ""
    var endTime = ""
    var type = "normal"
    var watermarkId = ""
    var ownerMissingTimeLimit = -1
    var reconnectTimeout = 0
    var isTeacherJoined = false

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // Order is status, startTime, endTime, reconnectTimeout, type, watermarkId,
        // ownerMissingTimeLimit, isTeacherJoined; the parcel constructor reads in exactly this order.
        parcel.writeString(status)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeInt(reconnectTimeout)
        parcel.writeString(type)
        parcel.writeString(watermarkId)
        parcel.writeInt(ownerMissingTimeLimit)
        // The flag travels as a full int, 1 or 0, and on read any nonzero value counts as true.
        parcel.writeInt(if (isTeacherJoined) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        status = parcel.readString() ?: ""
        startTime = parcel.readString() ?: ""
        endTime = parcel.readString() ?: ""
        reconnectTimeout = parcel.readInt()
        // A null type reads back as empty, not as the "normal" default; the other null strings
        // likewise become empty.
        type = parcel.readString() ?: ""
        watermarkId = parcel.readString() ?: ""
        ownerMissingTimeLimit = parcel.readInt()
        isTeacherJoined = parcel.readInt() != 0
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<LessonInfo> {
        override fun createFromParcel(parcel: Parcel): LessonInfo {
            return LessonInfo(parcel)
        }

        override fun newArray(size: Int): Array<LessonInfo?> {
            return arrayOfNulls(size)
        }
    }
}
