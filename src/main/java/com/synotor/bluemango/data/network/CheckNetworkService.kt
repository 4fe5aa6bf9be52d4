/*
 * A background job that decides, on each run, whether to re-check the domain url for the current
 * network type. It reads the stored network records from dataManager and asks NetworkCheckManager
 * for the current type. It calls startCheck when there are no records, or when a record of the
 * same type is more than a day old. For type 0, that record's SSID must also match the current
 * one. A run starts at most one check before the work is handed to the superclass.
 */
package com.synotor.bluemango.data.network

import android.content.Intent
import androidx.core.app.BaseJobService
import timber.log.Timber

class CheckNetworkService : BaseJobService() {
    companion object {}

    override fun onHandleWork(intent: Intent) {
        Timber.d("onHandleWork")
        // The check runs before super.onHandleWork, so it is finished when the base job's handling
        // begins.
        checkDomainUrlUpdate()
        super.onHandleWork(intent)
    }

    private fun checkDomainUrlUpdate() {
        val networks = dataManager.getNetworkList()
        val networkType = NetworkCheckManager.getNetworkType()
        // A type of -1 means the type could not be determined, and then no check starts at all.
        if (networkType == -1) {
            Timber.e("network type unknown.")
        } else {
            Timber.d("network changed, check if need to update domain url")
            //检查是否已经超过1天
            if (networks != null && networks.isNotEmpty()) {
                // Records of another type, or updated within the last day, are skipped; the first
                // record that passes starts the check and stops the loop.
                for (network in networks) {
                    if (networkType != network.type)
                        continue
                    if (!NetworkCheckManager.isOlderThanOneDay(System.currentTimeMillis(), network.updateTime))
                        continue
                    Timber.d("over 24 hours, update domain url")
                    // type 0 only updates when the stored SSID matches the current one
                    if (networkType == 0) {
                        val ssid = NetworkCheckManager.getWifiSsid()
                        if (ssid != null && ssid == network.ssid) {
                            NetworkCheckManager.startCheck()
                            break
                        }
                    } else {
                        NetworkCheckManager.startCheck()
                        break
                    }
                }
            } else {
                // With no stored records there is nothing to compare against, so the check starts
                // without a type or age test.
                NetworkCheckManager.startCheck()
            }
        }
    }
}
