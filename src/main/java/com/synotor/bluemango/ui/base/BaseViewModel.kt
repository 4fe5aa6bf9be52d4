package com.synotor.bluemango.ui.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.model.User
import app.data.AppRepository
import app.account.Repository
import timber.log.Timber
import f6.DataStore
import f6.Navigator
import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {

    private var dataStore: DataStore? = null
    private var navigator: Navigator? = null

    /**
     * The default handler only logs the throwable; setErrorHandler replaces it.
     */
    private var _errorHandler: ErrorHandler =
        ErrorHandler { throwable: Throwable -> onNetworkError(throwable) }

    /**
     * Resolved from the application component on first access, not at construction.
     */
    private val userManagerLazy: Lazy<AppRepository> = lazy { provideUserManager() }
    private val repositoryLazy: Lazy<Repository> = lazy { provideRepository() }
    private val disposablesLazy: Lazy<CompositeDisposable> = lazy { provideDisposables() }

    private fun onNetworkError(throwable: Throwable) {
        Timber.e("BaseViewModel api error handler = " + throwable)
    }


    fun setErrorHandler(handler: ErrorHandler) {
        this._errorHandler = handler
    }

    fun getErrorHandler() = _errorHandler

    private fun provideUserManager(): AppRepository {
        return MainApplication.getInstance().component.appRepository
    }

    private fun provideDisposables(): CompositeDisposable {
        return MainApplication.getInstance().component.compositeDisposable
    }

    private fun provideRepository(): Repository {
        return MainApplication.getInstance().component.repository
    }

    /**
     * Returns getUserId, not getCurrentUserId; the result may be null.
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

    val repository: Repository
        get() = repositoryLazy.value

    /**
     * disposables forces the lazy lookup here, so the component is consulted even if no
     * disposable was ever requested.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun setNavigator(navigator: Navigator?) {
        this.navigator = navigator
    }

    fun setDataStore(dataStore: DataStore?) {
        this.dataStore = dataStore
    }

    /**
     * Non-null, unlike getCurrentUserName, and read through getCurrentUserId.
     */
    fun getCurrentUserId2(): String {
        return userManager.getCurrentUserId()
    }

    fun interface ErrorHandler {
        fun handle(throwable: Throwable)
    }
}
