/*
 * Dialog tied to an activity that, on creation, gives its window a transparent background,
 * preferred width, wrapped height, a no-animation style and a light dim. Showing first makes the
 * window unfocusable, shows it, copies the activity's system UI visibility onto the dialog, then
 * lets it take focus.
 */
package com.synotor.bluemango.ui.view.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import com.synotor.bluemango.android.R
import com.synotor.bluemango.util.ScreenHelper

abstract class ActivityDialog(val activity: Activity) : Dialog(activity) {
	interface Tag

	interface Callback

	private var animationStyle: Int = R.style.NotAnimation

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
		window?.setLayout(ScreenHelper.getPreferredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
		window?.setWindowAnimations(animationStyle)
		// A dim of 0.3 keeps the activity partly visible behind the dialog.
		window?.setDimAmount(0.3f)
	}

	override fun show() {
		// Without a window nothing is shown.
		val decorWindow = window ?: return
		// Shown unfocusable so the activity's system UI visibility can be copied before focus is taken
		decorWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
		super.show()
		decorWindow.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility
		decorWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
	}
}
