/*
 * Opens the system notification settings for this app. openChannelSettings shows one channel's
 * page on Android O and later when a channel id is given. Otherwise it falls back to the app-level
 * page, which uses the platform extras from O on and the "app_package"/"app_uid" extras before
 * that. areNotificationsEnabled3 reports whether notifications are allowed for the app.
 */
package com.synotor.bluemango.util

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import app.logging.Logger as AppLogger

internal object NotificationUtils {


    private fun openNotificationSettings(context: Context) {

        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
            }
        } else {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra("app_package", context.packageName)
                putExtra("app_uid", context.applicationInfo.uid)
            }
        }
        AppLogger.logger.info( "NotificationUtils open notification setting = ${intent.extras}")
        context.startActivity(intent)
    }

    fun areNotificationsEnabled3(context: Context) =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun openChannelSettings(context: Context, channelId: String? = null) {
        // The channel settings action exists only from API 26, so both the version and a non-null
        // channelId are required to use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId != null) {
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            }
            AppLogger.logger.info( "NotificationUtils open notification channel setting = ${intent.extras}")
            context.startActivity(intent)
        } else {
            openNotificationSettings(context)
        }
    }
}
