/*
 * Overlay that shows a bare spinner, a spinner with hint text, or the hint text alone, inflated
 * into this frame. showLoading picks the bare spinner when the message is null or empty, and the
 * text row otherwise. showMessage shows the text row without its spinner. Root clicks are reported
 * to ClickTracker.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ViewProgressBarBinding
import com.bytedance.applog.tracker.ClickTracker

class ProgressBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ViewProgressBarBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // 消费点击事件，避免传递到下层视图
        binding.root.setOnClickListener(::onClick)
    }

    fun showLoading(message: String?, drawable: Drawable?) {
        binding.pbLoadingSingle.visibility = if (message.isNullOrEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The text row is shown exactly when the single spinner is hidden, so after this call only
        // one of the two is visible.
        binding.llLoadingContent.visibility = if (binding.pbLoadingSingle.visibility == View.VISIBLE) {
            View.GONE
        } else {
            View.VISIBLE
        }

        if (binding.llLoadingContent.visibility == View.VISIBLE) {
            binding.hintText.text = message

            binding.pbLoadingContent.visibility = View.VISIBLE

            //自定义drawable
            if (drawable != null) {
                // The tint is cleared first so it does not recolor the caller's drawable. Both
                // branches make the progress drawable transparent.
                binding.pbLoadingContent.indeterminateTintList = null
                binding.pbLoadingContent.indeterminateDrawable = drawable
                binding.pbLoadingContent.progressDrawable = ColorDrawable(Color.TRANSPARENT)
            } else {
                // Without a custom drawable, the spinner keeps whatever indeterminate drawable it
                // has and is tinted with the primary color.
                binding.pbLoadingContent.indeterminateTintList =
                    ColorStateList.valueOf(context.getColor(R.color.colorPrimary))
                binding.pbLoadingContent.progressDrawable = ColorDrawable(Color.TRANSPARENT)
            }
        }
    }

    fun showMessage(message: String) {
        binding.pbLoadingSingle.visibility = View.GONE

        binding.llLoadingContent.visibility = View.VISIBLE
        // Hides the row's spinner, which showLoading turns back on.
        binding.pbLoadingContent.visibility = View.GONE
        binding.hintText.text = message
    }

    companion object {
        private fun onClick(v: View?) {
            ClickTracker.trackViewClick(v)
        }
    }
}
