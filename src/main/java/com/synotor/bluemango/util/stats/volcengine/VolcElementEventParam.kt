/*
 * Describes a user action on a UI element: the four constructor values give the element's name,
 * type and description and the page it is on, and three more keys start as empty strings. Because
 * it extends VolcEventParam, its JSON also carries the inherited start, end and default value
 * keys.
 */
package com.synotor.bluemango.util.stats.volcengine

import androidx.annotation.NonNull
import com.google.gson.annotations.SerializedName

/**
 * 用户做了某一些动作时
 */
class VolcElementEventParam(

    override val eventId: String,

    /**
     * 用户所操作元素的名称
     */
    @SerializedName("element_name")
    @NonNull
    private val elementName: String,

    /**
     * 用户所操作元素的类型
     */
    @SerializedName("element_type")
    @NonNull
    private val elementType: String,

    /**
     * 该元素的文字描述
     */
    @SerializedName("event_description")
    @NonNull
    private val eventDescription: String,

    /**
     * 操作发生时所处的页面
     */
    @SerializedName("event_page")
    @NonNull
    private val eventPage: String,
    
) : VolcEventParam(eventId) {

    /**
     * 元素文案
     */
    @SerializedName("element_texts")
    @NonNull
    private var elementTexts: String = ""

    /**
     * 地点
     */
    @SerializedName("event_location")
    @NonNull
    private var eventLocation: String = ""

    /**
     * 手册埋点
     */
    @SerializedName("element_manual_key")
    @NonNull
    private var elementManualKey: String = ""

    /**
     * Of the three body fields, this is the one with a setter.
     */
    fun setElementManualKey(elementManualKey: String) {
        this.elementManualKey = elementManualKey
    }

    /**
     * Appends directly after the base output with no separator, for example
     * VolcEventParam(eventId='tap', eventStartValue='',
     * eventEndValue='')VolcElementEventParam(elementName=...).
     */
    override fun toString(): String {
        return super.toString() + "VolcElementEventParam(" +
                "elementName='$elementName'" +
                ", elementType='$elementType'" +
                ", eventDescription='$eventDescription'" +
                ", eventPage='$eventPage'" +
                ", elementTexts='$elementTexts'" +
                ")"
    }
}
