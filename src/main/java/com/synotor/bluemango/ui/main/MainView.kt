package com.synotor.bluemango.ui.main

import android.content.Intent
import org.json.JSONObject

/**
 * Counts passed to updateBadge follow the BadgeCounts convention, so -1 and 0 both show no
 * indicator.
 */
interface MainView {
    /**
     * Set the bottom bar visible or gone
     */
    fun setBottomBarVisible(visible: Boolean)

    /**
     * Show some texts in a toast
     */
    fun showToast2(text: String)

    /**
     * This function will be fired when current user ended the call.
     */
    fun onCallEnded()

    /**
     * Update the badge counts.
     *
     * @param tabName The tabView that needs an indicator.
     * @param count   if count = -1, means don't need to show indicator, count = 0 also means don't need to show indicator
     */
    fun updateBadge(tabName: String, count: Int)

    fun refreshTabs()

    /**
     * @return the current userId
     */
    fun getUserId(): String

    /**
     * @return token
     */
    fun getToken(): String?

    fun showMainPage()

    fun clearSession()

    fun onSessionExpired()

    fun onMessageReceived(message: JSONObject, isFromUser: Boolean)

    fun handleIntent(intent: Intent)
}
