/*
 * Holds live-room settings that are built either from a Gson JsonObject of server keys or from a
 * Parcel, and exported to an org.json JSONObject through toJson. The Gson constructor and toJson
 * use the same snake_case keys, so a toJson result fed back through Gson sets every field. The
 * Parcel path carries only resolution and resolutionLevel, and every other field comes back at its
 * default after parceling. firstInstrument reads the first entry of tweedleInstruments.
 */
package com.synotor.bluemango.ui.liveroom.model.parcelable

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import app.logging.Logger

import androidx.annotation.Keep
import annotations.PropertyMarker

import com.google.gson.JsonObject

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Config() : Parcelable {

    @PropertyMarker
    var resolution: Int = 720
    var resolutionLevel = "medium"
    var screenshotInterval = 300
    var ongoingInterval = 60
    /**
     * Kept as an org.json array so toJson can embed it directly; the Gson constructor converts
     * into this type.
     */
    var tweedleInstruments = JSONArray()
    var isPlaybackEnable = false
    var needScreenshot = false
    var needFaceDetect = false
    var isBeautyOn = false
    var isZegoImOn = false
    var checkNetwork = false
    var isTweedleOn = false
    var isEnableReset = false

    @Throws(JSONException::class)
    fun firstInstrument(): String? {
        // Returns the first element only if it is a non-empty String: ["piano"] gives "piano",
        // while [""], [3] or an empty array give null.
        return if (tweedleInstruments.length() > 0) {
            val inst = tweedleInstruments[0]
            if (inst is String && !TextUtils.isEmpty(inst)) inst else null
        } else null
    }

    fun toJson(): JSONObject {
        val o = JSONObject()
        o.put("resolution", resolution)
        o.put("resolution_level", resolutionLevel)
        o.put("is_playback_enable", isPlaybackEnable)
        o.put("is_screenshot", needScreenshot)
        o.put("screenshot_interval", screenshotInterval)
        o.put("is_face_recognition_enable", needFaceDetect)
        o.put("is_beauty_on", isBeautyOn)
        o.put("is_zego_im_on", isZegoImOn)
        o.put("check_network", checkNetwork)
        o.put("is_tweedle_on", isTweedleOn)
        o.put("is_enable_classroom_reset", isEnableReset)
        o.put("ongoing_interval", ongoingInterval)
        o.put("tweedle_instrument", tweedleInstruments)
        return o
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // Two values are written, and the parcel constructor must read them back in this same
        // order.
        parcel.writeInt(resolution)
        parcel.writeString(resolutionLevel)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        resolution = parcel.readInt()
        // A null string falls back to the same "medium" default the field starts with.
        resolutionLevel = parcel.readString() ?: "medium"
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<Config> {
        override fun createFromParcel(parcel: Parcel): Config {
            return Config(parcel)
        }

        override fun newArray(size: Int): Array<Config?> {
            return arrayOfNulls(size)
        }
    }

    constructor(configJson: JsonObject) : this() {
        // Each key is optional, and an absent key leaves the field default in place: a JSON
        // without "resolution" keeps 720.
        if (configJson.has("resolution")) {
            // has only checks that the key exists, so a present key whose value asInt cannot
            // convert makes this line throw instead of keeping the default.
            resolution = configJson.get("resolution").asInt
        }
        if (configJson.has("resolution_level")) {
            resolutionLevel = configJson.get("resolution_level").asString
        }
        if (configJson.has("is_playback_enable")) {
            isPlaybackEnable = configJson.get("is_playback_enable").asBoolean
        }
        if (configJson.has("is_screenshot")) {
            needScreenshot = configJson.get("is_screenshot").asBoolean
        }
        if (configJson.has("screenshot_interval")) {
            screenshotInterval = configJson.get("screenshot_interval").asInt
        }
        if (configJson.has("is_face_recognition_enable")) {
            needFaceDetect = configJson.get("is_face_recognition_enable").asBoolean
        }
        if (configJson.has("is_beauty_on")) {
            isBeautyOn = configJson.get("is_beauty_on").asBoolean
        }
        if (configJson.has("is_zego_im_on")) {
            isZegoImOn = configJson.get("is_zego_im_on").asBoolean
        }
        if (configJson.has("check_network")) {
            checkNetwork = configJson.get("check_network").asBoolean
        }
        if (configJson.has("is_tweedle_on")) {
            isTweedleOn = configJson.get("is_tweedle_on").asBoolean
        }
        if (configJson.has("is_enable_classroom_reset")) {
            isEnableReset = configJson.get("is_enable_classroom_reset").asBoolean
        }
        if (configJson.has("ongoing_interval")) {
            ongoingInterval = configJson.get("ongoing_interval").asInt
        }
        if (configJson.has("tweedle_instrument")) {
            // asJsonArray throws if the value is not an array; the Gson array is then serialized
            // and parsed again to become an org.json JSONArray.
            val instArray = configJson.get("tweedle_instrument").asJsonArray
            val jsonArray = JSONArray(instArray.toString())
            Logger.info("instArray = $jsonArray")
            tweedleInstruments = jsonArray
        }
    }
}
