/*
 * Draws a "N%" progress label whose right edge follows the progress position across the view's
 * width. Setting progress triggers a redraw through postInvalidate. onSizeChanged derives both the
 * text size, taken from the view height, and the pixels per percent that onDraw relies on.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.synotor.bluemango.android.R
import kotlin.math.ceil

/**
 * 用于显示网络请求进度条
 *
 */
class NetworkProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint()
    private var width = 0
    private var height = 0

    var progress: Int = 0
        set(value) {
            field = value
            postInvalidate()
        }

    //每1%进度对应的宽度
    private var scale = 0f

    /**
     * Sums each glyph width rounded up, so the total can exceed the exact width by less than one
     * pixel per character.
     */
    private fun measureText(paint: Paint, text: String): Int {
        val widths = FloatArray(text.length)
        paint.getTextWidths(text, widths)
        var sum = 0
        widths.forEach {
            sum += ceil(it).toInt()
        }
        return sum
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val currentProgress = "${progress}%"
        val currentProgressWidth = measureText(paint, currentProgress)

        val currentProgressWidthF =
            progress * scale - currentProgressWidth
        // Example: a width of 400 gives a scale of 4. At 50% the label ends at 200, so a 30-wide
        // text starts at x 170. At 5% the end is 20, which is less than 30, so the label is pinned
        // at x 0 instead of running off the left edge.
        if (progress * scale < currentProgressWidth) {
            canvas.drawText(currentProgress, 0f, height.toFloat(), paint)
        } else {
            canvas.drawText(currentProgress, currentProgressWidthF, height.toFloat(), paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h

        paint.textSize = h.toFloat()

        scale = width.toFloat() / 100
    }

    init {
        paint.isAntiAlias = true
        paint.color = resources.getColor(R.color.guide_page_control_selected)
        paint.strokeWidth = 5f
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
    }
}
