package com.synotor.bluemango.ui.web.event

typealias WebPlugin = com.synotor.bluemango.ui.web.plugin.DefaultWebPlugin
