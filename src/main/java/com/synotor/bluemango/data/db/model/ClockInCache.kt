/*
 * Stores one clock-in record as a Realm object, tagged with a type (following, practice or
 * tweedle) and an upload status, which the is* helpers compare against the companion constants.
 * The companion's toJSON combines locally accumulated per-type durations with a ClockInDetail into
 * a JSON object with snake_case keys, copying the detail's counts and status unchanged.
 */
package com.synotor.bluemango.data.db.model

import io.realm.annotations.PrimaryKey
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description: 打卡缓存
 */
@Keep
open class ClockInCache : RealmObject() {
    /**
     * Realm primary key, so each stored record needs its own uuid.
     */
    @PrimaryKey
    var uuid: String = ""
    var userUuid: String = "" // 用户 uuid
    var dateKey: String = "" // 时间
    var duration: Long = 0L // 打卡时长

    var type: String = "" // 打卡类型
    /**
     * New records start as UPLOADING until set to SUCCEED or FAILED.
     */
    var uploadStatus: String = CLOCK_IN_CACHE_UPLOAD_STATUS_UPLOADING // 上传状态

    /**
     * Each check compares against one companion constant exactly, so a type or status outside
     * those constants makes all three of its checks false.
     */
    fun isFollowing() = this.type == CLOCK_IN_CACHE_TYPE_FOLLOWING

    fun isTweedle() = this.type == CLOCK_IN_CACHE_TYPE_TWEEDLE

    fun isPractice() = this.type == CLOCK_IN_CACHE_TYPE_PRACTICE

    fun isUploading() = this.uploadStatus == CLOCK_IN_CACHE_UPLOAD_STATUS_UPLOADING

    fun isSucceed() = this.uploadStatus == CLOCK_IN_CACHE_UPLOAD_STATUS_SUCCEED

    fun isFailed() = this.uploadStatus == CLOCK_IN_CACHE_UPLOAD_STATUS_FAILED

    override fun toString(): String {
        return "ClockInCache(uuid='$uuid', userUuid='$userUuid', dateKey='$dateKey', duration=$duration, type='$type', uploadStatus='$uploadStatus')"
    }

    companion object {
        const val CLOCK_IN_CACHE_TYPE_FOLLOWING = "FOLLOWING"
        const val CLOCK_IN_CACHE_TYPE_PRACTICE = "PRACTICE"
        const val CLOCK_IN_CACHE_TYPE_TWEEDLE = "TWEEDLE"

        const val CLOCK_IN_CACHE_UPLOAD_STATUS_UPLOADING = "UPLOADING"
        const val CLOCK_IN_CACHE_UPLOAD_STATUS_SUCCEED = "SUCCEED"
        const val CLOCK_IN_CACHE_UPLOAD_STATUS_FAILED = "FAILED"

        /**
         * 合并本地时长与打卡详情生成 JSON
         */
        @Throws(JSONException::class)
        fun toJSON(
            todayDateKey: String,
            tweedleDuration: Long,
            practiceDuration: Long,
            followingDuration: Long,
            clockInDetail: ClockInDetail?
        ): JSONObject {
            // Each per-type duration adds the local amount to the detail's amount, with a null
            // detail counting as 0.
            val mergedPracticeDuration = (clockInDetail?.practiceDuration ?: 0L) + practiceDuration
            val mergedFollowingDuration = (clockInDetail?.followDuration ?: 0L) + followingDuration
            val mergedTweedleDuration = (clockInDetail?.tweedleDuration ?: 0L) + tweedleDuration
            val lastClockInDuration = clockInDetail?.userClockDuration ?: 0L
            // The total starts from the detail's userClockDuration rather than the sum of its
            // per-type durations; e.g. detail practice 100, follow 50, tweedle 20 and
            // userClockDuration 300 with local 10, 5 and 2 gives practice 110, follow 55, tweedle
            // 22 and local_total_duration 317.
            val totalDuration = lastClockInDuration + practiceDuration + followingDuration + tweedleDuration
            // A null detail leaves both ids empty and every count and status 0.
            val uuid = clockInDetail?.uuid ?: ""
            val userUuid = clockInDetail?.userUuid ?: ""
            return JSONObject().apply {
                put("uuid", uuid)
                put("user_uuid", userUuid)
                put("practice_duration", mergedPracticeDuration)
                put("follow_duration", mergedFollowingDuration)
                put("tweedle_duration", mergedTweedleDuration)
                // A null or empty detail date falls back to todayDateKey.
                put("date_key", clockInDetail?.dateKey.takeUnless { it.isNullOrEmpty() } ?: todayDateKey)
                put("assistant_lesson_duration", clockInDetail?.assistantLessonDuration ?: 0L)
                put("follow_count", clockInDetail?.followCount ?: 0)
                put("practice_count", clockInDetail?.practiceCount ?: 0)
                put("assistant_lesson_count", clockInDetail?.assistantLessonCount ?: 0)
                put("status", clockInDetail?.status ?: 0)
                put("star_count", clockInDetail?.starCount ?: 0L)
                put("local_total_duration", totalDuration)
            }
        }
    }
}
