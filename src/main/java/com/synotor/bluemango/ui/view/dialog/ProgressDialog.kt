/*
 * Compact, undimmed progress dialog bound to one activity. It listens to a shared activity event
 * stream and dismisses itself when an event names its own activity. Dismissal disposes that
 * subscription and removes any pending dismiss task from the main queue, and show subscribes again
 * when needed. Show is skipped while the activity is finishing, and the width follows the
 * content's natural width, bounded by the item and usable screen widths.
 */
package com.synotor.bluemango.ui.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.google.android.material.shape.MaterialShapeDrawable
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.databinding.ViewProgressBarNewBinding
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.dpToPx
import app.logging.Logger

@SuppressLint("AutoDispose")
class ProgressDialog(private val activity: Activity, themeResId: Int = R.style.Theme_Dialog_Alert) : AlertDialog(activity, themeResId) {
	companion object

	private val binding by lazy { ViewProgressBarNewBinding.inflate(LayoutInflater.from(context), null, false) }

	private var listener: DialogInterface.OnDismissListener? = null

	private val whiteBackground by lazy { createWhiteBackground() }

	private val blackAlphaBackground by lazy { createBlackBackground() }

	/**
	 * Removed from the main task queue whenever the dialog is dismissed or canceled.
	 */
	private val dismissRunnable = Runnable {
		dismissAndNotify()
	}

	/**
	 * Created at construction, so the dialog listens even before its first show.
	 */
	private var destroySubscription = subscribeToActivityDestroyed()

	init {
		setView(binding.root)
		setOnDismissListener {
			removeDismissCallback()
			destroySubscription.dispose()
		}
		setOnCancelListener { removeDismissCallback() }
	}

	/**
	 * Each event is cast to Activity; the filter logs it and passes only this dialog's activity.
	 */
	private fun subscribeToActivityDestroyed() = SubjectHolder.getSubjectV()
			.filter { isContextDestroyed(it as Activity) }
			.subscribe({ onActivityDestroyed(it as Activity) }, this::onDestroyError)

	private fun createWhiteBackground() = MaterialShapeDrawable().apply {
		setFillColor(ColorStateList.valueOf(activity.getColor(R.color.color1000White)))
		setCornerSize(dpToPx(4.0f))
	}

	private fun createBlackBackground() = MaterialShapeDrawable().apply {
		setFillColor(ColorStateList.valueOf(activity.getColor(R.color.color1000Black18Alpha)))
		setCornerSize(dpToPx(4.0f))
	}

	/**
	 * The listener is one-shot and is cleared after it runs.
	 */
	private fun dismissAndNotify() {
		dismiss()
		listener?.onDismiss(this)
		listener = null
	}

	private fun removeDismissCallback() {
		AppTaskExecutor.removeFromMain(dismissRunnable)
	}

	private fun showCentered(onShowing: () -> Unit) {
		binding.root.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
		// Example: with an item width of 600 and a usable width of 1000, content measured at 200
		// px gives 600, and content at 1200 px gives 1000.
		val widthSpec = binding.root.measuredWidth.coerceAtLeast(ScreenHelper.getItemWidth()).coerceAtMost(ScreenHelper.getUsableWidth())
		// The window changes below come after super.show, so they apply to the created window.
		onShowing()
		window?.setLayout(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT)
		window?.setGravity(Gravity.CENTER)
		// Transparent window background, with the dim removed on the next line.
		window?.setBackgroundDrawable(ColorDrawable(0))
		window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
	}

	override fun show() {
		if (activity.isFinishing) {
			Logger.instance.error("progress dialog context $activity is finishing")
			return
		}
		// Dismissal disposes the subscription, so a dialog shown again must resubscribe.
		if (destroySubscription.isDisposed) {
			destroySubscription = subscribeToActivityDestroyed()
		}
		showCentered { super.show() }
	}

	private fun isContextDestroyed(it: Activity): Boolean {
		Logger.instance.info("progress dialog context is destroyed " + it + ", this =  " + activity)
		return it == activity
	}

	private fun onActivityDestroyed(activity: Activity) {
		val success = activity == this.activity
		if (success) {
			dismiss()
		}
		Logger.instance.info("progress dialog context is destroyed success $success")
	}

	private fun onDestroyError(it: Throwable) {
		Logger.instance.error("progress dialog context $activity is destroyed error")
	}
}
