/*
 * Checks the gallery picker activity under Robolectric against a fake media store. MediaStoreOf
 * reads the shared images list and serves it one page at a time, using offset and limit. Each test
 * first writes JPEG files, then fills images, and only then registers the provider, so the
 * activity's queries find them. Each test then launches the activity with an upload_json extra and
 * polls the main looper until the grid holds the expected count. Next it lays the grid out at a
 * fixed size so view holders exist, and finally clicks or scrolls them.
 */
package com.synotor.bluemango.ui.pick

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.synotor.bluemango.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryActivityTest {
    /** The device's media store, holding the given files as images (newest first). */
    class MediaStoreOf : ContentProvider() {
        override fun onCreate() = true
        /**
         * The plain overload passes an empty Bundle to the paged query, so the offset is 0 and the
         * limit is the whole list, and every image comes back.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            query(uri, projection, Bundle(), null)
        /** One page of it, as the app asks with a limit and an offset. */
        override fun query(uri: Uri, projection: Array<String>?, args: Bundle?, signal: CancellationSignal?): Cursor =
            MatrixCursor(projection).apply {
                // A missing offset key reads as 0. A null Bundle would throw here.
                val offset = args!!.getInt(ContentResolver.QUERY_ARG_OFFSET)
                // An image's id is its index in images. For example, offset 200 and limit 200 over
                // 202 files yield ids 200 and 201 only.
                images.withIndex().drop(offset).take(args.getInt(ContentResolver.QUERY_ARG_LIMIT, images.size)).forEach { (id, file) ->
                    addRow(projection!!.map {
                        // Any other requested column, such as the id column, gets the index as a
                        // Long, and every row reports image/jpeg.
                        when (it) {
                            MediaStore.MediaColumns.DATA -> file.path
                            MediaStore.MediaColumns.SIZE -> file.length()
                            MediaStore.MediaColumns.MIME_TYPE -> "image/jpeg"
                            else -> id.toLong()
                        }
                    })
                }
            }
        /**
         * The other operations do nothing: no type, inserts give null, and updates and deletes
         * touch 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * Kept in the companion because Robolectric constructs the provider itself and cannot hand
         * it the files, so tests and provider share this list.
         */
        val images = ArrayList<File>()
    }

    /**
     * Writes a blank square JPEG of side pixels into the cache's DCIM folder. The side is what
     * gets checked against img_min_size.
     */
    private fun image(name: String, side: Int) = File(RuntimeEnvironment.getApplication().cacheDir, "DCIM/$name").also { file ->
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /**
     * Runs the main-looper tasks that are due now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aPickedImageIsReturnedOneTooSmallOrNoConfigIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        // Without an upload_json extra, the activity shows a toast and finishes.
        val noConfig = Robolectric.buildActivity(GalleryActivity::class.java, Intent(app, GalleryActivity::class.java)).setup().get()
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast())
        assertTrue(noConfig.isFinishing)

        images.clear()
        // Order sets the grid: large.jpg at index 0 lands at position 1, and small.jpg at position
        // 2, after the camera tile.
        images += listOf(image("large.jpg", 500), image("small.jpg", 300))
        // Registering under the MediaStore authority routes the activity's media queries to
        // MediaStoreOf.
        Robolectric.buildContentProvider(MediaStoreOf::class.java).create(MediaStore.AUTHORITY)
        // A 400 px minimum refuses the 300 px file with this alert text and accepts the 500 px
        // one. With max_count 1, one accepted pick ends the activity.
        val config = """{"type":"img","max_count":1,"img_min_size":400,"img_min_size_alert":"at least 400 px"}"""
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java,
            Intent(app, GalleryActivity::class.java).putExtra("upload_json", config)).setup().get()
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Loading is asynchronous, so the loop idles and polls for up to 10 s until 3 items show:
        // the camera tile plus 2 images.
        val deadline = System.currentTimeMillis() + 10_000
        while (grid.adapter!!.itemCount < 3 && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(20) }
        // the bar with back and the title row comes first, the grid below it
        fun top(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[1]
        val bar = gallery.findViewById<View>(R.id.toolbar)!!
        // Compares screen y positions: the bar starts no lower than the title row and ends no
        // lower than the grid's top.
        assertTrue(top(bar) <= top(gallery.findViewById(R.id.title_container)!!) && top(bar) + bar.height <= top(grid))
        // the grid at a phone's size (its thumbnails, and so its rows, have no height before they load)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        // Without this layout pass, no view holders would be bound for the clicks below.
        grid.layout(0, 0, 1080, 1920)
        // position 0 is the camera tile
        grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.imageView)!!.performClick()
        idle()
        // The cast throws if the latest dialog is not an AlertDialog.
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("at least 400 px", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.imageView)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        // result_path holds one JSON string per pick, and single() fails unless there is exactly
        // one.
        val picked = JSONObject(shadowOf(gallery).resultIntent.getStringArrayExtra("result_path")!!.single())
        assertEquals(images[0].path, picked.getString("path"))
        assertEquals("image/jpeg", picked.getString("mime_type"))
    }

    @Test
    fun aGalleryOfMoreThanOnePageShowsTheLaterPage() {
        images.clear()
        // 202 files make a full first page of 200 plus 2 more, so the adapter ends at 203 items
        // with position 202 last.
        images += List(202) { image("$it.jpg", 300) }
        Robolectric.buildContentProvider(MediaStoreOf::class.java).create(MediaStore.AUTHORITY)
        val app = RuntimeEnvironment.getApplication()
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java,
            Intent(app, GalleryActivity::class.java).putExtra("upload_json", """{"type":"img"}""")).setup().get()
        // thumbnails stay blank, so their loading lays nothing out behind the test
        Glide.with(gallery).pauseRequests()
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerView)!!
        val deadline = System.currentTimeMillis() + 10_000
        // the camera tile and the first page of 200
        while (grid.adapter!!.itemCount < 201 && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(20) }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        // the second page is asked for 200 ms after the first one shows; the user scrolls on to the last image
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // This loop shares the earlier deadline, so both waits together get 10 s. Each round
        // scrolls 10,000 px further until position 202 is bound.
        while (grid.findViewHolderForAdapterPosition(202) == null && System.currentTimeMillis() < deadline) { idle(); grid.scrollBy(0, 10_000); Thread.sleep(20) }
        assertNotNull(grid.findViewHolderForAdapterPosition(202))
    }
}
