/*
 * A started, unbound service that puts itself in the foreground with a notification as soon as it
 * gets a start command. On API 26 and up it first registers a notification channel, because a
 * notification must name an existing channel. Tapping the notification opens LiveRoomActivity. On
 * API 29 and up the foreground start also declares camera and microphone use. The service does not
 * ask to be restarted after the system kills it.
 */
package com.synotor.bluemango.ui.main

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.android.R
import app.logging.Logger

class ChatService :
    Service() {
    /**
     * The NotificationChannel class exists only from API 26. Registering an id that already exists
     * does not add a second channel, so calling this on every start command is harmless.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            // If the NotificationManager cannot be got, the safe call skips registering the
            // channel.
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                notificationChannel
            )
        }
    }

    companion object {
        /**
         * The same id is used both to create the channel and to build the notification, so the two
         * must stay equal.
         */
        private const val CHANNEL_ID = "ChatService"
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.info("ChatService service destroyed.")
    }

    /**
     * Returning null means clients cannot bind, so the service runs only through start commands.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Foreground service required: create notification channel (API 26+)
        createNotificationChannel()

        val activityIntent = Intent(this, LiveRoomActivity::class.java)
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on. FLAG_UPDATE_CURRENT
        // reuses a matching pending intent that already exists and replaces its extras.
        val disableFlag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val contentIntent = PendingIntent.getActivity(this, 0, activityIntent, disableFlag)

        // The builder that takes a channel id is used from API 26; older versions use the
        // constructor without a channel.
        val notification: Notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(com.synotor.bluemango.android.R.string.video_call_foreground_notification_content))
                .setSmallIcon(com.synotor.bluemango.android.R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
        } else {
            NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(com.synotor.bluemango.android.R.string.video_call_foreground_notification_content))
                .setSmallIcon(com.synotor.bluemango.android.R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and up these types must be covered by the foregroundServiceType that the
            // manifest declares for this service.
            val serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            // Both branches use the same notification id, so a repeated start command replaces the
            // existing notification rather than adding another.
            startForeground(
                4096, notification,
                serviceType
            )
        } else {
            startForeground(4096, notification)
        }

        Logger.info("ChatService notification created and service started.")
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start commands are still pending.
        return START_NOT_STICKY
    }
}
