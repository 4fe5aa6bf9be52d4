/*
 * Holds the splash screen's background work. On construction it checks whether a device uuid
 * exists, fetches the client configuration when one does, and always prunes old log files.
 * SplashActivity calls launchDeviceInfoSync and scheduleOneTimeWorker once consent is in place.
 * The sync reconciles the stored device uuid with the uuid file and copies the result into
 * AppDataManager's device info, which checkStartup reads. loadStartupResources reports whether the
 * startup web resource is in the LoadIdle state.
 */
package com.synotor.bluemango.ui.splash

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.db.model.ClientConfig
import com.synotor.bluemango.resource.LoadState
import com.synotor.bluemango.resource.WebResourceManager
import com.synotor.bluemango.service.CoroutinesOneTimeWorker
import com.synotor.bluemango.ui.base.BaseViewModel
import com.synotor.bluemango.util.DateUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import app.data.AppDataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.realm.Realm
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.Logger
import app.logging2.LogFileManager

/**
 * Injected by Hilt with the web resource manager. init runs checkStartup, so the fetch and cleanup
 * start as soon as the view model is created.
 */
@HiltViewModel
class SplashViewModel @Inject constructor(
    application: Application,
    private val resourceManager: WebResourceManager
) : BaseViewModel(application) {

    companion object {}

    init {
        checkStartup()
    }

    /**
     * Does nothing without a current user. The previous open date is read before the request, so
     * the gift check below compares against that old value even though the success callback later
     * sets lastOpenAppDate to today.
     */
    private fun fetchClientConfig() {
        val user = currentUser
        if (user != null) {
            Logger.info("SplashViewModel ready to get client config from server")
            val appLastOpenDate = userManager.lastOpenAppDate
            val today = DateUtils.getTodayString()
            Logger.info("SplashViewModel appLastOpenDate = $appLastOpenDate, today = $today")
            val disposable = userManager.getClientConfigFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ClientConfig> { clientConfig: ClientConfig ->
                    if (!TextUtils.isEmpty(clientConfig.serverTime)) {
                        val serverTime = clientConfig.serverTime
                        val currentUserRealm = currentUser
                        // The write runs in a transaction on the current user's Realm. It is
                        // skipped if there is no current user by the time the response reaches the
                        // main thread.
                        currentUserRealm?.realm?.runInTransaction { realmOfTran: Realm ->
                            user.serverTime = serverTime
                        }
                    }
                    userManager.lastOpenAppDate = today
                    val config = userManager.clientConfig
                    config.updateFromServer(clientConfig)
                    userManager.saveClientConfig(config)
                    Logger.info("SplashViewModel splash save client config = $config")
                }, Consumer<Throwable> { throwable: Throwable? ->
                    Logger.error("SplashViewModel get client config from server error = $throwable")
                })
            disposables.add(disposable)
            // The gift flag is refreshed only when today's value compares greater than the last
            // open date. It then reflects whether the user has any gifts.
            if (today > appLastOpenDate) {
                val isShowGift = user.gifts.isNotEmpty()
                userManager.setHasGift(isShowGift)
            }
        }
    }

    suspend fun loadStartupResources(): Boolean {
        val startupKey = WebResourceManager.name()
        // Ready only when the load ends in LoadIdle, while checkNow runs whatever the result.
        val ready = resourceManager.checkLocalResource(startupKey) is LoadState.LoadIdle
        resourceManager.checkNow("startup")
        return ready
    }

    fun checkStartup() {
        val deviceInfo = AppDataManager.getDeviceInfo()
        val uuid = deviceInfo.deviceUuid
        // An empty uuid marks a first start, so no config is fetched. Log cleanup runs in both
        // cases.
        if (TextUtils.isEmpty(uuid)) {
            Logger.warn("SplashViewModel first startup app, will report device info later")
        } else {
            fetchClientConfig()
        }
        launchLogCleanup()
    }

    private fun launchLogCleanup() {
        // Runs on the IO dispatcher inside viewModelScope, so it is cancelled if the view model is
        // cleared first.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val isSuccess = LogFileManager.deleteOldLogs(MainApplication.getAppContext(), 4)
                Logger.info("SplashViewModel checkAndDeleteOutdatedLog success = $isSuccess")
            }
        }
    }

    fun launchDeviceInfoSync() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val deviceUuid = userManager.deviceUuidInSp
                val tokenFile = userManager.token
                Logger.info("SplashViewModel device uuid in sp = $deviceUuid, file = $tokenFile")
                // A non-null uuid file wins and overwrites a differing stored device uuid. With no
                // file, a non-empty stored uuid is written to the file.
                if (tokenFile != null) {
                    if (deviceUuid != tokenFile) {
                        userManager.saveDeviceUuid(tokenFile)
                    }
                } else {
                    // In this branch tokenFile is null, so fallback is the stored uuid, and the
                    // file is written whenever that uuid is non-empty.
                    val fallback = tokenFile ?: deviceUuid
                    if (fallback.isNotEmpty() && deviceUuid != tokenFile) {
                        userManager.saveDeviceUuidToFile(fallback)
                    }
                }
                // Whichever branch ran, the in-memory device info now takes the stored uuid.
                // checkStartup reads that value to decide whether to fetch the client config.
                AppDataManager.getDeviceInfo().deviceUuid = userManager.deviceUuidInSp
                Logger.info("SplashViewModel Device info: %s", AppDataManager.getDeviceInfo().toString())
            }
        }
    }

    /**
     * Called from SplashActivity.onAuthorized, so the worker is enqueued only once consent is in
     * place.
     */
    fun scheduleOneTimeWorker() {
        CoroutinesOneTimeWorker.enqueue()
    }
}
