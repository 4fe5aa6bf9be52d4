/*
 * Checks that AppUCropActivity, given a UCrop intent for a 1:1 crop, finishes during setup with
 * RESULT_OK and writes a square image.
 */
package com.synotor.bluemango.ui.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * NATIVE graphics mode backs bitmaps with real pixels, so compress and decodeFile keep the actual
 * dimensions.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppUCropActivityTest {
    @Test
    fun aPickedImageIsCroppedToTheFrameAndReturned() {
        val app = RuntimeEnvironment.getApplication()
        val picked = File(app.cacheDir, "picked.png")
        // A 400×200 source: the largest 1:1 frame that fits is 200×200, the size asserted below.
        picked.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // as AttachmentUploader starts the crop for an avatar
        val intent = UCrop.of(Uri.fromFile(picked), Uri.fromFile(File(app.cacheDir, "avatar_crop.jpg"))).withAspectRatio(1f, 1f)
            .withOptions(UCrop.Options().apply { setCompressionFormat(Bitmap.CompressFormat.JPEG); setCompressionQuality(100) })
            .getIntent(app).setClass(app, AppUCropActivity::class.java)
        // setup() runs create, start and resume; the result is read right after, so the crop has
        // to finish within those calls.
        val crop = Robolectric.buildActivity(AppUCropActivity::class.java, intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val out = BitmapFactory.decodeFile(UCrop.getOutput(shadowOf(crop).resultIntent)!!.path)
        assertEquals(200 to 200, out.width to out.height)
    }
}
