/*
 * Builds a non-cancelable dialog configured through chained setters that write into a lazily
 * inflated binding, while onCreate adds the optional custom view, sets the checkbox and installs
 * the binding root. setLeftButtonText picks between a single okText button and a cancel group
 * holding cancelText and confirmText. setRightButtonListener reads that choice at the moment it is
 * called, so the left text has to be set first.
 */
package com.synotor.bluemango.ui.view.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import com.synotor.bluemango.databinding.DialogDefaultLayoutBinding

internal class DefaultDialog(
    context: Activity,
    private val contentView: View? = null,
    private var layoutParams: RelativeLayout.LayoutParams? = null,
    private var showCheckbox: Boolean = false
) : ActivityDialog(context) {

    /**
     * Inflated on first access, so a setter called before onCreate creates the views that onCreate
     * later installs.
     */
    private val binding by lazy {
        DialogDefaultLayoutBinding.inflate(layoutInflater, null, false)
    }

    fun setTitleText(titleText: CharSequence): DefaultDialog = apply {
        binding.titleText.text = titleText
    }

    fun setMessage(messageText: CharSequence): DefaultDialog = apply {
        binding.contentText.text = messageText
    }

    fun setMessageGravity(gravity: Int) = apply {
        binding.contentText.gravity = gravity
    }

    /**
     * Both labels get the text, so the right button reads the same in either layout.
     */
    fun setOkText(okText: CharSequence): DefaultDialog = apply {
        binding.apply {

            this.okText.text = okText
            confirmText.text = okText
        }
    }

    /**
     * Null or empty text selects the single okText layout; any other text shows the cancel group
     * and hides okText.
     */
    fun setLeftButtonText(leftText: CharSequence?): DefaultDialog {
        if (leftText.isNullOrEmpty()) {
            binding.cancelGroup.visibility = View.GONE
            binding.okText.visibility = View.VISIBLE
        } else {
            binding.cancelGroup.visibility = View.VISIBLE
            binding.okText.visibility = View.GONE
            binding.cancelText.text = leftText
        }
        return this
    }

    /**
     * Every click dismisses after the optional callback runs, so a null callback still closes the
     * dialog.
     */
    fun setLeftButtonListener(onClick: ((View) -> Unit)?) = apply {
        binding.cancelText.setOnClickListener {
            onClick?.invoke(it)
            dismiss()
        }
    }


    /**
     * The listener goes to okText or confirmText depending on which layout is visible right now,
     * not on any later change.
     */
    fun setRightButtonListener(onClick: ((View) -> Unit)) = apply {
        if (binding.cancelGroup.visibility == View.GONE) {
            binding.okText.setOnClickListener {
                onClick.invoke(it)
                dismiss()
            }
        } else {
            binding.confirmText.setOnClickListener {
                onClick.invoke(it)
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (layoutParams == null) {
            layoutParams = RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT
            )
        }
        if (contentView != null) {
            binding.frameContainer.addView(contentView, layoutParams)
        }
        binding.checkbox.visibility = if (showCheckbox) View.VISIBLE else View.GONE
        setContentView(binding.root)
        // Back presses and outside touches do not close it; only the button handlers that call
        // dismiss do.
        setCancelable(false)
    }


}
