/*
 * Builds the addresses of pages in a hash-routed web app for teacher, student and shared screens.
 * Most public getters hand one Route to buildUrl, which prefixes baseUrl to the route's path. A
 * few getters add a query string or build the path inline. baseUrl is worked out again on every
 * read from the local dev-mode server URL, so a changed setting applies to the next URL built. Any
 * exception while reading that setting falls back to the bundled asset address.
 */
package com.synotor.bluemango.util

import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.model.LocalDevModeConfig

object BlueMangoRoutes {

    /**
     * Each path is appended directly after the trailing '#/' of baseUrl, so paths carry no leading
     * slash and are read by the web router rather than the server.
     */
    private enum class Route(val path: String) {
        // 老师端 - 主要路由
        TEACHER_MAIN("lesson_management"),               // 老师首页/课程管理
        TEACHER_SCHEDULE("teacher/schedule"),         // 老师首页 - 日程
        TEACHER_STUDENTS("teacher/my-students"),           // 老师首页 - 我的学生
        TEACHER_MESSAGE("teacher/messages"),                // 消息中心 - 老师消息
        TEACHER_JOIN("join_us"),
        TEACHER_FUND_ACCOUNT("fund_account"),
        TEACHER_SUBSCRIPTION_MANAGEMENT("teacher/subscription_management"),
        TEACHER_TRIAL("teacher/trial_campaigns"),
        TEACHER_ASSET("income"),                  // 老师资产
        // 学生端 - 主要路由
        STUDENT_MAIN("lesson_market"),                   // 课程列表/学生首页
        STUDENT_SCHEDULE("student/schedule"),           // 学生首页 - 日程
        STUDENT_MESSAGE("student/messages"),                 // 消息中心 - 学生消息
        STUDENT_VIRTUAL_BALANCE("virtual_balance"),
        STUDENT_COUPON_LIST("coupon_list"),    // 优惠券界面 - 学生端
        STUDENT_LESSON_DIARY("student/history"), //学生课程日记
        STUDENT_SUBSCRIPTIONS("student_subscriptions"),
        STUDENT_LESSON_ORDERS("student/lesson_orders"),
        STUDENT_CLASS_GUIDE("student/lesson_guide"),
        STUDENT_LESSON_SHARING("student/lesson_sharing_settings"),
        STUDENT_SUBJECT_INFO("student/subject_info"),
        STUDENT_ONBOARDING_QUESTIONNAIRE("student/onboarding_questionnaire"),
        STUDENT_PROFILE_EDIT("profile/edit"), // 编辑资料

        // 通用路由
        DESKTOP_LOGIN_CONFIRM("desktop_login_confirm"),  // 桌面端登录确认
        NOTIFICATION("notify"),                       // 通知中心
        CONTACT_US("contact_us"),                           // 联系我们
        FEEDBACK("feedback"),                                // 反馈或建议
        ACCUSATION("accusation"),                        // 投诉或举报
        ACCOUNT_DELETION("delete_account"),   // 注销账号
        DEVICE_MANAGEMENT("device_management"),
        VIP("vip")
    }

    // 每次访问都重新读取配置
    val baseUrl: String
        get() = try {
            // 从devMode配置中获取server URL
            val config = MainApplication.getInstance().component.repository.localDevModeConfig
            // The config is fetched on every access, so nothing here is cached between calls.
            val serverUrl = config.blueMangoServerUrl
            // This logs on every URL built, because each getter reads baseUrl once.
            Logger.log("BlueMangoRoutes [DevMode]: serverUrl=$serverUrl, isEnabled=${config.isBlueMangoServerUrlEnabled}")
            // An empty server URL means there is no override, so the bundled address is returned.
            if (serverUrl.isNotEmpty()) {
                // 去掉最后一个 '/' 之后的部分，再拼接 /index.html#/
                val localUrl = serverUrl.substringBeforeLast('/') + "/index.html#/"
                Logger.log("BlueMangoRoutes: using devMode config URL: $localUrl")
                localUrl
            } else {
                // 使用默认值
                Logger.log("BlueMangoRoutes: using default URL: https://appassets.androidplatform.net/bluemango/index.html#/")
                "https://appassets.androidplatform.net/bluemango/index.html#/"
            }
        } catch (e: Exception) {
            // 异常时使用默认值
            Logger.logException(e, "BlueMangoRoutes: exception, using default URL")
            "https://appassets.androidplatform.net/bluemango/index.html#/"
        }

