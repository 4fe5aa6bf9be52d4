/*
 * Sets up a device UUID when the login view attaches, then reports the device to the server.
 * attachView binds the view, then checkDeviceOnStart takes one of two paths. It either stores the
 * existing token as the UUID or falls to initDeviceUuid, which keeps the cached UUID or makes a
 * new one. Both paths end in reportDeviceOnFirstOpen, which registers the device only while
 * dataManager.isAppReady is true. detachView clears isAppReady, which stops later reports and
 * turns hasReportedNewDevice off until the flag is set again.
 */
package com.synotor.bluemango.ui.login

import android.text.TextUtils

import com.synotor.bluemango.data.db.model.DeviceInfo
import com.synotor.bluemango.util.AnalyticsEvents

import mvp.BasePresenter

import io.reactivex.disposables.CompositeDisposable

import java.util.UUID

import app.logging.Logger

import app.data.AppDataManager
import app.data.DataManager

class LoginPresenterImpl(dataManager: DataManager, compositeDisposable: CompositeDisposable)
    : BasePresenter<LoginContract.LoginView>(dataManager, compositeDisposable), LoginContract.Presenter {

    /**
     * Set only by saveNewDeviceUuid and never reset in this class, so it stays true for the
     * presenter's lifetime.
     */
    private var newDeviceReported: Boolean = false

    fun attachView(mvpView: LoginContract.LoginView) {
        // Must run before checkDeviceOnStart, because saveNewDeviceUuid reads mvpView for its host
        // context.
        super.onAttach(mvpView)
        checkDeviceOnStart()
    }

    private fun checkDeviceOnStart() {
        val oldDeviceUuid: String? = dataManager.token
        if (oldDeviceUuid.isNullOrEmpty()) {
            initDeviceUuid()
        } else {
            Logger.info("device uuid exist, Old device reinstall.")
            dataManager.saveDeviceUuid(oldDeviceUuid)
            reportDeviceOnFirstOpen()
        }
    }

    private fun initDeviceUuid() {
        var deviceUuid: String = dataManager.deviceUuidInSp
        if (deviceUuid.isNullOrEmpty()) {
            Logger.info("local no device uuid, generate device id now")
            val oldDeviceId = dataManager.token
            Logger.info("First open app: deviceId = $oldDeviceId")
            // A non-empty token other than this one fixed value gives a name-based UUID, so the
            // same token always maps to the same UUID; an empty token or that value gives a random
            // one.
            deviceUuid = if (!oldDeviceId.isNullOrEmpty() &&
                    oldDeviceId != "ad921d6048636625889553a3db49a4a") {
                UUID.nameUUIDFromBytes(oldDeviceId.toByteArray()).toString()
            } else {
                UUID.randomUUID().toString()
            }
            dataManager.saveDeviceUuid(deviceUuid)
            Logger.info("First open app: generate device uuid - $deviceUuid")
            saveNewDeviceUuid(deviceUuid)
        } else {
            Logger.info("use cached device uuid in shared preferences file")
        }
        reportDeviceOnFirstOpen()
    }

    private fun reportDeviceOnFirstOpen() {
        if (dataManager.isAppReady) {
            val deviceInfo: DeviceInfo = AppDataManager.getDeviceInfo()
            // Falls back to the UUID saved in shared preferences when the device info has none.
            if (TextUtils.isEmpty(deviceInfo.deviceUuid)) {
                deviceInfo.deviceUuid = dataManager.deviceUuidInSp
            }
            Logger.debug("reportDevice when first open : " + deviceInfo.toJson())
            // Kept in compositeDisposable with the presenter's other subscriptions; failures are
            // only logged.
            compositeDisposable.add(dataManager.registerDevice(deviceInfo)
                    .subscribe({ onReportSuccess() }, { onReportFailure(it) }))
        }
    }

    private fun onReportSuccess() {
        Logger.info("reportDevice in splash success")
    }

    private fun onReportFailure(error: Throwable) {
        Logger.exception(error, "reportDevice when first open app fail")
    }

    private fun saveNewDeviceUuid(deviceUuid: String) {
        if (!TextUtils.isEmpty(deviceUuid)) {
            dataManager.saveDeviceUuid(deviceUuid)
            newDeviceReported = true
            Logger.info("Event - new device")
            AnalyticsEvents.sendEvent(mvpView.getHostContext(), "user_new_device")
        }
    }

    override fun detachView() {
        super.detachView()
        // Clearing this stops reportDeviceOnFirstOpen and makes hasReportedNewDevice return false
        // until isAppReady is set again.
        dataManager.isAppReady = false
    }

    fun needsPrivacyHint(): Boolean {
        return !dataManager.isEmpty()  && dataManager.isCacheValid
    }

    fun hasReportedNewDevice(): Boolean {
        return dataManager.isAppReady && newDeviceReported
    }
}
