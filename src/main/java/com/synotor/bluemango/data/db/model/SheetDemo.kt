/*
 * Holds one Realm-stored demo media item that belongs to a sheet, with Gson conversion handled by
 * SheetDemoTypeAdapter. Most details live inside the `data` JSON string rather than in their own
 * columns. Each getter parses that string again through dataJSONObject and reads one key, falling
 * back to an empty default. The like setters edit the parsed copy and write the whole string back.
 * The `type` string decides whether the demo is treated as audio or video.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.SheetDemoTypeAdapter
import com.synotor.bluemango.util.DateUtils
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.Keep
import app.logging.Logger
import org.json.JSONObject
import java.util.Date
import java.util.UUID

@Keep
@JsonAdapter(SheetDemoTypeAdapter::class)
open class SheetDemo : RealmObject() {

    /**
     * These values are compared against `type` by isAudio and isVideo.
     */
    companion object {
        const val MEDIA_TYPE_AUDIO_AND_VIDEO = "audio_video"
        private const val MEDIA_TYPE_AUDIO = "audio"
        private const val MEDIA_TYPE_VIDEO = "video"
    }

    @PrimaryKey
    var uuid: String

    var mediaUuid: String = ""

    var sheetUuid: String = ""

    var parts: String = ""

    var type: String = ""

    var mtime: Date? = null

    // the "display_title_ML" object of data, as a JSON string
    private val displayTitleML: String
        get() {
            return dataJSONObject.optJSONObject("display_title_ML")?.toString() ?: ""
        }

    var data: String = "" // raw JSON string, parsed by dataJSONObject

    var alignFiles: String = ""

    var mediaAlignQiniuId: String = ""

    var isSheetMediaAligned : Boolean = false

    private val dataJSONObject: JSONObject
        get() {
            // The string is parsed again on every access, so edits to the returned object are lost
            // unless they are written back into `data`. Empty or malformed `data` gives a new
            // empty object, so the getters return their defaults instead of throwing.
            return kotlin.runCatching {
                JSONObject(data)
            }.getOrDefault(JSONObject())
        }

    var speed: Float = 0.0f

    var thumbAvatar: String = ""

    var errorMeasureCount = -1

    /**
     * This runs for every instance, so each new object gets its own random primary key.
     */
    init {
        // if no 'speed' attribute, default = `1.0`
        this.uuid = UUID.randomUUID().toString()
        this.mediaUuid = ""
        this.sheetUuid = ""
        this.parts = ""
        this.type = ""
        this.data = ""
        this.alignFiles = ""
        this.mediaAlignQiniuId = ""

        speed = 1.0f
        thumbAvatar = ""
        errorMeasureCount = -1
    }

    fun getDesc(): String {
        return dataJSONObject.optString("desc")
    }

    fun getDisplayTitle(): String {
        return kotlin.runCatching {
            // Throwing here sends control to getOrElse. A missing title, invalid JSON or an
            // exception from DateUtils all end up as "".
            if (displayTitleML.isEmpty()) throw IllegalArgumentException("displayTitleML is null or empty")
            DateUtils.getLocalizedString(JSONObject(displayTitleML))
        }.getOrElse { return@getOrElse "" }
    }

    fun getAssistant(): JSONObject? {
        return dataJSONObject.optJSONObject("assistant")
    }

    fun getSupportScoreIds() : List<String> {
        // The string is split on commas with no trimming. "a,b" gives [a, b], "a, b" gives [a, "
        // b"], and an empty `parts` gives a one-element list holding "".
        return this.parts.split(",")
    }

    fun setLikeNum(likeNum: Int) {
        // This is a read-modify-write. With data "{}", setLikeNum(3) stores {"likes":3}. If `data`
        // did not parse, it is replaced by an object holding only this key.
        val json = dataJSONObject
        json.put("likes", likeNum)
        this.data = json.toString()
    }

    fun setIsLiked(isLiked: Boolean) {
        val json = dataJSONObject
        json.put("liked", isLiked)
        this.data = json.toString()
    }

    fun getUploadUuid(): String {
        val uploadObject = dataJSONObject.optJSONObject("uploader")
        // Returns "" when `uploader` is absent or has no uuid.
        return uploadObject?.optString("uuid", "") ?: ""
    }

    fun getUploaderName(): String {
        val uploadObject = dataJSONObject.optJSONObject("uploader")
        return uploadObject?.optString("display_name", "") ?: ""
    }

    fun getAssistantUuid(): String {
        return getAssistant()?.optString("uuid") ?: ""
    }

    fun getLiked(): Boolean {
        return dataJSONObject.optBoolean("liked")
    }

    fun getLikes(): Int {
        // optInt gives 0 for a missing or non-numeric value, just as getLiked gives false.
        return dataJSONObject.optInt("likes")
    }

    fun getMediaUrl(): String {
        return dataJSONObject.optString("media_url")
    }

    fun getMediaCoverUrl(): String {
        return dataJSONObject.optString("media_cover_url")
    }
    fun getMediaAlignUrl(): String {
        return dataJSONObject.optString("media_align_url")
    }

    /**
     * Only mediaAlignQiniuId is compared, and both ids are logged at error level.
     */
    fun areAlignFileTheSame(o1: SheetDemo) : Boolean {
        val thisId = mediaAlignQiniuId
        val o1Id = o1.mediaAlignQiniuId
        Logger.e("thisId = ${thisId}, o1Id = ${o1Id}")
        return thisId == o1Id
    }

    /**
     * Any `type` other than the audio value falls to DEMO_VIDEO, including empty and the combined
     * audio-video value.
     */
    fun getDemoType(): SheetDemoType {
        return if (isAudio()) {
            SheetDemoType.DEMO_AUDIO
        } else {
            SheetDemoType.DEMO_VIDEO
        }
    }

    fun isAudio(): Boolean {
        return type.isNotEmpty() && type == MEDIA_TYPE_AUDIO
    }

    fun isVideo(): Boolean {
        return type.isNotEmpty() && type == MEDIA_TYPE_VIDEO
    }

    fun isThisSheetDemoMedia(mediaUuid: String) = mediaUuid == this.mediaUuid
    /**
     * A null id never matches, because `uuid` is non-null.
     */
    fun isThisSheetDemo(demoUuid: String?) : Boolean {
        return demoUuid == this.uuid
    }

    override fun toString(): String {
        return "SheetDemo(uuid='$uuid', mediaUuid='$mediaUuid', sheetUuid='$sheetUuid', type='$type', uploader='${getUploaderName()}', displayTitleML='${displayTitleML}', data = '$data')"
    }

}
