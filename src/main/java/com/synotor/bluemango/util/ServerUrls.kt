/*
 * Resolves the API base URL the app talks to and hands out page and policy URLs. The base comes
 * first from a developer-mode custom URL or the local debug test switch. Next it comes from
 * overrideBaseUrl, which is filled on first use from the saved domain when that domain is a
 * candidate, and from the first candidate otherwise. getApiRoot and the policy URLs build on
 * resolveBaseUrl, so each call rereads the current user's debug and dev-mode settings. The page
 * getters delegate to BlueMangoRoutes, mostly choosing a route by DeviceUtils' restricted state,
 * and ignore their Context argument.
 */
package com.synotor.bluemango.util

import android.content.Context
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.model.LocalDebugConfig
import com.synotor.bluemango.data.db.model.LocalDevModeConfig
import com.synotor.bluemango.data.network.NetworkCheckManager
import app.data.AppRepository

/**
 * 服务端 URL 配置。
 */
object ServerUrls {
    /**
     * Lazy, so the repository is fetched from the application component only on first use, not
     * when the object initializes.
     */
    private val apiConfig = lazy { createAppSettings() }
    /**
     * Empty means not resolved yet. resolveBaseUrl fills it from the saved domain, and setBaseUrl
     * sets it to a candidate.
     */
    private var overrideBaseUrl: String = ""

    private val collectionUrl = "https://portal.example/collection"

    private val sharingUrl = "https://portal.example/sharing"

    private fun createAppSettings(): AppRepository {
        val settings = MainApplication.getInstance().component.appRepository
        return settings
    }

    private fun getAppSettings(): AppRepository {
        val settings = apiConfig.value
        return settings
    }

    fun getVipUrl(context: Context): String {
        // Unrestricted devices get the coupon list page, and all others get the main page.
        val url = if (DeviceUtils.isNotRestricted()) {
            BlueMangoRoutes.getStudentCouponListUrl()
        } else {
            BlueMangoRoutes.getStudentMainUrl()
        }
        return url
    }

    fun getCourseUrl(context: Context): String {
        val url = if (DeviceUtils.isNotRestricted()) {
            BlueMangoRoutes.getStudentLessonDiaryUrl()
        } else {
            BlueMangoRoutes.getStudentMainUrl()
        }
        return url
    }

    fun getHomeUrl(context: Context): String {
        val url = BlueMangoRoutes.getDeviceManagementUrl()
        return url
    }

    fun getAppIconUrl(context: Context): String {
        // Every branch returns the same route, so the result does not depend on device state.
        val url = when {
            DeviceUtils.isRestricted() -> BlueMangoRoutes.getAccountDeletionUrl()
            DeviceUtils.isNotRestricted() -> BlueMangoRoutes.getAccountDeletionUrl()
            else -> BlueMangoRoutes.getAccountDeletionUrl()
        }
        return url
    }

    fun getAppLogoUrl(context: Context): String {
        val url = when {
            DeviceUtils.isRestricted() -> BlueMangoRoutes.getAccusationUrl()
            DeviceUtils.isNotRestricted() -> BlueMangoRoutes.getAccusationUrl()
            else -> BlueMangoRoutes.getAccusationUrl()
        }
        return url
    }

    fun getRechargeUrl(context: Context): String {
        val url = BlueMangoRoutes.getVipUrl()
        return url
    }

    fun getHelpUrl(context: Context): String {
        val url = BlueMangoRoutes.getStudentSubjectInfoUrl()
        return url
    }

    /**
     * The base URL the app talks to now: the guest questionnaire records, the held login token and
     * the questionnaire upload are keyed by it and build their requests from it.
     */
    fun getEnvironment(): String {
        return resolveBaseUrl()
    }

    /**
     * 将基地址映射为环境展示名。
     */
    fun normalizeEnvironmentName(baseUrl: String): String {
        val envName = baseUrl.trimEnd('/')
        return if (envName in getCandidateBaseUrls()) "production" else envName
    }

