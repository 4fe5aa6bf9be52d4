/*
 * Holds every backend endpoint path as a constant, plus a ROUTES list that pairs each path with
 * its HTTP verb. Paths are relative and carry `{name}` placeholders. Callers fill each placeholder
 * with String.replace, as deletePushMessage does with `{uuid}`, and prefix the configured API
 * root. API_ROOT is for URLs built from a bare domain instead, as pingDomain builds them.
 */
package com.synotor.bluemango.data.network

/**
 * The backend's paths, one per call. Each path is relative to the API root (`<base url>/api/v1/`,
 * ServerUrls.getApiRootWithSlash()); a `{name}` segment stands for one path segment.
 * ROUTES pairs each path with its HTTP method.
 */
object ApiPaths {
    /**
     * Has no trailing slash, and the relative paths have no leading one, so joining needs exactly
     * one "/" between them. pingDomain trims the domain's trailing slashes, then writes API_ROOT,
     * "/" and PING, so a domain "d/" becomes "d/api/v1/ping".
     */
    const val API_ROOT = "/api/v1"

    const val UCONFIG = "uconfig"
    const val CLIENT_CONFIG = "client_config"
    const val NETWORK_CONFIG = "network_config"
    const val VERSION_INFO = "app/version"
    /**
     * The `{type}` segment is chosen by the caller; fetchCosCredential asks with type "cos".
     */
    const val CREDENTIAL = "credential/{type}"
    const val FEATURE_RESTRICTION = "feature/restriction/{type}"
    const val DEVICE_ATTRIBUTION = "attribution/device/report"
    const val DEVICES = "devices"
    const val DEVICE_LOGOUT = "devices/{uuid}/logout"
    const val PUSH_REGISTRATION = "push/registration"
    const val PUSH_ACK = "push/{uuid}/ack"
    const val PUSH = "push"

    /**
     * The sign-in group: code requests, code checks, the three login calls and the token refresh.
     * All of them are POST in ROUTES.
     */
    const val SMS_CODE = "sms_code"
    const val VOICE_CODE = "voice_code"
    const val SMS_CODE_VERIFY = "sms_code/verify"
    const val SMS_CODE_REGISTER = "sms_code/register"
    const val EMAIL_CODE = "email_code"
    const val LOGIN_PASSWORD = "login/login"
    const val LOGIN_CODE = "login/login_code"
    const val LOGIN_DEVICE = "login/login_device"
    const val TOKEN_REFRESH = "token/refresh"
    const val PARENT_CONTROL_VERIFY = "parent_control/verify"

    const val USER_INFO = "user/info"
    /**
     * One path served by two verbs, so ROUTES lists it twice, as GET and PUT.
     */
    const val USER = "users/{uuid}"
    const val USER_AVATAR = "users/{uuid}/avatar"
    const val USER_NOTIFICATION = "users/{uuid}/notification"
    /**
     * Carries two placeholders, so both `{uuid}` and `{key}` must be replaced before the path is
     * used.
     */
    const val USER_OPTION = "users/{uuid}/options/{key}"
    const val STUDENT_QUESTIONNAIRE = "student/questionnaire"
    const val ACCOUNT = "account"
    const val ACCOUNT_STATS = "account/stats"
    const val ACCOUNT_PROFILE = "account/profile"
    const val ACCOUNT_BIND = "account/bind"
    const val FUND_ACCOUNT_BIND = "fund_account/bind"
    const val WECHAT_NOTIFICATION = "users/{uuid}/wechat_notification"
    const val ACCOUNT_WECHAT_UNBIND = "account/wechat/unbind"
    const val QR_CODE = "qrcode"
    const val WECHAT_SUBSCRIBE = "wechat/subscribe"
    const val SIGN_VERIFY_FAILED = "client/sign_verify_failed"

