/*
 * Shows one row per VolumeData with a name, a seek bar and a numeric label, and reports each
 * finished drag to a listener. VolumePopupWindow creates it with a list, later swaps the list
 * through updateData, and passes in a VolumeChangeListener after construction. While the thumb
 * moves, only the label changes. On release, the new volume is written back into that row's
 * VolumeData object, and the listener receives the row's stream id and volume.
 */
package com.synotor.bluemango.ui.liveroom.member

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ItemMemberVolumeBinding
import com.synotor.bluemango.ui.liveroom.member.VolumePopupWindow.VolumeChangeListener
import com.synotor.bluemango.ui.liveroom.model.VolumeData
import com.bytedance.applog.tracker.ClickTracker

class MemberVolumeAdapter(dataList: List<VolumeData>) :
    RecyclerView.Adapter<MemberVolumeAdapter.VolumeViewHolder>() {

    /**
     * Holds the caller's list as given, without copying it. updateData replaces it as a whole, and
     * drags write only into its elements.
     */
    private var items: List<VolumeData> = dataList

    /**
     * Stays null until setVolumeListener is called. Drags before that still update the data and
     * the label but notify nobody.
     */
    private var volumeListener: VolumeChangeListener? = null

    fun setVolumeListener(listener: VolumeChangeListener) {
        volumeListener = listener
    }

    inner class VolumeViewHolder(private val binding: ItemMemberVolumeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind2(data: VolumeData) {
            with(binding) {
                tvName.text = data.name
                // Setting progress here fires the listener left over from the previous bind. That
                // listener only rewrites tvVolume, which the next line overwrites anyway.
                volumeSeekbar.progress = data.volume
                tvVolume.text = data.volume.toString()
                // A fresh listener is set on every bind, so a recycled holder's seek bar always
                // acts on the VolumeData it currently shows, not on the one it showed before.
                volumeSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean,
                    ) {
                        // Runs for user drags and for programmatic progress sets alike, so it
                        // touches only the label. Saving and notifying wait for
                        // onStopTrackingTouch.
                        tvVolume.text = progress.toString()
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        ClickTracker.trackSeekBar(seekBar)
                        val progress = seekBar.progress
                        // Changes the shared VolumeData in place, so the new value appears again
                        // when this row is rebound after scrolling.
                        data.volume = progress
                        tvVolume.text = progress.toString()
                        Logger.w("set $data volume to $progress")
                        volumeListener?.onVolumeChanged(data.streamId, data.volume)
                    }
                })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VolumeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_member_volume,
            parent,
            false
        )
        return VolumeViewHolder(ItemMemberVolumeBinding.bind(view))
    }

    override fun onBindViewHolder(holder: VolumeViewHolder, position: Int) {
        holder.bind2(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun updateData(dataList: List<VolumeData>) {
        this.items = dataList
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }
}
