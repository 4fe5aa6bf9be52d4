/*
 * Drives DebugActivity against AppStart's prepared app. One test checks that a confirmed domain
 * lands in the repository's debug config and that the web-resource button enqueues its unique
 * work. The other checks that an API error handed to the view model's error handler is absorbed.
 */
package com.synotor.bluemango.ui.debug

import android.widget.EditText
import androidx.work.WorkManager
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.view.View
import com.androidnetworking.error.ANError

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {
    @Test
    fun testDomainIsKeptAndWebResourcesUpdateOnRequest() {
        val app = RuntimeEnvironment.getApplication()
        AppStart.prepare()
        val controller = Robolectric.buildActivity(DebugActivity::class.java).setup()
        val debug = controller.get()
        debug.findViewById<EditText>(R.id.edt_domain)!!.setText("https://test-domain.example")
        // The button must be shown, laid out with a height, and enabled, so the click stands for
        // one a user could make.
        debug.findViewById<View>(R.id.bt_confirm_domain)!!.also { assertTrue(it.isShown && it.height > 0 && it.isEnabled) }.performClick()
        // The saved testUrl is read only after the activity has been paused.
        controller.pause()
        assertEquals("https://test-domain.example", MainApplication.getInstance().component.appRepository.getDebugConfig().testUrl)
        debug.findViewById<View>(R.id.bt_update_web_resource)!!.performClick()
        // Idling the main looper runs whatever the click posted before the unique work is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("web_resource_test_update").get().isNotEmpty())
    }

    /** An API error the screen's view model hands back to the screen is dropped, not handed round again. */
    @Test
    fun anApiErrorReachingTheScreenEndsThere() {
        AppStart.prepare()
        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        // There is no assertion: the test passes as long as handleError returns without throwing
        // for a 500 ANError.
        debug.viewModel.errorHandler.handleError(ANError().apply { errorCode = 500 })
    }
}
