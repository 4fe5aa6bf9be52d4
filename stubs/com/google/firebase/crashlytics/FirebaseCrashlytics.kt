/*
 * Stand-in for Firebase Crashlytics, which is not served here and would send reports to Google.
 * It keeps what it is given in memory (log lines, exceptions, keys, user id) and sends nothing.
 */
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    val logs = mutableListOf<String>()
    val exceptions = mutableListOf<Throwable>()
    val customKeys = mutableMapOf<String, String>()
    var currentUserId: String? = null
        private set

    fun log(message: String) {
        synchronized(logs) { logs.add(message) }
    }

    fun recordException(throwable: Throwable) {
        synchronized(exceptions) { exceptions.add(throwable) }
    }

    /**
     * Only string values can be set here, whereas Crashlytics also takes numbers and booleans.
     */
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    fun setUserId(id: String) {
        currentUserId = id
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
