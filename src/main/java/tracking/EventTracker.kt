package tracking

import android.content.Context
import android.view.View
import com.synotor.bluemango.util.stats.volcengine.VolcEventCommonParam
import com.synotor.bluemango.util.stats.volcengine.VolcUserProfile

/**
 * The Volcengine tracker's surface (VolcEventHelper). The named forms below are the ways callers
 * hand an event, a user or the common header to it.
 */
interface EventTracker {
    fun init(context: Context)
    fun setEventHeader(volcEventCommonParam: VolcEventCommonParam)
    fun setUserUniqueId(userUniqueId: String?)
    fun flush()
    fun setUserProfile(volcUserProfile: VolcUserProfile)
    fun trackEvent(event: TrackingEventParam, view: View?, error: Throwable?)

    fun track(event: TrackingEventParam) = trackEvent(event, null, null)
    fun trackResult(event: TrackingEventParam) = trackEvent(event, null, null)
    fun trackElement(event: TrackingEventParam) = trackEvent(event, null, null)
    fun reportResult(event: TrackingEventParam, throwable: Throwable? = null) = trackEvent(event, null, throwable)
    fun report(event: TrackingEventParam, e: Throwable? = null) = trackEvent(event, null, e)
    fun trackClick(event: TrackingEventParam, view: View?) = trackEvent(event, view, null)
    fun trackElementClick(event: TrackingEventParam, view: View?) = trackEvent(event, view, null)
    fun sendClick(event: TrackingEventParam, view: View?) = trackEvent(event, view, null)
    fun dispatch(profile: VolcUserProfile) = setUserProfile(profile)
    fun setUserId(uuid: String?) = setUserUniqueId(uuid)
    fun setUserUuid(uuid: String?) = setUserUniqueId(uuid)
    fun setCommonParams(param: VolcEventCommonParam) = setEventHeader(param)
}
