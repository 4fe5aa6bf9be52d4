/*
 * Holds a baseline of the current user's setting, taken through copyFromRealm2, or a new Setting
 * when there is none. saveSetting reads the user's live setting, writes it through
 * updateGlobalSettings only when it differs from that baseline, then makes it the new baseline.
 */
package com.synotor.bluemango.ui.setting.control

import android.app.Application
import com.synotor.bluemango.data.db.copyFromRealm2
import com.synotor.bluemango.data.db.model.Setting
import com.synotor.bluemango.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.account.SettingsDataSource

@HiltViewModel
class ParentControlViewModel @Inject constructor(
        application: Application,
        userSettingsRepository: SettingsDataSource
) : BaseViewModel(application) {

    private val repository = userSettingsRepository
    private var setting: Setting

    init {
        val user = userSettingsRepository.getCurrentUser()
        setting = user?.setting?.copyFromRealm2() ?: Setting()
    }


    private fun isSettingChanged(setting: Setting): Boolean {
        return this.setting != setting
    }

    fun setSetting(setting: Setting) {
        this.setting = setting.copyFromRealm2()
    }

    fun saveSetting() {
        // Throws if there is no current user or the user has no setting.
        val user = repository.getCurrentUser()!!
        val setting = user.setting!!
        if (isSettingChanged(setting)) {
            repository.updateGlobalSettings(setting)
            this.setSetting(setting)
        }
    }
}
