package app.analytics

import android.content.Context

import org.json.JSONException
import org.json.JSONObject

/**
 * 行为监测
 */
abstract class EventTracker {
    /**
     * Subclasses supply the actual delivery; values may be null and userUuid empty.
     */
    abstract fun onEvent(
        context: Context,
        eventId: String,
        values: Map<String, Any>? = null,
        userUuid: String = "",
    )

    @Throws(JSONException::class)
    abstract fun onVolcEngineEvent(
        context: Context,
        eventId: String,
        extra: JSONObject? = null,
        userUuid: String = "",
    )

    /**
     * Overload without values: forwards null values and the same userUuid to the abstract onEvent.
     */
    fun onEvent(
        context: Context,
        eventId: String,
        userUuid: String = "",
    ) {
        val map: Map<String, String> = mutableMapOf<String, String>().apply {
            if (userUuid.isNotEmpty()) put("user_uuid", userUuid)
        }
        onEvent(context, eventId, null, userUuid)
    }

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