    /**
     * 设置覆盖基地址，仅接受空值或候选列表中的地址。
     *
     * @param url 覆盖基地址。
     */
    fun setBaseUrl(url: String) {
        // Any other value is ignored without notice. An empty string resets to the first candidate
        // instead of clearing, so resolveBaseUrl no longer consults the saved domain afterwards.
        // The dev-mode and debug overrides still take priority.
        if (url.isEmpty() || url in getCandidateBaseUrls()) {
            val nextBaseUrl = if (url.isEmpty()) getCandidateBaseUrls()[0] else url
            overrideBaseUrl = nextBaseUrl
        }
    }

    /**
     * 按开发者模式与本地调试开关计算覆盖地址，返回 `null` 表示无需覆盖。
     */
    fun resolveOverrideUrl(debug: LocalDebugConfig, devMode: LocalDevModeConfig): String? {
        // A dev-mode custom URL wins over the test switch. If the flag is enabled but the URL is
        // empty, the check falls through to the debug switch.
        if (devMode.isCustomApiEnabled && devMode.customApiUrl.length > 0) {
            return devMode.customApiUrl
        }
        if (debug.isUseApiTest) {
            return "https://test-api.portal.example"
        }
        return null
    }

    /**
     * 读取当前用户的本地调试配置。
     */
    fun getLocalDebugConfig(): LocalDebugConfig {
        val user = getAppSettings().getCurrentUser()
        // With no logged-in user the flag is true; otherwise it follows the user's allowUseProxy.
        val allowBroadcast = user == null || user.allowUseProxy()
        return getAppSettings().getSpLocalDebugConfig(allowBroadcast)
    }

    fun getDownloadUrl(context: Context): String {
        val url = BlueMangoRoutes.getNotificationUrl()
        return url
    }

    fun getRegisterUrl(context: Context): String {
        val url = BlueMangoRoutes.getContactUsUrl()
        return url
    }

    /**
     * 返回 API 基地址候选列表。
     *
     * @return API 基地址候选列表。
     */
    fun getCandidateBaseUrls(): Array<String> {
        // A new array is built on each call. Order matters, because index 0 is the default in both
        // setBaseUrl and resolveBaseUrl.
        val urls = arrayOf(
            "https://api.alpha.example",
            "https://api.beta.example",
            "https://api.portal.example",
            "https://api.gamma.example"
        )
        return urls
    }

    /**
     * 返回包含测试与开发环境在内的完整 API 基地址列表。
     *
     * @return API 基地址列表。
     */
    fun getAllBaseUrls(): Array<String> {
        // Appends four more hosts to the candidates. setBaseUrl and normalizeEnvironmentName check
        // only the candidates, so these extra hosts are neither accepted nor named production
        // there.
        val urls = getCandidateBaseUrls() + "https://api.delta.example:14144" +
            "https://test-api.portal.example" + "https://dev-server.epsilon.example" +
            "https://staging-server.epsilon.example"
        return urls
    }

    /**
     * 返回当前生效的 API 基地址。
     *
     * @return 生效中的基地址。
     */
    fun resolveBaseUrl(): String {
        // The override is returned without touching overrideBaseUrl, so turning the debug switch
        // or the custom URL off restores the earlier base.
        val localDebug = getLocalDebugConfig()
        val override = resolveOverrideUrl(localDebug, getAppSettings().getDevModeConfig())
        if (override != null) {
            return override
        }
        if (overrideBaseUrl.isEmpty()) {
            // A saved domain outside the candidate list is replaced by the first candidate. The
            // chosen value stays cached until setBaseUrl changes it.
            val savedUrl = NetworkCheckManager.getSavedDomainUrl()
            overrideBaseUrl = if (savedUrl in getCandidateBaseUrls()) savedUrl else getCandidateBaseUrls()[0]
        }
        val resolved = overrideBaseUrl
        return resolved
    }

    fun getLoginUrl(context: Context): String {
        val url = when {
            DeviceUtils.isRestricted() -> BlueMangoRoutes.getTeacherMainUrl()
            DeviceUtils.isNotRestricted() -> BlueMangoRoutes.getStudentMainUrl()
            else -> BlueMangoRoutes.getStudentMainUrl()
        }
        return url
    }

