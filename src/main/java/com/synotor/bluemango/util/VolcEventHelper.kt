/*
 * Sends analytics to the AppLog SDK behind the EventTracker interface. init must run before the
 * other calls. It picks an app id from DeviceUtils, points the SDK at the gator and A/B test
 * endpoints, turns off automatic tracking and SDK logging, and enables encryption before starting.
 * The other methods set common header fields, the user id and profile, track single events and
 * flush queued events.
 */
package com.synotor.bluemango.util

import android.content.Context
import android.view.View
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.bytedance.applog.encryptor.EncryptorUtil
import com.synotor.bluemango.util.stats.volcengine.VolcEventCommonParam
import com.synotor.bluemango.util.stats.volcengine.VolcUserProfile
import app.logging.Logger
import tracking.EventTracker
import tracking.TrackingEventParam
import com.google.gson.Gson
import com.synotor.bluemango.util.stats.volcengine.VipOrderResultEventParam
import com.synotor.bluemango.util.stats.volcengine.VolcEventParam
import org.json.JSONObject

object VolcEventHelper : EventTracker {
    /**
     * The restricted check comes first, so a device passing both checks gets the first id. The
     * third id is used only when neither check holds.
     */
    private fun getAppId() = when {
        DeviceUtils.isRestricted() -> "YOUR_VOLC_APP_ID_1"
        DeviceUtils.isNotRestricted() -> "YOUR_VOLC_APP_ID_2"
        else -> "YOUR_VOLC_APP_ID_3"
    }
    private fun logError(msg: String, error: Throwable?) {
        // SDK messages go to the app logger at debug level.
        Logger.debug("VolcEventHelper message = $msg, error =$error")
    }
    /**
     * Every option is set on openConfig before the AppLog.init call that receives it, along with the
     * context.
     */
    override fun init(context: Context) {
        val appId = getAppId()
        // Events go to the gator domain, and A/B test configuration is fetched from the tab URI.
        val gatorConfig = UriConfig.createByDomain("https://gator.volces.com", null)
        gatorConfig.setAbUri("https://tab.volces.com/service/2/abtest_config/")

        // The second argument is the channel, taken from DateUtils.getChannel.
        val openConfig = InitConfig(appId, DateUtils.getChannel())
        openConfig.setUriConfig(gatorConfig)

        openConfig.setAbEnable(true)
        // Automatic page and fragment tracking are off, so events come from explicit trackEvent
        // calls.
        openConfig.setAutoTrackFragmentEnabled(false)
        openConfig.setAutoTrackEnabled(false)
        openConfig.setLogEnable(false)
        openConfig.setLogger { msg: String, error: Throwable? ->
            logError(msg, error)
        }
        openConfig.setHandleLifeCycle(true)
        openConfig.setH5CollectEnable(true)
        openConfig.setProcess(1)
        openConfig.setEncryptor(EncryptorUtil::encrypt)
        openConfig.setImeiEnable(true)

        // This is set on the static AppLog before init runs.
        AppLog.setEncryptAndCompress(true)
        AppLog.init(context, openConfig)
    }

    override fun setEventHeader(volcEventCommonParam: VolcEventCommonParam) {
        Logger.info("VolcEventHelper setEventHeader = $volcEventCommonParam")
        AppLog.setHeaderInfo(volcEventCommonParam.toMap())
    }

    override fun setUserUniqueId(userUniqueId: String?) {
        Logger.info("VolcEventHelper setUserUniqueID = $userUniqueId")
        AppLog.setUserUniqueID(userUniqueId)
    }

    override fun flush() {
        AppLog.flush()
    }

    override fun setUserProfile(volcUserProfile: VolcUserProfile) {
        // The profile goes through Gson to JSON, so its serialized field names become the profile
        // keys.
        AppLog.profileSet(JSONObject(Gson().toJson(volcUserProfile)))
    }

    /**
     * The param's serialized fields are the event's parameters; an error is added as "error".
     */
    override fun trackEvent(event: TrackingEventParam, view: View?, error: Throwable?) {
        // The event must be a VolcEventParam or a VipOrderResultEventParam. Any other type fails
        // the cast with a ClassCastException.
        val eventId = (event as? VolcEventParam)?.eventId ?: (event as VipOrderResultEventParam).getEventId()
        val params = JSONObject(Gson().toJson(event))
        // Example: an IOException with message "timeout" adds "error": "java.io.IOException:
        // timeout".
        error?.let { params.put("error", it.toString()) }
        Logger.info("VolcEventHelper trackEvent $eventId = $params")
        AppLog.onEventV3(eventId, params)
    }
}
