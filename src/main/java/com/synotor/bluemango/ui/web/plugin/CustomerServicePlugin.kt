/*
 * Bridges the web page's "wechatCustomerService" call to a native customer service channel. The
 * handler registered in attachWebView turns the JSON payload into a CustomerServiceResult with
 * parseResult and passes it to openCustomerService. It then records an analytics event if the
 * hosting page is the uploader introduction. openCustomerService uses either the WeChat chat or an
 * external browser, based on the open way, and falls back to an in-app WebActivity whenever that
 * route can't be used. The companion functions keep no state, so they can be called without a
 * plugin instance.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import app.logging.Logger
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.WeChatPayManager
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import webpage.WebPage
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class CustomerServicePlugin(webPage: WebPage) : DefaultWebPlugin(webPage) {

    override val pluginType: WebPluginType = WebPluginType.CUSTOMER_SERVICE

    companion object {

        /**
         * Starts WebActivity with type "service" and the URL from ServerUrls.getRegisterUrl; every
         * fallback path in openCustomerService ends here.
         */
        private fun openCustomerServiceWebPage(context: Context) {
            val intent = Intent(context, WebActivity::class.java)
            intent.type = "service"
            intent.putExtra("url", ServerUrls.getRegisterUrl(context))
            context.startActivity(intent)
        }

        /**
         * The "wechat" route needs a non-empty corpid, a non-empty url and a new enough WeChat.
         * The "browser" route needs an installed app that can handle the URL. Any other open way
         * goes straight to the in-app page.
         */
        fun openCustomerService(context: Context, customerServiceResult: CustomerServiceResult) {
            if (customerServiceResult.openWay == "wechat") {
                if (customerServiceResult.corpid.isNotEmpty() && customerServiceResult.url.isNotEmpty()) {
                    val api = WeChatPayManager.INSTANCE.wxApi
                    // Minimum WeChat version that can open the customer service chat
                    if (api.wxAppSupportAPI >= 671090490) {
                        val req = WXOpenCustomerServiceChat.Req()
                        req.corpId = customerServiceResult.corpid
                        req.url = customerServiceResult.url
                        api.sendReq(req)
                    } else {
                        // This event is sent only when WeChat is too old, not when corpid or url
                        // is missing.
                        AnalyticsEvents.instance.sendEventDefault(
                            context,
                            "not_support_wx_customer_service"
                        )
                        openCustomerServiceWebPage(context)
                    }
                } else {
                    openCustomerServiceWebPage(context)
                }
            } else if (customerServiceResult.openWay == "browser") {
                // startActivity throws when no installed app can handle the URI, and the catch
                // turns that into the in-app fallback.
                try {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(customerServiceResult.url)
                        )
                    )
                } catch (e: Exception) {
                    Logger.error("CustomerServicePlugin open customer service browser error = $e")
                    openCustomerServiceWebPage(context)
                }
            } else {
                openCustomerServiceWebPage(context)
            }
        }

        /**
         * optString returns an empty string for a missing key, so an empty or absent open_way
         * becomes "wechat". If url and corpid are also absent, openCustomerService sends the user
         * to the in-app page.
         */
        fun parseResult(jsonObject: JSONObject): CustomerServiceResult {
            var openWay = jsonObject.optString("open_way")
            if (openWay.isEmpty()) {
                openWay = "wechat"
            }
            return CustomerServiceResult(
                openWay,
                jsonObject.optString("customer_url"),
                jsonObject.optString("corpid")
            )
        }
    }

    data class CustomerServiceResult(val openWay: String, val url: String, val corpid: String)

    /**
     * SOURCE retention keeps this marker out of compiled classes; it only marks parameters for
     * tooling.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
    annotation class OpenWay

    override fun attachWebView(view: WVJBWebView) {
        super.attachWebView(view)
        Logger.info("CustomerServicePlugin customer service web init.")
        view.registerHandler("wechatCustomerService") { data: JSONObject, _ ->
            val result = parseResult(data)
            Logger.info("CustomerServicePlugin customer service web result = $result")
            openCustomerService(webPage.activity, result)
            // This runs on every bridge call, after the customer service route has been started.
            reportUploaderClick()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Logger.info("CustomerServicePlugin customer service web destroy.")
    }

    /**
     * Sends "uploader_upload_click" with the current user id only when the activity's launch URL
     * contains the uploader introduction path, with the flag from ScreenHelper.getTabletFlag put
     * in place of %s. A missing "url" extra skips the event.
     */
    private fun reportUploaderClick() {
        val pageId = webPage.viewModel.getCurrentUserId2()
        val url = webPage.activity.intent.getStringExtra("url")
        val subUrl =
            String.format("/sheet_media/uploader_introduction?is_pad=%s", ScreenHelper.getTabletFlag())
        Logger.info("CustomerServicePlugin url = $url, subUrl = $subUrl")
        if (url != null && url.contains(subUrl)) {
            AnalyticsEvents.instance.trackEvent(
                webPage.activity,
                "uploader_upload_click", pageId
            )
        }
    }
}
