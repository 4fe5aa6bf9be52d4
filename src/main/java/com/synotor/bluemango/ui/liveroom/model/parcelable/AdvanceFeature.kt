/*
 * Carries a single screen-share switch between Android components by packing it into a Parcel as
 * one byte and rebuilding it through the CREATOR companion.
 */
package com.synotor.bluemango.ui.liveroom.model.parcelable

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

class AdvanceFeature() : Parcelable {


    var screenShareEnable: Boolean = false

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // Stored as a byte: 1 for true and 0 for false.
        parcel.writeByte(if (screenShareEnable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        // Any nonzero byte reads back as true, so only an exact 0 restores false.
        screenShareEnable = parcel.readByte() != 0.toByte()
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<AdvanceFeature> {
        override fun createFromParcel(parcel: Parcel): AdvanceFeature {
            return AdvanceFeature(parcel)
        }

        override fun newArray(size: Int): Array<AdvanceFeature?> {
            return arrayOfNulls(size)
        }
    }
}
