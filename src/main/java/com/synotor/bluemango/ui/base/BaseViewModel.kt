/*
 * A ViewModel base that gives subclasses the user repository, the account repository and a
 * CompositeDisposable. Each is fetched from MainApplication's component on first access and then
 * cached for the ViewModel's lifetime. dataStore and navigator are optional MvpView references
 * assigned from outside. errorHandler is a replaceable callback for throwables. When the ViewModel
 * is cleared, the disposable container is disposed.
 */
package com.synotor.bluemango.ui.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.model.User
import app.data.AppRepository
import app.account.Repository
import timber.log.Timber
import mvp.MvpView
import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {

    var dataStore: MvpView? = null
    var navigator: MvpView? = null

    /**
     * The default handler only logs the throwable; BaseActivity sets itself in its place.
     */
    var errorHandler: ErrorHandler =
        ErrorHandler { throwable: Throwable -> onNetworkError(throwable) }

    /**
     * Kotlin's default lazy is synchronized, so each component lookup runs once even if first
     * accessed from several threads.
     */
    private val userManagerLazy: Lazy<AppRepository> = lazy { provideUserManager() }
    private val repositoryLazy: Lazy<Repository> = lazy { provideRepository() }
    private val disposablesLazy: Lazy<CompositeDisposable> = lazy { provideDisposables() }

    private fun onNetworkError(throwable: Throwable) {
        Timber.e("BaseViewModel api error handler = " + throwable)
    }

    private fun provideUserManager(): AppRepository {
        return MainApplication.getInstance().component.appRepository
    }

    private fun provideDisposables(): CompositeDisposable {
        return MainApplication.getInstance().component.disposables
    }

    private fun provideRepository(): Repository {
        return MainApplication.getInstance().component.repository
    }

    /**
     * Returns userManager.getUserId() as is, which may be null.
     */
    fun getCurrentUserName(): String? {
        return userManager.getUserId()
    }

    val currentUser: User?
        get() = userManager.getCurrentUser()

    val userManager: AppRepository
        get() = userManagerLazy.value

    val disposables: CompositeDisposable
        get() = disposablesLazy.value

    /**
     * The same instance as disposables, exposed under a second name.
     */
    val compositeDisposable: CompositeDisposable
        get() = disposables

    val accountRepository: Repository
        get() = repositoryLazy.value

    /**
     * disposables forces the lazy lookup here, so the component is consulted even if no
     * disposable was ever requested.
     */
    override fun onCleared() {
        super.onCleared()
        // Once disposed, a CompositeDisposable stays disposed, and anything added to it later is
        // disposed immediately.
        disposables.dispose()
    }

    /**
     * Unlike getCurrentUserName, this is typed non-null and calls getCurrentUserId.
     */
    fun getCurrentUserId2(): String {
        return userManager.getCurrentUserId()
    }

    /**
     * Declared as a fun interface so a lambda can serve as the handler, as in the default above.
     */
    fun interface ErrorHandler {
        fun handleError(throwable: Throwable)
    }
}
