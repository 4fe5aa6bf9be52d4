/*
 * Purchase web event whose type, and so the payment plugin's scene, is master_class.
 */
package com.synotor.bluemango.ui.web.event

import com.synotor.bluemango.ui.web.protocol.WebPluginType

class ClassroomEvent(pluginTypes: Array<WebPluginType> = arrayOf()) : PurchaseEvent(pluginTypes) {

    override var type: String = "master_class"

}
