/*
 * Holds a FloatingLiveWindow inside a bound service and passes control calls on to it. A client
 * binds, gets ChatFloatingBinder from onBind, calls getService() to reach this instance, and then
 * calls its methods directly; each method hands its call straight to the window.
 */
package com.synotor.bluemango.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.logging.Logger
import com.synotor.bluemango.ui.main.FloatingLiveWindow

class ChatFloatingService : android.app.Service() {

    private var floatingWindow: FloatingLiveWindow? = null
    private val binder = ChatFloatingBinder()

    private fun initFloatingWindow() {
        floatingWindow = FloatingLiveWindow(this)
    }

    fun openLiveRoom() {
        Logger.info("enter live room activity  =$floatingWindow")
        floatingWindow?.enterLiveRoom()
    }

    fun showMultiParticipantWindow() {
        floatingWindow?.showMultiParticipantWindow()
    }

    fun showScreenShareWindow() {
        floatingWindow?.showStopCaptureWindow()
    }

    fun showSingleStreamWindow(currentStream: String, isLive: Boolean, isScreenShare: Boolean) {
        floatingWindow?.showSingleTextureWindow(currentStream, isLive, isScreenShare)
    }

    fun dismissFloatingWindow() {
        floatingWindow?.hide()
    }

    fun onScreenCapturePermissionDenied() {
        floatingWindow?.onScreenCapturePermissionDenied()
    }

    fun updateMicStatus(b: Boolean) {
        floatingWindow?.setMicEnabled(b)
    }

    /**
     * The window is created on every bind. Before onBind runs, floatingWindow is null, so every
     * forwarding method quietly does nothing.
     */
    override fun onBind(intent: Intent): IBinder {
        initFloatingWindow()
        return binder
    }

    inner class ChatFloatingBinder : Binder() {
        fun getService(): ChatFloatingService {
            return this@ChatFloatingService
        }
    }

}
