package com.synotor.bluemango.ui.web.plugin

import android.content.Intent
import com.synotor.bluemango.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The preview's pages come from android.graphics.pdf.PdfRenderer, whose SDK 35 code runs in native
 * pdfium that Robolectric does not carry, so only the check before it runs here.
 */
@RunWith(RobolectricTestRunner::class)
class AttachmentPdfPreviewActivityTest {
    @Test
    fun aMissingFileIsReportedAndThePreviewCloses() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, AttachmentPdfPreviewActivity::class.java)
            .putExtra("file_path", app.cacheDir.path + "/gone.pdf").putExtra("file_name", "gone.pdf")
        val preview = Robolectric.buildActivity(AttachmentPdfPreviewActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.open_sheet_download_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(preview.isFinishing)
    }
}
