/*
 * Scales a bitmap to fit a 400x400 RGB_565 square, keeping its aspect ratio, centred on a black
 * background.
 */
package com.synotor.bluemango.ui.liveroom.trtc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.min

object ThumbnailMaker {

    fun createThumbnail(source: Bitmap): Bitmap {
        val thumbnailBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.RGB_565)
        val done = 400f
        // The smaller ratio makes the longer side exactly 400; for example, an 800x400 source
        // gives scale 0.5 and a size of 400x200.
        val scale = min(done / source.width, done / source.height)
        val final = (source.width.toFloat() * scale) to (source.height.toFloat() * scale)
        // Centring splits the leftover space evenly, so 400x200 gets offsets (0, 100) and black
        // bands above and below.
        val offset = ((done - final.first) / 2f) to ((done - final.second) / 2f)
        Canvas(thumbnailBitmap).apply {
            drawColor(0xFF000000.toInt())
            drawBitmap(
                source,
                null,
                RectF(offset.first, offset.second, final.first + offset.first, final.second + offset.second),
                Paint(Paint.FILTER_BITMAP_FLAG)
            )
        }
        return thumbnailBitmap
    }
}
