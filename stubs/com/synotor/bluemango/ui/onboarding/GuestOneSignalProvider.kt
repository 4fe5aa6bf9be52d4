package com.synotor.bluemango.ui.onboarding

import android.content.Context

/**
 * Stands for the guest push provider (the OneSignal SDK, not served): a plain stand-in that keeps
 * the external user id the app sets for a guest.
 */
class GuestOneSignalProvider private constructor() {
    @Volatile
    var externalUserId: String? = null
        private set

    fun setExternalUserId(context: Context, userId: String?) {
        externalUserId = userId
    }

    companion object {
        private val instance = GuestOneSignalProvider()

        fun getInstance(): GuestOneSignalProvider = instance
    }
}
