/*
 * Holds one non-stop clock-in challenge as a Realm object: its length in minutes, the allowed
 * interruption in seconds, the experience reward and the result. The status string takes the
 * values of ClockInNonStopStatus, and updateChallengeStatus copies the isSuccess flag into it, so
 * isSuccess must be set first. On a managed Realm object that call must run inside a write
 * transaction.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.internal.Keep

import io.realm.annotations.PrimaryKey

@Keep
open class ClockInUserNonStop : RealmObject() {

    @PrimaryKey
    @SerializedName("uuid")
    @Expose
    var uuid: String = ""

    @SerializedName("user_uuid")
    @Expose
    var userUuid: String = ""

    @SerializedName("date")
    @Expose
    var date: String = ""

    @SerializedName("challenge_minutes")
    @Expose
    var challengeMinutes: Int = 0

    @SerializedName("allow_interruption_sec")
    @Expose
    var allowInterruptionSec: Int = 0

    @SerializedName("display_interruption_sec")
    @Expose
    var displayInterruptionSec: Int = 0

    @SerializedName("reward_exp")
    @Expose
    var rewardExp: Int = 0

    @SerializedName("status")
    @Expose
    var status: String = ""

    @SerializedName("is_success")
    @Expose
    var isSuccess = false

    @Keep
    enum class ClockInNonStopStatus(val status: String) {
        CREATED("created"),
        SUCCESS("success"),
        FAILED("failed")
    }

    /** 这次挑战是否结束 */
    fun isChallengeFinished() = status != ClockInNonStopStatus.CREATED.status

    /**
     * The result comes from isSuccess alone, so this never returns CREATED, and an unfinished
     * challenge reads as FAILED.
     */
    fun getChallengeStatus(): ClockInNonStopStatus {
        return if (isSuccess) ClockInNonStopStatus.SUCCESS else ClockInNonStopStatus.FAILED
    }

    fun updateChallengeStatus() {
        status = if (isSuccess) ClockInNonStopStatus.SUCCESS.status else ClockInNonStopStatus.FAILED.status
    }

    override fun toString(): String {
        return "ClockInNonStop(uuid='$uuid', userUuid='$userUuid', date='$date', challengeMinutes=$challengeMinutes, allowInterruptionSec=$allowInterruptionSec, displayInterruptionSec=$displayInterruptionSec, rewardExp=$rewardExp, status='$status', isSuccess=$isSuccess)"
    }

}
