/*
 * Opens AttachmentPdfPreviewActivity on a file in the cache directory and checks what it shows.
 * preview passes the file's path and name as extras and runs setup and visible, so the views are
 * laid out and have sizes. The first test writes a small two-page PDF and compares each page
 * bitmap with the size PdfPageSizer computes for the viewer's width, then shares the file and
 * closes the screen. The second test points at a file that does not exist.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.synotor.bluemango.AppStart.tap
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.view.pdf.PdfPageSizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The preview's pages come from PdfRenderer, which the tests' DevicePdfRenderer stands in for (page sizes from the file). */
@RunWith(RobolectricTestRunner::class)
class AttachmentPdfPreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun preview(file: File) = Robolectric.buildActivity(AttachmentPdfPreviewActivity::class.java,
        Intent(app, AttachmentPdfPreviewActivity::class.java).putExtra("file_path", file.path).putExtra("file_name", file.name)).setup().visible().get()

    /**
     * A PDF of an A4 portrait and a landscape page shows both pages under the toolbar, each the viewer's width wide and as
     * high as its own shape gives; share offers the file and back closes the screen.
     */
    @Test
    fun aTwoPagePdfShowsEachPageAtTheViewersWidth() {
        // The two MediaBoxes give page sizes of 595 by 842 and 842 by 595 points, which the
        // renderer reads back from this file.
        val pdf = File(app.cacheDir, "score.pdf").apply {
            writeText("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n" +
                "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] >> endobj\n" +
                "trailer << /Root 1 0 R >>\n%%EOF\n")
        }
        val screen = preview(pdf)
        assertFalse(screen.isFinishing)
        assertEquals("score.pdf", screen.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        val viewer = screen.findViewById<ViewGroup>(R.id.pdf_viewer)!!
        // getLocationOnScreen fills x then y, so index 1 compares the top edges and checks that
        // the viewer starts below the toolbar.
        val toolbar = IntArray(2).also { screen.findViewById<View>(R.id.cl_toolbar)!!.getLocationOnScreen(it) }
        assertTrue(toolbar[1] < IntArray(2).also { viewer.getLocationOnScreen(it) }[1])
        // The viewer's first child holds one ImageView per page, in page order.
        val pages = (viewer.getChildAt(0) as ViewGroup).let { list -> (0 until list.childCount).map { list.getChildAt(it) as ImageView } }
        // Each expected pair is the viewer's width and the height computeScale gives for that
        // page's width and height at the viewer's width. It is compared with each bitmap's width
        // and height.
        assertEquals(listOf(intArrayOf(595, 842), intArrayOf(842, 595)).map { listOf(viewer.width, PdfPageSizer.INSTANCE.computeScale(it[0], it[1], viewer.width)) },
            pages.map { (it.drawable as BitmapDrawable).bitmap.let { b -> listOf(b.width, b.height) } })
        assertTrue(pages.all { it.isShown && it.width == viewer.width })

        // FileProvider keeps its roots per authority for the process; each test here has its own data directories.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Share starts a chooser, and the file travels inside the chooser's EXTRA_INTENT as an
        // EXTRA_STREAM uri.
        tap(screen.findViewById(R.id.iv_share)!!)
        val offered = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Reading the uri through the content resolver checks that the offered uri opens the same
        // text that was written.
        assertEquals(pdf.readText(), app.contentResolver.openInputStream(offered.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!.reader().use { it.readText() })
        tap(screen.findViewById(R.id.iv_back)!!)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aMissingFileIsReportedAndThePreviewCloses() {
        // The file is never created, so the screen must show the download-failed toast and finish
        // straight away.
        val preview = preview(File(app.cacheDir, "gone.pdf"))
        assertEquals(app.getString(R.string.open_sheet_download_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(preview.isFinishing)
    }
}
