/*
 * Default web event that, unlike its siblings, must be given its plugin types explicitly.
 */
package com.synotor.bluemango.ui.web.event

import com.synotor.bluemango.ui.web.protocol.WebPluginType

class NotificationEvent(pluginTypes: Array<WebPluginType>) : DefaultEvent(pluginTypes) {

    override val pluginTypes = pluginTypes
}
