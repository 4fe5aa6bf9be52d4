/*
 * Shows a PDF file in a full-screen preview, with the file path and display name passed as intent
 * extras. onCreate sizes the toolbar for the status bar and wires the back and share buttons. It
 * then either hands the file to the PDF view or, if the file is missing, shows a toast and closes.
 * Sharing builds a send intent from a content URI of the same file.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.view.pdf.PdfRendererView
import com.synotor.bluemango.util.MediaFiles
import com.bytedance.applog.tracker.ClickTracker
import java.io.File

class AttachmentPdfPreviewActivity : AppCompatActivity() {
    private lateinit var pdfViewer: PdfRendererView
    /**
     * Assigned in onCreate before the existence check, so sharePdf has a value whenever the screen
     * is visible.
     */
    private lateinit var pdfFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attachment_pdf_preview)
        applyToolbarInsets()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            ClickTracker.trackClick(it)
            finish()
        }
        // A missing name extra leaves the title empty.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("file_name") ?: ""
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            ClickTracker.trackClick(it)
            sharePdf()
        }

        pdfViewer = findViewById(R.id.pdf_viewer)
        // A missing path extra becomes an empty path, which fails the exists check below and
        // closes the screen.
        pdfFile = File(intent.getStringExtra("file_path").orEmpty())
        if (!pdfFile.exists()) {
            Toast.makeText(this, R.string.open_sheet_download_failed, Toast.LENGTH_SHORT).show()
            finish()
            // Returning here keeps loadFile from being called on a file that is not there.
            return
        }
        pdfViewer.loadFile(pdfFile)
    }

    /**
     * Extends the toolbar under the status bar. The original height and top padding are captured
     * once, so each inset pass adds the status bar height to the same base instead of stacking.
     * For example, a 56 px toolbar with a 24 px status bar becomes 80 px tall with 24 px more top
     * padding.
     */
    private fun applyToolbarInsets() {
        val toolbar = findViewById<View>(R.id.cl_toolbar)
        val initialHeight = toolbar.layoutParams.height
        val initialTopPadding = toolbar.paddingTop

        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { view, windowInsets ->
            val statusHeight = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.updateLayoutParams {
                height = initialHeight + statusHeight
            }
            view.updatePadding(
                top = initialTopPadding + statusHeight,
                bottom = view.paddingBottom,
                left = view.paddingLeft,
                right = view.paddingRight
            )
            // Returns the insets unconsumed so other views still receive them.
            windowInsets
        }
        // Requests an inset pass so the listener runs even if insets were already dispatched.
        ViewCompat.requestApplyInsets(toolbar)
    }

    private fun sharePdf() {
        try {
            val fileUri = MediaFiles.toContentUri(this, pdfFile)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                // Lets the receiving app read the content URI without holding its own file
                // permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Falls back to the PDF MIME type when the resolver reports none for the URI.
                type = contentResolver.getType(fileUri) ?: "application/pdf"
                putExtra(Intent.EXTRA_STREAM, fileUri)
            }
            startActivity(Intent.createChooser(shareIntent, "分享"))
        } catch (error: Exception) {
            Logger.error(error, "share attachment pdf failed")
            Toast.makeText(this, R.string.open_sheet_download_failed, Toast.LENGTH_SHORT).show()
        }
    }

    companion object
}
