/*
 * Reports and clears the practice video cache on the IO dispatcher, and reads or writes the
 * current user's auto-clean flag.
 */
package com.synotor.bluemango.ui.setting.storage

import android.app.Application
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.ui.base.BaseViewModel
import com.synotor.bluemango.util.MediaFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StorageViewModel(
    application: Application
) : BaseViewModel(application) {

    suspend fun clearCache() {
        withContext(Dispatchers.IO) {
            MediaFiles.clearPracticeVideoCache()
        }
    }

    suspend fun calculateCacheSize(): String {
        return withContext(Dispatchers.IO) {
            val size = MediaFiles.getPracticeVideoCacheSize()
            when {
                // The checks use strict greater-than, so exactly 1048576 bytes gives "1024KB".
                // Integer division gives "0KB" for 500 bytes, while 1610612736 bytes gives
                // "1.5GB".
                size > 1024 * 1024 * 1024 -> String.format("%.1fGB", size / (1024f * 1024f * 1024f))
                size > 1024 * 1024 -> String.format("%dMB", size / (1024 * 1024))
                else -> String.format("%dKB", size / 1024)
            }
        }
    }

    fun isAutoCleanEnabled(): Boolean {
        // With no current user, auto-clean reads as disabled.
        return userManager.getCurrentUser()?.isEnableAutoClean ?: false
    }

    fun setAutoCleanEnabled(enabled: Boolean) {
        userManager.getCurrentUser()?.let { user ->
            val realm = user.realm
            // With no user or no realm, nothing is stored.
            if (realm != null) {
                realm.runInTransaction { _ ->
                    user.isEnableAutoClean = enabled
                }
            }
        }
    }
}
