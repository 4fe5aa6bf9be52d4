/*
 * Base adapter for media pickers that keeps an ordered list of selected items and decides whether
 * an item may join it. toggleItem is the entry point: it checks the maximum count and the 1 GiB
 * size cap, then fileIsValid checks image dimensions or video duration. Rejections show an alert
 * or toast through the GalleryActivity. updateIndexLabel then shows each item's 1-based position
 * in the selection.
 */
package com.synotor.bluemango.ui.pick.adapter

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.base.BaseRecyclerViewAdapter
import com.synotor.bluemango.ui.pick.GalleryActivity
import com.synotor.bluemango.util.CrashReporter
import com.synotor.bluemango.util.DateUtils
import app.logging.Logger
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import kotlin.math.min

abstract class BaseGalleryAdapter<T: RecyclerView.ViewHolder>(open val activity: GalleryActivity ,
                                                 private val maxCount: Int,
                                                 private val maxDurationSeconds: Int,
                                                 private val durationLimitAlert: String,
                                                 private val imageMinSize: Int,
                                                 private val imageMinSizeAlert: String): BaseRecyclerViewAdapter<T>() {

    /**
     * Insertion order is selection order; the numbers shown by updateIndexLabel come from indexes
     * in this list.
     */
    var selectedItems = mutableListOf<GalleryActivity.MediaItem2>()
    protected var items: MutableList<GalleryActivity.MediaItem2> = ArrayList()
    /**
     * Reused buffer handed to DateUtils.formatMinuteSecond on every formatting call.
     */
    private val mTime = StringBuilder()

    fun fileIsValid(path: String, mimeType: String, duration: Long):Boolean{
        Logger.instance.debug("fileIsValid, path = $path, mime = $mimeType")
        // An empty mime type skips all checks and is accepted.
        if (TextUtils.isEmpty(mimeType)) {
            return true
        }

        if(mimeType.contains("image")){
            val o = BitmapFactory.Options()
            o.inJustDecodeBounds = true

            val bitmap = BitmapFactory.decodeFile(path)
            if(bitmap == null){
                Logger.instance.error("file is invalid")
                activity.showAlertDialog(activity.getString(R.string.error_pick_image_content_alert_message))
                return false
            }
            // The shorter side is compared: with imageMinSize 400, a 1200x300 image is rejected.
            val minSize = min(bitmap.width, bitmap.height)
            if(minSize < imageMinSize){
                Logger.instance.error("selected picture is smaller than imageMinSize")
                activity.showAlertDialog(imageMinSizeAlert)
                return false
            }
            return true
        } else if(SDK_INT < Build.VERSION_CODES.Q) {
            var retriever: MediaMetadataRetriever? = null
            val file = File(path)
            // A missing video file is rejected without showing an alert.
            if (!file.exists()) {
                Logger.instance.error("video file not exist in gallery")
                return false
            }
            val uri = Uri.fromFile(file)
            val parcelFileDescriptor: ParcelFileDescriptor?
            try {
                parcelFileDescriptor = activity.contentResolver.openFileDescriptor(uri, "r", null)
            } catch(e: FileNotFoundException){
                Logger.instance.error("FileNotFoundException in gallery, $e, uri: $uri")
                CrashReporter.recordException(e)
                return false
            }
            if (parcelFileDescriptor == null){
                Logger.instance.debug("fileIsValid, parcelFileDescriptor is null")
                return false
            }

            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
                retriever = mediaMetadataRetriever
                mediaMetadataRetriever.setDataSource(parcelFileDescriptor.fileDescriptor)
                // 9 is METADATA_KEY_DURATION, in milliseconds
                val extractMetadata = mediaMetadataRetriever.extractMetadata(9)
                Logger.instance.debug("video duration = $extractMetadata, mimeType = $mimeType")
                Logger.instance.debug("video duration limit = $maxDurationSeconds")
                if (!TextUtils.isEmpty(extractMetadata)) {
                    val duration = extractMetadata?.toLong()
                    duration?.let {
                        // Integer division truncates, so with a 60-second limit a 60999 ms video
                        // passes and a 61000 ms one fails.
                        if (duration / 1000 > maxDurationSeconds) {
                            activity.showAlertDialog(durationLimitAlert)
                            return false
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            } finally {
                retriever?.release()
                parcelFileDescriptor.close()
            }
        }else if(duration/1000 > maxDurationSeconds){
            activity.showAlertDialog(durationLimitAlert)
            return false
        }
        return true
    }

    fun formatElapsedTime2(duration: Long): String {
        // Duration is converted from milliseconds to whole seconds before formatting.
        return DateUtils.formatMinuteSecond(mTime, duration / 1000)
    }

    open fun toggleItem(item: GalleryActivity.MediaItem2, checkBox: TextView) {
        // The flag is flipped first and reverted on each rejection path, so it ends up matching
        // whether the item is in selectedItems.
        item.isSelected = !item.isSelected
        if (item.isSelected) {
            if (maxCount == selectedItems.size) {
                item.isSelected = false
                activity.showToast(String.format(activity.getString(R.string.media_max_count_tips), maxCount))
                return
            }

            val fileSize = item.file.length()
            // The cap is 1024*1024*1024 bytes (1 GiB), and the value 1 fills the message's size
            // placeholder.
            if (fileSize >= 1024 * 1024 * 1024) {
                item.isSelected = false
                activity.showToast(String.format(activity.getString(R.string.video_size_too_big), 1))
                return
            }
            if(fileIsValid(item.path, item.mimeType, item.duration)){
                selectedItems.add(item)
                checkBox.isSelected = true
            } else {
                item.isSelected = false
                Logger.instance.warn("file is not valid return")
            }
        } else {
            selectedItems.remove(item)
            checkBox.isSelected =false
            // A full refresh is needed because removing one item shifts the numbers of every item
            // selected after it.
            notifyDataSetChanged()
        }
        updateIndexLabel(item, checkBox)
    }

    fun updateIndexLabel(item:GalleryActivity.MediaItem2, view: TextView) {
        if(item.isSelected){
            val itemIndex = selectedItems.indexOf(item)
            // indexOf is zero-based, so the first selected item shows "1".
            view.text = (itemIndex + 1).toString()
        }else{
            view.text = ""
        }
    }

    companion object
}
