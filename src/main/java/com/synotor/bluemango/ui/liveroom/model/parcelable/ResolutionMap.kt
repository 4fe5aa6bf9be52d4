/*
 * Bundles three pairs of resolution values, one for each quality level, and carries them between
 * Android components as a Parcelable. Each slot starts from Resolution.defaultInstance for its
 * level. initByJsonStr parses text and passes the object to initByJson, which replaces only the
 * levels whose keys are present, using Resolution.getByJson. getResolution picks a slot by level
 * string. Writing and reading the parcel both use the fixed order high, medium, low, so the two
 * must change together.
 */
package com.synotor.bluemango.ui.liveroom.model.parcelable

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class ResolutionMap(): Parcelable {
    var high: Resolution = Resolution.defaultInstance(Resolution.LEVEL_HIGH)
    var medium: Resolution = Resolution.defaultInstance(Resolution.LEVEL_MEDIUM)
    var low: Resolution = Resolution.defaultInstance(Resolution.LEVEL_LOW)

    constructor(parcel: Parcel) : this() {
        // Reads must follow the high, medium, low order of writeToParcel; a null entry falls back
        // to the level default, so no slot is left empty.
        high = parcel.readTypedObject(Resolution)?: Resolution.defaultInstance(Resolution.LEVEL_HIGH)
        medium = parcel.readTypedObject(Resolution)?: Resolution.defaultInstance(Resolution.LEVEL_MEDIUM)
        low = parcel.readTypedObject(Resolution)?: Resolution.defaultInstance(Resolution.LEVEL_LOW)
    }

    /**
     * Any string other than the high or low constants, including an empty or misspelled one,
     * returns the medium slot.
     */
    fun getResolution(level: String): Resolution {
        return when(level){
            Resolution.LEVEL_HIGH -> high
            Resolution.LEVEL_LOW -> low
            else -> medium
        }
    }

    override fun toString(): String {
        return "ResolutionMap(high=$high, medium=$medium, low=$low)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedObject(high, 0)
        parcel.writeTypedObject(medium, 0)
        parcel.writeTypedObject(low, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is both the Parcelable creator and the JSON factory.
     */
    @Keep
    companion object CREATOR : Parcelable.Creator<ResolutionMap> {

        /**
         * Absent keys keep their defaults, so an empty object gives all three defaults; a key
         * whose value is not a JSON object makes asJsonObject throw.
         */
        fun initByJson(resolutionJsonList: JsonObject): ResolutionMap{
            val resolution = ResolutionMap()
            if(resolutionJsonList.has(Resolution.LEVEL_HIGH)){
                resolution.high= Resolution.getByJson(Resolution.LEVEL_HIGH, resolutionJsonList.get(Resolution.LEVEL_HIGH).asJsonObject)
            }
            if(resolutionJsonList.has(Resolution.LEVEL_MEDIUM)){
                resolution.medium= Resolution.getByJson(Resolution.LEVEL_MEDIUM, resolutionJsonList.get(Resolution.LEVEL_MEDIUM).asJsonObject)
            }
            if(resolutionJsonList.has(Resolution.LEVEL_LOW)){
                resolution.low= Resolution.getByJson(Resolution.LEVEL_LOW, resolutionJsonList.get(Resolution.LEVEL_LOW).asJsonObject)
            }
            return resolution
        }

        fun initByJsonStr(jsonStr: String): ResolutionMap{
            val jsonObject = JsonParser().parse(jsonStr).asJsonObject
            return initByJson(jsonObject)
        }

        override fun createFromParcel(parcel: Parcel): ResolutionMap {
            return ResolutionMap(parcel)
        }

        override fun newArray(size: Int): Array<ResolutionMap?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Holds one integer for camera video and one for screen sharing.
     */
    class Resolution(): Parcelable{
        var video = 480
        // Screen sharing never goes below 480
        var screenShare = 1080
            get() = Math.max(480, field)

        constructor(parcel: Parcel) : this() {
            video = parcel.readInt()
            screenShare = parcel.readInt()
        }

        constructor(video: Int, screenShare: Int) : this(){
            this.video = video
            this.screenShare = screenShare
        }

        /**
         * Compares screenShare through its getter, so Resolution(270, 270) equals Resolution(270,
         * 480) because both read 480.
         */
        override fun equals(other: Any?): Boolean {
            if(other is Resolution){
                if(video == other.video && screenShare == other.screenShare){
                    return true
                }
            }
            return false
        }

        override fun toString(): String {
            return "Resolution(video=$video, screenShare=$screenShare)"
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(video)
            // Writes the getter value, so a parceled copy holds the floored number in its field: a
            // stored 270 arrives as 480.
            parcel.writeInt(screenShare)
        }

        override fun describeContents(): Int {
            return 0
        }

        @Keep
        companion object CREATOR : Parcelable.Creator<Resolution> {
            private const val KEY_VIDEO = "video"
            private const val KEY_SCREEN_SHARE = "screen_share"
            const val LEVEL_HIGH = "high"
            const val LEVEL_MEDIUM = "medium"
            const val LEVEL_LOW = "low"

            /**
             * An unknown level string gets the same 360/360 pair as medium.
             */
            fun defaultInstance(level: String): Resolution{
                return when(level){
                    // Stores 270 for screen share, but the getter reports 480.
                    LEVEL_LOW -> Resolution(270, 270)
                    LEVEL_HIGH -> Resolution(720, 720)
                    LEVEL_MEDIUM -> Resolution(360, 360)
                    else -> Resolution(360, 360)
                }
            }

            fun getByJson(level: String, resolutionJson: JsonObject): Resolution{
                // Starts from the level's defaults, so a JSON entry with only "video" keeps the
                // default screen share; a present key whose value is not a number makes asInt
                // fail.
                val resolution = defaultInstance(level)
                if (resolutionJson.has(KEY_VIDEO)) {
                    resolution.video = resolutionJson.get(KEY_VIDEO).asInt
                }
                if (resolutionJson.has(KEY_SCREEN_SHARE)) {
                    resolution.screenShare = resolutionJson.get(KEY_SCREEN_SHARE).asInt
                }
                return resolution
            }

            override fun createFromParcel(parcel: Parcel): Resolution {
                return Resolution(parcel)
            }

            override fun newArray(size: Int): Array<Resolution?> {
                return arrayOfNulls(size)
            }
        }
    }
}