    const val EVENTS = "events"
    const val EVENT = "events/{uuid}"
    const val VIDEO_CHAT = "video_chat"
    /**
     * Like USER, this path appears in ROUTES under both GET and PUT.
     */
    const val VIDEO_CHAT_STATUS = "video_chat/{uuid}/status"
    const val VIDEO_CHAT_DEVICE_SETTINGS = "video_chat/{uuid}/device_settings"
    const val VIDEO_CHAT_PRECHECK = "video_chat/{uuid}/precheck"
    const val VIDEO_TALK_EVENTS = "video_chat/events"
    const val VIDEO_CHAT_HISTORY = "video_chat/history"
    const val TRTC_AUTH = "video_chat/trtc_auth"
    const val AGORA_TOKEN = "agora/token"
    const val AUDIO_PIECES = "audio_pieces"
    const val AUDIO_PIECE_FILE = "audio_pieces/{uuid}/file"

    const val WEB_RESOURCE = "web_resource/{name}"
    const val MESSAGE = "messages/{uuid}"
    const val FEEDBACK = "feedback"
    /**
     * Listed in ROUTES under both GET and POST.
     */
    const val ORDERS = "orders"
    const val ORDER_RECORD = "orders/{uuid}/record"
    const val ORDER_STATUS = "orders/{uuid}/status"
    const val PING = "ping"
    const val SYNC_BATCH = "sync/batch"

    /**
     * A list rather than a map, because one path may appear under several verbs (USER,
     * VIDEO_CHAT_STATUS, ORDERS). Each pair is written as method to path. Every constant except
     * API_ROOT appears here at least once, so a new path added above also needs its pair here.
     */
    val ROUTES: List<Pair<String, String>> = listOf(
        "POST" to UCONFIG, "GET" to CLIENT_CONFIG, "GET" to NETWORK_CONFIG, "GET" to VERSION_INFO,
        "GET" to CREDENTIAL, "GET" to FEATURE_RESTRICTION, "POST" to DEVICE_ATTRIBUTION,
        "POST" to DEVICES, "POST" to DEVICE_LOGOUT, "POST" to PUSH_REGISTRATION, "POST" to PUSH_ACK, "POST" to PUSH,
        "POST" to SMS_CODE, "POST" to VOICE_CODE, "POST" to SMS_CODE_VERIFY, "POST" to SMS_CODE_REGISTER,
        "POST" to EMAIL_CODE, "POST" to LOGIN_PASSWORD, "POST" to LOGIN_CODE, "POST" to LOGIN_DEVICE,
        "POST" to TOKEN_REFRESH, "POST" to PARENT_CONTROL_VERIFY,
        "GET" to USER_INFO, "GET" to USER, "PUT" to USER, "POST" to USER_AVATAR, "PUT" to USER_NOTIFICATION,
        "PUT" to USER_OPTION, "POST" to STUDENT_QUESTIONNAIRE, "DELETE" to ACCOUNT, "GET" to ACCOUNT_STATS,
        "GET" to ACCOUNT_PROFILE, "POST" to ACCOUNT_BIND, "POST" to ACCOUNT_WECHAT_UNBIND, "GET" to QR_CODE,
        "POST" to WECHAT_SUBSCRIBE, "POST" to SIGN_VERIFY_FAILED, "POST" to FUND_ACCOUNT_BIND, "PUT" to WECHAT_NOTIFICATION,
        "POST" to EVENTS, "PUT" to EVENT, "POST" to VIDEO_CHAT, "GET" to VIDEO_CHAT_STATUS, "PUT" to VIDEO_CHAT_STATUS,
        "PUT" to VIDEO_CHAT_DEVICE_SETTINGS, "POST" to VIDEO_CHAT_PRECHECK, "POST" to VIDEO_TALK_EVENTS, "GET" to VIDEO_CHAT_HISTORY,
        "POST" to TRTC_AUTH, "POST" to AUDIO_PIECES, "POST" to AUDIO_PIECE_FILE,
        "GET" to AGORA_TOKEN,
        "GET" to WEB_RESOURCE, "GET" to MESSAGE, "POST" to FEEDBACK, "GET" to ORDERS, "POST" to ORDERS,
        "POST" to ORDER_RECORD, "POST" to ORDER_STATUS, "GET" to PING, "POST" to SYNC_BATCH
    )
}
