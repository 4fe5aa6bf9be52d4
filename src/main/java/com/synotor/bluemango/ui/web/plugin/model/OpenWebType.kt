/*
 * Maps web-page names, whether passed as strings or decoded from JSON by Gson, to in-app
 * destinations. Each constant stores its name in value, which matches its SerializedName text, so
 * the companion's string lookups and Gson decoding agree. intent builds the launch Intent for a
 * constant, and openWay says whether that destination is presented as a new screen or handled as a
 * tab. Every TABBAR constant returns a null Intent and every PRESENT constant returns a non-null
 * one. Branches that read preferences call ensureInitialized before getInstance.
 */
package com.synotor.bluemango.ui.web.plugin.model

import android.app.Activity
import android.content.Intent
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.vip.BlueMangoVipActivity
import com.synotor.bluemango.ui.vip.PurchaseActivity
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.ServerUrls
import webopen.OpenWay

/**
 * value must stay equal to the SerializedName text, because the companion predicates compare
 * incoming strings against value while Gson matches on the annotation.
 */
enum class OpenWebType(val value: String) {
    @SerializedName("vip")
    VIP("vip"),
    @SerializedName("videoChatAccount")
    VIDEO_CHAT_ACCOUNT("videoChatAccount"),
    @SerializedName("deviceManager")
    DEVICE_MANAGER("deviceManager"),
    @SerializedName("teacher")
    TEACHER("teacher"),
    @SerializedName("student")
    STUDENT("student"),
    @SerializedName("feedback")
    FEEDBACK("feedback"),
    @SerializedName("compliant")
    COMPLIANT("compliant"),
    @SerializedName("team")
    TEAM("team"),
    @SerializedName("onlineshop")
    ONLINE_SHOP("onlineshop"),
    @SerializedName("classroom")
    CLASSROOM("classroom"),
    @SerializedName("schedule")
    SCHEDULE("schedule"),
    @SerializedName("message")
    MESSAGE("message"),
    @SerializedName("creditedAccount")
    CREDIT_ACCOUNT("creditedAccount"),
    @SerializedName("notifySetting")
    NOTIFY_SETTING("notifySetting"),
    @SerializedName("deleteAccount")
    DELETE_ACCOUNT("deleteAccount"),
    /**
     * user_clock is the only constant kept out of webTypes, so isWebType and isPresentType reject
     * it and only isUserClockType accepts it.
     */
    @SerializedName("user_clock")
    USER_CLOCK("user_clock"),
    @SerializedName("custom")
    CUSTOM("custom"),
    @SerializedName("lesson")
    LESSON("lesson");

    /**
     * Returns null for the tab destinations TEAM, CLASSROOM, SCHEDULE, MESSAGE, USER_CLOCK and
     * LESSON. WebActivity intents carry a type string plus url and title extras where set, while
     * PurchaseActivity intents carry a purchase_type extra.
     */
    fun intent(activity: Activity): Intent? {
        return when (this) {
            VIP -> {
                Intent(activity, BlueMangoVipActivity::class.java)
            }
            VIDEO_CHAT_ACCOUNT -> {

                val intent = Intent(activity, PurchaseActivity::class.java)
                intent.putExtra("purchase_type", "video")
                // The explicit return leaves intent at once, which gives the same result as
                // yielding the intent as the branch value.
                return intent
            }
            DEVICE_MANAGER -> {
                // MainApplication.getInstance() is read right after, so initialization has to happen
                // first. Otherwise the preferences lookup runs against an uninitialized
                // application.
                MainApplication.ensureInitialized()
                val deviceUuid = MainApplication.getInstance().component.preferences.getDeviceUuidInSp()
                // With device uuid abc this yields the API root followed by
                // /devices?device_uuid=abc.
                val newUrl = String.format("${ServerUrls.getApiRoot()}/devices?device_uuid=%s", deviceUuid)
                Intent(activity, WebActivity::class.java).apply {
                    type = "devices"
                    putExtra("title", activity.getString(R.string.my_tabBar_device_manager))
                    putExtra("url", newUrl)
                }
            }
            TEACHER -> {
                Intent(activity, WebActivity::class.java).apply {
                    type = "teacher"
                    val title = activity.getString(R.string.teacher_page_title)
                    val url = "${ServerUrls.getApiRoot()}/teacher3?minor=3"

                    putExtra("url", url)
                    putExtra("title", title)
                }
            }
            STUDENT -> {
                Intent(activity, WebActivity::class.java).apply {
                    type = "student"
                    putExtra("url", ServerUrls.getApiRoot() + "/student_management")
                    putExtra("title", activity.getString(R.string.my_tabBar_student))
                }
            }
            FEEDBACK -> {
                MainApplication.ensureInitialized()
                val component = MainApplication.getInstance().component.preferences
                // The user id fills user_uuid and the device uuid fills device_uuid, so user u1 on
                // device d1 gives /feedbacks?version=vlogin&user_uuid=u1&device_uuid=d1 after the
                // root.
                val newUrl = String.format("${ServerUrls.getApiRoot()}/feedbacks?version=vlogin&user_uuid=%s&device_uuid=%s", component.getCurrentUserId(), component.getDeviceUuidInSp(), DateUtils.getLocaleTag(),  DateUtils.getCountryCode());
                Intent(activity, WebActivity::class.java).apply {
                    type = "feedback"
                    putExtra("title", activity.getString(R.string.practice_feedback_web_title))
                    putExtra("url", newUrl)
                }
            }
            COMPLIANT -> {
                MainApplication.ensureInitialized()
                val deviceId = MainApplication.getInstance().component.preferences.getDeviceUuidInSp()
                val title = activity.getString(R.string.my_tabBar_helpAndFeedback_Report)
                // The path is formatted on its own and then appended to the API root on the next
                // line.
                val url = String.format("/accusation?device_uuid=%s", deviceId)
                val fits =  "${ServerUrls.getApiRoot()}$url"
                Intent(activity, WebActivity::class.java).apply {
                    type = "accusation"
                    putExtra("title", title)
                    putExtra("url", fits)
                }
            }
            TEAM -> {
                null
            }
            ONLINE_SHOP -> {
                Intent(activity, PurchaseActivity::class.java).apply {
                    putExtra("purchase_type", "online_store")
                }
            }
            CLASSROOM, SCHEDULE -> {
                null
            }
            CREDIT_ACCOUNT -> {
                Intent(activity, WebActivity::class.java).apply {
                    type = "fund_account"
                    putExtra("title", activity.getString(R.string.my_tabBar_pay_account_settings))
                    // A tablet gives is_pad=1 and a phone is_pad=0, so on a tablet the URL ends
                    // /fund_account?is_pad=1&platform=android.
                    val isPad = if (ScreenHelper.isTablet()) 1 else 0
                    putExtra("url", "${ServerUrls.getApiRoot()}${String.format("/fund_account?is_pad=%d&platform=android", isPad)}")
                }
            }
            NOTIFY_SETTING -> {
                Intent(activity, WebActivity::class.java).apply {
                    type = "notification"
                    putExtra("url", ServerUrls.getApiRoot() + "/notify_settings")
                }
            }
            // CUSTOM sets only the type, with no url or title extra.
            CUSTOM -> {
                Intent(activity, WebActivity::class.java).apply {
                    type = "custom"
                }
            }
            DELETE_ACCOUNT -> {
                MainApplication.ensureInitialized()
                val userId = MainApplication.getInstance().component.preferences.getCurrentUserId()
                // User id 42 yields the API root followed by /users/42/deleteaccount/index; no
                // title extra is set.
                val newUrl = String.format("${ServerUrls.getApiRoot()}/users/%s/deleteaccount/index", userId)
                Intent(activity, WebActivity::class.java).apply {
                    type = "delete_account"
                    putExtra("url", newUrl)
                }
            }
            USER_CLOCK, MESSAGE, LESSON -> null
        }
    }

