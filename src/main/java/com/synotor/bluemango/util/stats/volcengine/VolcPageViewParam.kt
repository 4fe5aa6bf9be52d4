/*
 * Page-view event with a required page_title and two keys, page_entry and page_manual_key, that
 * start as empty strings. The inherited start, end and default keys are serialized too.
 */
package com.synotor.bluemango.util.stats.volcengine

import androidx.annotation.NonNull
import com.google.gson.annotations.SerializedName

class VolcPageViewParam(
    override val eventId: String,

    /**
     * 页面title
     */
    @SerializedName("page_title")
    @NonNull
    private var pageTitle: String,
) : VolcEventParam(eventId) {

    @SerializedName("page_entry")
    @NonNull
    private var pageEntry: String = ""

    @SerializedName("page_manual_key")
    @NonNull
    private var pageManualKey: String = ""

    /**
     * The only outside access to pageEntry.
     */
    fun getPageEntry(): String = pageEntry

    override fun toString(): String {
        return "VolcPageViewParam(" +
                "eventId='$eventId'" +
                ", pageTitle='$pageTitle'" +
                ", pageEntry='$pageEntry'" +
                ", pageManualKey='$pageManualKey'" +
                ")"
    }
}
