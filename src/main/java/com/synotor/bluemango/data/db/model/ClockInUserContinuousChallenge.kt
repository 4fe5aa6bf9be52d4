/*
 * Stores one user's progress in a continuous clock-in challenge as a Realm object, with Gson key
 * names on its fields and JSON conversion handed to the adapter named in @JsonAdapter. uuid is the
 * primary key, so saving a record with an existing uuid targets the same row.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.data.db.adapter.ClockInUserContinuousChallengeAdapter

import io.realm.RealmObject
import io.realm.internal.Keep

import io.realm.annotations.PrimaryKey

@JsonAdapter(ClockInUserContinuousChallengeAdapter::class)
@Keep
open class ClockInUserContinuousChallenge : RealmObject() {
    @PrimaryKey
    @SerializedName("uuid")
    @Expose
    var uuid: String = ""
    @SerializedName("challenge_id")
    @Expose
    var challengeId: String = ""
    @SerializedName("user_uuid")
    @Expose
    var userUuid: String = ""
    @SerializedName("start_date")
    @Expose
    var startDate: String = ""
    @SerializedName("last_clock_date")
    @Expose
    var lastClockDate: String = ""
    /**
     * Both counts default to 0 until set from JSON or code, and nothing in this class checks
     * continuousCount against targetContinuousCount.
     */
    @SerializedName("continuous_count")
    @Expose
    var continuousCount: Int = 0
    @SerializedName("target_continuous_count")
    @Expose
    var targetContinuousCount: Int = 0
    @SerializedName("status")
    @Expose
    var status: String = ""
    @SerializedName("staged")
    @Expose
    var staged: String = ""
    @SerializedName("desc_ML")
    @Expose
    var descML: String = ""
    @SerializedName("title_ML")
    @Expose
    var titleML: String = ""
    /**
     * originJson is the only field here with no Gson annotations.
     */
    var originJson: String = ""

    override fun toString(): String {
        return "ClockInUserContinuousChallenge(userUuid='$userUuid', originJson='$originJson')"
    }
}
