/*
 * Fund-account web event that adds a fetchGift handler. When the page reports success, it reloads
 * the user info so the local user reflects the result.
 */
package com.synotor.bluemango.ui.web.event

import com.synotor.bluemango.ui.web.protocol.WebPluginType
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class TeacherEvent(pluginTypes: Array<WebPluginType> = arrayOf()) : FundAccountEvent(pluginTypes) {

    override val pluginTypes = pluginTypes

    override fun setupJsHandlers(view: WVJBWebView) {
        super.setupJsHandlers(view)
        registerFetchGiftHandler(view)
    }

    private fun registerFetchGiftHandler(view: WVJBWebView) {
        view.registerHandler("fetchGift") { data, _ ->
            if (data is JSONObject) {
                // { "result": "succeed" }
                val result: String = data.optString("result")
                // Only the exact string "succeed" triggers the reload; any other or missing result
                // is ignored.
                if (result == "succeed") webPage.viewModel.loadUserInfo()
            }
        }
    }
}
