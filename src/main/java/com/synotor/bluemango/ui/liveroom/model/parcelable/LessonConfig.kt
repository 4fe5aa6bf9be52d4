/*
 * Holds a countdown type string that can be exported as JSON under countdown_type or sent through
 * a Parcel as a single string.
 */
package com.synotor.bluemango.ui.liveroom.model.parcelable

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import org.json.JSONException
import org.json.JSONObject

class LessonConfig() : Parcelable {

    var countdownType = "DESC"

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val o = JSONObject()
        o.put("countdown_type", countdownType)
        return o
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // This single string is the only value the parcel constructor reads.
        parcel.writeString(countdownType)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        // A null string reads back as empty, not as the "DESC" the field starts with.
        countdownType = parcel.readString() ?: ""
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<LessonConfig> {
        override fun createFromParcel(parcel: Parcel): LessonConfig {
            return LessonConfig(parcel)
        }

        override fun newArray(size: Int): Array<LessonConfig?> {
            return arrayOfNulls(size)
        }
    }

}
