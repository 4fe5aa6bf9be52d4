/*
 * Alert dialog builder base whose context is wrapped in a theme, which defaults to the app's alert
 * dialog theme.
 */
package com.synotor.bluemango.ui.view.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.synotor.bluemango.android.R

abstract class BaseAlertDialog(context: Context, themeResId: Int = R.style.Theme_Dialog_Alert) :
	AlertDialog.Builder(ContextThemeWrapper(context, themeResId))
