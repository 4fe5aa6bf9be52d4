/*
 * Shows a two-button confirmation dialog whose title, body and button labels come from the
 * constructor, and reports the user's choice through onResult. The layout is inflated lazily on
 * first use of binding, which happens in onCreate. Each button tracks the click, calls onResult
 * with true for confirm or false for cancel, and then dismisses.
 */
package com.synotor.bluemango.ui.view.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.synotor.bluemango.databinding.DialogDefaultLayoutBinding
import com.bytedance.applog.tracker.ClickTracker

class DefaultConfirmDialog(
    activity: Activity,
    private val title: CharSequence,
    private val content: CharSequence,
    private val confirmText: CharSequence,
    private val cancelText: CharSequence,
    private val onResult: (Boolean) -> Unit
) : ActivityDialog(activity) {

    /**
     * Inflated on first access, which is setContentView in onCreate, so layoutInflater is read
     * only once the dialog is being created.
     */
    private val binding by lazy {
        inflateBinding()
    }

    private fun inflateBinding(): DialogDefaultLayoutBinding {
        return DialogDefaultLayoutBinding.inflate(layoutInflater, null, false)
    }

    /**
     * onResult runs before dismiss, so the caller sees the answer while the dialog is still
     * showing.
     */
    private fun onCancelClick(view: View) {
        ClickTracker.track(view)
        onResult.invoke(false)
        dismiss()
    }


    private fun onConfirmClick(view: View) {
        ClickTracker.track(view)
        onResult.invoke(true)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Back press and outside touches cannot close the dialog, so onResult only fires from the
        // two buttons.
        setCancelable(false)
        binding.titleText.text = title
        binding.contentText.text = content
        binding.cancelText.text = cancelText
        binding.confirmText.text = confirmText
        binding.cancelText.setOnClickListener(::onCancelClick)
        binding.confirmText.setOnClickListener(::onConfirmClick)

    }

}
