/*
 * Stand-in for the AppLog SDK's InitConfig (see AppLog): holds the options it is given.
 */
package com.bytedance.applog

fun interface ILogger {
    fun log(message: String, error: Throwable?)
}

fun interface IEncryptor {
    fun encrypt(data: ByteArray, size: Int): ByteArray
}

class InitConfig(val aid: String, val channel: String) {
    var uri: UriConfig? = null
        private set
    var log: ILogger? = null
        private set
    var encrypt: IEncryptor? = null
        private set
    /** The on/off options and the number option, by their setter's name. */
    val options = mutableMapOf<String, Any>()

    fun setUriConfig(config: UriConfig) { uri = config }
    fun setLogger(logger: ILogger) { log = logger }
    fun setEncryptor(encryptor: IEncryptor) { encrypt = encryptor }
    fun setAbEnable(enable: Boolean) { options["abEnable"] = enable }
    fun setAutoTrackEnabled(enable: Boolean) { options["autoTrackEnabled"] = enable }
    fun setAutoTrackFragmentEnabled(enable: Boolean) { options["autoTrackFragmentEnabled"] = enable }
    fun setH5CollectEnable(enable: Boolean) { options["h5CollectEnable"] = enable }
    fun setHandleLifeCycle(enable: Boolean) { options["handleLifeCycle"] = enable }
    fun setImeiEnable(enable: Boolean) { options["imeiEnable"] = enable }
    fun setLogEnable(enable: Boolean) { options["logEnable"] = enable }
    fun setProcess(process: Int) { options["process"] = process }
}

class UriConfig private constructor(val domain: String, val sendUris: Array<String>?) {
    var abUri: String? = null
        private set

    fun setAbUri(uri: String) { abUri = uri }

    companion object {
        @JvmStatic
        fun createByDomain(domain: String, sendUris: Array<String>?) = UriConfig(domain, sendUris)
    }
}
