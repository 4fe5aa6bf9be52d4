/*
 * Turns raw sensor angles into snapped screen rotations for a listener. Each sensor update is
 * handled only while the activity is alive and not finishing. It is snapped to 0, 90, 180 or 270
 * and reported through onRotationChanged together with the system auto-rotate setting. When
 * auto-rotate is on and the snapped value changed, RotationHandler schedules one delayed
 * onAutoRotateRequested on the main looper. The last snapped value is kept between calls.
 */
package com.synotor.bluemango.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.OrientationEventListener
import app.logging.Logger
import java.lang.ref.WeakReference

class ScreenOrientationListener(activity: Activity, private val listener: OrientationListener) : OrientationEventListener(activity) {
    /**
     * Held weakly so the listener does not keep a destroyed activity alive.
     */
    private val activityRef = WeakReference(activity)
    private var lastOrientation = ORIENTATION_UNKNOWN
    private val handler: RotationHandler = RotationHandler(listener)

    override fun onOrientationChanged(orientation: Int) {
        if (activityRef.get() == null || activityRef.get()!!.isFinishing) {
            return
        }
        val oldOrientation = lastOrientation
        // -1表示未知的角度
        if (orientation == ORIENTATION_UNKNOWN) {
            lastOrientation = ORIENTATION_UNKNOWN
            return
        }
        // 按容差将接近0、90、180、270的角度归整
        if (orientation <= 350 && orientation >= 10) {
            if (81 <= orientation && orientation < 100) {
                lastOrientation = 90
            } else if (171 <= orientation && orientation < 190) {
                lastOrientation = 180
            } else if (261 <= orientation && orientation < 280) {
                lastOrientation = 270
            }
        } else {
            lastOrientation = 0
        }

        val autoRotateOn = DeviceUtils.isAutoRotateOn(activityRef.get()!!.contentResolver)
        // Only unknown is filtered out. After an unknown reading, an in-between angle such as 45
        // leaves lastOrientation unknown and nothing is reported.
        if (lastOrientation != ORIENTATION_UNKNOWN) {
            listener.onRotationChanged(autoRotateOn, lastOrientation)
        }
        // 自动旋转开启且角度变化时，延迟通知
        if (autoRotateOn) {
            // The hasMessages check folds rapid changes into one pending message, so a second
            // change within the 1000 ms delay adds no second callback.
            if (oldOrientation != lastOrientation && !handler.hasMessages(MSG_TARGET_SENSOR)) {
                val animationDelay = 1000
                handler.sendEmptyMessageDelayed(MSG_TARGET_SENSOR, animationDelay.toLong())
            }
        }
    }

    interface OrientationCallback {
    }

    class RotationHandler(listener: OrientationListener) : Handler(Looper.getMainLooper()) {
        /**
         * Weak reference, so a pending delayed message does not keep the listener reachable.
         */
        private val listenerRef: WeakReference<OrientationListener?> = WeakReference<OrientationListener?>(listener)
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_TARGET_SENSOR -> {
                    listenerRef.get()?.onAutoRotateRequested()
                    Logger.warn("will set requestedOrientation to full SENSOR")
                }
                else -> {
                }
            }
        }
    }


    interface OrientationListener {
        fun onRotationChanged(flutterAutoRotateOn: Boolean, orientation: Int)
        fun onAutoRotateRequested()
    }

    companion object {
        const val MSG_TARGET_SENSOR = 1
    }
}
