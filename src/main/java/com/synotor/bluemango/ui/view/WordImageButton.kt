/*
 * Draws the content description as centred white text over whatever the image button itself draws,
 * and grows the measured size so the text fits inside the padding. With no content description, it
 * measures and draws like a plain AppCompatImageButton.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageButton

/**
 * An image button whose art is missing: it stays the ImageButton its screen's code uses and shows its
 * content description as its word over its placeholder background.
 */
class WordImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        // 14sp converted to pixels, so the text follows the user's font scale.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val word = contentDescription?.toString() ?: return
        // resolveSize keeps the parent's limits, so an EXACTLY spec still wins over the text's
        // size.
        setMeasuredDimension(
            resolveSize(maxOf(measuredWidth, paint.measureText(word).toInt() + paddingLeft + paddingRight), widthMeasureSpec),
            resolveSize(maxOf(measuredHeight, paint.fontSpacing.toInt() + paddingTop + paddingBottom), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val word = contentDescription?.toString() ?: return
        // With ascent -11 and descent 3, the offset is +4, which puts the text's visual middle,
        // not its baseline, at the view's centre.
        canvas.drawText(word, width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2, paint)
    }
}
