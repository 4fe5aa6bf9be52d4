/*
 * On each connectivity broadcast, publishes the current network type, refreshes connection state,
 * and restarts the domain check when the device is connected and the last check failed. It then
 * queues a one-off network check job and restores the saved chat channel, in that order.
 */
package com.synotor.bluemango.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.synotor.bluemango.chat.ChatManager
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.service.OneTimeWorker
import com.synotor.bluemango.util.NetworkUtils
import com.synotor.bluemango.util.SubjectHolder
import app.logging.Logger

class NetworkConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            SubjectHolder.networkTypeChanged().onNext(NetworkUtils.checkNetworkType())
            NetworkUtils.checkConnection(context)
            // The check is restarted only when the network is up and the previous status is
            // FAILED, so checks that are running or already passed are left alone.
            if (NetworkUtils.isConnected() && NetworkCheckManager.getCheckStatus() == NetworkCheckManager.CheckStatus.FAILED) {
                Logger.i("Network connected, try check domain url")
                NetworkCheckManager.startCheck(false)
            }

            // An IllegalArgumentException from enqueuing is only printed, so the chat channel
            // restore below still runs.
            try {
                OneTimeWorker.enqueue(context, "network_check", HashMap())
            } catch (exception: IllegalArgumentException) {
                exception.printStackTrace()
            }

            ChatManager.getInstance().restoreSavedChannel()
        }
    }
}
