/*
 * Sends analytics events to the AppLog SDK. Only the JSON variant reports anything: it adds the
 * user uuid when one is given, plus the current instrument, and then calls onEventV3. The map
 * variant and trackContext do nothing.
 */
package com.synotor.bluemango.util

import app.analytics.EventTracker
import android.content.Context
import com.bytedance.applog.AppLog
import com.synotor.bluemango.ui.BaseApplication
import org.json.JSONException
import org.json.JSONObject

object AnalyticsEvents : EventTracker() {
  val instance: AnalyticsEvents get() = this

  override fun sendEvent(
    context: Context,
    eventId: String,
    map: Map<String, Any>?,
    userUuid: String
  ) {
    // Map events are not reported here.
  }


  @Throws(JSONException::class)
  override fun sendVolcEvent(
    context: Context,
    eventId: String,
    jsonObject: JSONObject?,
    userUuid: String
  ) {
    // A null object is replaced by a new one. A passed object is changed in place by the puts
    // below.
    val json = jsonObject ?: JSONObject()
    if (userUuid.isNotEmpty()) {
      json.put("user_uuid", userUuid)
    }
    json.put("instrument", BaseApplication.currentInstrument)
    AppLog.onEventV3(eventId, json)
  }

  fun trackContext(context: Context, value: String?) {
  }
}
