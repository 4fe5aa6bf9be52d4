/*
 * A seek bar that is drawn and operated vertically at 90 or 270 degrees. In a running app it
 * measures, draws and handles touch like the base horizontal bar, and a VerticalSeekBarWrapper
 * parent turns it upright through view rotation. In the layout editor (isInEditMode) it does the
 * rotation itself: it swaps measure specs and sizes, rotates the canvas and maps touch along the y
 * axis. The angle comes from styled attribute index 0 or from rotationAngle, which asks for a
 * fresh layout when the angle changes.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.view.ViewCompat
import com.synotor.bluemango.android.R
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class VerticalSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    /**
     * True from a handled down event until up or cancel on the edit-mode touch path; move events
     * update progress only while it is set.
     */
    private var dragging = false
    /**
     * Cached handle to ProgressBar's setProgress(int, boolean), looked up on first use only.
     */
    private var progressSetter: Method? = null
    /**
     * Only ever 90 or 270; it stays at 90 unless a valid angle is supplied.
     */
    private var angle = 90

    /**
     * Non-null only when the direct parent is a VerticalSeekBarWrapper; the rotationAngle setter
     * uses it.
     */
    private val wrapper: VerticalSeekBarWrapper?
        get() {
            val par = parent
            if (par is VerticalSeekBarWrapper) {
                return par
            }
            return null
        }

    init {
        // Layout direction is fixed to LTR whatever the locale, so the unrotated bar's progress
        // direction is not mirrored.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR)
        if (null != attrs) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar, defStyleAttr, 0)
            // An invalid value at this index, such as 0 or 180, is ignored and angle stays at 90.
            val ang = typedArray.getInteger(0, 0)
            if (isValidRotation(ang)) {
                angle = ang
            }
            typedArray.recycle()
        }
        // Horizontal padding of half the thumb width keeps the thumb inside the track ends; for
        // example, a 40px thumb gives 20px on each side. The touch mapping relies on this padding.
        val padding = thumb.intrinsicWidth / 2
        setPadding(padding, 0, padding, 0)
    }

    private fun requestParentIntercept(intercept: Boolean) {
        // Passing true stops ancestors such as scroll containers from taking over the gesture;
        // false lets them intercept again.
        parent?.requestDisallowInterceptTouchEvent(intercept)
    }

    private fun startDragging() {
        dragging = true
    }

    private fun stopDragging() {
        dragging = false
    }

    /**
     * Edit-mode touch path: while enabled it consumes every action, and while disabled it returns
     * false.
     */
    private fun handleCustomTouch(event: MotionEvent): Boolean {
        var done = false
        if (isEnabled) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isPressed = true
                    startDragging()
                    updateProgressFromTouch(event)
                    requestParentIntercept(true)
                    invalidate()
                    done = true
                }
                MotionEvent.ACTION_MOVE -> {
                    done = true
                    if (dragging) {
                        updateProgressFromTouch(event)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (dragging) {
                        updateProgressFromTouch(event)
                        stopDragging()
                        isPressed = false
                    } else {
                        startDragging()
                        updateProgressFromTouch(event)
                        stopDragging()
                        requestParentIntercept(false)
                    }
                    invalidate()
                    done = true
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (dragging) {
                        stopDragging()
                        isPressed = false
                    }
                    invalidate()
                    done = true
                }
                else -> done = true
            }
        }
        return done
    }

    /**
     * In the app the base seek bar handles the touch; parent interception is changed only when the
     * base consumed the event.
     */
    private fun handleStandardTouch(event: MotionEvent): Boolean {
        val result = super.onTouchEvent(event)
        if (result) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> requestParentIntercept(true)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> requestParentIntercept(false)
                else -> { }
            }
        }
        return result
    }

    private fun notifySizeChanged() {
        // Sends the current size again with zero old sizes, so the base class recomputes its track
        // and thumb layout.
        onSizeChanged(super.getWidth(), super.getHeight(), 0, 0)
    }

    /**
     * Uses the two-argument setProgress so listeners are told the change came from the user. It
     * falls back to the public setProgress only when the reflective lookup failed.
     */
    @Synchronized
    private fun setProgressInternal(progress: Int, fromUser: Boolean = true) {
        if (progressSetter == null) {
            try {
                val ps = ProgressBar::class.java.getDeclaredMethod("setProgress", Int::class.java, Boolean::class.java)
                ps.isAccessible = true
                progressSetter = ps
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            }
        }
        val setter = progressSetter
        if (setter != null) {
            try {
                setter.invoke(this, progress, fromUser)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        } else {
            super.setProgress(progress)
        }
        notifySizeChanged()
    }

    /**
     * Maps y along the height, using the left and right paddings as the ends of the track. For
     * example, height 220 with 10px paddings gives available 200. At 90, y=110 gives 100, which is
     * 0.5 and so 50 of max 100. At 270, y=30 gives 220-10-30=180, which is 0.9 and so 90.
     */
    private fun updateProgressFromTouch(event: MotionEvent) {
        val paddingLeft = super.getPaddingLeft()
        val paddingRight = super.getPaddingRight()
        val height = super.getHeight()
        val available = height - paddingLeft - paddingRight
        val y = event.y.toInt()

        var touchProgress = 0.0f
        val angle = rotationAngle

        when (angle) {
            90 -> touchProgress = (y - paddingLeft).toFloat()
            270 -> touchProgress = (height - paddingLeft - y).toFloat()
        }

        // Negative positions clamp to 0 and positions past the track clamp to 1. When available is
        // 0 the result is 0, so there is no division by zero.
        if (touchProgress < 0 || available == 0) {
            touchProgress = 0.0f
        } else {
            if (touchProgress > available) {
                touchProgress = 1.0f
            } else {
                touchProgress /= available
            }
        }

        // touchProgress is a 0.0-1.0 fraction of max
        val progress = (touchProgress * max).toInt()

        setProgressInternal(progress)
    }

    /**
     * True outside the layout editor. Every override uses it to choose between the wrapper-rotated
     * behaviour and the self-rotating edit-mode behaviour.
     */
    fun isRunningInApp(): Boolean {
        return !isInEditMode
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        // Only in edit mode: after rotating the canvas, the translate shifts drawing back by the
        // width or height so the rotated track lands inside the view bounds.
        if (!isRunningInApp()) {
            when (rotationAngle) {
                90 -> {
                    canvas.rotate(90f)
                    canvas.translate(0f, -super.getWidth().toFloat())
                }
                270 -> {
                    canvas.rotate(-90f)
                    canvas.translate(-super.getHeight().toFloat(), 0f)
                }
            }
        }
        super.onDraw(canvas)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (isEnabled) {
            var handled = false

            // Decreases by default. DPAD_UP increases only at 270 and DPAD_DOWN increases only at
            // 90, so "up" always means toward the top of the rotated bar. Left and right return
            // false instead of reaching the horizontal base handling.
            var direction = -1
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    handled = true
                    if (rotationAngle == 270) {
                        direction = 1
                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    handled = true
                    if (rotationAngle == 90) {
                        direction = 1
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> return false
            }

            if (handled) {
                // A step that would leave 0..max is dropped rather than clamped; for example, 98 +
                // 5 with max 100 gives 103, which is ignored. The key is still reported as
                // handled.
                val progress = progress + direction * keyProgressIncrement
                if (progress in 0..max) {
                    setProgressInternal(progress)
                }
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // In the app the wrapper rotates the view, so measuring is normal. In edit mode the specs
        // are swapped going in and the results swapped coming out, which makes the view tall.
        if (isRunningInApp()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec)
            val lp = layoutParams
            // In the editor, a fixed layout height from XML sets the bar's length in place of the
            // measured one.
            if (isInEditMode && lp != null && lp.height >= 0) {
                setMeasuredDimension(getMeasuredHeight(), lp.height)
            } else {
                setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth())
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // In edit mode the base class receives height as its width, so its track runs along the
        // view's long axis.
        if (isRunningInApp()) {
            super.onSizeChanged(w, h, oldw, oldh)
        } else {
            super.onSizeChanged(h, w, oldh, oldw)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isRunningInApp()) {
            return handleStandardTouch(event)
        } else {
            return handleCustomTouch(event)
        }
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Programmatic changes in edit mode re-send the size so the self-rotated base lays itself
        // out again.
        if (!isRunningInApp()) {
            notifySizeChanged()
        }
    }

    /**
     * Accepts only 90 or 270 and throws on anything else. A real change triggers requestLayout in
     * edit mode; in the app it asks the wrapper to reapply rotation and translation.
     */
    var rotationAngle: Int
        get() = angle
        set(rotation) {
            if (!isValidRotation(rotation)) {
                throw IllegalArgumentException("Invalid angle specified :$rotation")
            }
            if (angle != rotation) {
                angle = rotation
                if (!isRunningInApp()) {
                    requestLayout()
                } else {
                    wrapper?.relayoutChild()
                }
            }
        }

    companion object {
        private fun isValidRotation(angle: Int): Boolean {
            return angle == 90 ||
                    angle == 270
        }
    }
}
