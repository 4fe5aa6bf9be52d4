/*
 * Stand-in for the Volcengine AppLog SDK (com.bytedance.applog), which is not served here and
 * would send the app's analytics to the vendor. It keeps what it is given in memory (the config,
 * header, user id, profile and every event with its parameters) and sends nothing.
 */
package com.bytedance.applog

import android.content.Context
import org.json.JSONObject

object AppLog {
    var config: InitConfig? = null
        private set
    var encryptAndCompress = false
        private set
    var headerInfo: Map<String, Any?> = emptyMap()
        private set
    var userUniqueId: String? = null
        private set
    var profile: JSONObject? = null
        private set

    /** Every event given to onEventV3, in order: its name and its parameters. */
    val events = mutableListOf<Pair<String, JSONObject?>>()

    @JvmStatic
    fun init(context: Context, config: InitConfig) {
        this.config = config
    }

    @JvmStatic
    fun setEncryptAndCompress(enable: Boolean) {
        encryptAndCompress = enable
    }

    @JvmStatic
    fun setHeaderInfo(header: Map<String, Any?>?) {
        headerInfo = header.orEmpty().toMap()
    }

    @JvmStatic
    fun setUserUniqueID(id: String?) {
        userUniqueId = id
    }

    @JvmStatic
    fun profileSet(properties: JSONObject) {
        profile = properties
    }

    @JvmStatic
    fun onEventV3(event: String, params: JSONObject?) {
        synchronized(events) { events.add(event to params) }
    }

    /** Nothing is sent, so there is nothing to flush. */
    @JvmStatic
    fun flush() {}
}
