/*
 * Runs the main screen's session for the signed-in user: on attach it checks role, token and guest
 * state, then subscribes to app-wide events, refreshes user info and registers system receivers.
 * The remaining startup work waits in a one-shot idle handler until the main queue goes quiet.
 * That work schedules background jobs, uploads flags, syncs instrument and time zone, and emits a
 * Refresh action. Server callbacks are checked against snapshots of the user id, token, server and
 * login counter, so a reply that arrives after the session changed is ignored. All subscriptions
 * are collected in the shared CompositeDisposable, and onDetach removes the idle handler,
 * receivers and Realm listener.
 */
package com.synotor.bluemango.ui.main

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Looper
import android.os.MessageQueue
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import com.androidnetworking.error.ANError as ApiException
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.data.db.model.ClientConfig
import com.synotor.bluemango.data.db.model.ClockInState
import com.synotor.bluemango.data.db.model.DiscoveryBanner
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.model.Setting
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.db.model.VideoTalkEvent
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.db.copyFromRealm2
import com.synotor.bluemango.data.network.model.SyncType
import com.synotor.bluemango.receiver.DateChangeReceiver
import com.synotor.bluemango.receiver.NetworkConnectivityReceiver
import com.synotor.bluemango.receiver.TimeZoneChangeReceiver
import com.synotor.bluemango.service.OneTimeWorker
import com.synotor.bluemango.service.WebResourceUpdateWorker
import com.synotor.bluemango.service.job.ChatAudioUploadJob
import com.synotor.bluemango.service.job.Per15minJob
import com.synotor.bluemango.service.job.PerDayJob
import com.synotor.bluemango.service.job.PerHourJob
import com.synotor.bluemango.service.job.SyncJobManager
import com.synotor.bluemango.service.job.TokenRefreshJob
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.onboarding.GuestReviewConfig
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.FileUtils
import com.synotor.bluemango.util.RetryScheduler
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.CrashReporter
import com.synotor.bluemango.util.VolcEventHelper
import com.synotor.bluemango.util.stats.volcengine.VolcEventCommonParam
import com.synotor.bluemango.util.stats.volcengine.VolcResultEventParam
import com.synotor.bluemango.util.stats.volcengine.VolcUserProfile
import app.data.DataManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.logging.Logger
import mvp.BasePresenter
import org.json.JSONObject
import app.account.Repository
import app.account.RoleMatcher
import tracking.ResultEventParams
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Presenter behind FloatWindowContract; onAttach must run before most methods, since several of
 * them read the cached user or the view with non-null assertions.
 */
