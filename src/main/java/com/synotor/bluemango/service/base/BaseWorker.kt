/*
 * Gives workers lazy access to the application's repository and to the component's
 * CompositeDisposable, both fetched on first use. onStopped disposes that container. Subclasses
 * must therefore do their own cleanup before calling super, as later subscriptions added to a
 * disposed container are disposed at once.
 */
package com.synotor.bluemango.service.base

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.synotor.bluemango.MainApplication
import io.reactivex.disposables.CompositeDisposable
import app.data.AppRepository

abstract class BaseWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    private val managerLazy = lazy {
        createDataManager()
    }

    private val disposablesLazy = lazy {
        createDisposables()
    }

    private fun createDisposables(): CompositeDisposable {
        return MainApplication.getInstance().component.disposables
    }

    private fun createDataManager(): AppRepository {
        return MainApplication.getInstance().component.appRepository
    }

    protected val disposables get() = disposablesLazy.value

    protected val dataManager get() = managerLazy.value

    override fun onStopped() {
        disposables.dispose()
        super.onStopped()
    }
}
