/*
 * A VideoChat subtype carrying lesson-only fields. LessonAdapter builds it from JSON, and it is
 * passed between components as a Parcelable. The parcel constructor reads the superclass part
 * first and then each field in exactly the order writeToParcel writes them, so both must change
 * together. The nested types hold audio-processing codes and an observer type.
 */
package com.synotor.bluemango.ui.liveroom.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.ui.liveroom.model.parcelable.LessonInfo

@JsonAdapter(LessonAdapter::class)
class Lesson : VideoChat, Parcelable {

    //课堂主人 uuid
    var ownerUuid: String = ""

    //班级uuid
    var teamUuid: String = ""

    //课堂类型
    var type: String = ""

    //监听者
    var observer: Observer? = null

    //服务器时间
    var serverTime: Long = 0L

    /**
     * Filled by LessonAdapter from the JSON trace_id. It is not part of toString.
     */
    var entryTraceId: String? = null

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        // orEmpty turns a null string from the parcel into "", which keeps these fields non-null.
        ownerUuid = parcel.readString().orEmpty()
        teamUuid = parcel.readString().orEmpty()
        type = parcel.readString().orEmpty()
        // If the parcel held a null LessonInfo, a new default LessonInfo is used instead.
        lessonInfo = parcel.readTypedObject(LessonInfo.CREATOR) ?: LessonInfo()
        serverTime = parcel.readLong()
        entryTraceId = parcel.readString()
    }

    /**
     * Maps a switch to one of two codes. For example, with TRTCAudioConfig.DEFAULT,
     * aec.getAudioConfigValue(false) returns 60, and getAudioConfigValue(true) returns 100.
     */
    @Keep
    data class AudioConfig(val on: Int, val off: Int) {
        /**
         * @param enabled 是否开启
         * @return 开关的状态码
         */
        fun getAudioConfigValue(enabled: Boolean): Int = if (enabled) on else off
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<Lesson> {
        override fun createFromParcel(parcel: Parcel): Lesson {
            return Lesson(parcel)
        }

        override fun newArray(size: Int): Array<Lesson?> {
            return arrayOfNulls(size)
        }
    }

    @Keep
    data class TRTCAudioConfig(
        val aec: AudioConfig, // Acoustic echo cancellation
        val ans: AudioConfig, // audio noise suppression
        val agc: AudioConfig, // Automatic Gain Control
    ) {
        @Keep
        companion object {
            val DEFAULT = TRTCAudioConfig(
                aec = AudioConfig(on = 100, off = 60),
                ans = AudioConfig(on = 60, off = 40),
                agc = AudioConfig(on = 100, off = 0))
        }
    }

    @Keep
    class Observer() {
        var type: String = ""
    }

    override fun toString(): String {
        return "Lesson(ownerUuid='$ownerUuid', teamUuid='$teamUuid', type='$type', observer=$observer, serverTime=$serverTime), videoChat = ${super.toString()}"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * observer is not written to the parcel, so a Lesson rebuilt from a parcel has observer set to
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(ownerUuid)
        parcel.writeString(teamUuid)
        parcel.writeString(type)
        parcel.writeTypedObject(lessonInfo, 0)
        parcel.writeLong(serverTime)
        parcel.writeString(entryTraceId)
    }
}
