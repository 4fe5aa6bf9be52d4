/*
 * Base class for web plugins. attachWebView registers the plugin as an observer of the host
 * activity's lifecycle and onDestroy unregisters it, so subclasses that override either method
 * must call super. The page callbacks are empty defaults that subclasses may override.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.Intent
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.synotor.bluemango.ui.view.dialog.QrCodeDialog
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import webpage.WebPage
import webpage.WebPluginListener
import wendu.webviewjavascriptbridge.WVJBWebView

abstract class DefaultWebPlugin(open val webPage: WebPage) : WebPluginListener, DefaultLifecycleObserver {

    abstract val pluginType: WebPluginType

    override fun onReceivedTitle(title: String) {

    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {

    }

    override fun onPageStarted(view: WebView, url: String) {

    }

    fun openInBrowser () {
        QrCodeDialog.show(
            webPage.activity,
            webPage.viewModel.userManager
        )
    }

    /**
     * 初始化
     */
    open fun attachWebView(view: WVJBWebView) {
        // Without this registration, ON_DESTROY never reaches the plugin, and the onDestroy
        // cleanup here and in subclasses never runs.
        webPage.activity.lifecycle.addObserver(this)
    }

    open fun onNewIntent(intent: Intent) {

    }

    open fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        webPage.activity.lifecycle.removeObserver(this)
    }
}
