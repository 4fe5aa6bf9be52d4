/*
 * Draws a fixed-size badge: a dark rounded background, a hand bitmap at the left, and a red dot
 * holding the count text to its right. All positions and the view size are computed once in init
 * from the icon width and the text height. onMeasure reports that size whatever the parent asks.
 * setCount changes only the text and redraws.
 */
package com.synotor.bluemango.ui.liveroom.fragment.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.synotor.bluemango.android.R
import com.synotor.bluemango.util.dpToPx

class HandsUpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(
    context,
    attrs
) {

    companion object {
        /**
         * Serves as the outer margin, the gap between icon and dot, and the corner radius.
         */
        private val padding = dpToPx(8.0f)
        private val dotPadding = dpToPx(6.0f)
    }

    private val textPaint = Paint()
    private val iconPaint = Paint()
    private var bounds = RectF(0.0f, 0.0f, 0.0f, 0.0f)
    /**
     * Shown until setCount is first called.
     */
    private var count = "20"
    private var fontMetrics: Paint.FontMetrics? = null
    private val viewWidth: Float
    private val viewHeight: Float
    private var icon: Bitmap? = null
    private var dotRadius = 0.0f
    private var dotX = 0.0f
    private var dotY = 0.0f

    init {
        textPaint.textSize = dpToPx(14.0f)
        textPaint.isAntiAlias = true
        fontMetrics = textPaint.fontMetrics

        iconPaint.isFilterBitmap = true
        iconPaint.isDither = true
        iconPaint.isAntiAlias = true

        val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_hand, null) as BitmapDrawable
        this.icon = drawable.bitmap
        // The dot diameter is the text height plus dotPadding, and its center sits to the right of
        // the icon. With an icon 40 px wide, padding 16 and text height 19, the view is 40 + 48 +
        // 19 = 107 wide and 32 + 19 = 51 high.
        this.dotRadius = (getTextHeight() + dotPadding) / 2.0f
        this.dotX = dpToPx(5.0f) + this.icon!!.width + padding + this.dotRadius
        this.dotY = padding + getTextHeight() / 2
        this.viewWidth = this.icon!!.width + 3 * padding + getTextHeight()
        this.viewHeight = padding * 2 + getTextHeight()
    }

    /**
     * Truncates descent minus ascent to whole pixels.
     */
    private fun getTextHeight(): Int{
        val fm= textPaint.fontMetrics
        return (fm.descent - fm.ascent).toInt()
    }

    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)

        this.bounds.set(0.0f, 0.0f, this.measuredWidth.toFloat(), this.measuredHeight.toFloat())
        textPaint.color = context.getColor(R.color.color1000Black62Alpha)
        // textPaint draws the background first, then is recolored white for the text.
        canvas.drawRoundRect(this.bounds, padding, padding, textPaint)
        canvas.drawBitmap(this.icon!!, padding, (getHeight() - this.icon!!.height) / 2.0f, iconPaint)
        iconPaint.color = context.getColor(R.color.clock_in_red_dot)
        canvas.drawCircle(dotX, dotY, dotRadius, iconPaint)
        val width = this.textPaint.measureText(count).toInt()
        // Centers the text horizontally on the dot. The baseline is (height − (bottom − top)) / 2
        // − top, which centers the text box vertically.
        val x = dotX - width / 2
        val y = (getHeight().toFloat() - this.fontMetrics!!.bottom + this.fontMetrics!!.top) / 2 - this.fontMetrics!!.top

        textPaint.color = context.getColor(R.color.color1000White)
        canvas.drawText(count, x, y, this.textPaint)
    }

    /**
     * Ignores both specs and does not call super, so parent constraints never change the size.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        this.setMeasuredDimension(this.viewWidth.toInt(), this.viewHeight.toInt())
    }

    /**
     * Only invalidates, because the size does not depend on the count.
     */
    fun setCount(count: String) {
        this.count = count
        this.invalidate()
    }

}