    fun getFeedbackUrl(context: Context): String {
        val url = BlueMangoRoutes.getStudentVirtualBalanceUrl()
        return url
    }

    fun getAboutUrl(context: Context): String {
        val url = BlueMangoRoutes.getTeacherAssetUrl()
        return url
    }

    /**
     * 返回 REST API 根地址。
     */
    fun getApiRoot(): String {
        val root = resolveBaseUrl() + "/api/v1"
        return root
    }

    /**
     * 返回带结尾斜杠的 API 根地址。
     */
    fun getApiRootWithSlash(): String {
        val root = getApiRoot() + "/"
        return root
    }

    fun getServiceAgreementUrl(context: Context): String {
        val url = BlueMangoRoutes.getTeacherFundAccountUrl()
        return url
    }

    fun getH5Url(context: Context): String {
        // Restricted devices get the teacher message route, and all others the student one.
        val url = if (DeviceUtils.isRestricted()) {
            BlueMangoRoutes.getTeacherMessageUrl()
        } else {
            BlueMangoRoutes.getStudentMessageUrl()
        }
        return url
    }

    fun getChildPrivacyUrl(context: Context): String {
        val url = BlueMangoRoutes.getTeacherJoinUrl()
        return url
    }

    fun getAccountUrl(context: Context): String {
        val url = BlueMangoRoutes.getTeacherSubscriptionManagementUrl()
        return url
    }

    /**
     * 返回隐私政策地址。
     */
    fun getPrivacyPolicyUrl(): String {
        val url = when {
            // Restricted and unrestricted devices differ only in the app_name query value. Both
            // build on the currently resolved API root.
            DeviceUtils.isRestricted() -> getApiRoot() + "/privacy_policy?app_name=%s".format("bluemango_teacher")
            DeviceUtils.isNotRestricted() -> getApiRoot() + "/privacy_policy?app_name=%s".format("bluemango")
            else -> "https://portal.example/privacy?channel=%s"
        }
        return url
    }

    fun getUserPolicyUrl(context: Context): String {
        val url = when {
            DeviceUtils.isRestricted() -> BlueMangoRoutes.getTeacherScheduleUrl()
            DeviceUtils.isNotRestricted() -> BlueMangoRoutes.getStudentScheduleUrl()
            else -> BlueMangoRoutes.getStudentScheduleUrl()
        }
        return url
    }

    /**
     * 返回服务条款地址。
     */
    fun getTermsOfServiceUrl(): String {
        val url = when {
            // Follows the same branch rules as getPrivacyPolicyUrl, but uses the terms_of_service
            // path.
            DeviceUtils.isRestricted() -> getApiRoot() + "/terms_of_service?app_name=%s".format("bluemango_teacher")
            DeviceUtils.isNotRestricted() -> getApiRoot() + "/terms_of_service?app_name=%s".format("bluemango")
            else -> "https://portal.example/privacy?channel=%s"
        }
        return url
    }

    fun getLiveUrl(context: Context): String {
        val url = if (DeviceUtils.isNotRestricted()) {
            BlueMangoRoutes.getStudentLessonOrdersUrl()
        } else {
            BlueMangoRoutes.getStudentMainUrl()
        }
        return url
    }

    fun getMaterialUrl(context: Context): String {
        val url = if (DeviceUtils.isNotRestricted()) {
            BlueMangoRoutes.getStudentProfileEditUrl()
        } else {
            BlueMangoRoutes.getStudentMainUrl()
        }
        return url
    }

    fun getRewardUrl(context: Context): String {
        // Both branches return the main page, so device state does not change the result.
        val url = if (DeviceUtils.isNotRestricted()) {
            BlueMangoRoutes.getStudentMainUrl()
        } else {
            BlueMangoRoutes.getStudentMainUrl()
        }
        return url
    }

    fun getImageCdnUrl(context: Context): String {
        val url = if (DeviceUtils.isNotRestricted()) {
            BlueMangoRoutes.getFeedbackUrl()
        } else {
            BlueMangoRoutes.getStudentMainUrl()
        }
        return url
    }
}
