/*
 * Presents a non-cancelable share sheet that shows only the channel rows whose keys appear in
 * shareChannels, and reports the tapped channel's key to a ShareKit.ShareListener. The view
 * binding is inflated lazily on first use, so setExtraView can add content before or after
 * onCreate. onCreate sizes and styles the window, then setupShareOptions hides unlisted rows and
 * bindClickListeners attaches the handlers. Each channel handler records the click, passes its key
 * to the listener if one is set, and dismisses. The close icon only dismisses.
 */
package com.synotor.bluemango.ui.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.BottomShareViewBinding
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.ShareKit
import com.synotor.bluemango.util.UiUtil
import share.ShareSheet
import com.bytedance.applog.tracker.ClickTracker

class ShareDialog(
    context: Context,
    private val shareChannels: Array<String>
) : Dialog(context), ShareSheet {

    /**
     * Stays null until setShareListener is called; a channel tapped before then just closes the
     * sheet.
     */
    private var shareListener: ShareKit.ShareListener? = null

    private val binding by lazy {
        BottomShareViewBinding.inflate(
            layoutInflater, null, false
        )
    }

    private fun setupShareOptions() {
        binding.root.background = UiUtil.getDrawableCompat(R.drawable.bg_dialog_sheet_share)
        binding.closeIcon.visibility = View.VISIBLE
        binding.shareTitleText.text = context.getString(R.string.social_share_sheet_title)

        // Each row is visible only if its exact key is in shareChannels. An empty array hides
        // every channel row and leaves the title and close icon.
        binding.llShareWxFriends.visibility =
            if (shareChannels.contains("friends")) View.VISIBLE else View.GONE

        binding.llSharePrint.visibility =
            if (shareChannels.contains("sheet_print")) View.VISIBLE else View.GONE

        binding.llShareWxMoments.visibility =
            if (shareChannels.contains("moment")) View.VISIBLE else View.GONE

        binding.llShareLocal.visibility =
            if (shareChannels.contains("local")) View.VISIBLE else View.GONE

        binding.llShareMore.visibility =
            if (shareChannels.contains("more")) View.VISIBLE else View.GONE
    }

    private fun bindClickListeners() {
        binding.closeIcon.setOnClickListener { view: View -> onCancelClick(this, view) }
        binding.llSharePrint.setOnClickListener { view: View -> onPrintClick(this, view) }
        binding.llShareWxFriends.setOnClickListener { view: View ->
            onWeChatFriendsClick(this, view)
        }
        binding.llShareWxMoments.setOnClickListener { view: View ->
            onMomentsClick(this, view)
        }
        binding.llShareMore.setOnClickListener { view: View -> onMoreClick(this, view) }
        binding.llShareLocal.setOnClickListener { view: View -> onLocalClick(this, view) }
    }


    override fun setShareListener(shareListener: ShareKit.ShareListener) {
        this.shareListener = shareListener
    }

    override fun showSheet() {
        this.show()
    }

    override fun setExtraView(extraView: View) {
        // addView throws if the view already has a parent, so the old parent is emptied first.
        // This removes every child of that parent, not only extraView.
        val parent = extraView.parent as? ViewGroup
        parent?.removeAllViews()
        binding.flShareExtra.addView(extraView)
        binding.flShareExtra.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The back key does not close the sheet; only the close icon or a channel choice dismisses
        // it.
        setCancelable(false)

        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // Width is 60% of the smaller screen dimension, so it is the same in portrait and
        // landscape. For example, 1080 by 2340 gives 648.
        val minWidth = minOf(ScreenHelper.getScreenHeight(), ScreenHelper.getScreenWidth())
        window?.setLayout((minWidth * 0.6).toInt(), LayoutParams.WRAP_CONTENT)

        window?.setWindowAnimations(R.style.DefaultDialogAnimation)
        window?.setDimAmount(0.3f)
        setupShareOptions()
        bindClickListeners()
    }

    private fun onCancelClick(dialog: ShareDialog, view: View) {
        ClickTracker.trackViewClick(view)
        dialog.dismiss()
    }

    private fun onPrintClick(dialog: ShareDialog, view: View) {
        ClickTracker.trackViewClick(view)
        // Each key sent here matches the key checked in setupShareOptions for the same row.
        dialog.shareListener?.onChannelSelected("sheet_print")
        dialog.dismiss()
    }

    private fun onWeChatFriendsClick(dialog: ShareDialog, view: View) {
        ClickTracker.trackViewClick(view)
        dialog.shareListener?.onChannelSelected("friends")
        dialog.dismiss()
    }

    private fun onMomentsClick(dialog: ShareDialog, view: View) {
        ClickTracker.trackViewClick(view)
        dialog.shareListener?.onChannelSelected("moment")
        dialog.dismiss()
    }

    private fun onMoreClick(dialog: ShareDialog, view: View) {
        ClickTracker.trackViewClick(view)
        dialog.shareListener?.onChannelSelected("more")
        dialog.dismiss()
    }

    private fun onLocalClick(dialog: ShareDialog, view: View) {
        ClickTracker.trackViewClick(view)
        dialog.shareListener?.onChannelSelected("local")
        dialog.dismiss()
    }
}
