/*
 * Defines an abstract base for reporting analytics events. Subclasses implement two sending
 * methods: sendEvent, which takes an optional value map, and sendVolcEvent, which takes an
 * optional JSONObject. The other instance methods forward to one of these two. The wrappers differ
 * only in which arguments they pass, and any argument they omit falls back to the abstract
 * methods' defaults: null for the payload and an empty string for userUuid. trackEvent is the one
 * wrapper that builds its own payload before forwarding.
 */
package app.analytics

import android.content.Context

import org.json.JSONException
import org.json.JSONObject

/**
 * 行为监测
 */
abstract class EventTracker {
    /**
     * Kotlin overrides cannot restate default values, so these defaults govern every call made
     * through this type. A call with no map passes null, and a call with no userUuid passes an
     * empty string.
     */
    abstract fun sendEvent(
        context: Context,
        eventId: String,
        values: Map<String, Any>? = null,
        userUuid: String = "",
    )

    /**
     * The annotation lets Java callers see that an implementation of this method can throw
     * JSONException.
     */
    @Throws(JSONException::class)
    abstract fun sendVolcEvent(
        context: Context,
        eventId: String,
        extra: JSONObject? = null,
        userUuid: String = "",
    )

    /**
     * Without values: forwards a user_uuid map (empty for an empty userUuid) and the same userUuid
     * to the abstract sendEvent.
     */
    fun trackEvent(
        context: Context,
        eventId: String,
        userUuid: String = "",
    ) {
        // With userUuid "u1" this builds {user_uuid=u1}. With an empty userUuid it builds an empty
        // map that is not null, so sendEvent still receives a map.
        val map: Map<String, String> = mutableMapOf<String, String>().apply {
            if (userUuid.isNotEmpty()) put("user_uuid", userUuid)
        }
        sendEvent(context, eventId, map, userUuid)
    }

    /**
     * Passes neither a map nor a userUuid, so implementations receive null and an empty string.
     */
    fun sendEventDefault(context: Context, eventId: String) = sendEvent(context, eventId)

    fun sendEventWithMap(context: Context, eventId: String, values: Map<String, Any>?) =
        sendEvent(context, eventId, values)

    /**
     * Unlike sendEventWithMap, this wrapper exposes userUuid, which defaults to the same empty
     * string.
     */
    fun sendEventWithMapDefault(context: Context, eventId: String, values: Map<String, Any>?, userUuid: String = "") =
        sendEvent(context, eventId, values, userUuid)

    fun trackEventWithParams(context: Context, eventId: String, values: Map<String, Any>?) =
        sendEvent(context, eventId, values)

    fun logEvent(context: Context, eventId: String, values: Map<String, Any>?) = sendEvent(context, eventId, values)

    fun logSimpleEvent(context: Context, eventId: String) = sendEvent(context, eventId)

    fun sendVolcEventDefault(context: Context, eventId: String, extra: JSONObject?) =
        sendVolcEvent(context, eventId, extra)

    companion object {
        private val DETECT_START_SIGNAL_E = arrayOf(
            "detect_start_signal_pass_E_violin",
            "detect_start_signal_pass_A_violin",
            "detect_start_signal_pass_D_violin",
            "detect_start_signal_pass_G_violin",
        )
        private val DETECT_START_SIGNAL_A = arrayOf(
            "detect_start_signal_pass_A_viola",
            "detect_start_signal_pass_D_viola",
            "detect_start_signal_pass_G_viola",
            "detect_start_signal_pass_C_viola",
        )
        private val DETECT_START_SIGNAL_D = arrayOf(
            "detect_start_signal_pass_A_cello",
            "detect_start_signal_pass_D_cello",
            "detect_start_signal_pass_G_cello",
            "detect_start_signal_pass_C_cello",
        )

        private const val LOGIN_SUCCESS_EVENT = "login_auth_send_mobile_succeed"

        private const val DAILY_ACTIVE_EVENT = "user_daily_active"
    }

}
