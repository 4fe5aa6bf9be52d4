/*
 * Two calls: read the current user, which may be null, and write a Setting through
 * updateGlobalSettings.
 */
package app.account

import com.synotor.bluemango.data.db.model.Setting
import com.synotor.bluemango.data.db.model.User

/**
 * The signed-in user's settings, implemented by SettingsRepository.
 */
interface SettingsDataSource {
    fun getCurrentUser(): User?

    fun updateGlobalSettings(setting: Setting)
}
