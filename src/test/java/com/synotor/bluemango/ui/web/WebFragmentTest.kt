package com.synotor.bluemango.ui.web

import android.content.Intent
import android.view.View
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {
    private val web = BridgedPage()

    /** The shown tab's page hides and shows MainActivity's bottom bar; a tab not shown leaves it be. */
    @Test
    fun tabPageHidesAndShowsTheBottomBar() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(web.app, MainActivity::class.java)).setup().get()
        web.idle()
        val bar = main.findViewById<View>(R.id.bottom_navigation_view)!!
        val pages = main.supportFragmentManager.fragments.filterIsInstance<WebFragment>()
        fun tabbar(page: WebFragment, display: Boolean) {
            page.webView.onMessage("{\"handlerName\":\"setTabbarUIState\",\"data\":{\"is_display\":$display}}")
            web.idle()
        }
        tabbar(pages.single { it.isResumed && it.isVisible }, false)
        assertEquals(View.GONE, bar.visibility)
        pages.filter { !it.isResumed }.forEach { tabbar(it, true) }
        assertEquals(View.GONE, bar.visibility)
        tabbar(pages.single { it.isResumed && it.isVisible }, true)
        assertEquals(View.VISIBLE, bar.visibility)
    }
}
