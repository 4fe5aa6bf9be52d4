/*
 * Describes login request bodies. The base class carries the login type and device info that every
 * request shares, and nested subclasses add the fields for each sign-in method, which Gson
 * serializes through its Expose and SerializedName annotations. The reportType getter maps the
 * concrete subclass to a short report label, and getLoginReportMap wraps that label in a map.
 * LoginBindMobileRequest extends MobileLoginRequest, so it inherits mobile, nationCode and code
 * and adds the social binding fields.
 */
package com.synotor.bluemango.data.network.model

import app.logging.Logger
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.data.db.model.DeviceInfo

@Keep
open class LoginRequest {

    @Keep
    companion object {
        /**
         * These are values for the login_type field; no subclass shown sets loginType, so it stays
         * empty unless the caller assigns it.
         */
        const val LOGIN_TYPE_ONE_STEP = "mobile_one_step"
        const val LOGIN_TYPE_MOBILE = "mobile"
        const val LOGIN_TYPE_EMAIL = "email"
        const val LOGIN_TYPE_SOCIAL_CN = "social_cn"
        const val LOGIN_TYPE_SOCIAL = "social"


        //refer to social_type out of login
        const val LOGIN_SOCIAL_TYPE_WECHAT = "weixin_cn"
        const val LOGIN_SOCIAL_TYPE_FACEBOOK = "facebook"

        /**
         * These are the labels returned by reportType; the mobile label is sms and the one-step
         * label uses a hyphen, unlike the login_type values.
         */
        const val REPORT_LOGIN_TYPE_EMAIL = "email"
        const val REPORT_LOGIN_TYPE_ONE_STEP = "one-step"
        const val REPORT_LOGIN_TYPE_MOBILE = "sms"
        const val REPORT_LOGIN_TYPE_WECHAT = "wechat"
        const val REPORT_LOGIN_TYPE_FACEBOOK = "facebook"

        /**
         * Builds a new map with the single key type; for an email request,
         * getLoginReportMap(reportType) gives {type=email}.
         */
        fun getLoginReportMap(type: String): HashMap<String, String> {
            return with(HashMap<String, String>()) {
                put("type", type)
                this
            }
        }
    }

    @Expose @SerializedName("login_type") var loginType: String = ""
    @Expose @SerializedName("device_info") var deviceInfo: DeviceInfo? = null

    /**
     * The is-checks run from top to bottom, so LoginBindMobileRequest must stay ahead of
     * MobileLoginRequest, since it is a subclass of it; placed after, a bind request would report
     * sms instead of wechat.
     */
    val reportType: String get() {
        return when (this) {
            is LoginBindMobileRequest -> REPORT_LOGIN_TYPE_WECHAT
            is MobileLoginRequest -> REPORT_LOGIN_TYPE_MOBILE
            is EmailLoginRequest -> REPORT_LOGIN_TYPE_EMAIL
            is OneStepLoginRequest -> REPORT_LOGIN_TYPE_ONE_STEP
            is WechatLoginRequest -> REPORT_LOGIN_TYPE_WECHAT
            is FaceBookLoginRequest -> REPORT_LOGIN_TYPE_FACEBOOK
            else -> {
                // A plain LoginRequest or any subclass not listed logs an error and falls back to
                // its raw loginType, so an unset type gives an empty label.
                Logger.e("unsupported loginType for report: $loginType")
                loginType
            }
        }
    }


    /**
     * One Step verify request bean
     */
    @Keep
    class OneStepLoginRequest : LoginRequest() {
        @Expose @SerializedName("login_token") var loginToken: String? = null

        override fun toString(): String {
            // LoginRequest does not override toString, so super.toString() gives the default
            // class-name-and-hash text.
            return "OneStepLogin(super = ${super.toString()}, token=$loginToken, deviceInfo=$deviceInfo)"
        }
    }

    @Keep
    open class MobileLoginRequest : LoginRequest() {
        /**
         * With no SerializedName, Gson uses the property names mobile and code as the JSON keys.
         */
        @Expose var mobile: String? = null
        @Expose @SerializedName("nation_code") var nationCode: String? = null
        @Expose var code: String? = null

        override fun toString(): String {
            return "MobileLoginRequest(super = ${super.toString()}, mobile=$mobile, nationCode=$nationCode, code=$code)"
        }
    }

    @Keep
    class EmailLoginRequest : LoginRequest() {
        @Expose var email: String = ""
        @Expose var code: String = ""

        override fun toString(): String {
            return "EmailLoginRequest(super = ${super.toString()}, email='$email', code='$code')"
        }
    }

    @Keep
    class WechatLoginRequest : LoginRequest() {
        /**
         * Defaults to the WeChat social type, so a WeChat request only needs wxAuthCode filled in.
         */
        @Expose @SerializedName("social_type") var socialType: String = LOGIN_SOCIAL_TYPE_WECHAT
        @Expose @SerializedName("wx_auth_code") var wxAuthCode: String = ""
    }

    @Keep
    class FaceBookLoginRequest : LoginRequest() {
        @Expose @SerializedName("social_id") var socialId: String = ""
        @Expose @SerializedName("social_type") var socialType: String = LOGIN_SOCIAL_TYPE_FACEBOOK
        @Expose @SerializedName("social_access_token") var socialAccessToken: String = ""
        @Expose @SerializedName("display_name") var displayName: String = ""
        @Expose var email: String = ""

        override fun toString(): String {
            return "FaceBookLoginRequest(super = ${super.toString()}, socialId='$socialId', socialType='$socialType', socialAccessToken='$socialAccessToken', displayName='$displayName', email='$email')"
        }
    }

    @Keep
    class LoginBindMobileRequest : MobileLoginRequest() {
        /**
         * Binding defaults to social_cn with the WeChat social type, and the inherited mobile,
         * nationCode and code fields are serialized with it.
         */
        @Expose @SerializedName("bind_type") var bindType : String = LOGIN_TYPE_SOCIAL_CN
        @Expose @SerializedName("social_type") var socialType : String = LOGIN_SOCIAL_TYPE_WECHAT
        @Expose @SerializedName("social_id") var socialId : String = ""

        override fun toString(): String {
            return "LoginBindMobileRequest(super = ${super.toString()}, bindType='$bindType', socialType='$socialType', socialId='$socialId')"
        }
    }


    @Keep
    class ParentControlCode {
        /**
         * With no SerializedName, its key is authCode; this class is not a LoginRequest and has no
         * reportType.
         */
        @Expose var authCode = ""
    }

}
