/*
 * Base for the Volc event params. It marks its own eventId field @Transient and adds three string
 * keys, event_startValue, event_endValue and event_defaultValue, which Gson writes for each
 * subclass along with that subclass's own keys. All three start as empty strings.
 */
package com.synotor.bluemango.util.stats.volcengine

import androidx.annotation.NonNull
import com.google.gson.annotations.SerializedName
import tracking.TrackingEventParam

abstract class VolcEventParam(
    @Transient
    open val eventId: String,
) : TrackingEventParam {

    @SerializedName("event_startValue")
    @NonNull
    private var eventStartValue: String = ""

    @SerializedName("event_endValue")
    @NonNull
    private var eventEndValue: String = ""

    @SerializedName("event_defaultValue")
    @NonNull
    private var eventDefaultValue: String = ""

    open fun getStartValue(): String {
        return eventStartValue
    }

    open fun getEndValue(): String {
        return eventEndValue
    }

    open fun setDefaultValue(defaultValue: String) {
        eventDefaultValue = defaultValue
    }

    open fun setEndValue(endValue: String) {
        eventEndValue = endValue
    }

    /**
     * Reads the start and end values through their open getters, so a subclass overriding them
     * changes this text.
     */
    override fun toString(): String {
        return buildString {
            append("VolcEventParam(")
            append("eventId='$eventId'")
            append(", eventStartValue='${getStartValue()}'")
            append(", eventEndValue='${getEndValue()}'")
            append(")")
        }
    }
}
