/*
 * Stores one continuous clock-in challenge as a Realm row, which Gson reads and writes through a
 * custom type adapter. The raw payload is kept in originJson beside the parsed fields.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.data.db.adapter.ClockInContinuousChallengeAdapter

import io.realm.RealmObject
import io.realm.internal.Keep

import io.realm.annotations.PrimaryKey

@Keep
@JsonAdapter(ClockInContinuousChallengeAdapter::class)
open class ClockInContinuousChallenge : RealmObject() {
    companion object {
        /**
         * A fixed challengeId value that callers can compare against a stored challenge.
         */
        const val CLOCK_IN_CONTINUOUS_CHALLENGE_ID_30 = "USER_CLOCK_CONTINUOUS_30_DAY"
    }

    @PrimaryKey
    var uuid: String

    @Expose
    @SerializedName("challenge_id")
    var challengeId: String

    @Expose
    @SerializedName("target_continuous_count")
    var targetContinuousCount: Int = 0

    @Expose
    @SerializedName("desc_ML")
    var descML: String

    @Expose
    @SerializedName("title_ML")
    var titleML: String

    @Expose
    @SerializedName("content_ML")
    var contentML: String

    @Expose
    @SerializedName("user_uuid")
    var userUuid: String

    /**
     * The JSON key is "stated" while the property is staged, so renaming either one breaks the
     * mapping.
     */
    @Expose
    @SerializedName("stated")
    var staged: String

    var originJson: String

    init {
        uuid = ""
        challengeId = ""
        userUuid = ""
        staged = ""
        descML = ""
        titleML = ""
        contentML = ""
        originJson = ""
    }

    override fun toString(): String {
        return "ClockInContinuousChallenge(uuid='$uuid', originJson='$originJson')"
    }
}
