/*
 * Default web event that adds no handlers or plugin types of its own.
 */
package com.synotor.bluemango.ui.web.event

import com.synotor.bluemango.ui.web.protocol.WebPluginType

class StudentEvent(pluginTypes: Array<WebPluginType> = arrayOf()) : DefaultEvent(pluginTypes) {

    override val pluginTypes = pluginTypes

}
