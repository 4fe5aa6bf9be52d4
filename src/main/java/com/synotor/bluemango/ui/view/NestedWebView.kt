/*
 * Resolves touch conflicts between an enclosing parent and a bridge-enabled web view, and on
 * Android Q and later passes a screen rect to the system as an area excluded from system gestures.
 * Each gesture starts owned by this view. It is handed to the parent only after onOverScrolled
 * reports a horizontal clamp while the bottom menu is displayed.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import app.logging.Logger
import com.synotor.bluemango.util.ScreenHelper
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 用于处理手势冲突以及系统默认的手势返回
 */
class NestedWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WVJBWebView(context, attrs) {

    /**
     * When false, overScrolled stays false, so the parent is never allowed to intercept a move.
     */
    private var bottomMenuDisplay: Boolean = true

    fun setBottomMenuDisplay(display: Boolean) { bottomMenuDisplay = display }

    val rect = Rect(-100, 200, ScreenHelper.getScreenWidth(), 200)
    private var overScrolled: Boolean = false

    private val exclusionRects = arrayListOf<Rect>()

    init {
        exclusionRects.add(rect)
        Logger.info("web view user agent: ${settings.userAgentString}")
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Runs on every layout pass and passes the single rect added in init.
            setSystemGestureExclusionRects(exclusionRects)
        }
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // clampedX is true once the page reaches its left or right scroll limit, and the next
        // ACTION_MOVE then lets the parent intercept.
        overScrolled = if (bottomMenuDisplay) clampedX else false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each new gesture starts unclamped, with the parent kept from intercepting.
                overScrolled = false
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                parent.requestDisallowInterceptTouchEvent(!overScrolled)
            }

            else -> {
                // Up, cancel and any other action, including a null event, give interception back
                // to the parent.
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        return super.onTouchEvent(ev)
    }
}
