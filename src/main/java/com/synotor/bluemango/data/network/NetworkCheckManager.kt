/*
 * Picks the fastest reachable server base URL by pinging every candidate domain at once, timing
 * each response and switching ServerUrls to the quickest one, then stores that choice per network
 * type (and Wi-Fi SSID) in the repository. startCheck chooses the candidate list. checkDomains
 * runs the pings on the sync scheduler and gathers them into one list. onDomainsReady records
 * durations and failure counts, and onChecksFinished then picks the winner or starts a retry. All
 * of this shares companion fields (status, failure and retry counters, last round's durations),
 * and a CHECKING status blocks a second concurrent round. Results go out through two
 * PublishSubjects, one for status and one for the chosen domain.
 */
package com.synotor.bluemango.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.data.AppRepository
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.prefs.model.Network
import com.synotor.bluemango.service.job.SyncJobManager
import com.synotor.bluemango.util.NetworkUtils
import com.synotor.bluemango.util.ServerUrls
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * All state and behaviour sit in the companion object, so every caller shares one status, one pair
 * of counters and one duration list per process.
 */
abstract class NetworkCheckManager {

    companion object {
        /**
         * Resolved once when the companion is first touched, so MainApplication and its component
         * must already exist before any method here runs.
         */
        private val repository: AppRepository = MainApplication.getInstance().component.appRepository

        private var errorUrlCount = 0  // 失败次数，达到地址总数时确认全部接口失败
        /**
         * Counts retries made after a round in which every domain failed; onChecksFinished allows
         * two, so at most three rounds run before FAILED is final.
         */
        private var retryCount = 0
        /**
         * Starts as WAITING; checkDomains reads it to refuse a new round while one is CHECKING.
         */
        private var checkStatus = CheckStatus.WAITING
        /**
         * A PublishSubject delivers only values sent after subscribing, so a late subscriber
         * should read getCheckStatus for the current state.
         */
        private val statusSubject: PublishSubject<CheckStatus> = PublishSubject.create()
        private val fastestDomainSubject: PublishSubject<String> = PublishSubject.create()
        /**
         * Holds the (domain, milliseconds) pairs of the last finished round, with -1 marking a
         * failed ping; replaced whole by setDomainDurations and sorted in place by
         * findFastestDomain.
         */
        private val domainDurations: MutableList<Pair<String, Long>> = mutableListOf()

        /**
         * 开始检测网络
         */
        fun startCheck(fromError: Boolean = false) {
            // The proxy flag stays true unless a logged-in user disallows proxy use; it only
            // affects which local config is read.
            val localConfig = repository.getDebugConfig()
            val user = repository.getCurrentUser()
            var allowUseProxy = true
            if (user != null && !user.allowUseProxy()) {
                allowUseProxy = false
            }

            val config = repository.getSpLocalDebugConfig(allowUseProxy)

            // API-TEST 模式：跳过域名探测
            if (config.isUseApiTest) {
                Logger.i("NetworkCheckManager API-TEST mode active, skipping domain detection")
                // Reports SUCCESS at once without touching ServerUrls or the counters, so the base
                // URL already in use is kept.
                setCheckStatus(CheckStatus.SUCCESS)
                getStatusSubject().onNext(getCheckStatus())
                return
            }

            // With the debug config enabled the full set from getAllBaseUrls is probed; otherwise
            // only the candidate set is.
            if (localConfig.isEnabled) {
                checkDomains(ServerUrls.getAllBaseUrls(), fromError)
            } else {
                checkDomains(ServerUrls.getCandidateBaseUrls(), fromError)
            }
        }

        private fun checkDomains(domains: Array<String>, fromError: Boolean) {
            // Without a connection no ping is sent and WAITING is emitted, even when this call is
            // a retry from onChecksFinished.
            if (!NetworkUtils.isConnected()) {
                setCheckStatus(CheckStatus.WAITING)
                getStatusSubject().onNext(getCheckStatus())
                Logger.d("NetworkCheckManager domain check No network")
                return
            }

            // Guards against overlapping rounds; a retry from onChecksFinished gets past it only
            // because the status is set to FAILED first.
            if (getCheckStatus() == CheckStatus.CHECKING) {
                Logger.d("NetworkCheckManager domain check Already checking.")
                return
            }

            Logger.d("NetworkCheckManager domain check start")
            setCheckStatus(CheckStatus.CHECKING)

            // flatMap pings all domains concurrently on the sync scheduler; toList waits for every
            // one and delivers a single list on the main thread, ordered by completion rather than
            // by input.
            Observable.fromArray(*domains).flatMap {
                requestDomain(it)
            }.subscribeOn(SyncJobManager.syncScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .doFinally {
                    onChecksFinished(domains, fromError)
                }.subscribe({
                    onDomainsReady(it)
                }, { //onError
                    // Reached only if the stream itself errors, since per-domain failures become
                    // -1 pairs; domainDurations then still holds the previous round's values.
                    onCheckError(it)
                })
        }

        private fun requestDomain(domain: String): Observable<Pair<String, Long>> {
            // The clock starts when flatMap maps the domain, so the time covers everything from
            // then until the ping's reply arrives.
            val startTime = System.currentTimeMillis()
            return repository.pingDomain(domain)
                .map { measureDuration(startTime, domain, it) }
                .onErrorReturn {
                    onDomainError(
                        domain,
                        it
                    )
                }
        }

        private fun measureDuration(
            startTime: Long,
            domain: String,
            it: String
        ): Pair<String, Long> {
            // The response body is ignored; the result is elapsed wall-clock milliseconds, e.g.
            // start 1000 and finish 1180 give (domain, 180).
            val duration = System.currentTimeMillis() - startTime
            return Pair(domain, duration)
        }

        private fun onDomainError(domain: String, it: Throwable): Pair<String, Long> {
            Logger.e("NetworkCheckManager check domain ${domain} error: ${it.message}")
            // -1 is the failure marker that onDomainsReady counts and findFastestDomain skips.
            return Pair(domain, -1L)
        }

        /**
         * Worked example: three domains with two -1 results give errorUrlCount 2, which is below
         * 3, so a winner is chosen; three -1 results give 3, so the retry branch runs.
         */
        private fun onChecksFinished(domains: Array<String>, fromError: Boolean) {
            // Success whenever fewer failures were counted than there are domains. errorUrlCount
            // grows in onCheckError on the "connect_error" message, and in onDomainsReady by the
            // number of -1 results that requestDomain makes of per-domain ping failures.
            if (errorUrlCount < domains.size) {
                val minDurationUrl = findFastestDomain()
                Logger.d("NetworkCheckManager check finally, the fastest domain is $minDurationUrl")

                var finalUrl = minDurationUrl
                // After an error-triggered check, if the fastest domain is the one already in use,
                // the fastest other working domain is chosen; if none works, findFastestDomain
                // hands back the current URL.
                if (fromError && minDurationUrl == ServerUrls.resolveBaseUrl()) {
                    finalUrl = findFastestDomain(ServerUrls.resolveBaseUrl())
                }
                ServerUrls.setBaseUrl(finalUrl)
                Logger.d("NetworkCheckManager domain check fromError = $fromError, final domain = ${ServerUrls.resolveBaseUrl()}")

                // Persists the URL actually set, so a later getSavedDomainUrl on this network type
                // returns it.
                saveMinDurationUrl(ServerUrls.resolveBaseUrl())

                errorUrlCount = 0
                setCheckStatus(CheckStatus.SUCCESS)

                getStatusSubject().onNext(getCheckStatus())
                domainChanges().onNext(ServerUrls.resolveBaseUrl())
            } else { // retry
                // With retryCount 0 or 1 a new round starts; at 2 both counters reset and FAILED
                // is emitted.
                if (retryCount < 2) {
                    Logger.d("NetworkCheckManager all domain check failed, start retry (times: ${retryCount + 1})")
                    errorUrlCount = 0
                    retryCount += 1
                    // The status must leave CHECKING or the guard in checkDomains would return at
                    // once; this FAILED is not emitted, and the retry passes fromError as false,
                    // so avoiding the current URL no longer applies.
                    setCheckStatus(CheckStatus.FAILED)
                    checkDomains(domains, false)
                } else {
                    Logger.d("NetworkCheckManager all domain check failed, check finished, set 'checkStatus' to FAILED")
                    errorUrlCount = 0
                    retryCount = 0
                    setCheckStatus(CheckStatus.FAILED)
                    getStatusSubject().onNext(getCheckStatus())
                }
            }
        }

        private fun onDomainsReady(results: List<Pair<String, Long>>) {
            Logger.d("NetworkCheckManager domain check success, ready to choose the fastest domain.")
            // Adds rather than assigns, so a count left by onCheckError in the same round is kept;
            // e.g. results [(a,90),(b,-1),(c,-1)] add 2.
            errorUrlCount += results.count { it.second == -1L }
            setDomainDurations(results)
        }

        private fun onCheckError(it: Throwable) {
            // Only an error whose message is exactly "connect_error" counts toward the failure
            // total; any other is just logged.
            if (it.message == "connect_error") {
                errorUrlCount++
            }
            Logger.e("NetworkCheckManager domain check failed: ${it.message}, errorURLCount = $errorUrlCount")
        }

        /**
         * Returns the stored URL for the current network type, or an empty string when the type is
         * unknown or no entry matches.
         */
        fun getSavedDomainUrl(): String {
            val networkList = repository.getNetworkList()

            val networkType = getNetworkType()
            if (networkType == -1) {
                return ""
            }
            if (networkList != null && !networkList.isEmpty()) {
                for (saved in networkList) {
                    if (saved.type == networkType) {
                        // For Wi-Fi the saved SSID must contain the current one, e.g. saved
                        // "\"Lab\"" matches current "\"Lab\""; an empty current SSID already
                        // passes here because every string contains the empty string, and an entry
                        // for another SSID is skipped while the loop goes on.
                        if (saved.type == 0) {
                            var ssid: String = getWifiSsid()

                            if (saved.ssid != null && saved.ssid!!.contains(ssid)) {
                                return saved.domainUrl
                                // if the saved SSID and current SSID is same, is not necessary to update.
                            } else if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(saved.ssid)) {
                                // either one is empty, also treated as the same WIFI
                                return saved.domainUrl
                            }
                        } else { // not WIFI network
                            // Mobile entries match on generation alone, with no further check.
                            return saved.domainUrl
                        }
                    }
                }
                // Reached only when no entry matched; the list is saved back exactly as it was
                // read.
                repository.saveNetworkList(networkList)
            }
            return ""
        }

        // -1: unknown, 0: WIFI, 1: 2G, 2: 3G, 3: 4G, 4: 5G
        fun getNetworkType(): Int {
            val application = MainApplication.getAppContext()
            val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.isConnected) {
                if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                    return 0
                }
                if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                    val tm = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                    val networkType: Int
                    try {
                        // Reading the radio type may throw; any exception is logged and yields -1.
                        networkType = tm.networkType
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e("NetworkCheckManager networkCheckManager error = ${e.message}")
                        return -1
                    }

                    // For example NETWORK_TYPE_HSPA maps to 2, LTE to 3 and NR to 4; any type not
                    // listed gives -1.
                    when (networkType) {
                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_IDEN -> return 1
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSUPA,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_EHRPD,
                        TelephonyManager.NETWORK_TYPE_HSPAP,
                        TelephonyManager.NETWORK_TYPE_EVDO_B -> return 2
                        TelephonyManager.NETWORK_TYPE_LTE -> return 3
                        TelephonyManager.NETWORK_TYPE_NR -> return 4
                        else -> return -1
                    }

                }
            }

            return -1
        }

        fun getWifiSsid(): String {
            try {
                val wifiManager: WifiManager = MainApplication.getAppContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                // When the SSID reads as "<unknown ssid>", the whole WifiInfo text is returned
                // instead; any throwable falls through to an empty string.
                return if (wifiInfo.ssid != "<unknown ssid>") {
                    wifiInfo.ssid
                } else {
                    wifiInfo.toString()
                }

            } catch (e: Throwable) {
                e.printStackTrace()
            }

            return ""
        }


        private fun setDomainDurations(results: List<Pair<String, Long>>) {
            // Clearing first means each round replaces, never merges with, earlier results.
            domainDurations.clear()
            domainDurations.addAll(results)
        }

        /**
         * Example: [(a,120),(b,-1),(c,80)] sorts to b, c, a because -1 sorts first; the first
         * non-failed entry is c, or a when url is c. If every entry is excluded, the current base
         * URL is returned, leaving ServerUrls as it was.
         */
        private fun findFastestDomain(url: String? = null): String {
            if (domainDurations.size > 1) {
                domainDurations.sortWith(DomainDurationComparator())
            }
            for (d in domainDurations) {
                val url = d.first
                val duration = d.second
                Logger.d("NetworkCheckManager domain duration is [$url - $duration]")
            }

            var minDurationDomain: Pair<String, Long>?
            if (url != null) {
                minDurationDomain = domainDurations.firstOrNull {
                    it.first != url && it.second != -1L
                }
            } else {
                minDurationDomain = domainDurations.firstOrNull {
                    it.second != -1L
                }
            }
            if (minDurationDomain == null) {
                Logger.e("NetworkCheckManager all domain is error, include [$url]")
                return ServerUrls.resolveBaseUrl()
            }
            return minDurationDomain.first
        }

        private fun saveMinDurationUrl(currentRequestUrl: String) {
            // Unknown network types are never recorded.
            val networkType = getNetworkType()
            if (networkType == -1) {
                Logger.e("NetworkCheckManager saveMinDurationUrl, networkType = TYPE_UNKNOWN")
                return
            }
            var currentNetwork: Network
            if (networkType == 0) {
                // WIFI
                var ssid = getWifiSsid()

                // 将当前网络类型、当前BaseUrl及updateTime本次更新时间 保存到内存中
                currentNetwork = Network(networkType, currentRequestUrl, System.currentTimeMillis(), ssid)
            } else {
                // 将当前网络类型、当前BaseUrl及updateTime本次更新时间 保存到内存中
                currentNetwork = Network(networkType, currentRequestUrl, System.currentTimeMillis())
            }
            Logger.d("NetworkCheckManager saveMinDurationUrl, currentNetwork = $currentNetwork")
            var networkList = repository.getNetworkList()
            if (networkList.isEmpty()) {    // 没有记录 就直接保存
                networkList = ArrayList<Network>()
                networkList.add(currentNetwork)
                repository.saveNetworkList(networkList)
            } else {
                // Only the first entry of the same type is updated; any later entry of that type
                // stays as it was.
                var sameTypeNetwork: Network? = null
                for (network in networkList) {
                    if (network.type == currentNetwork.type) {
                        sameTypeNetwork = network
                        break
                    }
                }
                Logger.d("NetworkCheckManager saveMinDurationUrl, saved same type network = $sameTypeNetwork")

                // A new network type is appended to a copy of the list, which is then saved.
                if (sameTypeNetwork == null) {
                    val localNetworks = mutableListOf<Network>()
                    localNetworks.addAll(networkList)
                    localNetworks.add(currentNetwork)
                    repository.saveNetworkList(localNetworks)
                } else {
                    // 有就替换掉
                    if (sameTypeNetwork.type == 0) {
                        // If the stored SSID contains the current one, the SSID is kept and only
                        // URL and time change; otherwise the new SSID takes over this slot, so the
                        // first Wi-Fi record follows whichever network last finished a check.
                        if (sameTypeNetwork.ssid != null && sameTypeNetwork.ssid!!.contains(currentNetwork.ssid ?: "")) {
                            // if the saved SSID and current SSID is same, is not necessary to update.
                            sameTypeNetwork.domainUrl = currentNetwork.domainUrl
                            sameTypeNetwork.updateTime = currentNetwork.updateTime
                        } else {
                            sameTypeNetwork.ssid = currentNetwork.ssid
                            sameTypeNetwork.domainUrl = currentNetwork.domainUrl
                            sameTypeNetwork.updateTime = currentNetwork.updateTime
                        }

                    } else { // not WIFI network
                        sameTypeNetwork.domainUrl = currentNetwork.domainUrl
                        sameTypeNetwork.updateTime = currentNetwork.updateTime
                    }
                    // The matching entry was edited in place, so saving the original list stores
                    // the change.
                    repository.saveNetworkList(networkList)
                }
            }
        }

        /**
         * Argument order does not matter because of the absolute value; hours are floored, so
         * 86,399,999 ms gives 23 and false while 86,400,000 ms gives 24 and true.
         */
        fun isOlderThanOneDay(nowTime: Long, currentTime: Long): Boolean {
            // calculate the difference between the two dates
            val diff = Math.abs(nowTime - currentTime)
            // calculate the difference in hours
            val diffHours = diff / (60 * 60 * 1000)
            // check if the difference is greater than or equal to 24 hours
            return diffHours >= 24
        }

        /**
         * A plain assignment with no locking; within a round the Rx callbacks that call it run on
         * the main thread.
         */
        fun setCheckStatus(status: NetworkCheckManager.CheckStatus) {
            checkStatus = status
        }

        fun getCheckStatus(): CheckStatus {
            return checkStatus
        }

        fun getStatusSubject(): PublishSubject<CheckStatus> {
            return statusSubject
        }

        /**
         * Emits the base URL after every successful round, even when it did not change.
         */
        fun domainChanges(): PublishSubject<String> {
            return fastestDomainSubject
        }

        private class DomainDurationComparator : java.util.Comparator<Pair<String, Long>> {
            override fun compare(p1: Pair<String, Long>, p2: Pair<String, Long>): Int {
                // Ascending by duration, so -1 failures sort ahead of every measured time.
                return compareValues(p1.second, p2.second)
            }
        }
    }

    /**
     * WAITING is the initial state and the no-connection state; FAILED is set silently before each
     * retry and emitted only when retries run out.
     */
    enum class CheckStatus {
        CHECKING,
        FAILED,
        SUCCESS,
        WAITING
    }
}
