/*
 * A Robolectric shadow of PdfRenderer and its Page. The constructor parses every page's size from
 * the file's text once and stores the sizes. Each shadow Page reads its size back by index from
 * its renderer's shadow. Rendering draws nothing.
 */
package com.synotor.bluemango

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * A plain stand-in for Android's PdfRenderer, which renders in native pdfium that Robolectric does
 * not carry. It reads the file's page objects (`/Type /Page`) and each page's `/MediaBox`, so the
 * page count and each page's size in points come from the file; it draws nothing (a page's bitmap
 * stays as the caller made it). A file with no page is refused with an IOException, as Android's
 * renderer refuses a file that is not a PDF.
 */
@Implements(PdfRenderer::class)
class DevicePdfRenderer {
    @RealObject
    private lateinit var renderer: PdfRenderer
    private lateinit var input: ParcelFileDescriptor
    /**
     * Holds one [width, height] pair in points per page, in file order. It stays empty until the
     * constructor has parsed the file.
     */
    private var sizes = listOf<IntArray>()

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        // ISO-8859-1 maps each byte to exactly one char, so binary streams decode without error
        // and the text keywords stay matchable.
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        // Each match is the text between obj and the nearest endobj. The word boundary stops
        // endobj itself from counting as an obj.
        val objects = Regex("""\bobj\b(.*?)\bendobj\b""", RegexOption.DOT_MATCHES_ALL).findAll(text).map { it.groupValues[1] }
        val box = Regex("""/MediaBox\s*\[\s*(-?[\d.]+)\s+(-?[\d.]+)\s+(-?[\d.]+)\s+(-?[\d.]+)\s*]""")
        // A page without its own MediaBox takes its page tree's.
        val inherited = objects.firstOrNull { Regex("""/Type\s*/Pages\b""").containsMatchIn(it) }?.let { box.find(it) }
        // The word boundary after Page keeps /Pages tree nodes out, so only leaf pages count, in
        // the order they appear in the file.
        sizes = objects.filter { Regex("""/Type\s*/Page\b""").containsMatchIn(it) }.map { page ->
            val (x0, y0, x1, y1) = (box.find(page) ?: inherited ?: throw IOException("page without MediaBox")).destructured
            // Width and height are the box's spans, truncated: [0 0 595.28 841.89] gives 595 x
            // 841.
            intArrayOf((x1.toFloat() - x0.toFloat()).toInt(), (y1.toFloat() - y0.toFloat()).toInt())
        }.toList()
        // A file with no page object, including any text that is not a PDF, fails here.
        if (sizes.isEmpty()) throw IOException("file not in PDF format or corrupted")
    }

    @Implementation
    fun getPageCount(): Int = sizes.size

    /**
     * Calls Page's real constructor by reflection, so Robolectric routes it to the shadow Page's
     * __constructor__ below.
     */
    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java, ClassParameter.from(PdfRenderer::class.java, renderer), ClassParameter.from(Int::class.java, index)
    )

    @Implementation
    fun close() = input.close()

    /** PdfRenderer.Page: its size is its page's MediaBox; rendering leaves the bitmap as it is. */
    @Implements(PdfRenderer.Page::class)
    class Page {
        private lateinit var size: IntArray

        @Implementation
        protected fun __constructor__(renderer: PdfRenderer, index: Int) {
            // An index outside 0 until getPageCount() throws from the list lookup.
            size = Shadow.extract<DevicePdfRenderer>(renderer).sizes[index]
        }

        @Implementation
        fun getWidth(): Int = size[0]

        @Implementation
        fun getHeight(): Int = size[1]

        @Implementation
        fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, renderMode: Int) {}

        @Implementation
        fun close() {}
    }
}
