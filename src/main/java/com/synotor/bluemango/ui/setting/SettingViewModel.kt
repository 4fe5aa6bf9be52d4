/*
 * Backs the settings screen: it refreshes the client configuration from the server, exposes
 * loading and update-required flags as LiveData, reads and writes the current user's color-blind
 * setting, and logs out. Both network calls are held in the shared disposables and deliver on the
 * main thread, so their results set LiveData values directly.
 */
package com.synotor.bluemango.ui.setting

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.synotor.bluemango.chat.ChatManager
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.ui.base.BaseViewModel
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.VolcEventHelper
import app.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers

class SettingViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Only showLoading writes this, and only ever to true, once logout has finished.
     */
    private val loading = MutableLiveData<Boolean>()
    private val updateRequired = MutableLiveData<Boolean>()


    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun getUpdateRequired(): LiveData<Boolean> {
        return updateRequired
    }

    fun fetchClientConfig() {
        disposables.add(
            userManager.getClientConfigFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On success the stored config is updated from the response and saved, then
                    // the installed version is compared with the response's latestVersion, and
                    // updateRequired is true when isUpToDate says false; a failure is only logged
                    // and changes neither.
                    val clientConfig = userManager.clientConfig
                    clientConfig.updateFromServer(it)
                    userManager.saveClientConfig(clientConfig)
                    val currentVersion = DateUtils.getVersionName()
                    val latestVersion = it.latestVersion
                    updateRequired.value = !DateUtils.isUpToDate(currentVersion, latestVersion)
                }, {
                    Logger.error(it.localizedMessage)
                })
        )
    }

    fun isColorBlind(): Boolean {
        // False when there is no current user or the user has no setting object.
        return currentUser?.setting?.isColorBlind ?: false
    }

    fun setColorBlind(colorBlind: Boolean) {
        // The write runs in a transaction on the user's own realm; with no current user nothing is
        // written.
        currentUser?.realm?.runInTransaction {
            currentUser?.setting?.isColorBlind = colorBlind
        }
    }

    fun isAccountLinked(): Boolean {
        return userManager.isLoggedIn()
    }

    fun logOut() {
        disposables.add(
            accountRepository.logout()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    ChatManager.releaseRtm()
                    showLoading()
                }
                .subscribe({
                    Logger.info("log out success")
                    // 清空用户标识
                    VolcEventHelper.setUserUniqueId(null)
                }, {
                    Logger.error("log out error: ${it.message}")
                })
        )
    }

    private fun showLoading() {
        loading.value = true
    }
}
