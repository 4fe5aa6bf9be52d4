/*
 * Packs a minute limit and two message strings into a Parcel and rebuilds them through CREATOR.
 */
package com.synotor.bluemango.ui.liveroom.model.parcelable

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

class ForceHangup() : Parcelable {

    var limitMins = 10
    var toast: String = ""
    var alert: String = ""

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // Written as limitMins, toast, alert; the parcel constructor reads in that order, so both
        // must change together.
        parcel.writeInt(limitMins)
        parcel.writeString(toast)
        parcel.writeString(alert)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        limitMins = parcel.readInt()
        // A null string reads back as empty, which matches the field defaults.
        toast = parcel.readString() ?: ""
        alert = parcel.readString() ?: ""
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<ForceHangup> {
        override fun createFromParcel(parcel: Parcel): ForceHangup {
            return ForceHangup(parcel)
        }

        override fun newArray(size: Int): Array<ForceHangup?> {
            return arrayOfNulls(size)
        }
    }
}
