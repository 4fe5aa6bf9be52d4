/*
 * Lists albums in the picker: each row loads its icon with Glide and shows the name, remark and a
 * check mark when isChecked is set. A tap passes the row's position and album to the
 * AlbumSelectListener. The adapter never changes isChecked itself, so the caller must update the
 * items and pass them to setAlbums to move the check mark.
 */
package com.synotor.bluemango.ui.pick.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.synotor.bluemango.android.R
import com.bytedance.applog.tracker.ClickTracker

class GalleryAdapter(albumList: List<AlbumItem>, val selectListener: AlbumSelectListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced whole by setAlbums; no diffing is done.
     */
    private var albums = albumList

    /**
     * isChecked controls only whether the check icon is visible.
     */
    class AlbumItem(val icon: String, var name: String, val remark: String, var isChecked: Boolean)

    fun interface AlbumSelectListener {
        fun onAlbumSelected(position: Int, album: AlbumItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_gallery_album, parent, false)
        return AlbumViewHolder(rootView)
    }

    fun setAlbums(data: List<AlbumItem>) {
        this.albums = data
        // Every row is rebound after a replacement.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    /**
     * The cast holds because onCreateViewHolder returns only AlbumViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AlbumViewHolder).bind(position)
    }

    inner class AlbumViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {
        /**
         * Views found by id are nullable; name, remark and check updates are skipped when missing,
         * while icon is dereferenced with !! in bind.
         */
        private val icon: ImageView? = containerView.findViewById(R.id.iv_album_icon)
        private val name: TextView? = containerView.findViewById(R.id.tv_album_name)
        private val remark: TextView? = containerView.findViewById(R.id.tv_album_remark)
        private val checkBox: ImageView? = containerView.findViewById(R.id.rb_album_check)

        fun bind(position: Int) {
            val item = albums[position]
            val builder = Glide.with(containerView.context)
                .asBitmap()
                .load(item.icon)
            builder.into(icon!!)
            name?.text = item.name
            remark?.text = item.remark
            // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
            // whether checked or not.
            checkBox?.visibility = if (item.isChecked) View.VISIBLE else View.INVISIBLE
            containerView.setOnClickListener { v ->
                ClickTracker.trackViewClick(v)
                // The position is captured at bind time and passed to the listener with its album.
                selectListener.onAlbumSelected(position, item)
            }
        }
    }
}
