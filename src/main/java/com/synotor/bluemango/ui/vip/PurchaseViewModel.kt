/*
 * Supplies purchase pages with user request headers and refreshes the stored user after a purchase
 * flow ends.
 */
package com.synotor.bluemango.ui.vip

import android.app.Application
import com.synotor.bluemango.ui.web.WebViewModel
import app.logging.Logger

class PurchaseViewModel(application: Application) : WebViewModel(application) {
    val headers2: Map<String, String>
        get() = userManager.getHeaders()

    fun syncUserInfo() {
        // Fetches this device's user from the server and merges it into the current user; with no
        // current user it only logs a warning, and errors are logged.
        userManager.getMyInfo(userManager.deviceUuidInSp)
            .subscribe({ user ->
                val currentUser = userManager.getCurrentUser()
                currentUser?.let {
                    it.updateFromServerUser(user)
                    Logger.info("Update user info success.")
                } ?: Logger.warn("Update user info failed. user is null")
            }) { e ->
                Logger.error("Update user info failed: $e")
            }
    }
}
