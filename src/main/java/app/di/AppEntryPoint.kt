package app.di

import com.synotor.bluemango.resource.WebResourceManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import app.account.OrderRepository
import app.account.Repository
import app.data.AppRepository
import io.reactivex.disposables.CompositeDisposable

/**
 * Lets code that Hilt does not inject fetch these singleton-component bindings through
 * EntryPoints.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppEntryPoint {
    fun getSessionManager(): AppRepository
    fun getDataManager(): Repository
    fun getRealmManager(): OrderRepository
    fun getResourceManager(): WebResourceManager
    fun getDisposables(): CompositeDisposable
}
