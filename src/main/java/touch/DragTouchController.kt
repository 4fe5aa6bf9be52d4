package touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Drags the small video window: a touch on the window or on its content moves the window, kept
 * inside its parent; a touch that stays within the touch slop is a tap and reaches the touched
 * view's click listener.
 */
class DragTouchController(private val window: View, content: View) : View.OnTouchListener {

    private val touchSlop = ViewConfiguration.get(window.context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var downTranslationX = 0f
    private var downTranslationY = 0f
    private var dragging = false

    /**
     * The window's size swaps with the orientation, so it goes back to its place in the layout,
     * where it fits the new bounds.
     */
    fun setResolutionMode(resolutionMode: Int) {
        window.translationX = 0f
        window.translationY = 0f
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                downTranslationX = window.translationX
                downTranslationY = window.translationY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true
                }
                if (dragging) {
                    moveTo(downTranslationX + dx, downTranslationY + dy)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (!dragging) {
                    v.performClick()
                }
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }

    private fun moveTo(translationX: Float, translationY: Float) {
        val parent = window.parent as? View ?: return
        // The window's layout position plus its translation must stay within the parent.
        val minX = -window.left.toFloat()
        val maxX = (parent.width - window.right).toFloat()
        val minY = -window.top.toFloat()
        val maxY = (parent.height - window.bottom).toFloat()
        window.translationX = translationX.coerceIn(minOf(minX, maxX), maxOf(minX, maxX))
        window.translationY = translationY.coerceIn(minOf(minY, maxY), maxOf(minY, maxY))
    }
}
