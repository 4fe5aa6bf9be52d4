package com.synotor.bluemango.ui.login

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow

import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.databinding.LayoutPrivacyCheckHintBinding
import com.synotor.bluemango.util.dpToPxInt

/**
 * Shows a privacy-check hint in a non-focusable popup and hides it after 2000 ms. The PopupWindow
 * and binding are created once, on first show, and reused after that.
 */
class PrivacyHintPopup(private val layoutInflater: LayoutInflater) {

    private var popupWindow: PopupWindow? = null
    private val binding: LayoutPrivacyCheckHintBinding by lazy {
        LayoutPrivacyCheckHintBinding.inflate(layoutInflater) }

    private val dismissRunnable = Runnable {
        dismiss()
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }

    fun show(anchor: View, x: Int? = null, y: Int? = null) {
        if (popupWindow == null) {
            popupWindow = PopupWindow(binding.root, WRAP_CONTENT, WRAP_CONTENT, false).apply {
                isOutsideTouchable = false
                isTouchable = true
            }
        }
        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)
        // Without explicit coordinates, the popup goes at the anchor's screen position less half
        // its size. For example, a 40x40 anchor at (100, 500) gives y 480 and x 80 minus 4dp.
        val yOffset = y ?: (loc[1] - anchor.height / 2)
        val xOffset = x ?: (loc[0] - anchor.width / 2 - dpToPxInt(4))
        popupWindow!!.showAtLocation(anchor.rootView, Gravity.NO_GRAVITY,
                xOffset, yOffset)
        // Cancelling the pending dismiss first makes each show restart the 2000 ms timer instead
        // of stacking dismissals.
        AppTaskExecutor.removeFromMain(dismissRunnable)
        AppTaskExecutor.postToMainDelayed(2000, dismissRunnable)
    }
}
