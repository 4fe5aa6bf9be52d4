/*
 * Page-view event whose two required constructor values serialize as page_manual_key and
 * event_description, next to the start, end and default value keys inherited from VolcEventParam.
 */
package com.synotor.bluemango.util.stats.volcengine

import androidx.annotation.NonNull
import com.google.gson.annotations.SerializedName

class VolcDirectPageViewParam(

    override val eventId: String,

    @SerializedName("page_manual_key")
    @NonNull
    private var pageManualKey: String,

    @SerializedName("event_description")
    @NonNull
    private var eventDescription: String,
) : VolcEventParam(eventId) {
    /**
     * Does not call the base toString, so start and end values are not shown.
     */
    override fun toString(): String {
        return "VolcDirectPageViewEventParam(" +
                "eventId='$eventId'" +
                ", pageManualKey='$pageManualKey'" +
                ", eventDescription='$eventDescription'" +
                ")"
    }
}
