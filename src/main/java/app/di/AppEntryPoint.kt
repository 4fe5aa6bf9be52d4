/*
 * Exposes singleton-scoped bindings, including repositories, preferences, the web resource manager
 * and a CompositeDisposable, to code that Hilt cannot inject into. Callers obtain an
 * implementation through Hilt's entry point accessors and read these properties.
 */
package app.di

import com.synotor.bluemango.resource.WebResourceManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import app.account.OrderRepository
import app.account.Repository
import app.data.AppRepository
import app.prefs.PreferencesHelper
import io.reactivex.disposables.CompositeDisposable

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppEntryPoint {
    val appRepository: AppRepository
    val repository: Repository
    val preferences: PreferencesHelper
    val orderRepository: OrderRepository
    val resourceManager: WebResourceManager
    val disposables: CompositeDisposable
}
