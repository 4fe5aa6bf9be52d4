/*
 * Carries a single network-UI switch between Android components as a Parcelable, with the flag
 * encoded as an int.
 */
package com.synotor.bluemango.ui.liveroom.model.parcelable

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

class UIConfig(): Parcelable {
    var isNetWorkUiOn = false

    constructor(parcel: Parcel) : this() {
        // Only exactly 1 reads as true; any other int, including 0, gives false, which matches the
        // 1/0 that writeToParcel writes.
        isNetWorkUiOn = parcel.readInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isNetWorkUiOn) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<UIConfig> {
        override fun createFromParcel(parcel: Parcel): UIConfig {
            return UIConfig(parcel)
        }

        override fun newArray(size: Int): Array<UIConfig?> {
            return arrayOfNulls(size)
        }
    }
}
