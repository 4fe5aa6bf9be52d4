/*
 * One box of a verification code input: a centered, large, black TextView with a thin blinking
 * cursor bar over it, plus backgrounds for the normal and selected states. showCursor always
 * resets through hideCursor before starting the blink, so repeated calls do not stack animations.
 * text reads and writes the displayed digit.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import com.synotor.bluemango.android.R

class SmsCodeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {
    /**
     * Both are assigned in initViews, which init calls, so they are set before any other method
     * runs.
     */
    private lateinit var mTvCode: TextView
    private lateinit var mVCursor: View

    init {
        initViews(context)
    }

    fun hideCursor() {
        mVCursor.alpha = 0f

        mVCursor.clearAnimation()

        this.setBackgroundResource(R.drawable.bg_verify_code_normal)
    }

    fun initViews(context: Context) {
        mTvCode = TextView(context).apply {
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            this.textAlignment = TEXT_ALIGNMENT_CENTER
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            setTextColor(Color.BLACK)
        }

        this.addView(mTvCode)

        // Added after the text view, so it is drawn above the digit.
        mVCursor = View(context).apply {
            alpha = 0f
            setBackgroundColor(R.color.colorPrimary)
        }

        // Five pixels wide and full height minus 30 pixels top and bottom, centered in the box.
        // These values are raw pixels, not dp.
        val params = LayoutParams(5, LayoutParams.MATCH_PARENT).apply {
            topMargin = 30
            bottomMargin = 30
            addRule(CENTER_IN_PARENT)
        }
        mVCursor.layoutParams = params

        this.addView(mVCursor)
    }

    fun showCursor() {
        hideCursor()

        mVCursor.alpha = 1f

        // Fades from fully visible to transparent over 500 ms and back again, repeating until
        // hideCursor clears it.
        val animation = AlphaAnimation(1f, 0f).apply {
            duration = 500
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }

        mVCursor.startAnimation(animation)

        mVCursor.setBackgroundResource(R.color.colorPrimary)

        this.setBackgroundResource(R.drawable.bg_verify_code_selected)
    }

    fun setText(text: String) {
        mTvCode.text = text
    }

    /** The digit shown, as the code boxes' callers set it (`text = ...`). */
    var text: String
        /**
         * The JVM names keep these accessors from clashing with the setText(String) method
         * declared above.
         */
        @JvmName("getCodeText") get() = mTvCode.text.toString()
        @JvmName("setCodeText") set(value) = setText(value)

    fun setTextSize(size: Float) {
        // The TextView's textSize setter treats the value as sp.
        mTvCode.textSize = size
    }
}
