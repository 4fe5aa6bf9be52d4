/*
 * Draws a pill-shaped indicator: a row of dots on a rounded background, with one dot in the
 * selected colour and the rest in the unselected colour. When attrs are supplied, colours, dot
 * count, radius, paddings and spacing are read from styled attribute indices, with dp-converted
 * defaults. Without attrs, the raw pixel field defaults apply. onMeasure sizes the view to fit the
 * dots exactly, and setChoosingIndex moves the highlight and redraws.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.synotor.bluemango.android.R
import com.synotor.bluemango.util.UiUtil

class VideoChatIndicator @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    // These defaults apply only when no attrs are given, and they are raw pixels; the defaults
    // read from attributes below are converted from dp.
    private var dotCount = 2
    private var backgroundColor = 0
    private var selectedColor = 0
    private var unselectedColor = 0
    private var dotRadius = 5
    private var indicatorX = 0f
    private var centerY = 0f
    // Not range-checked; an index outside 0 until dotCount highlights no dot.
    private var selectedIndex = 0

    // Paddings & Spacing
    private var dotSpacing = 10
    private var startPadding = 10
    private var endPadding = 10
    private var bottomPadding = 5
    private var topPadding = 5

    private val bounds = RectF()
    private val paint = Paint()

    init {
        attrs?.let {
            val styledAttributes = context.obtainStyledAttributes(it, R.styleable.VideoChatIndicator, defStyleAttr, 0)
            // Property read from XML or set default.
            dotCount = styledAttributes.getInteger(3, 2)
            backgroundColor = styledAttributes.getColor(0, context.getColor(
                R.color.color1000Black))
            selectedColor = styledAttributes.getColor(1, context.getColor(
                R.color.color1000White))
            unselectedColor = styledAttributes.getColor(2, context.getColor(
                R.color.default_indicator_color))

            // Dimension: Paddings, Spacing, etc
            dotRadius = styledAttributes.getDimensionPixelOffset(5,
                UiUtil.dpToPx(5f).toInt())

            startPadding = styledAttributes.getDimensionPixelOffset(8,
                UiUtil.dpToPx(10f).toInt())
            topPadding = styledAttributes.getDimensionPixelOffset(9,
                UiUtil.dpToPx(5f).toInt())
            endPadding = styledAttributes.getDimensionPixelOffset(7,
                UiUtil.dpToPx(10f).toInt())
            bottomPadding = styledAttributes.getDimensionPixelOffset(6,
                UiUtil.dpToPx(5f).toInt())

            dotSpacing = styledAttributes.getDimensionPixelOffset(4,
                UiUtil.dpToPx(10f).toInt())

            styledAttributes.recycle()
        }

        // Set Indicator Center Y
        centerY = (topPadding + dotRadius).toFloat()
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Drawing background
        paint.color = backgroundColor
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        // The corner radius is half the view's width, and the background fills the whole view.
        canvas.drawRoundRect(bounds, width / 2f, width / 2f, paint)

        // Drawing indicator circles
        indicatorX = startPadding + dotRadius.toFloat()
        for (i in 0 until dotCount) {
            paint.color = if (i == selectedIndex) selectedColor else unselectedColor
            if (i != 0) {
                // Centres are 2 * radius + spacing apart; for example, radius 5 and spacing 10 put
                // dots 20px apart, with the first at startPadding + 5.
                indicatorX += dotSpacing + (2 * dotRadius).toFloat()
            }
            canvas.drawCircle(indicatorX, centerY, dotRadius.toFloat(), paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's specs. For example, 3 dots, radius 5, spacing 10 and paddings
        // 10/10/5/5 give a width of 10+10+30+20=70 and a height of 5+5+10=20.
        setMeasuredDimension(
            startPadding + endPadding + 2 * dotRadius * dotCount + dotSpacing * (dotCount - 1),
            topPadding + bottomPadding + 2 * dotRadius
        )
    }

    fun setChoosingIndex(index: Int) {
        selectedIndex = index
        invalidate()
    }
}
