package com.synotor.bluemango.ui.main

import android.content.Intent
import org.json.JSONObject

interface MainView {
    /**
     * Set the bottom bar visible or gone
     */
    fun setTabBarVisible(visible: Boolean)

    /**
     * Show some texts in a toast
     */
    fun showTip(content: String)

    /**
     * This function will be fired when current user ended the call.
     */
    fun releaseFloatingWindow()

    /**
     * Shows the forced hang-up alert; count fills its message.
     */
    fun showForceHangupAlert(alert: String, count: Int)

    fun refreshTabs()

    /**
     * @return the current user's name
     */
    fun getUserName(): String

    /**
     * @return the current user's avatar
     */
    fun getUserAvatar(): String

    fun initMainPage()

    fun dismissFloatingWindow()

    fun onScreenCapturePermissionDenied()

    fun updateFloatingWindowMicStatus(enable: Boolean)

    fun checkCameraPermission(content: JSONObject, enableMicrophone: Boolean)

    fun handleFloatingIntent(intent: Intent)
}
