/*
 * Rating prompt as wide as three quarters of the display. The positive action logs a store event
 * with the user id and device category, sets the repository's rating flag to -1, opens the market
 * and dismisses. The negative view logs a cancel event and dismisses.
 */
package com.synotor.bluemango.ui.view.dialog

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.DialogRateBinding
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.RewardEligibility
import com.synotor.bluemango.util.DateUtils
import com.bytedance.applog.tracker.ClickTracker
import viewclick.setOnClickAction

class RatingDialog(private val activity: Activity) : AlertDialog(activity), View.OnClickListener {
	private lateinit var binding: DialogRateBinding

	private val userRepository = MainApplication.getInstance().component.appRepository

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = DialogRateBinding.inflate(layoutInflater)
		setContentView(binding.root)
		binding.negativeView.setOnClickListener(this)
		binding.positiveView.setOnClickAction {
			val params = hashMapOf("user_uuid" to userRepository.getCurrentUserId(), "ABTest" to RewardEligibility.getDeviceCategory().alias)
			AnalyticsEvents.sendEvent(context, "alert_rating_goto_store", params)
			userRepository.setNeedShowRatingDialog(-1)
			DateUtils.openMarketOrFallback(activity)
			dismiss()
		}
	}

	/**
	 * Width is set in onStart, once the window is attached. Example: a 1080 px wide display gives
	 * 810 px.
	 */
	override fun onStart() {
		super.onStart()
		val dm = activity.windowManager.defaultDisplay //Activity的方法
		val params = window?.attributes
		// 设置宽度为屏幕的0.75
		val p = Point()
		dm.getSize(p)
		params?.width = (p.x * 0.75).toInt()
		window?.attributes = params
	}

	override fun onClick(v: View?) {
		ClickTracker.trackClick(v)
		// Clicks on views with another id are tracked but do nothing else.
		if (v?.id == R.id.tv_negative) {
			val params = hashMapOf("user_uuid" to userRepository.getCurrentUserId(), "ABTest" to RewardEligibility.getDeviceCategory().alias)
			AnalyticsEvents.sendEvent(context, "alert_rating_cancel", params)
			dismiss()
		}
	}
}
