package com.synotor.bluemango.util

import android.content.Context
import android.view.View
import com.bytedance.applog.encryptor.EncryptorUtil
import com.synotor.bluemango.util.stats.volcengine.VolcEventCommonParam
import com.synotor.bluemango.util.stats.volcengine.VolcUserProfile
import app.logging.Logger
import tracking.EventTracker
import tracking.TrackEvent

object VolcEventHelper : EventTracker {
    /**
     * Chosen by build flavour; the first matching check wins.
     */
    private fun getAppId() = when {
        DeviceUtils2.isRestricted() -> "YOUR_VOLC_APP_ID_1"
        DeviceUtils2.isNotRestricted() -> "YOUR_VOLC_APP_ID_2"
        else -> "YOUR_VOLC_APP_ID_3"
    }
    /**
     * SDK messages and errors go only to the debug log.
     */
    private fun logError(msg: String, error: Throwable?) {
        Logger.debug("VolcEventHelper message = $msg, error =$error")
    }
    /**
     * Every option is set on openConfig before the j0.a_2.c call that receives it, along with the
     * context.
     */
    override fun init(context: Context) {
        val appId = getAppId()
        val gatorConfig = j0.u_2.a("https://gator.volces.com", null)
        gatorConfig.l("https://tab.volces.com/service/2/abtest_config/")

        val openConfig = j0.s_2(appId, DateUtils.getChannel())
        openConfig.U0(gatorConfig)

        openConfig.H0(true)
        openConfig.J0(false)
        openConfig.I0(false)
        openConfig.O0(false)
        openConfig.P0 { msg: String, error: Throwable? ->
            logError(msg, error)
        }
        openConfig.M0(true)
        openConfig.L0(true)
        openConfig.T0(1)
        openConfig.K0(EncryptorUtil::a)
        openConfig.N0(true)

        j0.a_2.f(true)
        j0.a_2.c(context, openConfig)
    }

    override fun setEventHeader(volcEventCommonParam: VolcEventCommonParam) {
        Logger.info("VolcEventHelper setEventHeader = $volcEventCommonParam")
        j0.a_2.g(volcEventCommonParam.toMap())
    }

    /**
     * Null is passed straight through to the SDK.
     */
    override fun setUserUniqueId(userUniqueId: String?) {
        Logger.info("VolcEventHelper setUserUniqueID = $userUniqueId")
        j0.a_2.h(userUniqueId)
    }

    override fun flush() {
        j0.a_2.i()
    }

    override fun setUserProfile(volcUserProfile: VolcUserProfile) {
    }

    override fun trackEvent(event: TrackEvent, view: View?, error: Throwable?) {
    }
}
