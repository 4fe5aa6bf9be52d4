/*
 * Collects one result event with many optional attributes for Gson. These are the required
 * subEvent_name, the event type and status, identity keys for books, sheets, scores and media,
 * playback and practice state, and VIP order keys. Strings start as "" and most Ints as 0, and
 * Gson writes these defaults too, so every key appears in the JSON whether or not it was set.
 * setResult fills an outcome in one call, and the small setters change single fields.
 */
package com.synotor.bluemango.util.stats.volcengine

import androidx.annotation.NonNull
import com.google.gson.annotations.SerializedName

class VolcResultEventParam(

    override val eventId: String,

    @SerializedName("subEvent_name")
    @NonNull
    private val subEventName: String,

) : VolcEventParam(eventId) {

    /**
     * 页面title
     */
    @SerializedName("event_page")
    @NonNull
    private var eventPage: String = ""

    //================事件大类================

    @SerializedName("event_type")
    @NonNull
    private var eventType: String = ""

    @SerializedName("event_description")
    @NonNull
    private var eventDescription: String = ""

    //================事件常用通用抽象================

    @SerializedName("event_location")
    @NonNull
    private var eventLocation: String = ""

    /**
     * finished/canceled
     */
    @SerializedName("event_status")
    @NonNull
    private var eventStatus: String = ""

    /**
     * Free text that goes with eventStatus. It is set by setEventStatusExplain, and setResult
     * leaves it unchanged.
     */
    @SerializedName("event_status_explain")
    @NonNull
    private var eventStatusExplain: String = ""

    //================个体身份================

    @SerializedName("book_uuid")
    @NonNull
    private var bookUuid: String = ""

    @SerializedName("sheetList_uuid")
    @NonNull
    private var sheetListUuid: String = ""

    @SerializedName("sheet_uuid")
    @NonNull
    private var sheetUuid: String = ""

    @SerializedName("score_uuid")
    @NonNull
    private var scoreUuid: String = ""

    @SerializedName("score_instrument")
    @NonNull
    private var scoreInstrument: String = ""

    /**
     * -1 marks an unset score number, unlike the 0 defaults around it, so a real score number of 0
     * still shows in toString. When unset, Gson sends -1.
     */
    @SerializedName("score_number")
    private var scoreNumber: Int = -1

    @SerializedName("media_uuid")
    @NonNull
    private var mediaUuid: String = ""

    //================个体状态================

    @SerializedName("sheet_speed")
    private var sheetSpeed: Int = 0

    /**
     * Integer fields default to 0 and toString hides 0, so a genuine zero speed, duration or
     * volume is sent in the JSON but not shown in the text.
     */
    @SerializedName("play_speed")
    private var playSpeed: Int = 0

    @SerializedName("play_duration")
    private var playDuration: Int = 0

    @SerializedName("metronome_status")
    @NonNull
    private var metronomeStatus: String = ""

    @SerializedName("metronome_volume")
    private var metronomeVolume: Int = 0

    @SerializedName("accidental_status")
    @NonNull
    private var accidentalStatus: String = ""

    @SerializedName("acc_status")
    @NonNull
    private var accStatus: String = ""

    @SerializedName("acc_type")
    @NonNull
    private var accType: String = ""

    @SerializedName("acc_volume")
    private var accVolume: Int = 0

    @SerializedName("melody_status")
    @NonNull
    private var melodyStatus: String = ""

    @SerializedName("melody_volume")
    private var melodyVolume: Int = 0

    @SerializedName("hands_status")
    @NonNull
    private var handsStatus: String = ""

    @SerializedName("melody_rh_volume")
    private var melodyRhVolume: Int = 0

    @SerializedName("melody_lh_volume")
    private var melodyLhVolume: Int = 0

    @SerializedName("pitchFollowing_duration")
    private var pitchFollowingDuration: Int = 0

    @SerializedName("pitchFollowing_noteCount")
    private var pitchFollowingNoteCount: Int = 0

    @SerializedName("practice_start_method")
    @NonNull
    private var practiceStartMethod: String = ""

    @SerializedName("practice_end_method")
    @NonNull
    private var practiceEndMethod: String = ""

    @SerializedName("practice_criteria")
    @NonNull
    private var practiceCriteria: String = ""

    /**
     * 用户手动设置的练习速度
     */
    @SerializedName("setting_speed")
    private var settingSpeed: Int = 0

    @SerializedName("practice_speed")
    private var practiceSpeed: Int = 0

    @SerializedName("practice_duration")
    private var practiceDuration: Int = 0

    @SerializedName("practice_overallScore")
    private var practiceOverallScore: Int = 0

    //================VIP================

    @SerializedName("product_key")
    @NonNull
    private var productId: String = ""

    /**
     * These reuse the page_entry and page_manual_key keys that the page-view events also send.
     */
    @SerializedName("page_entry")
    @NonNull
    private var pageEntry: String = ""

    @SerializedName("page_manual_key")
    @NonNull
    private var pageManualKey: String = ""

    @SerializedName("payment_amount")
    @NonNull
    private var paymentAmount: String = ""

    /**
     * The instrument is stored in the inherited end value, event_endValue, not in scoreInstrument.
     * A later setResult overwrites it with the result's end value.
     */
    fun setInstrument(instrument: String) {
        setEndValue(instrument)
    }

    /**
     * Sets status, page, end value and default value together, turning the Ints into decimal
     * strings. For example, setResult(false, "sheet", 120, 100) gives eventStatus "canceled",
     * event_endValue "120" and event_defaultValue "100". Call setInstrument after it if the
     * instrument must survive.
     */
    fun setResult(isFinished: Boolean, page: String, endValue: Int, defaultValue: Int) {
        eventStatus = if (isFinished) "finished" else "canceled"
        eventPage = page
        setEndValue(endValue.toString())
        setDefaultValue(defaultValue.toString())
    }

    /**
     * Takes any string, so it can hold values other than the finished and canceled that setResult
     * writes. Whichever of the two methods runs last decides the value.
     */
    fun setEventStatus(value: String) {
        eventStatus = value
    }

    fun setEventStatusExplain(value: String) {
        eventStatusExplain = value
    }

    fun setEventType(value: String) {
        eventType = value
    }

    /**
     * The output is the base block followed directly by this one, which repeats eventId. It then
     * lists only non-empty strings and Ints other than 0, or other than -1 for scoreNumber. For
     * eventId "play" with an empty subEventName and status finished, it gives
     * VolcEventParam(eventId='play', eventStartValue='',
     * eventEndValue='')VolcResultEventParam(eventId='play', eventStatus='finished').
     */
    override fun toString(): String {
        // Inside buildString the implicit receiver is the StringBuilder, so param names the event
        // explicitly.
        val param = this@VolcResultEventParam
        return buildString {
            append(super.toString())
            append("VolcResultEventParam(")

            //================事件大类================
            append("eventId='$eventId'")

            // subEventName comes from the constructor and is not checked there. An empty name is
            // sent as "" in the JSON but left out of this text.
            if (subEventName.isNotEmpty()) {
                append(", subEventName='${subEventName}'")
            }
            if (param.eventPage.isNotEmpty()) {
                append(", eventPage='${param.eventPage}'")
            }
            if (param.eventType.isNotEmpty()) {
                append(", eventType='${param.eventType}'")
            }
            if (param.eventDescription.isNotEmpty()) {
                append(", eventDescription='${param.eventDescription}'")
            }
            if (param.eventLocation.isNotEmpty()) {
                append(", eventLocation='${param.eventLocation}'")
            }

            if (param.eventStatus.isNotEmpty()) {
                append(", eventStatus='${param.eventStatus}'")
            }
            if (param.eventStatusExplain.isNotEmpty()) {
                append(", eventStatusExplain='${param.eventStatusExplain}'")
            }

            //================个体身份================
            if (param.bookUuid.isNotEmpty()) {
                append(", bookUuid='${param.bookUuid}'")
            }
            if (param.sheetListUuid.isNotEmpty()) {
                append(", sheetListUuid='${param.sheetListUuid}'")
            }
            if (param.sheetUuid.isNotEmpty()) {
                append(", sheetUuid='${param.sheetUuid}'")
            }
            if (param.scoreUuid.isNotEmpty()) {
                append(", scoreUuid='${param.scoreUuid}'")
            }
            if (param.scoreInstrument.isNotEmpty()) {
                append(", scoreInstrument='${param.scoreInstrument}'")
            }
            if (param.scoreNumber != -1) {
                append(", scoreNumber=${param.scoreNumber}")
            }
            if (param.mediaUuid.isNotEmpty()) {
                append(", mediaUuid='${param.mediaUuid}'")
            }

            //================个体状态================
            if (param.sheetSpeed != 0) {
                append(", sheetSpeed=${param.sheetSpeed}")
            }
            if (param.playSpeed != 0) {
                append(", playSpeed=${param.playSpeed}")
            }
            if (param.playDuration != 0) {
                append(", playDuration=${param.playDuration}")
            }
            if (param.metronomeStatus.isNotEmpty()) {
                append(", metronomeStatus='${param.metronomeStatus}'")
            }
            if (param.metronomeVolume != 0) {
                append(", metronomeVolume=${param.metronomeVolume}")
            }
            if (param.accidentalStatus.isNotEmpty()) {
                append(", accidentalStatus=${param.accidentalStatus}")
            }
            if (param.accStatus.isNotEmpty()) {
                append(", accStatus='${param.accStatus}'")
            }
            if (param.accType.isNotEmpty()) {
                append(", accType='${param.accType}'")
            }
            if (param.accVolume != 0) {
                append(", accVolume=${param.accVolume}")
            }
            if (param.melodyStatus.isNotEmpty()) {
                append(", melodyStatus='${param.melodyStatus}'")
            }
            if (param.melodyVolume != 0) {
                append(", melodyVolume=${param.melodyVolume}")
            }

            if (param.handsStatus.isNotEmpty()) {
                append(", handsStatus='${param.handsStatus}'")
            }
            if (param.melodyRhVolume != 0) {
                append(", melodyRhVolume=${param.melodyRhVolume}")
            }
            if (param.melodyLhVolume != 0) {
                append(", melodyLhVolume=${param.melodyLhVolume}")
            }
            if (param.pitchFollowingDuration != 0) {
                append(", pitchFollowingDuration=${param.pitchFollowingDuration}")
            }
            if (param.pitchFollowingNoteCount != 0) {
                append(", pitchFollowingNoteCount=${param.pitchFollowingNoteCount}")
            }

            if (param.practiceStartMethod.isNotEmpty()) {
                append(", practiceStartMethod='${param.practiceStartMethod}'")
            }
            if (param.practiceEndMethod.isNotEmpty()) {
                append(", practiceEndMethod='${param.practiceEndMethod}'")
            }
            if (param.practiceCriteria.isNotEmpty()) {
                append(", practiceCriteria='${param.practiceCriteria}'")
            }

            if (param.settingSpeed != 0) {
                append(", settingSpeed=${param.settingSpeed}")
            }
            if (param.practiceSpeed != 0) {
                append(", practiceSpeed=${param.practiceSpeed}")
            }
            if (param.practiceDuration != 0) {
                append(", practiceDuration=${param.practiceDuration}")
            }
            if (param.practiceOverallScore != 0) {
                append(", practiceOverallScore=${param.practiceOverallScore}")
            }

            //================VIP================
            if (productId.isNotEmpty()) {
                append(", product_key='$productId'")
            }
            if (pageEntry.isNotEmpty()) {
                append(", pageEntry='$pageEntry'")
            }
            if (paymentAmount.isNotEmpty()) {
                append(", paymentAmount='$paymentAmount'")
            }

            append(")")
        }
    }

    /**
     * An empty companion lets extensions be declared as VolcResultEventParam.Companion.fn() and
     * called as VolcResultEventParam.fn().
     */
    companion object
}
