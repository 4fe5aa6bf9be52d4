/*
 * Drives the Me screen from the locally cached Realm user and the client config. attachView
 * refreshes the config, which pre-caches both customer service QR codes and sets the update hint.
 * It then makes sure the cached user has a Setting, shows the user, and registers a change
 * listener so later changes to that Realm object redraw the view. fetchUserInfo requests server
 * data off the main thread. It applies the reply on the main thread only if the guest counter,
 * account and base URL still match the values captured when the request started. onDestroy removes
 * the listener.
 */
package com.synotor.bluemango.ui.me

import com.androidnetworking.error.ANError as ApiException
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.synotor.bluemango.data.db.model.Setting
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.SubjectHolder
import com.bumptech.glide.request.target.Target
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.realm.ObjectChangeSet
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import app.logging.Logger
import mvp.BasePresenter
import app.data.DataManager
import java.io.File
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 「我的」页面的 presenter。
 */
class MePresenter(
    dataManager: DataManager,
    compositeDisposable: CompositeDisposable
) : BasePresenter<MeContract.View2>(dataManager, compositeDisposable), MeContract.Presenter {

    /** 缓存的用户；在每次[getUser] 调用时若已失效则刷新。 */
    private var cachedUser: User? = null

    /**
     * Kept as a single field so onDestroy can remove exactly the instance that attachView
     * registered.
     */
    private val userChangeListener = RealmObjectChangeListener<User> { user, changeSet ->
        onUserChanged(user, changeSet)
    }

    /**
     * A cached object is reused only while isValid holds, meaning it has not been deleted and its
     * Realm is still open. Otherwise the data manager is asked again, and the result may be null.
     */
    fun getUser(): User? {
        val current = cachedUser
        if (current != null && current.isValid) return current
        cachedUser = getDataManager().getCurrentUser()
        return cachedUser
    }

    /**
     * The validity check skips a user whose Realm object is already deleted or closed, so no
     * listener call is made on a dead object.
     */
    override fun onDestroy() {
        super.onDestroy()
        cachedUser?.let { user ->
            if (user.isValid) {
                user.removeChangeListener(userChangeListener)
            }
        }
    }

    /**
     * Ties outside subscriptions to this presenter's composite so they share its lifetime.
     */
    fun addDisposable(disposable: Disposable) {
        getCompositeDisposable().add(disposable)
    }

    /**
     * 拉取最新用户资料；[GuestLoginGate.shouldPromptLogin] 为真时跳过。
     * 401/404 错误静默忽略。
     */
    fun fetchUserInfo() {
        val dataManager = getDataManager()
        // When the gate asks for a login, nothing is requested and neither handleUserInfo nor
        // handleLoadError runs.
        if (GuestLoginGate.shouldPromptLogin(dataManager)) return
        // These four values are read before the request. The generation, account and base URL let
        // the reply be checked against the state it was requested under.
        val capturedGen = GuestLoginGate.counter
        val capturedAccount = getDataManager().currentUserId
        val capturedBaseUrl = ServerUrls.resolveBaseUrl()
        val capturedUuid = getDataManager().deviceUuidInSp

        // The reply is observed on the main thread because it touches the Realm user and the view.
        getCompositeDisposable().add(
            getDataManager().getMyInfo(capturedUuid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { user -> handleUserInfo(capturedGen, capturedAccount, capturedBaseUrl, user) },
                    { error -> handleLoadError(error) }
                )
        )
    }

    private fun handleUserInfo(
        capturedGen: Long,
        capturedAccount: String,
        capturedBaseUrl: String,
        user: User
    ) {
        // For example, if the counter was 3 at request time and is 4 now, the reply is dropped
        // without any local change.
        if (capturedGen != GuestLoginGate.counter) return
        val stillSameAccount = capturedAccount == getDataManager().currentUserId
        val stillSameBaseUrl = capturedBaseUrl == ServerUrls.resolveBaseUrl()
        if (!stillSameAccount || !stillSameBaseUrl) return

        // 服务器告诉我们此设备被踢了 —— 本地不做任何 Realm 写入。
        if (user.isDeviceKicked) {
            // A kicked device is only published to the subject; the cached user is left untouched.
            SubjectHolder.deviceKickedSubject.onNext(user)
            return
        }

        // Going through getUser replaces a stale cached object first. If there is no current user,
        // the reply is ignored.
        getUser()?.updateFromServerUser(user)
    }

    /**
     * Every failure is logged, even with no view attached. 401 and 404 stop there, other
     * ApiExceptions go to handleApiError, and non-API errors are only logged.
     */
    private fun handleLoadError(error: Throwable) {
        Logger.error("MePresenter loadUserInfo failed: $error")
        if (!isViewAttached()) return
        if (error is ApiException && (error.errorCode == 401 || error.errorCode == 404)) return
        if (error is ApiException) handleApiError(error)
    }

    /**
     * Must run inside a write transaction on the user's Realm. It creates a managed Setting,
     * stamps it with the user's uuid and links it to the user.
     */
    private fun initSetting(u: User, it: Realm) {
        val setting = it.copyToRealm(Setting()) as Setting
        setting.userUuid = u.uuid
        u.setting = setting
    }

    /** 预缓存客服二维码，并根据版本比较结果更新提示。 */
    fun refreshClientConfig() {
        // showQrCode reads the host context from the view, so a view must already be attached when
        // this runs.
        val cc = getDataManager().clientConfig
        showQrCode(cc.getCustomerServiceQrCode("normal"))
        showQrCode(cc.getCustomerServiceQrCode("vip"))
        val currentVersion = DateUtils.getVersionName()
        val serverVersion = getDataManager().clientConfig.latestVersion
        if (!isViewAttached()) return
        // The hint is shown whenever isUpToDate returns false for the local and server version
        // names.
        val showHint = !DateUtils.isUpToDate(currentVersion, serverVersion)
        getMvpView().showUpdateHint(showHint)
    }

    fun attachView(mvpView: MeContract.View2) {
        // Attaching first lets refreshClientConfig and the later calls reach the view.
        super.onAttach(mvpView)

        refreshClientConfig()

        // 首次绘制应使用已有数据（如果有的话）。
        val currentUser = getUser()

        // 保证 setting 不为空
        if (currentUser != null && currentUser.setting == null) {
            // An unmanaged user has no Realm, so no Setting is created for it.
            currentUser.realm?.let {
                it.runInTransaction {
                    initSetting(currentUser, it)
                }
            }
        }
        mvpView.showUser(currentUser)
        // The listener is added only after the first showUser, so redraws come only from later
        // changes to this managed object.
        currentUser?.addChangeListener(userChangeListener)
    }

    /**
     * 当本地缓存用户的 Realm 对象变更时，重新显示。
     */
    private fun onUserChanged(user: User, changeSet: ObjectChangeSet?) {
        if (!isViewAttached()) return
        if (changeSet == null || changeSet.isDeleted) return // 无变更信息或已删除，跳过。
        getMvpView().showUser(user)
    }

    /**
     * An empty URL is logged and skipped. Otherwise Glide downloads the file into its cache, and
     * submit returns without waiting for the download.
     */
    private fun showQrCode(url: String) {
        if (url.isEmpty()) {
            Logger.error("service qr code url is empty.")
            return
        }
        Glide.with(getMvpView().getHostContext())
            .download(url)
            .listener(QrCodeLoadListener(url))
            .submit()
    }

    /**
     * Both callbacks only log and return true, which tells Glide the event is handled so the
     * target is not notified.
     */
    private class QrCodeLoadListener(private val url: String) : RequestListener<File> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>, isFirstResource: Boolean): Boolean {
            Logger.error("service qr code cached error $e, url = $url")
            return true
        }

        override fun onResourceReady(resource: File, model: Any, target: Target<File>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            Logger.info("service qr code cached success.")
            return true
        }
    }
}
