/*
 * Toast event carrying one required key, toast_manual_key, plus the inherited start, end and
 * default value keys. Its toString lists only eventId and that key.
 */
package com.synotor.bluemango.util.stats.volcengine

import androidx.annotation.NonNull
import com.google.gson.annotations.SerializedName

class VolcToastEventParam(

    override val eventId: String,

    @SerializedName("toast_manual_key")
    @NonNull
    private var toastManualKey: String,
) : VolcEventParam(eventId) {
    override fun toString(): String {
        return "VolcToastEventParam(" +
                "eventId='$eventId'" +
                ", toastManualKey='$toastManualKey'" +
                ")"
    }
}
