/*
 * Drives a media picker grid whose first cell is a camera entry when mediaType is "img" or
 * "img_and_video", followed by one cell per media item. Tapping an image does one of two things.
 * When maxCount is 1 it selects the item at once. Otherwise it opens a full-screen PopupWindow
 * holding a horizontal, snapping PictureDetailAdapter pager at that same item. Both adapters are
 * given the same item list and this adapter's selectedItems, and dismissing the popup rebinds the
 * grid and refreshes the activity's save button. Selection changes and camera taps reach the
 * PickListener set through setListener.
 */
package com.synotor.bluemango.ui.pick.adapter

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ItemGalleryPickBinding
import com.synotor.bluemango.ui.pick.GalleryActivity
import app.logging.Logger
import com.bytedance.applog.tracker.ClickTracker
import java.io.File

class PickItemAdapter(
    override val activity: GalleryActivity,
    private val maxCount: Int,
    private val mediaType: String,
    maxDurationSeconds: Int,
    durationLimitAlert: String,
    imageMinSize: Int,
    imageMinSizeAlert: String
) : BaseGalleryAdapter<RecyclerView.ViewHolder>(
    activity, maxCount, maxDurationSeconds, durationLimitAlert, imageMinSize, imageMinSizeAlert
) {

    /**
     * Largest measured thumbnail width seen so far, grown in onBindViewHolder after layout and
     * used as the square Glide target size.
     */
    private var maxItemWidth = 0
    /**
     * Created on the first showDetail call and reused afterwards; reset drops it so the next call
     * builds a new window.
     */
    private var popupWindow: PopupWindow? = null
    private var listener: PickListener? = null
    /**
     * Built on first use and handed this adapter's selectedItems at creation, which the pager's
     * checkboxes then read and toggle.
     */
    private val detailAdapter: Lazy<PictureDetailAdapter> = lazy {
        PictureDetailAdapter(
            activity, maxCount, maxDurationSeconds, durationLimitAlert, imageMinSize, imageMinSizeAlert
        ).apply {
            selectedItems = this@PickItemAdapter.selectedItems
        }
    }

    /**
     * index is a position within items with the camera offset already removed, so it matches the
     * pager, which has no camera cell.
     */
    private fun showDetail(index: Int, cMediaItem: GalleryActivity.MediaItem2) {
        val view = View.inflate(activity, R.layout.dialog_gallery_detail, null)
        Logger.log("--->>> current item size: ${File(cMediaItem.path).length() / 1024} kb, path: ${cMediaItem.path}, index: $index")

        // The pager, its snap helper and the close action are set up only once; later calls reuse
        // the window and only scroll it.
        if (popupWindow == null) {
            popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).also { window ->
                val recyclerView = window.contentView.findViewById<RecyclerView>(R.id.rv_content)
                // A cap of 0 keeps a swipe from flinging across several pages, and the snap helper
                // then settles on a single page when scrolling stops.
                setMaxFlingVelocity(recyclerView, 0)
                recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                detailAdapter.value.apply {
                    setDismissListener {
                        // Runs only after the popup has been assigned, so the non-null assertion
                        // holds.
                        popupWindow!!.dismiss()
                    }
                }
                recyclerView.adapter = detailAdapter.value
                val linearSnapHelper = LinearSnapHelper()
                linearSnapHelper.attachToRecyclerView(recyclerView)
            }
        }

        val rv = popupWindow!!.contentView.findViewById<RecyclerView>(R.id.rv_content)
        // For example, with the camera cell shown, tapping adapter position 3 passes index 2,
        // which opens the third page.
        rv?.scrollToPosition(index)
        popupWindow?.apply {
            isTouchable = true
            isFocusable = true
            // A background drawable is set so the window can be dismissed by outside touches and
            // the back key.
            setBackgroundDrawable(ColorDrawable(0x00000000))
            isOutsideTouchable = true
            animationStyle = R.style.DefaultDialogAnimation
            // Selections may have changed in the pager, so the grid is rebound and the save button
            // state is recalculated.
            setOnDismissListener {
                notifyDataSetChanged()
                activity.refreshSaveButton()
            }
            showAtLocation(view, Gravity.CENTER, 0, 0)
        }
    }

    // RecyclerView has no public setter for its fling velocity cap, so it is set through reflection
    private fun setMaxFlingVelocity(recyclerView: RecyclerView, velocity: Int) {
        try {
            val declaredField = recyclerView.javaClass.getDeclaredField("mMaxFlingVelocity")
            declaredField.isAccessible = true
            declaredField[recyclerView] = velocity
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setListener(listener: PickListener) {
        Logger.log("maxCount = $maxCount")
        this.listener = listener
    }

    /**
     * The camera cell appears only for these two media types.
     */
    private fun showsCamera() = mediaType == "img" || mediaType == "img_and_video"

    override fun toggleItem(item: GalleryActivity.MediaItem2, checkView: TextView) {
        super.toggleItem(item, checkView)
        listener?.onSelectionChanged()
    }

    override fun getItemCount(): Int {
        // For example, 10 items with the camera cell shown give 11 positions.
        return if (showsCamera()) items.size + 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0 && showsCamera()) {
            return TYPE_CAMERA
        }
        return TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CameraHolder -> {
                holder.itemView.setOnClickListener {
                    ClickTracker.trackClick(it)
                    listener?.onCameraClick()
                }
            }
            is ItemHolder -> {
                // The checkbox is shown only when more than one item may be picked.
                holder.checkBox.visibility = if (maxCount > 1) View.VISIBLE else View.GONE
                // the camera entry occupies position 0 when it is shown
                val itemPosition = if (showsCamera()) position - 1 else position
                val item = items[itemPosition] as GalleryActivity.MediaItem2
                holder.imageView.setOnClickListener {
                    ClickTracker.trackClick(it)
                    // For a single pick, a valid file is added straight to selectedItems and
                    // reported, without toggling or opening the pager.
                    if (maxCount == 1) {
                        if (fileIsValid(item.path, item.mimeType, item.duration)) {
                            selectedItems.add(item)
                            listener?.onSelectionChanged()
                        }
                    } else {
                        showDetail(itemPosition, item)
                    }
                }
                holder.checkBox.setOnClickListener {
                    ClickTracker.trackClick(it)
                    toggleItem(item, it as TextView)
                }
                holder.checkBox.isSelected = selectedItems.contains(item)
                updateIndexLabel(item, holder.checkBox)
                // Width is known only after layout, so it is read in a posted runnable and affects
                // later binds rather than this one.
                holder.imageView.post { maxItemWidth = maxItemWidth.coerceAtLeast(holder.imageView.width) }
                holder.videoIcon.visibility = if (item.isVideo) View.VISIBLE else View.GONE
                if (item.isVideo) {
                    holder.duration.text = formatElapsedTime2(item.duration)
                    holder.duration.visibility = View.VISIBLE
                } else {
                    holder.duration.visibility = View.GONE
                }
                Glide
                    .with(activity)
                    .load(item.path)
                    .apply(RequestOptions().override(maxItemWidth, maxItemWidth))
                    .into(holder.imageView)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        // Any view type other than TYPE_ITEM yields the camera cell.
        if (viewType == TYPE_ITEM) {
            val binding = ItemGalleryPickBinding.inflate(inflater)
            return ItemHolder(binding)
        } else {
            val view = inflater.inflate(R.layout.item_camera_pick, parent, false)
            return CameraHolder(view)
        }
    }

    val items2: MutableList<GalleryActivity.MediaItem2> get() {
        return items
    }

    /**
     * Empties grid items, selections and the pager's list, and drops the popup so the next
     * showDetail builds a new window; this also creates detailAdapter if it was not yet used.
     */
    fun reset() {
        if (popupWindow != null) {
            popupWindow = null
        }
        items.clear()
        selectedItems.clear()
        detailAdapter.value.clear2()
    }

    /**
     * The same list instance goes to the pager, so its page indices equal grid positions minus the
     * camera offset; only the grid is notified here.
     */
    fun setItems2(list: MutableList<GalleryActivity.MediaItem2>) {
        items = list
        detailAdapter.value.setItems3(list)
        notifyDataSetChanged()
    }

    class CameraHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ItemHolder(binding: ItemGalleryPickBinding) : RecyclerView.ViewHolder(binding.root) {
        val imageView = binding.imageView
        val checkBox = binding.tvCheckbox
        val videoIcon = binding.ivVideo
        val duration = binding.tvDuration
    }

    /**
     * onSelectionChanged fires after checkbox toggles and single-pick selections, and
     * onCameraClick fires when the camera cell is tapped.
     */
    interface PickListener {
        fun onCameraClick()
        fun onSelectionChanged()
    }

    companion object {
        /**
         * View type values returned by getItemViewType and checked in onCreateViewHolder.
         */
        private const val TYPE_CAMERA = 1
        private const val TYPE_ITEM = 0
    }

}
