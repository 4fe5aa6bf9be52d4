/*
 * Realm-persisted record of one clock-in session for a user and date string, holding start and end
 * timestamps, a duration, and upload status with a retry count. Each new instance gets a random
 * UUID as its primary key.
 */
package com.synotor.bluemango.data.db.model

import io.realm.RealmObject
import java.util.UUID
import io.realm.annotations.PrimaryKey

open class ClockInRecord : RealmObject() {

    @PrimaryKey
    var uuid = ""
    var userId = ""
    var dateStr = ""
    // 打卡开始时间
    var startTimestamp: Long = 0
    // 打卡结束时间
    var endTimestamp: Long = 0
    // 打卡时长
    var duration: Long = 0
    // 是否已上传
    var uploadSucceed: Boolean = false
    // 上传重试次数
    var retryTimes: Int = 0

    init {
        uuid = UUID.randomUUID().toString()
        userId = ""
        dateStr = ""
    }

    /**
     * True only when both timestamps are positive and the end is strictly later; for example,
     * start 1000 and end 1000 returns false. Duration is not checked.
     */
    fun isValidRecord(): Boolean {
        return startTimestamp > 0 && endTimestamp > 0 && endTimestamp > startTimestamp
    }


    /******************** UI ***********/
    override fun toString(): String {
        return "ClockInRecord(dateStr='$dateStr', startTimestamp=$startTimestamp, endTimestamp=$endTimestamp, duration=$duration, uploadSucceed=$uploadSucceed)"
    }
}
