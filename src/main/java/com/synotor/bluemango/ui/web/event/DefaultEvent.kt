/*
 * Base web event that ties JS bridge handlers and plugin hooks to the hosting activity.
 * setupJsHandlers registers this object as a lifecycle observer and adds the loading handlers.
 * setupWebView attaches each plugin to the view and adds reportLog. onDestroy passes the destroy
 * call on to the plugins and then detaches the observer. Every entry in plugins is cast to
 * DefaultWebPlugin.
 */
package com.synotor.bluemango.ui.web.event

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.synotor.bluemango.ui.web.plugin.DefaultWebPlugin
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import timber.log.Timber

open class DefaultEvent(pluginTypes: Array<WebPluginType> = arrayOf()) : WebEvent(pluginTypes) {

    override val pluginTypes = pluginTypes

    /**
     * The seven plugin types this event family offers as its default set.
     */
    override val defaultPluginTypes = arrayOf(
        WebPluginType.COMMON,
        WebPluginType.OPEN,
        WebPluginType.SHARE,
        WebPluginType.ATTACHMENT,
        WebPluginType.PAYMENT,
        WebPluginType.ALERT,
        WebPluginType.CUSTOMER_SERVICE
    )

    override fun handleIntent(intent: Intent) {
        plugins.map { (it as DefaultWebPlugin).onNewIntent(intent) }
    }

    override fun setupJsHandlers(view: WVJBWebView) {
        // Registering here is what makes onDestroy below run when the activity is destroyed.
        webPage.activity.lifecycle.addObserver(this)

        webPage.webView.registerHandler("showLoading") { data, _ ->
            val json = data as JSONObject
            Timber.i("DefaultEvent showLoading $json")
            val text = json.optString("type")
            // The progress indicator is always shown with an empty message.
            webPage.activity.showProgress("")
        }

        webPage.webView.registerHandler("hiddenLoading") { _, _ ->
            webPage.activity.hideLoading()
        }
    }

    override fun onInit() {
    }

    override fun setupWebView(view: WVJBWebView) {
        // 设定WebView相关的Plugins
        plugins.map {
            (it as DefaultWebPlugin).attachWebView(view)
        }

        registerReportLogHandler(view)
    }

    override fun onLeftLocalClick() {
        // A left-button click is handled as key code 4, which is KeyEvent.KEYCODE_BACK.
        webPage.controller.onKeyBack(4, null)
    }

    override fun onRightLocalClick() {
        // A right-button click closes the page with result code 200 and no data.
        webPage.activity.setResult(200, null)
        webPage.activity.finish()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // The parent teardown runs first, then each plugin's, and the observer is removed last.
        plugins.map {
            (it as DefaultWebPlugin).onDestroy(owner)
        }
        webPage.activity.lifecycle.removeObserver(this)
    }

    private fun registerReportLogHandler(view: WVJBWebView) {
        view.registerHandler("reportLog") { data, _ ->
            Timber.i("reportLog $data")
            // Payloads that are not JSON objects are ignored; a missing feedbackUuid becomes an
            // empty string through optString, and the log upload is still queued.
            if (data is JSONObject) {
                val feedbackUuid = data.optString("feedbackUuid")
                webPage.viewModel.uploadLogFile(feedbackUuid)
            }
        }
    }

}
