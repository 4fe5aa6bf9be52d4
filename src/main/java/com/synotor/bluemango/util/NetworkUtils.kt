/*
 * Tracks whether the device has a validated internet connection and reports the active network's
 * transport type. A registered ConnectivityCallback reacts to capability changes and lost
 * networks, and checkConnection polls the current state on demand. Both paths go through
 * updateConnectionState, which writes the shared volatile flag that isConnected reads. The flag
 * starts as true, so isConnected reports connected until a check or callback first runs.
 * checkNetworkType queries the active network afresh on each call through the application context,
 * without caching the result.
 */
package com.synotor.bluemango.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.network.NetworkCheckManager

object NetworkUtils {
    /**
     * Volatile so that a write made from a connectivity callback thread is seen by isConnected
     * callers on other threads.
     */
    @Volatile
    private var connected: Boolean = true

    class ConnectivityCallback(private val connectivityManager: ConnectivityManager) :
        ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Logger.info("NetworkUtils NetworkCallback onAvailable")
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // Updates for any network other than the current default are ignored, so a secondary
            // network cannot flip the flag; this matters on the pre-N path, where the callback
            // hears about every internet-capable network.
            if (network != connectivityManager.activeNetwork) return
            updateConnectionState(hasInternetCapability(networkCapabilities))
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Logger.info("NetworkUtils NetworkCallback onLost")
            // If the system still reports the lost network as active at this point, the state
            // becomes disconnected.
            val activeNetwork = connectivityManager.activeNetwork
            // Still connected only if another active network remains usable
            updateConnectionState(
                activeNetwork != null && activeNetwork != network &&
                    hasInternetCapability(connectivityManager.getNetworkCapabilities(activeNetwork))
            )
        }
    }

    fun checkConnection(context: Context) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        val hasInternetCapability = hasInternetCapability(networkCapabilities)
        // Only a failed check is reported to NetworkCheckManager; a successful one leaves its
        // status as it was.
        if (!hasInternetCapability) {
            NetworkCheckManager.setCheckStatus(NetworkCheckManager.CheckStatus.FAILED)
        }
        updateConnectionState(hasInternetCapability)
    }

    fun checkNetworkType(): String {
        return queryNetworkType(MainApplication.getAppContext())
    }

    fun registerNetworkCallback(context: Context) {
        val connectivityManager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // From API 24 the callback follows the system default network; older versions register a
        // request for every network with internet capability. Each call registers a new callback
        // instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(ConnectivityCallback(connectivityManager))
        } else {
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build(),
                ConnectivityCallback(connectivityManager)
            )
        }
        Logger.info("NetworkUtils NetworkCallback register")
    }

    private fun queryNetworkType(context: Context): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // Wi-Fi is tested first, so a network with both Wi-Fi and cellular transports yields
        // "wifi"; null capabilities, as when there is no active network, yield "none".
        val type = when {
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "wifi"
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "mob"
            else -> "none"
        }
        Logger.info("NetworkUtils checkNetworkType = $type")
        return type
    }

    @JvmStatic
    fun isConnected(): Boolean {
        return connected
    }

    /**
     * Both INTERNET and VALIDATED are required, so a network that is up but has not passed the
     * system's connectivity validation, such as one behind a captive portal, counts as
     * disconnected.
     */
    private fun hasInternetCapability(networkCapabilities: NetworkCapabilities?): Boolean {
        return networkCapabilities != null &&
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    private fun updateConnectionState(isConnected: Boolean) {
        // The log line appears only on a change, while the write below happens on every call.
        if (connected != isConnected) {
            Logger.info("network utils network connected change to = %s", isConnected)
        }
        connected = isConnected
    }
}
