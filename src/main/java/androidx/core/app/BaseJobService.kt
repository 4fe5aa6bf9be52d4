/*
 * Subclasses read dataManager, which resolves the app component's repository on first use rather
 * than at construction; onHandleWork does nothing here, so subclasses override it with their work.
 */
package androidx.core.app

import android.content.Intent
import app.data.AppRepository
import com.synotor.bluemango.MainApplication

/**
 * Base of the app's job services (CheckNetworkService): a JobIntentService that gives its
 * subclasses the app's repository; onHandleWork runs each queued intent off the main thread.
 */
abstract class BaseJobService : JobIntentService() {
    protected val dataManager: AppRepository by lazy { MainApplication.getInstance().component.appRepository }

    override fun onHandleWork(intent: Intent) {
    }
}
