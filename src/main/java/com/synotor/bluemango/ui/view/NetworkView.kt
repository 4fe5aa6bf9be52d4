/*
 * Draws four rounded bars of rising height as a signal indicator in a square view. The first level
 * bars are lit, and the rest use a translucent white. onMeasure derives the bar width and height
 * step from the smaller side. setNetwork maps a grade from 0 (best) to 3 (worst) to a lit count
 * and redraws only when that count changes.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IntRange
import com.synotor.bluemango.android.R

/**
 * 用于显示网络强度的柱状图
 *
 */
class NetworkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint: Paint = Paint().apply {
        color = Color.WHITE
        isAntiAlias = true
        isDither = true
    }

    private val rect = RectF(0f, 0f, 0f, 0f)

    private var level = 4

    private var barWidth = 0f
    private var barStep = 0f

    /**
     * Bars start 1.5 widths in and sit two widths apart. With a side of 80, the width is 8 and the
     * step is 10, so bar 0 spans x 12 to 20 and y 50 to 60, and bar 3 spans x 60 to 68 and y 20 to
     * 60.
     */
    private fun drawBar(canvas: Canvas, i: Int) {
        rect.left = (barWidth * 1.5 + i * 2 * barWidth).toFloat()
        rect.right = (rect.left + barWidth).toFloat()
        rect.bottom = (6 * barStep).toFloat()
        rect.top = rect.bottom - (i + 1) * barStep

        canvas.drawRoundRect(rect, barWidth / 2f, barWidth / 2f, paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Three or four lit bars use the good color, and one or two use the bad color.
        paint.color =
            if (level > 2) context.getColor(R.color.bg_network_good) else context.getColor(R.color.bg_network_bad)
        for (i in 0 until level) {
            drawBar(canvas, i)
        }
        paint.color = context.getColor(R.color.color1000White50Alpha)
        for (i in level until 4) {
            drawBar(canvas, i)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val min = Math.min(measuredWidth, measuredHeight)
        barWidth = min / 10f
        barStep = min / 8f
        setMeasuredDimension(min, min)
    }

    /**
     * 网络等级，0为最好、3为最差，高亮显示的格数为 4 - network
     *
     * @param network integer
     */
    fun setNetwork(@IntRange(from = 0, to = 3) network: Int) {
        val level = 4 - network
        // Inputs outside 0 to 3 give a level outside 1..4 and are ignored, so the previous level
        // stays on screen.
        if (level in 1..4 && this.level != level) {
            this.level = level
            invalidate()
        }
    }
}
