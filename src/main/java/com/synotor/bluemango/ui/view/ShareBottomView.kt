/*
 * Bottom sheet dialog implementing ShareSheet. Callers set a listener and an optional extra view,
 * then call showSheet. onCreate sets the layout and shows one row per recognised string in
 * shareChannel. Tapping a row reports the click to ClickTracker, passes that channel string to the
 * listener and dismisses the sheet. Dismissal clears the listener, so it must be set again before
 * each later showing.
 */
package com.synotor.bluemango.ui.view

import share.ShareSheet
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.BottomShareViewBinding
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.ShareKit
import com.bytedance.applog.tracker.ClickTracker

/**
 * The strings setupViews recognises are friends, moment, more, sheet_print and local. Any other
 * string shows no row.
 */
class ShareBottomView(
    context: Activity,
    private val shareChannel: Array<String> = arrayOf("friends", "moment", "more"),
    private val titleRes: Int = R.string.social_share_sheet_title,
    themeResId: Int = R.style.BottomSheetDialog
) : BottomSheetDialog(context, themeResId), ShareSheet {
    private val binding = BottomShareViewBinding.inflate(layoutInflater, null, false)

    private var shareListener: ShareKit.ShareListener? = null

    override fun setShareListener(shareListener: ShareKit.ShareListener) {
        this.shareListener = shareListener
    }

    override fun showSheet() {
        show()
    }

    override fun setExtraView(extraView: View) {
        (extraView.parent as? ViewGroup)?.removeAllViews()
        binding.flShareExtra.addView(extraView)
        binding.flShareExtra.isVisible = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content gets this fixed height, while the window itself is sized to the full screen
        // height below.
        val maxHeight = context.resources.getDimensionPixelSize(R.dimen.share_sheet_height)
        setContentView(binding.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight))

        setupViews()

        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ScreenHelper.getScreenHeight())

        window?.setDimAmount(0.8f)
    }

    private fun setupViews() {
        binding.shareTitleText.text = context.getString(titleRes)

        binding.llShareWxFriends.isVisible = shareChannel.contains("friends")
        // The print row's visibility follows the sheet_print string, but its click is wired
        // through printShareIcon rather than through the row.
        binding.llSharePrint.isVisible = shareChannel.contains("sheet_print")
        binding.llShareWxMoments.isVisible = shareChannel.contains("moment")
        binding.llShareLocal.isVisible = shareChannel.contains("local")
        binding.llShareMore.isVisible = shareChannel.contains("more")

        binding.closeIcon.setOnClickListener(::onCloseClicked)
        binding.printShareIcon.setOnClickListener(::onPrintClicked)
        binding.llShareWxFriends.setOnClickListener(::onFriendsClicked)
        binding.llShareWxMoments.setOnClickListener(::onMomentClicked)
        binding.llShareMore.setOnClickListener(::onMoreClicked)
        binding.llShareLocal.setOnClickListener(::onLocalClicked)

        // Set here, so it replaces any dismiss listener set on this dialog earlier.
        setOnDismissListener(::onDismissed)
    }

    private fun onCloseClicked(view: View?) {
        ClickTracker.trackViewClick(view)
        dismiss()
    }

    private fun onPrintClicked(view: View?) {
        ClickTracker.trackViewClick(view)
        // Each handler notifies the listener before dismissing, because onDismissed clears it. A
        // null listener simply skips the notification.
        shareListener?.onChannelSelected("sheet_print")
        dismiss()
    }

    private fun onFriendsClicked(view: View?) {
        ClickTracker.trackViewClick(view)
        shareListener?.onChannelSelected("friends")
        dismiss()
    }

    private fun onMomentClicked(view: View?) {
        ClickTracker.trackViewClick(view)
        shareListener?.onChannelSelected("moment")
        dismiss()
    }

    private fun onMoreClicked(view: View?) {
        ClickTracker.trackViewClick(view)
        shareListener?.onChannelSelected("more")
        dismiss()
    }

    private fun onLocalClicked(view: View?) {
        ClickTracker.trackViewClick(view)
        shareListener?.onChannelSelected("local")
        dismiss()
    }

    private fun onDismissed(dialog: DialogInterface?) {
        // Cleared so the dialog stops referencing the listener once it closes.
        this.shareListener = null
    }
}
