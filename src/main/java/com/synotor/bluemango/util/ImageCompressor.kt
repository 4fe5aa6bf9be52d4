/*
 * Turns an image file into a JPEG temp file for upload, limited in pixel size and byte size.
 * compressImage first decodes with power-of-two subsampling sized to a memory budget. It then
 * combines EXIF flip, rotation and any further downscale into one matrix and redraws onto a white
 * ARGB canvas when needed. Finally it re-encodes at falling quality until the file fits. Any
 * failure, including OutOfMemoryError, recycles both bitmaps and deletes the partial output before
 * the error is rethrown.
 */
package com.synotor.bluemango.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt

internal object ImageCompressor {

    // 压缩=尺寸/质量软缩放，只在压到最低质量仍超过 [maxUploadBytes] 时报错拒绝。
    fun compressImage(
        source: File,
        maxDimension: Int,
        maxUploadBytes: Long,
        maxDecodeMemoryBytes: Long = getDecodeMemoryLimit(),
    ): File {
        // The two bitmap slots are tracked separately so the outer catch can recycle whichever is
        // still live; sampledBitmap is cleared once it has been recycled after the redraw.
        var sampledBitmap: Bitmap? = null
        var exportBitmap: Bitmap? = null
        var target: File? = null
        try {
            try {
                // 1) 用带限制的采样解码读取源图，避免因原始尺寸过大引发 OOM
                var bitmap = decodeSampled(source, maxDimension, maxDecodeMemoryBytes)
                sampledBitmap = bitmap
                val exif = ExifInterface(source.path)
                val matrix = Matrix()
                // postScale and postRotate compose in call order, so the flip is applied before
                // the rotation.
                if (exif.isFlipped) matrix.postScale(-1f, 1f)
                matrix.postRotate(exif.rotationDegrees.toFloat())
                // Decoding samples only by powers of two, so the bitmap can still exceed
                // maxDimension: a 3000 px side with maxDimension 1000 decodes at 1500 and is
                // scaled by 0.667 here.
                if (maxDimension > 0 && max(bitmap.width, bitmap.height) > maxDimension) {
                    val scale = maxDimension.toFloat() / max(bitmap.width, bitmap.height)
                    matrix.postScale(scale, scale)
                }
                // The redraw runs whenever a transform is needed or the image has alpha; JPEG has
                // no transparency, and the white fill shows through transparent areas.
                if (!matrix.isIdentity || bitmap.hasAlpha()) {
                    val bounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                    matrix.mapRect(bounds)
                    // Rotation can map the bounds to negative coordinates, so shifting by their
                    // top-left corner keeps the drawn result inside the new canvas.
                    matrix.postTranslate(-bounds.left, -bounds.top)
                    val transformed = Bitmap.createBitmap(
                        bounds.width().roundToInt().coerceAtLeast(1),
                        bounds.height().roundToInt().coerceAtLeast(1),
                        Bitmap.Config.ARGB_8888
                    )
                    exportBitmap = transformed
                    Canvas(transformed).apply {
                        drawColor(Color.WHITE)
                        drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
                    }
                    bitmap.recycle()
                    bitmap = transformed
                    sampledBitmap = null
                }

                // 2) 编码成 JPEG 文件（质量 80→5 逐级降低，直到不超过 [maxUploadBytes]）
                val outputFile = File.createTempFile("upload_image_", ".jpg", source.parentFile)
                target = outputFile
                // There are sixteen attempts at quality 80, 75, down to 5, and each pass rewrites
                // the file from the start.
                for (quality in 80 downTo 5 step 5) {
                    outputFile.outputStream().use { output ->
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
                            throw IOException("Unable to encode JPEG")
                        }
                    }
                    // A non-positive maxUploadBytes turns off the size limit, so the first encode
                    // at quality 80 is returned.
                    if (maxUploadBytes <= 0 || outputFile.length() <= maxUploadBytes) {
                        sampledBitmap?.recycle()
                        exportBitmap?.recycle()
                        return outputFile
                    }
                }

                // 3) 压到最低质量仍大于上限 -> 报错拒绝
                throw IOException("Encoded image exceeds upload size limit")
            } catch (e: OutOfMemoryError) {
                // The error is rewrapped as IOException, and the outer catch then cleans up and
                // rethrows it like any other failure.
                throw IOException("Insufficient memory to encode image", e)
            }
        } catch (e: Throwable) {
            sampledBitmap?.recycle()
            exportBitmap?.recycle()
            target?.delete()
            throw e
        }
    }

    private fun getDecodeMemoryLimit(): Long {
        val runtime = Runtime.getRuntime()
        // Obtainable memory is the max heap minus the memory in use, where memory in use is total
        // minus free.
        val availableMemory = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()
        // The budget is the smallest of 64 MiB, an eighth of the max heap and a quarter of
        // obtainable memory: with a 256 MiB heap and 100 MiB obtainable it is min(64, 32, 25), so
        // 25 MiB.
        return minOf(64L * 1024 * 1024, runtime.maxMemory() / 8, availableMemory / 4)
    }

    private fun decodeSampled(file: File, maxDimension: Int, maxDecodeMemoryBytes: Long): Bitmap {
        // The byte budget becomes a pixel cap at 8 bytes per pixel, twice ARGB_8888's 4; 25 MiB
        // gives 3,276,800 pixels.
        val maxPixels = maxDecodeMemoryBytes / 8
        if (maxPixels < 1) throw IOException("Insufficient memory to decode image")
        val bounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            inSampleSize = 1
        }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IOException("Unable to decode image")
        }
        if (maxDimension > 0) {
            // The sample size keeps doubling while the next halving would still leave the longest
            // side at or above maxDimension, so the decoded longest side never drops below it in
            // this step.
            while (max(bounds.outWidth, bounds.outHeight) / (bounds.inSampleSize * 2) >= maxDimension) {
                bounds.inSampleSize *= 2
            }
        }
        // The sample size then keeps doubling until the sampled pixel count fits the cap, even if
        // the image ends up smaller than maxDimension.
        while (sampledPixelCount(bounds) > maxPixels) {
            bounds.inSampleSize *= 2
        }
        bounds.inJustDecodeBounds = false
        bounds.inPreferredConfig = Bitmap.Config.ARGB_8888
        return BitmapFactory.decodeFile(file.path, bounds)
            ?: throw IOException("Unable to decode image")
    }

    private fun sampledPixelCount(options: BitmapFactory.Options): Long {
        val sample = options.inSampleSize.toLong()
        // This is ceiling division per side, so 4001 px at sample 4 counts as 1001.
        return ((options.outWidth.toLong() + sample - 1) / sample) *
            ((options.outHeight.toLong() + sample - 1) / sample)
    }
}
