/*
 * A FrameLayout that hosts a VerticalSeekBar as its first child and stands it upright in a running
 * app. It gives the child swapped measure specs, rotates it 90 or 270 degrees about its top-left
 * corner (top-right in RTL) and translates it back into the frame. When the child is in the layout
 * editor, it instead makes the unrotated child as tall as the frame and centres it horizontally
 * with a left margin. onMeasure sizes the frame from the child, and onSizeChanged picks the
 * rotated or unrotated path. relayoutChild reapplies the rotation after the child's angle changes.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat

class VerticalSeekBarWrapper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Only the first child counts, and only when it is a VerticalSeekBar; all the sizing logic
     * ignores other children.
     */
    private val childSeekBar: VerticalSeekBar?
        get() {
            val child = if (childCount > 0) getChildAt(0) else null
            if (child != null && child is VerticalSeekBar) {
                return child
            }
            return null
        }

    /**
     * The child's width becomes the frame's inner height, because after rotation its length runs
     * vertically. For example, with inner width 100 and childHeight 40, translationHAdjust is 30.
     * At 90 in LTR, the rotation swings the child to x -40..0, and translationX 70 moves it to
     * 30..70, centred. At 270 the child swings up by childWidth, so translationY brings it back
     * down.
     */
    private fun layoutChild(w: Int, h: Int) {
        childSeekBar?.let { child ->
            val layoutIsLtr = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR
            val rotation = child.rotationAngle
            val childHeight = child.measuredHeight
            val childWidth = child.measuredWidth

            val paddingWidth = paddingLeft + paddingRight
            val paddingHeight = paddingTop + paddingBottom
            val width = Math.max(0, w - paddingWidth)

            val translationHAdjust = (width - childHeight) * 0.5f
            val pivot = 0f

            val lp = child.layoutParams
            lp.width = Math.max(0, h - paddingHeight)
            lp.height = LayoutParams.WRAP_CONTENT
            child.let { it.layoutParams = lp }

            // In RTL the pivot sits at the right end of the child's new width instead of at 0.
            child.pivotX = if (layoutIsLtr) pivot else Math.max(0, h - paddingHeight).toFloat()
            child.pivotY = pivot

            when (rotation) {
                90 -> {
                    child.rotation = 90f
                    if (layoutIsLtr) {
                        child.translationX = childHeight.toFloat() + translationHAdjust
                        child.translationY = 0f
                    } else {
                        child.translationX = -translationHAdjust
                        child.translationY = childWidth.toFloat()
                    }
                }
                270 -> {
                    child.rotation = 270f
                    if (layoutIsLtr) {
                        child.translationX = translationHAdjust
                        child.translationY = childWidth.toFloat()
                    } else {
                        child.translationX = -(childHeight.toFloat() + translationHAdjust)
                        child.translationY = 0f
                    }
                }
            }
        }
    }

    /**
     * Edit-mode path: the child keeps its horizontal layout but is as tall as the inner height. It
     * is measured unconstrained first to get its natural width, then measured for real. The left
     * margin centres that width; for example, inner width 100 and child width 40 give 30.
     */
    private fun measureUnrotatedChild(w: Int, h: Int, oldw: Int, oldh: Int) {
        childSeekBar?.let { child ->
            val paddingWidth = paddingLeft + paddingRight
            val paddingHeight = paddingTop + paddingBottom
            val lp =
                child
                    .layoutParams
                    as FrameLayout.LayoutParams

            lp.width = LayoutParams.WRAP_CONTENT
            lp.height = Math.max(0, h - paddingHeight) // force children height to be same as parent's
            child.let { it.layoutParams = lp }

            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            val childWidth = child.measuredWidth
            val widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, w - paddingWidth), MeasureSpec.AT_MOST)
            val heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, h - paddingHeight), MeasureSpec.EXACTLY)
            child.measure(widthMeasureSpec, heightMeasureSpec)

            lp.gravity = Gravity.LEFT or Gravity.TOP
            lp.leftMargin = (Math.max(0, w - paddingWidth) - childWidth) / 2
            child.let { it.layoutParams = lp }
        }
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * App path: the child is measured with a width of exactly the inner height and a height of at
     * most the inner width, and then layoutChild rotates it into place.
     */
    private fun measureRotatedChild(w: Int, h: Int, oldw: Int, oldh: Int) {
        childSeekBar?.let { child ->
            val paddingWidth = paddingLeft + paddingRight
            val paddingHeight = paddingTop + paddingBottom
            // switch the measurespecs
            val widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, h - paddingHeight),
                MeasureSpec.EXACTLY
            )
            val heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, w - paddingWidth),
                MeasureSpec.AT_MOST
            )

            child.measure(widthMeasureSpec, heightMeasureSpec)
        }
        layoutChild(w, h)
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Also false when there is no seek bar child; the unrotated path then only calls super.
     */
    private fun isChildInApp(): Boolean {
        childSeekBar?.let {
            return it.isRunningInApp()
        }
        return false
    }

    /**
     * Reuses the current size. VerticalSeekBar calls this when its rotationAngle changes in the
     * app.
     */
    fun relayoutChild() {
        layoutChild(width, height)
    }

    /**
     * Measures from the child only when a child exists and the width is not EXACTLY; otherwise
     * FrameLayout measures. In the app the child gets the specs swapped and its result is swapped
     * back, so the frame's width is the bar's thickness. Padding is added back, and
     * resolveSizeAndState keeps the result within the parent's constraints.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = childSeekBar
        val widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        var width = 1
        var height = 1
        if (child != null && widthMeasureMode != MeasureSpec.EXACTLY) {
            val paddingWidth = paddingLeft + paddingRight
            val paddingHeight = paddingTop + paddingBottom
            val widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - paddingWidth),
                widthMeasureMode)
            val heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - paddingHeight),
                heightMeasureMode)

            if (isChildInApp()) {
                child.measure(heightSpec, widthSpec)

                width = child.measuredHeight
                height = child.measuredWidth
            } else {
                child.measure(widthSpec, heightSpec)

                width = child.measuredWidth
                height = child.measuredHeight
            }

            this.setMeasuredDimension(
                View.resolveSizeAndState(width + paddingWidth, widthMeasureSpec, 0),
                View.resolveSizeAndState(height + paddingHeight, heightMeasureSpec, 0)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Both paths finish by calling FrameLayout's onSizeChanged.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (isChildInApp()) {
            measureRotatedChild(w, h, oldw, oldh)
        } else {
            measureUnrotatedChild(w, h, oldw, oldh)
        }
    }
}
