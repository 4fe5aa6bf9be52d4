/*
 * Stores one user's beginner-task progress as a Realm object that Gson builds through
 * BeginnerTaskAdapter. Fields are private and reached through explicit getters and setters, and
 * title and subtitle are kept as JSON text that DateUtils.getLocalizedString turns into display
 * strings. Task statuses are looked up in taskList by a fixed type string. Two update methods copy
 * different field subsets from another instance, one for status data and one for the task-list
 * view, so callers choose which parts of a fresh copy replace the stored one.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter

import com.synotor.bluemango.util.DateUtils

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.internal.Keep

import java.util.Date

import org.json.JSONObject

import io.realm.annotations.PrimaryKey

@Keep
@JsonAdapter(BeginnerTaskAdapter::class)
open class BeginnerTask : RealmObject() {
    /**
     * Primary key, so Realm keeps at most one record per user uuid.
     */
    @PrimaryKey
    private var userUuid: String = ""                  //用户id
    private var isVisible: Boolean = false             //显示本列表
    private var isJoined: Boolean = false              //参与新手任务否
    private var expiredTime: String = ""               //过期时间
    private var finishedTaskCount: Int = 0             //完成任务数量
    /**
     * Stays at 4 unless total_task_count is received or the setter is called.
     */
    private var totalTaskCount: Int = 4                //任务总数
    private var remainDays: Int = 0                    //过期时间天数
    private var rewardVipDays: Int = 0                 //奖励vip时间天数
    /**
     * Starts as "{}" so that JSONObject parsing succeeds before any title is set.
     */
    private var titleML: String = "{}"                    //任务外框标题
    private var subtitleML: String = "{}"                   //任务框的副标题
    private var taskList: RealmList<BeginnerTaskItem> = RealmList()
    private var vipDaysIncreased = 0               //新手任务完成赠送的vip天数

    fun getExpiredTime() = expiredTime

    fun setExpiredTime(expiredTime: String) {
        this.expiredTime = expiredTime
    }

    /*
     * Expiry time in milliseconds, or the current time when it can't be parsed
     * */
    fun getExpiredTimeMillis(): Long {
        return (DateUtils.parseUtcDate(expiredTime) ?: Date()).time
    }

    fun getFinishedTaskCount() = finishedTaskCount

    fun setFinishedTaskCount(finishedTaskCount: Int) {
        this.finishedTaskCount = finishedTaskCount
    }

    /**
     * Returns the status of the first item whose type matches, or "" when no item matches or its
     * status is null; the two methods below follow the same pattern with other type strings.
     */
    fun getFivePracticeTaskStatus(): String {
        for (item in taskList) {
            if (item.type == "beginner_5_practice") {
                return item.status ?: ""
            }
        }
        return ""
    }

    fun getOneMoreThan90PracticeTaskStatus(): String {
        for (item in taskList) {
            if (item.type == "beginner_1_more_than_90_practice") {
                return item.status ?: ""
            }
        }
        return ""
    }

    fun getOnePracticeTaskStatus(): String {
        for (item in taskList) {
            if (item.type == "beginner_1_practice") {
                return item.status ?: ""
            }
        }
        return ""
    }

    fun getRemainDays() = remainDays

    fun setRemainDays(remainDays: Int) {
        this.remainDays = remainDays
    }

    fun getRewardVipDays() = rewardVipDays

    fun setRewardVipDays(rewardVipDays: Int) {
        this.rewardVipDays = rewardVipDays
    }

    fun getSubtitleML() = subtitleML

    fun getSubtitleString(): String {
        // Any failure, including malformed JSON, yields an empty string instead of an exception.
        return try {
            JSONObject(subtitleML).let(DateUtils::getLocalizedString)
        } catch (PrimaryKey: Throwable) {
            ""
        }
    }

    fun setSubtitleML(subtitleML: String) {
        this.subtitleML = subtitleML
    }

    fun getTaskList() = taskList

    fun setTaskList(taskList: RealmList<BeginnerTaskItem>) {
        this.taskList = taskList
    }

    fun getTitleML() = titleML

    fun setTitleML(titleML: String) {
        this.titleML = titleML
    }

    fun getTitleString(): String {
        return try {
            JSONObject(titleML).let(DateUtils::getLocalizedString)
        } catch (PrimaryKey: Throwable) {
            ""
        }
    }

    fun getTotalTaskCount() = totalTaskCount

    fun setTotalTaskCount(totalTaskCount: Int) {
        this.totalTaskCount = totalTaskCount
    }

    fun getUserUuid() = userUuid

    fun setUserUuid(userUuid: String) {
        this.userUuid = userUuid
    }

    fun getVipDaysIncreased() = vipDaysIncreased

    fun setVipDaysIncreased(vipDaysIncreased: Int) {
        this.vipDaysIncreased = vipDaysIncreased
    }

    fun isJoined() = isJoined

    fun setJoined(isJoined: Boolean) {
        this.isJoined = isJoined
    }

    fun isVisible() = isVisible

    fun setVisible(isVisible: Boolean) {
        this.isVisible = isVisible
    }

    /**
     * Copies identity, visibility, join state, expiry, counts and reward days; title, subtitle,
     * taskList and vipDaysIncreased stay as they were.
     */
    fun updateBeginnerTaskInfoOfStatus(beginnerTask: BeginnerTask) {
        userUuid = beginnerTask.userUuid
        isVisible = beginnerTask.isVisible
        isJoined = beginnerTask.isJoined
        expiredTime = beginnerTask.expiredTime
        finishedTaskCount = beginnerTask.finishedTaskCount
        totalTaskCount = beginnerTask.totalTaskCount
        remainDays = beginnerTask.remainDays
        rewardVipDays = beginnerTask.rewardVipDays
    }

    /**
     * Copies identity, counts, remain days, title, subtitle and the task list; visibility, join
     * state, expiry and reward days stay unchanged, and neither update method copies
     * vipDaysIncreased.
     */
    fun updateBeginnerTaskInfoOfTaskList(beginnerTask: BeginnerTask) {
        userUuid = beginnerTask.userUuid
        finishedTaskCount = beginnerTask.finishedTaskCount
        totalTaskCount = beginnerTask.totalTaskCount
        remainDays = beginnerTask.remainDays
        titleML = beginnerTask.titleML
        subtitleML = beginnerTask.subtitleML
        taskList = beginnerTask.taskList
    }
}
