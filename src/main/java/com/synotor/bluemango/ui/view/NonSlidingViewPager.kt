/*
 * Lets swiping be switched off. While scroll is false, the pager reports no horizontal
 * scrollability, ignores touch events and never intercepts them.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NonSlidingViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Defaults to false, so swiping stays off until this is set.
     */
    var scroll: Boolean = false

    override fun canScrollHorizontally(direction: Int): Boolean {
        return scroll
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean = scroll && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scroll && super.onInterceptTouchEvent(ev)
}