    /**
     * The when covers every constant without an else, so adding a constant fails compilation until
     * it gets a mode here and a branch in intent.
     */
    fun openWay(): OpenWay {
        return when (this) {
            VIP -> OpenWay.PRESENT
            VIDEO_CHAT_ACCOUNT -> OpenWay.PRESENT
            DEVICE_MANAGER -> OpenWay.PRESENT
            TEACHER -> OpenWay.PRESENT
            STUDENT -> OpenWay.PRESENT
            FEEDBACK -> OpenWay.PRESENT
            COMPLIANT -> OpenWay.PRESENT
            TEAM -> OpenWay.TABBAR
            ONLINE_SHOP -> OpenWay.PRESENT
            CLASSROOM -> OpenWay.TABBAR
            SCHEDULE -> OpenWay.TABBAR
            CREDIT_ACCOUNT -> OpenWay.PRESENT
            NOTIFY_SETTING -> OpenWay.PRESENT
            CUSTOM -> OpenWay.PRESENT
            DELETE_ACCOUNT -> OpenWay.PRESENT
            USER_CLOCK -> OpenWay.TABBAR
            MESSAGE -> OpenWay.TABBAR
            LESSON -> OpenWay.TABBAR
        }
    }

    companion object {
        const val WEB_TYPE_KEY = "webview_name"
        /**
         * Holds every constant except USER_CLOCK, and isWebType and isPresentType search only this
         * list.
         */
        private val webTypes = listOf(
            VIP,
            VIDEO_CHAT_ACCOUNT,
            DEVICE_MANAGER,
            TEACHER,
            STUDENT,
            FEEDBACK,
            COMPLIANT,
            TEAM,
            ONLINE_SHOP,
            CLASSROOM,
            SCHEDULE,
            MESSAGE,
            CREDIT_ACCOUNT,
            NOTIFY_SETTING,
            DELETE_ACCOUNT,
            CUSTOM,
            LESSON
        )

        private val userClockTypes = listOf(
            USER_CLOCK
        )

        fun isUserClockType(type: String): Boolean {
            // Matching is exact and case-sensitive, so User_Clock returns false.
            return userClockTypes.map { it.value }.contains(type)
        }

        fun isPresentType(type: String): Boolean {
            // A name must be in webTypes and map to PRESENT: vip returns true, team returns false
            // because it is TABBAR, and an unknown name returns false.
            return webTypes.filter { it.openWay() == OpenWay.PRESENT }.map { it.value }.contains(type)
        }

        fun isWebType(type: String): Boolean {
            // True for any of the 17 listed names, including tab names such as team; false for
            // user_clock and for unknown strings.
            return webTypes.map { it.value }.contains(type)
        }
    }
}
