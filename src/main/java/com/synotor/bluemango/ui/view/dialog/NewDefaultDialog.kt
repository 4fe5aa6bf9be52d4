/*
 * Non-cancelable alert builder that keeps the shown dialog for later status checks and dismissal,
 * and lets the positive button run a View listener.
 */
package com.synotor.bluemango.ui.view.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

class NewDefaultDialog(context: Context) : BaseAlertDialog(context) {
	private var dialog: AlertDialog? = null
	private var listener: View.OnClickListener? = null

	init {
		setCancelable(false)
	}

	fun isDialogShowing() = dialog?.isShowing ?: false

	fun dismissDialog() {
		dialog?.dismiss()
	}

	fun withPositiveButton(positiveText: String?, listener: View.OnClickListener?): NewDefaultDialog {
		super.setPositiveButton(positiveText, null)
		this.listener = listener
		return this
	}

	override fun show() = create().apply {
		this@NewDefaultDialog.dialog = this
		show()
		// The listener is attached after show, when the button exists, and it replaces the
		// builder's auto-dismiss. It is then cleared, so it applies only to this show.
		listener?.let {
			getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(it)
		}
		listener = null
	}
}
