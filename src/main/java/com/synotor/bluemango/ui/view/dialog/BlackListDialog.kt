/*
 * Non-cancelable, white, rounded dialog that shows restriction details parsed from a JSON error
 * message. showWithMessage fills the title, the linked description and the button text through
 * RestrictionActivity helpers, then shows the dialog. After that, onCreate sets the content view
 * and the width. The link opens the contact screen and the button dismisses the dialog; both
 * record the click first.
 */
package com.synotor.bluemango.ui.view.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.synotor.bluemango.databinding.FragmentDialogBlackListBinding
import com.synotor.bluemango.ui.restriction.RestrictionActivity
import com.synotor.bluemango.util.IntentUtil
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.UiUtil
import com.synotor.bluemango.util.dpToPx
import com.synotor.bluemango.util.dpToPxInt
import com.synotor.bluemango.util.setLinkText
import org.json.JSONObject
import com.bytedance.applog.tracker.ClickTracker

class BlackListDialog(activity: Activity) : ActivityDialog(activity) {
	private val binding = FragmentDialogBlackListBinding.inflate(layoutInflater, null, false)

	fun showWithMessage(errorMessage: String) {
		bindContent(errorMessage)
		show()
	}

	private fun bindContent(message: String) {
		// JSONObject throws JSONException on text that is not valid JSON, so in that case the
		// dialog is never shown.
		val body = JSONObject(message)
		binding.titleText.text = RestrictionActivity.getTitleText(body)
		val titleString = RestrictionActivity.getDescriptionText(body)
		val linkString = RestrictionActivity.getLinkText(body)
		binding.tvBlDialogContent.setLinkText(titleString, linkString, listener = this::onContactClicked)
		binding.okText.text = RestrictionActivity.getButtonText(body)
		binding.okText.setOnClickListener(this::onCloseClicked)
	}

	private fun onContactClicked(view: View) {
		ClickTracker.trackClick(view)
		IntentUtil.openContact(activity)
	}

	private fun onCloseClicked(view: View) {
		ClickTracker.trackClick(view)
		dismiss()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(binding.root)
		setCancelable(false)
		binding.root.background = UiUtil.createShapeDrawable(color = Color.WHITE, cornerRadius = dpToPx(8.0f))
		// This replaces the base preferred width. For example, a 1080 px screen at density 3 gives
		// 1080 - 168 * 2 = 744 px.
		window?.setLayout(ScreenHelper.getScreenWidth() - 56.dpToPxInt() * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
	}
}
