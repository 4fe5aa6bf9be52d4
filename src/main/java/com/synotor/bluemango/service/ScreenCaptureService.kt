/*
 * Runs a foreground service with a notification, and on Android Q and later declares the media
 * projection type for it. Both binding and starting promote the service to the foreground, and a
 * volatile flag limits this to once per service instance. LocalBinder has no methods, so binding
 * only starts the service and holds it.
 */
package com.synotor.bluemango.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.synotor.bluemango.android.R

class ScreenCaptureService : Service() {
    /**
     * Guards against repeating the foreground setup when both onBind and onStartCommand run.
     */
    @Volatile
    private var started = false

    /**
     * Carries no methods, so a client learns nothing from the binder beyond being bound.
     */
    inner class LocalBinder : Binder()

    private val mBinder = LocalBinder()

    /**
     * The channel id "ScreenCaptureService" must match the id given to the notification builder
     * below.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = "ScreenCaptureService"
            val description = getString(R.string.app_short_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(name, description, importance)
            // Private visibility hides the notification's content on a secure lock screen.
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager: NotificationManager? = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(mChannel)
        }
    }

    private fun startForegroundNotification() {
        if (started) return
        createNotificationChannel()
        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(this, "ScreenCaptureService")
                .setContentTitle(getString(R.string.app_short_name))
                .setContentText(getString(com.synotor.bluemango.android.R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCategory(NotificationCompat.CATEGORY_SERVICE).build()
        } else {
            // Before O there are no channels, so this builder takes no channel id.
            NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_short_name))
                .setContentText(getString(com.synotor.bluemango.android.R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCategory(NotificationCompat.CATEGORY_SERVICE).build()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q the foreground service type is passed explicitly, and notification id 1 is
            // used on every version.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(1, notification)
        }
        started = true
    }

    override fun onBind(intent: Intent?): IBinder {
        startForegroundNotification()
        return mBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundNotification()
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service.
        return START_NOT_STICKY
    }

    companion object

}
