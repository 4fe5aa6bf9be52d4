/*
 * Opens the restriction screen with a notice under the enter_sheet_page_restriction extra and
 * checks that its title and description come from the notice's per-language maps. Opened with no
 * notice, the screen must toast the sheet-open failure and finish.
 */
package com.synotor.bluemango.ui.restriction

import android.content.Intent
import android.widget.TextView
import com.synotor.bluemango.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RestrictionActivityTest {
    /**
     * Puts the notice under the extra key even when it is null, so the screen sees the key but no
     * value.
     */
    private fun open(notice: String?) = Robolectric.buildActivity(RestrictionActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), RestrictionActivity::class.java).putExtra("enter_sheet_page_restriction", notice)).setup().get()

    @Test
    fun showsTheNoticeAndLeavesWithoutOne() {
        // Each field is a language-to-text map, and under the test's English locale the "en"
        // entries are shown.
        val shown = open("""{"title_ML":{"en":"Closed here"},"desc_ML":{"en":"Not offered here, contact us"},"link_ML":{"en":"contact us"}}""")
        assertEquals("Closed here", shown.findViewById<TextView>(R.id.tv_bl_dialog_title)!!.text.toString())
        assertEquals("Not offered here, contact us", shown.findViewById<TextView>(R.id.tv_bl_dialog_content)!!.text.toString())
        // A missing notice makes the screen finish at once with the sheet_open_failed text as its
        // toast.
        val missing = open(null)
        assertTrue(missing.isFinishing)
        assertEquals(missing.getString(R.string.sheet_open_failed), ShadowToast.getTextOfLatestToast())
    }
}
