/*
 * Opens screens of the signed-in app and taps their image controls the way a finger would,
 * asserting each one is shown, has a size and is enabled before clicking. tap shares the checks
 * and moves the system clock two seconds before every click, so taps that follow one another are
 * not merged. The single test walks from main's Me tab to the QR scanner, opens the scanner again
 * after the camera was asked for once, then opens phone login and its region list.
 */
package com.synotor.bluemango.ui.view

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.android.R
import com.synotor.bluemango.service.SignedInApp
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.login.fragment.phoneLogin.PhoneLoginFragment
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.qrlogin.QrLoginScannerActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Image controls whose art was missing (0x0) as a finger meets them: shown, sized and enabled, and doing their job. */
@RunWith(RobolectricTestRunner::class)
class ImageControlsTest {
    /**
     * The assertion message is the control's resource entry name, so a failure names the control.
     */
    private fun tap(v: View?) = with(v!!) {
        assertTrue(resources.getResourceEntryName(id), isShown && width > 0 && height > 0 && isEnabled)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)) // taps within a second count as one
        performClick()
        // Idling lets the click's posted work, such as starting a screen or finishing one, happen
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun meTabScanOpensTheScannerWhoseCloseClosesItAndTheRegionListClosesByItsBack() {
        val app = SignedInApp().app
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.bottom_navigation_view)!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }
            .first { it.customView!!.findViewById<TextView>(R.id.tv_tab_text)!!.text == "Me" }.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        tap(main.findViewById(R.id.qr_login_scan))
        // The scanner is built from the intent main started, so it sees the same extras as a real
        // start.
        val scanner = Robolectric.buildActivity(QrLoginScannerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        tap(scanner.findViewById(R.id.close_scanner))
        assertTrue(scanner.isFinishing)
        // Asked once already: without the camera the next scan shows the permission views, not the scanner, and their back closes it.
        tap(main.findViewById(R.id.qr_login_scan))
        val denied = Robolectric.buildActivity(QrLoginScannerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The scanner view is hidden in favour of the permission screen.
        assertFalse(denied.findViewById<View>(R.id.scanner)!!.isShown)
        assertTrue(denied.findViewById<View>(R.id.permission_title)!!.isShown)
        tap(denied.findViewById(R.id.permission_back))
        assertTrue(denied.isFinishing)

        val login = Robolectric.buildActivity(LoginMasterActivity::class.java).setup().get()
        tap(login.findViewById(R.id.btn_login_phone))
        // Waits until the phone login fragment is attached, since the region control belongs to
        // it.
        AppStart.await("phone login") { login.supportFragmentManager.fragments.firstOrNull { it is PhoneLoginFragment } }
        tap(login.findViewById(R.id.tvRegion))
        // The region list is a popup window, read from the application's shadow.
        val regions = shadowOf(app).latestPopupWindow
        tap(regions.contentView.findViewById(R.id.ivBack))
        assertFalse(regions.isShowing)
    }
}
