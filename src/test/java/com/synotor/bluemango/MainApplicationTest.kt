/*
 * Robolectric tests of the application start. They check the start chain's logging, analytics and
 * HTTP setup, the activity stack and background handling, and that the dependency graph injects
 * one data repository everywhere.
 */
package com.synotor.bluemango

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ProcessLifecycleOwner
import com.bytedance.applog.AppLog
import com.synotor.bluemango.ui.BaseApplication
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.util.SubjectHolder
import http.HttpClientProvider
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

/** Robolectric starts the manifest's Application before each test, as Android starts the app. */
@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun theStartRunsItsWholeChain() {
        assertTrue(Timber.treeCount > 0)
        assertEquals("YOUR_VOLC_APP_ID_2", AppLog.config!!.aid)
        // The background part: the shared HTTP client, at most 5 requests at once, the Rx error hook.
        val client = AppStart.await("the registered http client") {
            HttpClientProvider.getInstance().getClient().takeIf { it.cache != null }
        }
        assertEquals(45_000, client.connectTimeoutMillis)
        assertEquals(5, client.dispatcher.maxRequests)
        assertNotNull(RxJavaPlugins.getErrorHandler())
    }

    @Test
    fun theAppKeepsItsLastFiveScreensAndQuietensInTheBackground() {
        // Six screens are opened against a stack of five: the oldest must drop out, and the newest
        // must be the top activity.
        val screens = (1..6).map { Robolectric.buildActivity(Activity::class.java).setup() }
        assertSame(screens.last().get(), BaseApplication.topActivity)
        assertEquals(5, BaseApplication.activityStack.size)
        assertFalse(BaseApplication.activityStack.contains(screens.first().get()))
        // Destroying a screen must remove it from the stack.
        screens.last().pause().stop().destroy()
        assertFalse(BaseApplication.activityStack.contains(screens.last().get()))

        // Subscribed before onStop so that the emitted true is recorded.
        val background = SubjectHolder.backgroundSubject.test()
        val dialog = AlertDialog.Builder(screens[2].get()).setMessage("x").show()
        // Only dialogs registered in BaseApplication.dialogs are expected to be dismissed when the
        // app goes to the background.
        BaseApplication.dialogs += dialog
        // Calls the application's stop callback directly with the process lifecycle owner.
        app.onStop(ProcessLifecycleOwner.get())
        background.assertValue(true)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theGraphHandsOneDataManagerToTheScreensItInjects() {
        // Prepared first, like every start that builds the app's own screens.
        AppStart.prepare()
        val data = app.component.appRepository
        // The same instance must come from the component, from its repository and from both
        // screens' presenters.
        assertSame(data, app.component.repository.getAppRepository())
        assertSame(data, Robolectric.buildActivity(LoginMasterActivity::class.java).setup().get().presenter.dataManager)
        assertSame(data, Robolectric.buildActivity(MainActivity::class.java).setup().get().presenter.dataManager)
    }
}
