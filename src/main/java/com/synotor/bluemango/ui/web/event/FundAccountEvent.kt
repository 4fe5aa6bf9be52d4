/*
 * Default web event with no handlers of its own; it is open so that TeacherEvent can extend it.
 */
package com.synotor.bluemango.ui.web.event

import com.synotor.bluemango.ui.web.protocol.WebPluginType

open class FundAccountEvent(pluginTypes: Array<WebPluginType> = arrayOf()) : DefaultEvent(pluginTypes) {

    override val pluginTypes = pluginTypes

}
