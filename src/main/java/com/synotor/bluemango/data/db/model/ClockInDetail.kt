/*
 * Holds one user's clock-in record for a single day as a Realm object, which is read from JSON and
 * written back out as JSON. fromJSON first lets Gson build the object (through
 * ClockInDetailTypeAdapter, via @JsonAdapter). It then sets userUuid, derives the uuid primary key
 * from userUuid and dateKey, and turns dateKey into dateTime. toJSON builds a JSONObject by hand
 * and leaves out dateTime and originJson. Because uuid is built from dateKey, dateKey must already
 * be set when generateUuid is called.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.ClockInDetailTypeAdapter
import com.synotor.bluemango.util.DateUtils
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import io.realm.annotations.PrimaryKey
import java.util.Date

@Keep
@JsonAdapter(ClockInDetailTypeAdapter::class)
open class ClockInDetail : RealmObject() {

    /**
     * Uses the form userUuid_dateKey, which fromJSON fills in through generateUuid, so each user
     * has one row per date key.
     */
    @PrimaryKey
    var uuid: String = ""

    /**
     * Starts as the time the object was created; fromJSON replaces it with the date parsed from
     * dateKey when that parse succeeds.
     */
    var dateTime: Date = Date()

    var dateKey: String = ""

    var assistantLessonCount: Int = 0
    var assistantLessonDuration: Long = 0
    var userUuid: String = ""
    var starCount: Long = 0
    var userClockDuration: Long = 0
    var sheets: RealmList<Any> = RealmList()
    var followCount: Int = 0
    var followDuration: Long = 0
    var practiceCount: Int = 0
    var practiceDuration: Long = 0
    var tweedleDuration: Long = 0

    var status: Int = 0

    /**
     * The default of 10 stays unless the parsed JSON sets target, and toJSON writes it under the
     * key target.
     */
    var target: Int = 10

    // 原始 JSON
    var originJson: String = ""

    /**
     * Each key is written explicitly rather than through Gson, so a field added to the class is
     * not emitted until a matching put is added here.
     */
    @Throws(JSONException::class)
    fun toJSON(): JSONObject {
        val json = JSONObject()
        json.put("uuid", uuid)
        json.put("practice_count", practiceCount)
        json.put("practice_duration", practiceDuration)
        json.put("follow_count", followCount)
        json.put("follow_duration", followDuration)
        json.put("date_key", dateKey)
        json.put("target", target)
        json.put("tweedle_duration", tweedleDuration)
        json.put("status", status)

        json.put("assistant_lesson_count", assistantLessonCount)
        json.put("assistant_lesson_duration", assistantLessonDuration)
        json.put("user_uuid", userUuid)
        json.put("star_count", starCount)
        json.put("user_clock_duration", userClockDuration)
        // The RealmList is converted to a JSONArray here.
        json.put("sheets", JSONArray(sheets))
        return json
    }

    companion object {

        /**
         * The userUuid argument overwrites any user_uuid value in the JSON, and uuid is always
         * recomputed, so any uuid in the payload is discarded.
         */
        fun fromJSON(userUuid: String, originJson: JSONObject, gson: Gson): ClockInDetail {
            val entity = gson.fromJson(originJson.toString(), ClockInDetail::class.java)
            entity.userUuid = userUuid
            entity.uuid = generateUuid(userUuid, entity.dateKey)
            // When parseCompactDate returns null, dateTime falls back to the current time rather
            // than the call failing.
            val parsedDate = DateUtils.parseCompactDate(entity.dateKey)
            entity.dateTime = parsedDate ?: Date()

            return entity
        }


        /**
         * The same user and date key always give the same id, PrimaryKey.g. "u1" and "k" give "u1_k".
         */
        fun generateUuid(userUuid: String, dateKey: String): String {
            return "${userUuid}_${dateKey}"
        }
    }

    /**
     * Shows userClockDuration under the label totalDuration and leaves out sheets.
     */
    override fun toString(): String {
        return "ClockInDetail(" +
                "uuid='$uuid', practiceCount=$practiceCount, " +
                "practiceDuration=$practiceDuration, " +
                "followCount=$followCount, " +
                "followDuration=$followDuration, dateKey='$dateKey', " +
                "dateTime=$dateTime, target=$target, tweedleDuration=$tweedleDuration, " +
                "status=$status, assistantLessonCount=$assistantLessonCount, " +
                "assistantLessonDuration=$assistantLessonDuration, " +
                "userUuid='$userUuid', starCount=$starCount, " +
                "totalDuration=$userClockDuration, originJson='$originJson')"
    }
}