class MainPresenter(
    dataManager: DataManager,
    compositeDisposable: CompositeDisposable,
    private val sessionRepository: Repository
) : BasePresenter<FloatWindowContract.View>(dataManager, compositeDisposable), FloatWindowContract.Presenter {

    companion object

    /**
     * Cached at onAttach and set to null by signOutUser; getServerTime, updateTimeZoneAttribute
     * and the attribute savers assert it is non-null.
     */
    private var user: User? = null

    // The first network type notification is skipped
    private var networkChangeCount = 0

    /**
     * Set by registerReceivers and unregistered in onDetach through the view's host context.
     */
    private var networkReceiver: BroadcastReceiver? = null
    private var timeZoneReceiver: BroadcastReceiver? = null
    private var dateChangeReceiver: BroadcastReceiver? = null

    // Only kept in teacher mode, so a running user info request is not started twice
    private var userInfoDisposable: Disposable? = null

    /**
     * Pending one-shot startup handler; it is null once it has run or been removed, so
     * removeIdleHandler can tell whether anything is still queued.
     */
    private var idleHandler: MessageQueue.IdleHandler? = null
    /**
     * Read once at construction; it selects role matching, the token check, deduplication of
     * user-info requests and the sign-out message.
     */
    private val isTeacherMode = DeviceUtils.isTeacherApp()

    /**
     * Live Realm query made at construction with the instrument current at that moment; a later
     * instrument change does not re-run this query.
     */
    private val bannerResults: RealmResults<DiscoveryBanner> = dataManager.queryById(instrument())
    /**
     * Counts only insertions, so a banner is reported when it first appears in the results;
     * modifications and deletions are ignored.
     */
    private val bannerChangeListener = OrderedRealmCollectionChangeListener<RealmResults<DiscoveryBanner>> { results, changeSet ->
        val insertions = changeSet.getInsertions()
        if (!insertions.isEmpty()) {
            val newBanners = ArrayList<DiscoveryBanner>(insertions.size)
            for (i in insertions) {
                // Insertion indices refer to the updated results passed to the listener, so each
                // index resolves to a banner that is present there.
                newBanners.add(results.get(i)!!)
            }
            reportBannerShows(newBanners)
        }
    }

    /**
     * Actions pushed to the screen through events; only Refresh exists, sent after the idle
     * startup work.
     */
    sealed class Action {
        object Refresh : Action()
    }

    // No replay, buffer of 5, oldest dropped on overflow so emitting never blocks
    private val eventFlow = MutableSharedFlow<Action>(replay = 0, extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Read-only view of eventFlow for the screen; with replay 0, an action emitted while nothing
     * collects is lost.
     */
    val events = eventFlow.asSharedFlow()

    /**
     * Checks run in order and each failure returns early, so subscriptions, receivers and the idle
     * handler are set up only for a user who passed every check.
     */
    override fun onAttach(mvpView: FloatWindowContract.View) {
        super.onAttach(mvpView)
        user = dataManager.getCurrentUser()

        // Only an explicit false signs out; a null result from the matcher lets attach continue.
        if (RoleMatcher.matches(user?.position, isTeacherMode) == false) {
            signOutUser()
            return
        }
        // A teacher session without an access token is treated as signed out.
        if (isTeacherMode && dataManager.accessToken.isNullOrBlank()) {
            signOutUser()
            return
        }
        // A guest session missing either its user or its token is cleared silently, without a
        // toast or a jump to login.
        if (GuestLoginGate.isGuestSession() && (user == null || dataManager.accessToken.isNullOrBlank())) {
            dataManager.clearAccessToken()
            dataManager.clearCurrentUser()
            user = null
            return
        }

        if (user == null) {
            mvpView.jumpToLogin()
            return
        }

        // The non-null assertion holds because the null case returned just above.
        dataManager.setCurrentUserId(user!!.uuid)

        subscribeToEvents()
        refreshUserInfo()
        registerReceivers()
        // The user id is captured now so the idle callback can detect that a different user signed
        // in before the queue went idle.
        val uuid = dataManager.currentUserId
        idleHandler = MessageQueue.IdleHandler { onMainQueueIdle(uuid) }
        // Added to the calling thread's queue; onMainQueueIdle returns false, so the handler runs
        // at most once.
        Looper.myQueue().addIdleHandler(idleHandler!!)
    }

    /**
     * Detaching the view follows the same teardown path as onDetach.
     */
    override fun detachView() = onDetach()

    /**
     * Reads the stored user again instead of the cached field, so the result follows updates
     * written after attach.
     */
    override fun isTeacher(): Boolean = dataManager.getCurrentUser()?.isTeacher() ?: false

    override fun isShowingTogether(): Boolean = dataManager.getCurrentUser()?.isShowTogether() ?: false

    /**
     * The idle handler is removed first so deferred startup work cannot run against a detaching
     * view; receivers are unregistered before super.onDetach, while the view's context is still
     * reachable.
     */
    override fun onDetach() {
        removeIdleHandler()
        unregisterReceivers()
        bannerResults.removeChangeListener(bannerChangeListener)
        super.onDetach()
    }

    /**
     * Clears idleHandler because returning false tells the queue to drop the handler. The work
     * runs only if the view is still attached, the user is set and the captured id still matches,
     * so a sign-out or user switch before the idle point skips it.
     */
    private fun onMainQueueIdle(uuid: String?): Boolean {
        idleHandler = null
        if (isViewAttached() && user != null && uuid == dataManager.currentUserId) {
            if (dataManager.isLoggedIn()) {
                scheduleBackgroundJobs()
                updateTimeZoneAttribute()
                uploadLogFlag()
                uploadRealmFlag()
                reportOngoingVideoTalk()
                updateInstrument()
                // tryEmit never suspends; with DROP_OLDEST and a buffer of 5, a sixth unread
                // action pushes out the oldest one.
                eventFlow.tryEmit(Action.Refresh)
            }
        }
        return false
    }

    /**
     * The sign-out, kicked and show-together streams are moved to the main thread; the network,
     * logout-message and time-zone streams run on whichever thread emits them.
     */
    override fun subscribeToEvents() {
        val subjectHolder = SubjectHolder

        compositeDisposable.add(
            subjectHolder.signOutEvents().observeOn(AndroidSchedulers.mainThread()).subscribe { onUserChanged(it) }
        )

        // Only User items pass the ofType filter; stream errors are logged rather than crashing.
        compositeDisposable.add(
            subjectHolder.kickedOutUser()
                .ofType(User::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onUserKicked(it) }, { logKickedSubscriptionError(it) })
        )

        compositeDisposable.add(
            subjectHolder.showTogetherChanged().observeOn(AndroidSchedulers.mainThread()).subscribe { updateShowTogether(it) }
        )
        compositeDisposable.add(
            subjectHolder.networkTypeChanged().subscribe { onNetworkTypeChanged(it) }
        )

        compositeDisposable.add(
            subjectHolder.logoutMessage().subscribe { onSessionUpdated(it) }
        )

        compositeDisposable.add(
            subjectHolder.timeZoneChanged().subscribe { syncTimeZone(it) }
        )

        // Paired with the removal in onDetach; insertions arriving after this point become
        // banner-show events.
        bannerResults.addChangeListener(bannerChangeListener)
    }

    /**
     * Called from every refreshUserInfo, so client config is re-fetched along with user info.
     */
    private fun subscribeClientConfig() {
        compositeDisposable.add(
            dataManager.fetchClientConfig()
                .subscribe({ applyClientConfig(it) }, { logClientConfigError(it) })
        )
    }

    /**
     * Merges the server values into the stored config and saves it before checkUploadFlags,
     * because uploadRealmFlag reads realmEnabled from the saved config.
     */
    private fun applyClientConfig(remoteConfig: ClientConfig) {
        val local = dataManager.clientConfig
        local.updateFromServer(remoteConfig)
        dataManager.saveClientConfig(local)
        checkUploadFlags()
        Logger.info("MainPresenter update client config success from $remoteConfig to $local")
    }

    private fun logClientConfigError(throwable: Throwable) {
        Logger.error("MainPresenter update client config error = $throwable")
    }

    /**
     * Three receivers, all registered as not exported; ACTION_TIMEZONE_CHANGED is in both the
     * time-zone and date-change filters, so both receivers get that broadcast. The custom
     * "networkType" action goes to the network receiver.
     */
    private fun registerReceivers() {
        val networkIntentFilter = IntentFilter()
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        networkIntentFilter.addAction("networkType")
        networkReceiver = NetworkConnectivityReceiver()
        ContextCompat.registerReceiver(getMvpView().getHostContext(), networkReceiver, networkIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        val timeZoneIntentFilter = IntentFilter()
        timeZoneIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        timeZoneReceiver = TimeZoneChangeReceiver()
        ContextCompat.registerReceiver(getMvpView().getHostContext(), timeZoneReceiver, timeZoneIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        val dateChangeIntentFilter = IntentFilter()
        dateChangeIntentFilter.addAction(Intent.ACTION_TIME_CHANGED)
        dateChangeIntentFilter.addAction(Intent.ACTION_DATE_CHANGED)
        dateChangeIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        dateChangeReceiver = DateChangeReceiver()
        ContextCompat.registerReceiver(getMvpView().getHostContext(), dateChangeReceiver, dateChangeIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Writes only on a real change and raises the changed flag with it; for example, a stored 30
     * and incoming 30 leave both untouched, while an incoming 45 stores 45 and sets the flag.
     */
    private fun updateClockInTarget(target: Int) {
        if (target == dataManager.getTargetClockInTime()) {
            Logger.info("clock in target time not updated.")
            return
        }
        dataManager.setTargetClockInTime(target)
        dataManager.setClockInTargetChanged(true)
    }

    /**
     * A null list means report every banner for the current instrument. Banners without a uuid are
     * skipped, and each remaining banner becomes one "daily_count" user-action event saved one at
     * a time.
     */
    private fun reportBannerShows(banners: List<DiscoveryBanner>?) {
        var banners = banners
        if (banners == null) {
            banners = dataManager.queryById(instrument())
        }
        val uid = dataManager.currentUserId

        val filter = ArrayList<DiscoveryBanner>()
        for (banner in banners) {
            if (banner.uuid != null) {
                filter.add(banner)
            }
        }

        val events = ArrayList<Event>(filter.size)
        for (banner in filter) {
            val eventName = "discovery_banner_show_" + DiscoveryBanner.uuidSubstring(banner.uuid!!)
            events.add(
                Event.getUserActionEvent(
                    eventName,
                    "daily_count",
                    uid
                )
            )
        }

        for (e in events) {
            dataManager.saveEvent(e)
        }
    }

    /**
     * Falls back to "piano" when there is no user, no setting or no instrument on the setting.
     */
    fun instrument(): String {
        val user = dataManager.getCurrentUser()
        return user?.setting?.instrument ?: "piano"
    }

    /**
     * Sends the current instrument to the server on every idle startup; success and failure are
     * only logged.
     */
    private fun updateInstrument() {
        val instrument = instrument()

        val params = JSONObject()
        params.put("instrument", instrument)
        val userId = dataManager.currentUserId

        compositeDisposable.add(
            dataManager.updateUser(userId, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.info("MainPresenter update instrument succeed instrument = $instrument")
                }, { logInstrumentError(it) })
        )
    }

    // Applies the fetched user only if login, user, server and token are still the ones of the request
    private fun updateUserInfo(loginCount: Long, userId: String, baseUrl: String?, token: String, newUser: User) {
        // All four values must still equal the snapshots taken when the request started. For
        // example, if the user signs out and back in while the request is in flight, the counter
        // differs and the reply is dropped.
        if (loginCount == GuestLoginGate.counter
            && userId == dataManager.currentUserId
            && baseUrl == ServerUrls.resolveBaseUrl()
            && token == dataManager.accessToken
        ) {
            // A kicked device is routed through the kickedOutUser stream, which subscribeToEvents
            // hands to onUserKicked, instead of being applied here.
            if (newUser.isDeviceKicked()) {
                SubjectHolder.kickedOutUser().onNext(newUser)
            } else {
                CrashReporter.setUserId(MainApplication.getAppContext(), newUser.uid)
                val user = dataManager.getCurrentUser()
                // The server user is merged into the stored user; if there is no stored user, only
                // the later steps take effect.
                user?.updateFromServerUser(newUser)
                newUser.parseAttributeInfo(newUser)

                updateClockInTarget(newUser.targetClockInTime)
                Logger.info("update user clockIn target ${dataManager.getTargetClockInTime()}, ${newUser.targetClockInTime}")
                Logger.debug("updateUserInfo = ${newUser.attributes}")

                // Clock-in sync runs after the target has been stored, so it sees the new value.
                SyncJobManager.sync(SyncType.ClockIn)
            }
        }
    }

    private fun logInstrumentError(throwable: Throwable) {
        if (throwable is ApiException) {
            Logger.error("MainPresenter update instrument error: ${throwable.getErrorCode()} errorMsg: ${throwable.getErrorBody()}")
        }
    }

    /**
     * Snapshots the login counter, user id, token and server before the request so updateUserInfo
     * can reject a stale reply. In teacher mode a request still in flight blocks a second one.
     */
    override fun refreshUserInfo() {
        if (GuestLoginGate.shouldPromptLogin(dataManager)) {
            return
        }
        if (isTeacherMode) {
            val running = userInfoDisposable
            if (running != null && !running.isDisposed) {
                return
            }
        }

        val loginCount = GuestLoginGate.counter
        val userId = dataManager.currentUserId
        val token = dataManager.accessToken
        val baseUrl = ServerUrls.resolveBaseUrl()

        val disposable = dataManager.getMyInfo(dataManager.deviceUuidInSp)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ newUser ->
                updateUserInfo(loginCount, userId, baseUrl, token, newUser)
            }, { throwable ->
                handleUserInfoError(throwable)
            })
        if (isTeacherMode) {
            // Only teacher mode keeps this handle; it is what the in-flight check above and
            // signOutUser's dispose act on.
            userInfoDisposable = disposable
        }
        compositeDisposable.add(disposable)
        subscribeClientConfig()
    }

    /**
     * Errors are always logged; only API errors other than 401 reach handleApiError, and only
     * while the view is attached.
     */
    private fun handleUserInfoError(throwable: Throwable) {
        Logger.error("Get user info error: $throwable")
        if (!isViewAttached()) return
        if (throwable is ApiException) {
            if (throwable.getErrorCode() != 401) {
                handleApiError(throwable)
            }
        }
    }

    /**
     * The Realm read and the saves run on a background executor, away from the main thread.
     */
    private fun reportOngoingVideoTalk() {
        if (user == null) return
        AppTaskExecutor.getInstance().execute { reportOngoingVideoTalkEvents() }
    }

    private fun reportOngoingVideoTalkEvents() {
        val realm = dataManager.getRealm()
        // copyFromRealm returns detached copies, so the items can still be read after this Realm's
        // data changes.
        val items: List<VideoTalkEvent>? = realm.copyFromRealm(dataManager.queryAll())
        if (items == null || items.isEmpty()) return

        Logger.info("MainPresenter, reportOngoingVideoTalkEvent, size = ${items.size}")
        val events = Observable.fromIterable(items)
        val speed = Observable.interval(100L, TimeUnit.MILLISECONDS)
        // Pairing each item with an interval tick spaces the saves about 100 ms apart; three
        // events are saved near 100, 200 and 300 ms. The zip completes when the item list runs
        // out, even though the interval never ends.
        Observable.zip<VideoTalkEvent, Long, VideoTalkEvent>(
            events,
            speed
        ) { event: VideoTalkEvent, _: Long -> event }
            .subscribe(
                {
                    saveVideoTalkEvent(it)
                }, {
                    it.printStackTrace()
                    Logger.error("MainPresenter, reportOngoingVideoTalkEvent error: ${it.message}")
                })
    }

    private fun saveVideoTalkEvent(event: VideoTalkEvent) {
        dataManager.saveVideoTalkEvent(event)
    }

    /**
     * Only a successful server update records the instrument-switch analytics result; failures are
     * logged by logInstrumentUpdateError.
     */
    private fun updateInstrumentRemote(instrument: String) {
        val userId = dataManager.currentUserId
        val data = JSONObject()
        data.put("instrument", instrument)
        compositeDisposable.add(
            dataManager.updateUser(userId, data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val param: VolcResultEventParam = ResultEventParams.instrumentSwitch()
                    param.setInstrument(instrument)
                    VolcEventHelper.trackResult(param)
                    Logger.info("update instrument succeed instrument = $instrument")
                }, { logInstrumentUpdateError(it) })
        )
    }

    private fun logInstrumentUpdateError(throwable: Throwable) {
        if (throwable is ApiException) {
            Logger.error("Update instrument error: ${throwable.getErrorCode()} errorMsg: ${throwable.getErrorBody()}")
        } else {
            Logger.error("Update instrument error: ${throwable.message}")
        }
    }

    /**
     * Does nothing without a current user. The order is analytics parameters first, then the local
     * Realm write, then the server request, so a server failure leaves the local change in place.
     */
    fun updateUserInstrument(newInstrument: String) {
        Logger.info("updateUserInstrument = $newInstrument")
        val user = dataManager.getCurrentUser() ?: return

        val commonParam = VolcEventCommonParam.create(newInstrument, user.vipLastDay)
        VolcEventHelper.setCommonParams(commonParam)

        val profile = VolcUserProfile.create(
            newInstrument,
            user.vipLastDay,
            user.position,
            user.getTransientAnalyticsProfile()
        )
        VolcEventHelper.setUserProfile(profile)

        val setting = user.setting
        // A user without a setting gets a new managed Setting; otherwise the existing one is
        // edited inside its own Realm's transaction.
        if (setting == null) {
            user.realm.runInTransaction { saveUserInstrument(newInstrument, user, it) }
        } else {
            setting.realm.runInTransaction { updateSettingInstrument(setting, newInstrument, it) }
        }

        updateInstrumentRemote(newInstrument)
    }

    /**
     * copyToRealm needs the open transaction supplied by runInTransaction and returns the managed
     * copy, which is the object that must be linked to the user.
     */
    private fun saveUserInstrument(instrument: String, user: User, realm: Realm) {
        val setting = realm.copyToRealm(Setting()) as Setting
        setting.instrument = instrument
        user.setting = setting
    }

    private fun updateSettingInstrument(setting: Setting, instrument: String, realm: Realm) {
        setting.instrument = instrument
    }

    /**
     * Re-run after each client config save, so a server-enabled upload flag takes effect without
     * waiting for the next attach.
     */
    private fun checkUploadFlags() {
        uploadLogFlag()
        uploadRealmFlag()
    }

    private fun uploadLogFlag() {
        val localFlag = dataManager.getUploadLogFileFlag()
        Logger.info("MainPresenter log upload flag local = $localFlag")
        // The log upload is queued only when debug is enabled.
        if (dataManager.isDebugEnabled()) {
            val builderMap = hashMapOf<String, Any?>(
                "feedback_uuid" to dataManager.deviceUuidInSp,
                "feedback_debug_log" to true
            )
            OneTimeWorker.enqueue(MainApplication.getAppContext(), "log_file", builderMap)
        }
    }

    private fun uploadRealmFlag() {
        val remote = dataManager.clientConfig.realmEnabled
        val local = dataManager.isNeedDatabase()
        Logger.info("MainPresenter realm upload flag remote = $remote, local = $local")

        // Either the server config or the local setting is enough to queue a database upload.
        if (remote || local) {
            OneTimeWorker.enqueue(MainApplication.getAppContext(), "need_upload_db",
                mapOf(
                    "feedback_uuid" to dataManager.deviceUuidInSp
                )
            )
        }
    }

    override fun reportRegistrationId(registrationId: String) {
        compositeDisposable.add(
            dataManager.reportRegistrationId(registrationId)
                .subscribe({
                    Logger.info("report registration id: $registrationId succeed")
                    // The reported flag stays true once set; a success with an empty id leaves a
                    // false flag false.
                    dataManager.setRegistrationIdReported(dataManager.isRegistrationIdReported() || registrationId.length > 0)
                }, {
                    Logger.error("report registration id: $registrationId failed")
                })
        )
    }

    fun saveAppPushState(pushState: Boolean) {
        val event = Event.getAppPushNotificationStateEvent(pushState, dataManager.currentUserId)
        // insertOrUpdate overwrites a stored event that has the same primary key instead of
        // failing.
        dataManager.getRealm().runInTransaction { realm -> realm.insertOrUpdate(event) }
        Logger.info("MainPresenter save app push notification state event succeed = $event")
    }

    /**
     * The event must match the current user id, token and server; a sign-out meant for an earlier
     * session is ignored.
     */
    private fun onUserChanged(event: SubjectHolder.SignOutEvent) {
        if (event.userId != dataManager.currentUserId) {
            return
        }
        if (event.accessToken != dataManager.accessToken) {
            return
        }
        if (event.baseUrl != ServerUrls.resolveBaseUrl()) {
            return
        }
        signOutUser()
    }

    /**
     * Stops deferred startup work and the teacher-mode info request before resetting the session.
     * The toast and the jump to login happen only while a view is attached.
     */
    private fun signOutUser() {
        removeIdleHandler()
        userInfoDisposable?.dispose()
        user = null
        sessionRepository.reset()
        if (isViewAttached()) {
            getMvpView().showToast(
                if (isTeacherMode) {
                    R.string.teacher_account_sign_in_again
                } else {
                    R.string.family_account_sign_in_again
                }
            )
            getMvpView().jumpToLogin()
        }
    }

    /**
     * Resets the session and shows the server's message, but does not clear the cached user or
     * jump to login.
     */
    private fun onSessionUpdated(message: String) {
        sessionRepository.reset()
        if (isViewAttached()) {
            getMvpView().showLogoutDialog(message)
        }
    }

    /**
     * Removes the handler from the main looper's queue if it has not run yet.
     */
    private fun removeIdleHandler() {
        if (idleHandler != null) {
            Looper.getMainLooper().getQueue().removeIdleHandler(idleHandler!!)
        }
        idleHandler = null
    }

    /**
     * Refreshes after 5000 ms; getMvpView() is null-checked since the view may be gone by then.
     */
    fun scheduleViewRefresh() {
        AppTaskExecutor.postToMainDelayed(5000L) { refreshView() }
    }

    private fun refreshView() {
        getMvpView()?.refreshClassroom()
    }

    /**
     * REPLACE makes each call cancel any periodic work with the same name and enqueue it again,
     * which restarts its period.
     */
    private fun scheduleBackgroundJobs() {
        SyncJobManager.sync()
        RetryScheduler.getInstance().start()
        ChatAudioUploadJob.schedule(getMvpView().getHostContext())

        WorkManager.getInstance(getMvpView().getHostContext()).enqueueUniquePeriodicWork(
            "Per15minJob",
            ExistingPeriodicWorkPolicy.REPLACE,
            Per15minJob.buildRequest()
        )
        WorkManager.getInstance(getMvpView().getHostContext()).enqueueUniquePeriodicWork(
            "PerHourJob",
            ExistingPeriodicWorkPolicy.REPLACE,
            PerHourJob.buildRequest()
        )
        WorkManager.getInstance(getMvpView().getHostContext()).enqueueUniquePeriodicWork(
            "PerDayJob",
            ExistingPeriodicWorkPolicy.REPLACE,
            PerDayJob.buildRequest()
        )
        WorkManager.getInstance(getMvpView().getHostContext()).enqueueUniquePeriodicWork(
            "token_update_job",
            ExistingPeriodicWorkPolicy.REPLACE,
            TokenRefreshJob.buildRequest()
        )
        WebResourceUpdateWorker.schedule(getMvpView().getHostContext())

        // Pending analytics events are flushed after all the jobs are scheduled.
        flushPendingWork()
    }

    private fun flushPendingWork() {
        VolcEventHelper.flush()
    }

    /**
     * Only a kick for the current user id resets the session and notifies the view.
     */
    private fun onUserKicked(newUser: User) {
        if (newUser.uuid != dataManager.currentUserId) {
            return
        }
        sessionRepository.reset()
        getMvpView().onKickedOut()
    }

    private fun logKickedSubscriptionError(throwable: Throwable) {
        Logger.error("MainPresenter kicked out subscription error = $throwable")
    }

    fun checkVideoChatStatus(content: JSONObject, service: String) {
        // optString returns an empty string when the key is missing, so the status request is
        // still made in that case.
        val uuid = content.optString("chat_uuid")
        compositeDisposable.add(
            dataManager.getVideoChatStatus(uuid!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ jobject ->
                    onVideoChatStatus(content, service, jobject)
                }, { error ->
                    onVideoChatStatusError(error)
                })
        )
    }

    private fun onVideoChatStatus(content: JSONObject, service: String, result: JSONObject) {
        Logger.info("getVideoChatStatus, result = $result")
        // Only the status "cancel" counts as failed; any other status, including a missing one,
        // passes the room message on.
        if (result.optString("status") == "cancel") {
            getMvpView().onCreateRoomFailed()
        } else {
            getMvpView().onReceiveRoomMessage(content, service)
        }
    }

    /**
     * A failed status request is treated like a cancelled room.
     */
    private fun onVideoChatStatusError(t: Throwable) {
        Logger.error("getVideoChatStatus error, error = $t")
        getMvpView().onCreateRoomFailed()
    }

    /**
     * The first notification only increments the counter. After that, "wifi", "mob" and "none"
     * each show a toast, and other or null types show nothing but are still counted.
     */
    private fun onNetworkTypeChanged(networkType: String?) {
        if (networkChangeCount < 1) {
            networkChangeCount++
            return
        }

        networkType?.let {
            when (it) {
                "wifi" -> getMvpView().showToast(R.string.network_change_wifi)
                "mob" -> getMvpView().showToast(R.string.network_change_wwan)
                "none" -> getMvpView().showToast(R.string.not_reach_network)
            }
        }

        networkChangeCount++
    }

    /**
     * Visibility is read again from the stored user's show-together flag each time the event
     * fires.
     */
    private fun updateShowTogether(bodyStr: String) {
        if (isViewAttached()) {
            getMvpView().setTabBarVisible(isShowingTogether())
        }
    }

    /**
     * Requires a user cached by onAttach and not yet cleared by signOutUser.
     */
    override fun getServerTime(): String {
        return user!!.serverTime
    }

    /**
     * Sends a body shaped as {"attributes":{"time_zone":...}}; the local user is updated only
     * after the server accepts it.
     */
    private fun syncTimeZone(timeZone: String) {
        val attributes = JSONObject()
        attributes.put("time_zone", timeZone)
        val body = JSONObject()
        body.put("attributes", attributes)
        Logger.info("MainPresenter user time zone change to $timeZone")
        compositeDisposable.add(
            dataManager.updateUser(dataManager.currentUserId, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ obj ->
                    onTimeZoneSynced(obj)
                }, { throwable ->
                    logTimeZoneError(throwable)
                })
        )
    }

    /**
     * Skipped if the user was cleared before the reply arrived.
     */
    private fun onTimeZoneSynced(obj: JSONObject) {
        Logger.info("MainPresenter update user time zone success = $obj")
        user?.realm?.runInTransaction { updateUserTimeZone() }
    }

    private fun updateUserTimeZone() {
        user?.setUserTimeZone()
    }

    // Writes the device time zone into the local user attributes when it differs
    private fun updateTimeZoneAttribute() {
        // Empty or null attributes are replaced with a new JSON object holding only the device
        // time zone.
        if (user!!.attributes.isNullOrEmpty()) {
            val json = JSONObject()
            json.put("time_zone", DateUtils.getTimeZoneId())
            val realm = user!!.realm
            realm.runInTransaction { saveAttributesFallback(json, it) }
            return
        }

        val json = JSONObject(user!!.attributes)
        val timeZone = json.optString("time_zone")
        // A missing key gives an empty string, which never matches here, so the zone is written; a
        // stored zone equal to the device zone ends without a write.
        if (timeZone != "" && timeZone == DateUtils.getTimeZoneId()) {
            return
        }
        json.put("time_zone", DateUtils.getTimeZoneId())
        val realm = user!!.realm
        realm.runInTransaction { saveAttributes(json, it) }
    }

    /**
     * Must be called inside the transaction opened by runInTransaction, since it changes a managed
     * Realm object.
     */
    private fun saveAttributes(json: JSONObject, realm: Realm) {
        user!!.attributes = json.toString()
    }

    private fun saveAttributesFallback(json: JSONObject, realm: Realm) {
        user!!.attributes = json.toString()
    }

    /**
     * Every failure is logged; 403 and 500 API errors also log an extra debug line, and other
     * codes get nothing more.
     */
    private fun logTimeZoneError(throwable: Throwable) {
        Logger.error("MainPresenter update user time zone error = $throwable")
        if (throwable is ApiException) {
            when (throwable.getErrorCode()) {
                403 ->
                    Logger.debug("Not permitted to modify other user's info")
                500 ->
                    Logger.debug("failed to update user info")
            }
        }
    }

    private fun unregisterReceivers() {
        // Receivers are unregistered only while the view is attached, because the host context
        // comes from the view.
        if (networkReceiver != null && isViewAttached()) {
            getMvpView().getHostContext().unregisterReceiver(networkReceiver)
        }
        if (timeZoneReceiver != null && isViewAttached()) {
            getMvpView().getHostContext().unregisterReceiver(timeZoneReceiver)
        }
        if (dateChangeReceiver != null && isViewAttached()) {
            getMvpView().getHostContext().unregisterReceiver(dateChangeReceiver)
        }
    }

    /**
     * A video lesson's talk event stays stored from its start until the lesson ends, so a stored
     * event is a lesson that has not finished.
     */
    fun hasUnfinishedLesson(): Boolean = dataManager.queryAll().isNotEmpty()

    /**
     * A guest's review config is asked for again on each resume while it is not settled as
     * unrestricted for the current server.
     */
    fun reviewSettings() {
        // Exits unless this is a guest session whose review config still needs refreshing.
        if (!GuestLoginGate.isGuestSession() || !GuestReviewConfig.getInstance().needsRefresh()) return
        // The config loads on the main dispatcher, so this call returns before loading finishes.
        MainScope().launch { GuestReviewConfig.getInstance().loadConfig(MainApplication.getAppContext()) }
    }

    fun getClockInState(): ClockInState? {
        // refresh() makes writes committed by other threads visible before the query; the copy is
        // detached, and null is returned when there is no state.
        dataManager.getRealm().refresh()
        val state = dataManager.queryByChallenge(dataManager.currentUserId).firstOrNull()
        return state?.copyFromRealm2()
    }

    /**
     * Does nothing without a current user; otherwise it sets the analytics user id and profile
     * from the stored user and the current instrument.
     */
    fun updateAnalyticsOnUserLoaded() {
        val user = dataManager.getCurrentUser() ?: return
        VolcEventHelper.setUserId(user.uuid)
        VolcEventHelper.setUserProfile(
            VolcUserProfile.create(instrument(), user.vipLastDay, user.position, user.getTransientAnalyticsProfile())
        )
    }
}
