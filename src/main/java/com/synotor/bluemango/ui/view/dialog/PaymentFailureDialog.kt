/*
 * Full-height, non-cancelable bottom sheet for alerts such as payment failures. Callers set the
 * texts and reveal the optional service and close buttons. Each button records the click and
 * reports an action string, together with the dialog, to the listener. For the order-query-failed
 * alert type, actions are renamed to request names; otherwise they pass through unchanged.
 */
package com.synotor.bluemango.ui.view.dialog

import android.app.Activity
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ViewWebAlertBinding
import com.synotor.bluemango.util.ScreenHelper
import com.bytedance.applog.tracker.ClickTracker

class PaymentFailureDialog(context: Activity, private val alertType: String, themeResId: Int = R.style.BottomSheetDialog, private val listener: OnActionListener? = null) : BottomSheetDialog(context, themeResId) {
	companion object

	fun interface OnActionListener {
		fun onAction(dialog: BottomSheetDialog, action: String)
	}

	/**
	 * Lazy, so the setters can run before onCreate, and the same views later become the content.
	 */
	private val binding by lazy { ViewWebAlertBinding.inflate(layoutInflater, null, false) }

	fun setCancelButtonText(charSequence: CharSequence) {
		binding.cancelButton.text = charSequence
		binding.cancelButton.setOnClickListener {
			ClickTracker.trackClick(it)
			listener?.onAction(this, resolveAction("cancel"))
		}
	}

	fun setConfirmButtonText(charSequence: CharSequence) {
		binding.confirmButton.text = charSequence
		binding.confirmButton.setOnClickListener {
			ClickTracker.trackClick(it)
			listener?.onAction(this, resolveAction("confirm"))
		}
	}

	fun showServiceButton() {
		binding.tvService.isVisible = true
		binding.tvService.setOnClickListener {
			ClickTracker.trackClick(it)
			listener?.onAction(this, resolveAction("service"))
		}
	}

	fun showCloseButton() {
		binding.ivClose.isVisible = true
		binding.ivClose.setOnClickListener {
			ClickTracker.trackClick(it)
			listener?.onAction(this, resolveAction("close"))
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(binding.root)
		setCancelable(false)
		window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenHelper.getScreenHeight())
	}

	fun setTitleAndContent(title: CharSequence, content: CharSequence) {
		binding.tvTitle.text = title
		binding.contentText.text = content
		// The title is hidden when it is empty.
		binding.tvTitle.isVisible = title.isNotEmpty()
		val text = SpannableString(context.getString(R.string.function_contact_service))
		// Underlines the whole contact-service label.
		text.setSpan(UnderlineSpan(), 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
		binding.tvService.text = text
	}

	/**
	 * For example, with alert type alert_query_order_failed, confirm becomes requery; with any
	 * other type it stays confirm.
	 */
	private fun resolveAction(action: String) = when (alertType) {
		"alert_query_order_failed" -> {
			action.toRequestType()
		}
		"alert_read_vip_subscription_agreement" -> {
			action
		}
		else -> {
			action
		}
	}

	/**
	 * close and any unknown name map to themselves.
	 */
	private fun String.toRequestType() = when (this) {
		"cancel" -> "unpay"
		"confirm" -> "requery"
		"service" -> "contact_support"
		"close" -> "close"
		else -> this
	}
}
