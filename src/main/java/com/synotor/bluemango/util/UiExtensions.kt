/*
 * Kotlin extensions for resource lookup, dp conversion, link and span text, and immersive dialogs.
 * The Fragment color and drawable lookups go through requireContext, so they throw when the
 * fragment is not attached. setLinkText builds its text with applySpan and a LinkSpan. It also
 * sets LinkMovementMethod so taps on the span reach its click listener.
 */
package com.synotor.bluemango.util

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.synotor.bluemango.android.R
import kotlin.math.roundToInt
import app.text.LinkSpan

fun Context.getCompatColor(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Fragment.getColor(@ColorRes colorRes: Int): Int {
    return requireContext().getCompatColor(colorRes)
}

/**
 * Not rounded; uses system density like UiUtil.dpToPx.
 */
fun dpToPx(dp: Float): Float {
    // Example: at density 2.75, 10 dp gives 27.5 here, while UiUtil.dpToPx rounds it to 28.
    val density = Resources.getSystem().displayMetrics.density
    return dp * density
}

/**
 * JvmName gives these extensions their own JVM names, so they don't clash with the top-level
 * functions that have the same name and parameter type.
 */
@JvmName("floatDpToPx")
fun Float.dpToPx(): Float = dpToPx(this)

@JvmName("intDpToPxInt")
fun Int.dpToPxInt(): Int = dpToPxInt(this)

fun dpToPxInt(dp: Int): Int {
    // Example: 3 dp at density 2.75 is 8.25, rounded to 8.
    return dpToPx(dp.toFloat()).roundToInt()
}

fun Context.getCompatDrawable(@DrawableRes drawableRes: Int): Drawable? {
    return ResourcesCompat.getDrawable(resources, drawableRes, null)
}

fun Fragment.getDrawable(@DrawableRes drawableRes: Int): Drawable? {
    return requireContext().getCompatDrawable(drawableRes)
}

fun TextView.setLinkText(
    source: String,
    link: String,
    @ColorRes colorRes: Int = R.color.all_link,
    underlined: Boolean = true,
    listener: View.OnClickListener? = null
) {
    movementMethod = LinkMovementMethod.getInstance()
    val spannable = source.applySpan(
        link,
        LinkSpan(context, colorRes, underlined, listener),
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    text = spannable
}

// 以沉浸式全屏显示对话框，显示期间暂时设为不可获取焦点
fun Dialog.showFullScreen() {
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
    show()
    // Hides the status and navigation bars in sticky immersive mode. The layout flags lay content
    // out as if the bars were absent, so it does not jump when they briefly reappear.
    window?.decorView?.systemUiVisibility =
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    // Clearing the flag only after the UI flags are applied lets the dialog take focus and input
    // again.
    window?.clearFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
}

fun String.setSpanText(targetStr: String, what: Any, flags: Int): SpannableString {
    val ssb = SpannableString(this)
    // Only the first occurrence of targetStr is spanned.
    val startIndex = this.indexOf(targetStr)
    val endIndex = targetStr.length + startIndex
    ssb.setSpan(what, startIndex, endIndex, flags)
    return ssb
}

fun CharSequence.applySpan(target: String?, span: Any, flags: Int): SpannableString {
    val spannableString = SpannableString(this)
    // A null or empty target spans the whole text.
    if (target.isNullOrEmpty()) {
        spannableString.setSpan(span, 0, spannableString.length, flags)
        return spannableString
    }
    val start = spannableString.indexOf(target)
    // A target that is not found leaves the text unspanned. Example: "Read terms" with target
    // "terms" spans from 5 to 10, and only the first occurrence is used.
    if (start < 0) return spannableString
    spannableString.setSpan(span, start, start + target.length, flags)
    return spannableString
}

fun Drawable.tint(color: Int): Drawable {
    setTint(color)
    return this
}
