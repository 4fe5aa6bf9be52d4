/*
 * Measures the soft keyboard height with an invisible popup that fills the screen height and
 * resizes with the input method. The popup is shown once the activity's content view attaches to a
 * window. After that, every global layout of the popup's root recomputes the height and passes it
 * to the listener. dismissKeyboard clears the listener before dismissing, so no further heights
 * are reported.
 */
package com.synotor.bluemango.util

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.synotor.bluemango.databinding.LayoutKeyboardViewBinding

class KeyboardHeightPopup(private val activity: Activity) : PopupWindow() {
    private val anchorView: View = activity.findViewById(android.R.id.content)
    private var listener: KeyboardHeightListener? = null
    private val binding by lazy { inflateBinding() }

    init {
        contentView = binding.root
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED makes the popup's window shrink when the
        // keyboard opens, and that moves the bottom of the visible frame.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        // With zero width the popup stays invisible and covers none of the content, while full
        // height lets its frame span the screen.
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT

        binding.root.viewTreeObserver.addOnGlobalLayoutListener { onLayoutChanged() }
        anchorView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                // The popup is shown only from this attach callback. The isShowing check stops a
                // second show when the view reattaches, and the token check needs the anchor to
                // have a window to host the popup.
                if (!isShowing && anchorView.windowToken != null) {
                    setBackgroundDrawable(ColorDrawable(0))
                    showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0)
                }
            }

            override fun onViewDetachedFromWindow(view: View) {
            }
        })
    }

    private fun onLayoutChanged() {
        notifyKeyboardHeight()
    }

    // 屏幕高度减去可见区域底部即为键盘高度
    private fun notifyKeyboardHeight() {
        val screenSize = Point()
        activity.windowManager.defaultDisplay.getSize(screenSize)
        val rect = Rect()
        binding.root.getWindowVisibleDisplayFrame(rect)
        // Example: a 2400 px screen whose visible frame ends at 1500 px reports 900.
        val keyboardHeight = screenSize.y - rect.bottom
        listener?.onKeyboardHeightChanged(keyboardHeight)
    }

    fun dismissKeyboard() {
        listener = null
        dismiss()
    }

    fun setListener(listener: KeyboardHeightListener?) {
        this.listener = listener
    }

    private fun inflateBinding() = LayoutKeyboardViewBinding.inflate(LayoutInflater.from(activity))

    fun interface KeyboardHeightListener {
        fun onKeyboardHeightChanged(keyboardHeight: Int)
    }
}
