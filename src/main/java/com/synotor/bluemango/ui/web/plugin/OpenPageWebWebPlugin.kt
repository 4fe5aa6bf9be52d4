/*
 * Opens native pages when the web page asks through the "openWebView" handler, which parses the
 * request JSON with Gson into OpenWebParam and acts on the type's open way. PRESENT starts the
 * activity built by the type itself, adding fullscreen, event and URL extras. TABBAR sends an
 * intent to MainActivity carrying the type's value. Parse failures, a null type or a type without
 * an intent are only logged, and the page is never called back.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.web.plugin.model.OpenWebType
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import app.logging.Logger
import navigation.OpenWay
import webpage.WebPage
import wendu.webviewjavascriptbridge.WVJBWebView

class OpenPageWebWebPlugin(webPage: WebPage) : DefaultWebPlugin(webPage) {
    @Suppress("MemberVisibilityCanBePrivate")
    class OpenWebParam {
        @SerializedName("type")
        val type: OpenWebType? = null
        @SerializedName("url")
        val url: String? = null
        @SerializedName("event_config")
        val event_config: JsonObject? = null
        @SerializedName("fullscreen")
        val fullscreen: Boolean = false
        @SerializedName("status_bar_icon")
        val statusBarIcon: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpenWebParam) return false

            return (this.type == other.type) &&
                    (this.url == other.url) &&
                    (this.event_config == other.event_config) &&
                    (this.fullscreen == other.fullscreen) &&
                    (this.statusBarIcon == other.statusBarIcon)
        }

        override fun hashCode(): Int {
            // type is nullable, and Kotlin's hashCode on null gives 0, matching the "?: 0" used
            // for the other fields.
            var result = type.hashCode()
            result = 31 * result + (url?.hashCode() ?: 0)
            result = 31 * result + (event_config?.hashCode() ?: 0)
            result = 31 * result + fullscreen.hashCode()
            result = 31 * result + (statusBarIcon?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "OpenWebParam(type=$type, url=$url, event_config=$event_config, fullscreen=$fullscreen, statusBarIcon=$statusBarIcon)"
        }
    }

    override val pluginType: WebPluginType = WebPluginType.OPEN

    override fun attachWebView(webView: WVJBWebView) {
        super.attachWebView(webView)
        // The bridge's response callback is ignored; each request either opens a page or logs.
        webView.registerHandler("openWebView") { data, _ ->
            Logger.debug("Received raw data from webview: $data")
            val gson = Gson()
            val openWebParam: OpenWebParam

            try {
                // Any exception from parsing is logged, and the request is dropped.
                openWebParam = gson.fromJson(data.toString(), OpenWebParam::class.java)
                Logger.debug("openWebParam Data = $openWebParam")
            } catch (e: Exception) {
                Logger.error(e, "Failed to parse webParam")
                return@registerHandler
            }

            openWebParam.type?.also { type: OpenWebType ->
                when (type.openWay()) {
                    OpenWay.PRESENT -> {
                        val intent: Intent = type.intent(webPage.activity) ?: run {
                            Logger.warn("intent not found for inject open page plugin")
                            return@registerHandler
                        }

                        // 添加全屏相关参数
                        if (type == OpenWebType.CUSTOM && openWebParam.fullscreen) {
                            intent.putExtra("fullscreen", true)
                            intent.putExtra("status_bar_icon", openWebParam.statusBarIcon)
                        }

                        if (openWebParam.event_config != null) {
                            // event_config travels as its JSON text under "postEvent".
                            val postEventRaw = openWebParam.event_config.toString()
                            intent.putExtra("postEvent", postEventRaw)
                        }
                        intent.putExtra("url",
                                if (openWebParam.url.isNullOrEmpty()) {
                                    intent.getStringExtra("url")
                                } else {
                                    openWebParam.url
                                })
                        // Started for a result with request code 100.
                        webPage.activity
                                .startActivityForResult(intent, 100)
                    }
                    OpenWay.TABBAR -> {
                        val intent = Intent()
                        // MainActivity is reached with the intent type "switch_pager" and the
                        // type's value under "open_web_type".
                        intent.type = "switch_pager"
                        intent.putExtra("open_web_type", type.value)
                        intent.putExtra("postEvent", openWebParam.event_config.toString())
                        intent.setClass(webPage.activity, MainActivity::class.java)
                        webPage.activity.startActivity(intent)
                    }
                }
            } ?: run {
                // Joins every OpenWebType value, comma-separated, for the warning.
                val availableTypes: String = OpenWebType.values()
                        .joinToString { it.value }
                Logger.warn("openWebView: type is null, cannot proceed. Available types: $availableTypes")
                return@registerHandler
            }
        }
    }

    /**
     * Both overrides are empty, so this plugin takes no action on activity results or new intents.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onNewIntent(intent: Intent) {}
}
