/*
 * Bottom-anchored, full-width popup that lists member volumes in a RecyclerView backed by a
 * MemberVolumeAdapter. The content view and adapter are built on the first show. Later shows reuse
 * them and only hand the adapter a new list. setVolumeListener forwards to that adapter, so it has
 * an effect only once a show has created it. Calls made before the first show are dropped by the
 * null-safe call.
 */
package com.synotor.bluemango.ui.liveroom.member

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.LayoutIncludeAdjustVolumeBinding
import com.synotor.bluemango.ui.liveroom.model.VolumeData
import com.synotor.bluemango.util.dpToPxInt

class VolumePopupWindow(private val context: Context) : PopupWindow(context) {

    /**
     * Null until the first show. Its nullness decides whether show builds the content or only
     * updates the data.
     */
    private var adapter: MemberVolumeAdapter? = null

    private fun initContent(list: List<VolumeData>) {
        val binding = LayoutIncludeAdjustVolumeBinding.inflate(
            LayoutInflater.from(
                context
            )
        )
        adapter = MemberVolumeAdapter(list)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // With no item animator, the refreshes caused by updateData redraw the rows without
            // change animations.
            itemAnimator = null
            adapter = this@VolumePopupWindow.adapter
            (this.layoutParams as ConstraintLayout.LayoutParams).let {
                // Limits the list's height to between 160dp and 280dp. The cast requires the
                // RecyclerView's layout params to be ConstraintLayout params, and any other parent
                // makes it throw.
                it.matchConstraintMaxHeight = 280.dpToPxInt()
                it.matchConstraintMinHeight = 160.dpToPxInt()
            }
        }
        contentView = binding.root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        animationStyle = R.style.PopupwindowAnimation
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnDismissListener { this.onDismiss() }
    }

    private fun onDismiss() {
        // 仅执行默认操作 PopupWindow会实现内部事件触发关闭
    }

    fun setVolumeListener(listener: VolumeChangeListener) {
        adapter?.setVolumeListener(listener)
    }

    fun show(dataList: List<VolumeData>) {
        if (adapter == null) {
            initContent(dataList)
        } else {
            adapter?.updateData(dataList)
        }
        // The popup is shown unfocusable, then gets the immersive flags, and only then becomes
        // focusable and is applied through update(). This keeps the window from taking focus
        // before the flags are in place.
        isFocusable = false
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
        contentView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // Lets the window extend past the screen's bounds, for example over the area of the hidden
        // navigation bar.
        isClippingEnabled = false
        isFocusable = true
        update()
    }

    /**
     * Receives the stream id of the adjusted row and the seek bar's progress at release.
     */
    interface VolumeChangeListener {
        fun onVolumeChanged(stream_id: String, volume: Int)
    }
}
