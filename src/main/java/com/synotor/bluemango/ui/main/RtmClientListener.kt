/*
 * Logs remote login and channel subscription events from the chat manager and keeps no state.
 */
package com.synotor.bluemango.ui.main

import com.synotor.bluemango.chat.ChatManager.LogStatusListener
import app.logging.Logger

class RtmClientListener : LogStatusListener {


    override fun onRemoteLogin() {
        Logger.warn("rmtClient on rtm logout")
    }

    override fun onChannelSubscribed() {
        Logger.info("rtmClient on rtm login")
    }
}
