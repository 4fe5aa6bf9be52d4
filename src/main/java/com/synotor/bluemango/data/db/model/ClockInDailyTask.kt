/*
 * Holds one daily clock-in task as a Realm record, and hands its JSON conversion to
 * ClockInDailyTaskAdapter through @JsonAdapter. The @SerializedName value on each field gives the
 * JSON key it is paired with. Rows are keyed by taskUuid, so two tasks with the same taskUuid
 * cannot be stored as separate rows.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.data.db.adapter.ClockInDailyTaskAdapter
import io.realm.RealmObject
import io.realm.internal.Keep
import io.realm.annotations.PrimaryKey

@Keep
@JsonAdapter(ClockInDailyTaskAdapter::class)
open class ClockInDailyTask : RealmObject() {

    @Expose
    @SerializedName("uuid")
    var uuid: String = ""

    @Expose
    @SerializedName("user_uuid")
    var userUuid: String = ""

    /**
     * The Realm primary key is taskUuid, not uuid, so taskUuid must be unique across stored tasks.
     */
    @Expose
    @SerializedName("task_uuid")
    @PrimaryKey
    var taskUuid: String = ""

    @Expose
    @SerializedName("type")
    var type: String = ""

    @Expose
    @SerializedName("status")
    var status: String = ""

    @Expose
    @SerializedName("date")
    var date: String = ""

    @Expose
    @SerializedName("title_ML")
    var titleML: String = ""

    @Expose
    @SerializedName("progress")
    var progress: Int = 0

    /**
     * progress is counted against totalProgress, and both start at 0 until they are set.
     */
    @Expose
    @SerializedName("total_progress")
    var totalProgress: Int = 0

    @Expose
    @SerializedName("reward_ML")
    var rewardML: String = ""

    @Expose
    @SerializedName("reward_gem_count")
    var rewardGemCount: Int = 0

    @Expose
    @SerializedName("progress_icon_url")
    var progressIconUrl: String = ""

    @Expose
    @SerializedName("box_img_url")
    var boxImgUrl: String = ""

    @Expose
    @SerializedName("need_show")
    var needShow: Boolean = false

    @Expose
    @SerializedName("help_info_ML")
    var helpInfoML: String = ""

    var originJson: String = ""

    /**
     * Prints only taskUuid, originJson and needShow, so the other fields never appear in log
     * output.
     */
    override fun toString(): String {
        return "ClockInDailyTask(" +
                "taskUuid='$taskUuid', originJson='$originJson', needShow=$needShow)"
    }
}