    fun getTeacherAssetUrl(): String {
        return buildUrl(Route.TEACHER_ASSET)
    }

    fun getTeacherFundAccountUrl(): String {
        return buildUrl(Route.TEACHER_FUND_ACCOUNT)
    }

    fun getTeacherJoinUrl(): String {
        return buildUrl(Route.TEACHER_JOIN)
    }

    fun getTeacherSubscriptionManagementUrl(): String {
        return buildUrl(Route.TEACHER_SUBSCRIPTION_MANAGEMENT)
    }

    fun getTeacherTrialUrl(): String {
        return buildUrl(Route.TEACHER_TRIAL)
    }

    fun getVipUrl(): String {
        return buildUrl(Route.VIP)
    }
    fun getAccountDeletionUrl(): String {
        return buildUrl(Route.ACCOUNT_DELETION)
    }

    fun getAccusationUrl(): String {
        return buildUrl(Route.ACCUSATION)
    }

    fun getStudentMainUrl(): String {
        return buildUrl(Route.STUDENT_MAIN)
    }

    fun getTeacherMainUrl(): String {
        return buildUrl(Route.TEACHER_MAIN)
    }

    fun getContactUsUrl(): String {
        return buildUrl(Route.CONTACT_US)
    }

    /**
     * The request_uuid query comes after the hash route, so only the web page sees it. The value
     * is inserted exactly as passed in.
     */
    fun getDesktopLoginConfirmUrl(requestUuid: String): String {
        return "${buildUrl(Route.DESKTOP_LOGIN_CONFIRM)}?request_uuid=$requestUuid"
    }

    fun getDeviceManagementUrl(): String {
        return buildUrl(Route.DEVICE_MANAGEMENT)
    }

    fun getFeedbackUrl(): String {
        return buildUrl(Route.FEEDBACK)
    }

    fun getStudentLessonSharingUrl(): String {
        return buildUrl(Route.STUDENT_LESSON_SHARING)
    }

    fun getStudentMessageUrl(): String {
        return buildUrl(Route.STUDENT_MESSAGE)
    }

    fun getTeacherMessageUrl(): String {
        return buildUrl(Route.TEACHER_MESSAGE)
    }

    fun getStudentOnboardingQuestionnaireUrl(): String {
        // The questionnaire URL always carries mode=new_user in the hash query.
        return "${buildUrl(Route.STUDENT_ONBOARDING_QUESTIONNAIRE)}?mode=new_user"
    }

    fun getNotificationUrl(): String {
        return buildUrl(Route.NOTIFICATION)
    }

    fun getStudentScheduleUrl(): String {
        return buildUrl(Route.STUDENT_SCHEDULE)
    }

    fun getTeacherScheduleUrl(): String {
        return buildUrl(Route.TEACHER_SCHEDULE)
    }

    fun getStudentCouponListUrl(): String {
        return buildUrl(Route.STUDENT_COUPON_LIST)
    }
    
    /**
     * This is built from baseUrl directly because the lesson id sits inside the path rather than
     * matching a fixed Route. For example, id abc gives the base followed by
     * lesson/abc/detail?mode=enroll.
     */
    fun getLessonDetailUrl(lessonUuid: String): String {
        return "${baseUrl}lesson/$lessonUuid/detail?mode=enroll"
    }

    fun getStudentLessonDiaryUrl(): String {
        return buildUrl(Route.STUDENT_LESSON_DIARY)
    }

    fun getStudentLessonOrdersUrl(): String {
        return buildUrl(Route.STUDENT_LESSON_ORDERS)
    }

    fun getStudentProfileEditUrl(): String {
        return buildUrl(Route.STUDENT_PROFILE_EDIT)
    }

    fun getStudentSubjectInfoUrl(): String {
        return buildUrl(Route.STUDENT_SUBJECT_INFO)
    }

    fun getStudentSubscriptionsUrl(): String {
        return buildUrl(Route.STUDENT_SUBSCRIPTIONS)
    }

    fun getStudentVirtualBalanceUrl(): String {
        return buildUrl(Route.STUDENT_VIRTUAL_BALANCE)
    }

    fun getTeacherStudentsUrl(): String {
        return buildUrl(Route.TEACHER_STUDENTS)
    }

    private fun buildUrl(route: Route): String {
        return "$baseUrl${route.path}"
    }
}
