/*
 * Pages through the picker's media one full-screen item at a time, serving as the adapter of
 * PickItemAdapter's detail popup. Each page loads the item's image with Glide and shows a video
 * badge. It also marks its checkbox from selectedItems and toggles it through the base adapter's
 * toggleItem. The back button only calls the DismissListener, which the owner uses to close the
 * popup. The item list is supplied by reference through setItems3 and emptied through clear2.
 */
package com.synotor.bluemango.ui.pick.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.pick.GalleryActivity
import com.bytedance.applog.tracker.ClickTracker

class PictureDetailAdapter(
    activity: GalleryActivity,
    maxCount: Int,
    maxDurationSeconds: Int,
    durationLimitAlert: String,
    imageMinSize: Int,
    imageMinSizeAlert: String
) : BaseGalleryAdapter<PictureDetailAdapter.ItemHolder>(
    activity, maxCount, maxDurationSeconds, durationLimitAlert, imageMinSize, imageMinSizeAlert
) {

    override val activity: GalleryActivity = activity
    private var dismissListener: DismissListener? = null

    override fun getItemCount(): Int {
        // There is no camera cell here, so positions map straight onto items.
        return items.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position] as GalleryActivity.MediaItem2
        holder.videoIcon.visibility = if (item.isVideo) View.VISIBLE else View.GONE
        // No size override is applied, unlike grid thumbnails, so Glide sizes the image to the
        // page's view.
        Glide.with(activity).load(item.path).into(holder.contentImage)
        holder.checkBox.isSelected = selectedItems.contains(item)
        updateIndexLabel(item, holder.checkBox)
        holder.checkBox.setOnClickListener {
            ClickTracker.trackClick(it)
            toggleItem(item, holder.checkBox)
        }
        holder.backButton.setOnClickListener {
            ClickTracker.trackClick(it)
            dismissListener?.onDismiss()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflater = LayoutInflater.from(activity)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Inflated without a parent, so the layout params are set by hand to make each page fill
        // the pager.
        val view = inflater.inflate(R.layout.dialog_gallery_select_detail, null)
        view.layoutParams = layoutParams
        return ItemHolder(view)
    }

    fun clear2() {
        items.clear()
    }

    /**
     * Keeps the caller's list as given and sends no change notification of its own.
     */
    fun setItems3(list: MutableList<GalleryActivity.MediaItem2>) {
        items = list
    }

    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentImage: ImageView = view.findViewById(R.id.iv_content)
        val checkBox: TextView = view.findViewById(R.id.tvCheckbox)
        val videoIcon: ImageView = view.findViewById(R.id.ivVideo)
        val backButton: ImageView = view.findViewById(R.id.ivBack)
    }

    /**
     * A fun interface so callers can pass a lambda, as PickItemAdapter does.
     */
    fun interface DismissListener {
        fun onDismiss()
    }

}
