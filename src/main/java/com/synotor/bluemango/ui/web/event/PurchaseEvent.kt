/*
 * Default web event that tells the payment plugin which purchase scene it serves. Subclasses
 * override type to change the scene.
 */
package com.synotor.bluemango.ui.web.event

import com.synotor.bluemango.ui.web.plugin.DefaultWebPlugin
import com.synotor.bluemango.ui.web.plugin.PaymentWebPlugin
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import wendu.webviewjavascriptbridge.WVJBWebView

open class PurchaseEvent(pluginTypes: Array<WebPluginType> = arrayOf()) : DefaultEvent(pluginTypes) {

    override val pluginTypes = pluginTypes

    open var type = "other"

    override fun setupWebView(view: WVJBWebView) {
        super.setupWebView(view)
        // first throws if no plugin has the PAYMENT type; if the match is not a PaymentWebPlugin,
        // the safe cast gives null and the scene is left unset.
        val paymentPlugin = plugins.first { (it as DefaultWebPlugin).pluginType == WebPluginType.PAYMENT } as? PaymentWebPlugin
        paymentPlugin?.paymentScene = type
    }

}
