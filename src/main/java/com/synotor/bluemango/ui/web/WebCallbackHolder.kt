package com.synotor.bluemango.ui.web

import wendu.webviewjavascriptbridge.WVJBWebView

/** Holds the bridge callback a web page waits on while another screen answers it. */
class WebCallbackHolder {

    private var callback: WVJBWebView.WVJBResponseCallback<Any?>? = null

    fun getCallback(): WVJBWebView.WVJBResponseCallback<Any?>? = callback

    fun setCallback(callback: WVJBWebView.WVJBResponseCallback<Any?>?) {
        this.callback = callback
    }

    companion object {
        private val instance = WebCallbackHolder()

        fun getInstance(): WebCallbackHolder = instance
    }
}
