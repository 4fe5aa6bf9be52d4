/*
 * Device-page event that adds onDevicePageReady to the default handlers. When the page reports
 * too_many_devices as false and the activity was opened with the data extra "BaseLoginFragment:",
 * the page's JSON is returned as RESULT_OK and the activity finishes.
 */
package com.synotor.bluemango.ui.web.event

import android.app.Activity
import android.content.Intent
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import timber.log.Timber

class DeviceEvent(pluginTypes: Array<WebPluginType> = arrayOf()) : DefaultEvent(pluginTypes) {

    override val pluginTypes = pluginTypes

    override fun setupJsHandlers(view: WVJBWebView) {
        super.setupJsHandlers(view)
        view.registerHandler("onDevicePageReady") { data, _ ->
            val activity = webPage.activity
            val intent = activity.intent
            Timber.d("onDevicePageReady")
            val json = data.toString()
            try {
                val obj = JSONObject(json)
                // A missing or non-boolean key makes getBoolean throw, which the catch below
                // absorbs, so the page stays open.
                val manyDevices = obj.getBoolean("too_many_devices")
                if (intent.hasExtra("data")) {
                    val extra = intent.getStringExtra("data")
                    // For example, too_many_devices true, or any other data extra, leaves the page
                    // open.
                    if (!manyDevices && extra == "BaseLoginFragment:") {
                        // 从登录目标页来的，解决设备过多，传递数据至登录页面
                        Timber.i("onDevicePageReady too many device solved.")
                        val i = Intent()
                        // The page's whole JSON string is handed back under "data".
                        i.putExtra("data", json)
                        activity.setResult(Activity.RESULT_OK, i)
                        activity.finish()
                    }
                }
            } catch (e: Exception) {
                // Any failure, including bad JSON, is only printed.
                e.printStackTrace()
            }
        }
    }

}
