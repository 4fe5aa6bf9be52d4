/*
 * Animates a moving highlight over the text by giving the view's own text paint a LinearGradient
 * shader and shifting that shader sideways on each draw. onSizeChanged builds the gradient once a
 * width is known; onDraw then steps the offset and schedules the next draw 150 ms later, so the
 * loop keeps itself going.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatTextView

class BlingTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context,
    attrs) {
    private lateinit var linearGradient: LinearGradient
    private lateinit var gradientMatrix: Matrix
    private var paint: Paint = getPaint()
    /**
     * Set only while still zero, so later resizes keep the first measured width.
     */
    private var viewWidth = 0
    private var offsetX = 0f
    @Orientation
    private var orientation = LEFT_TO_RIGHT

    companion object {
        const val LEFT_TO_RIGHT = 0
        const val RIGHT_TO_LEFT = 1
    }

    @IntDef(LEFT_TO_RIGHT, RIGHT_TO_LEFT)
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.TYPE)
    annotation class Orientation

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (::gradientMatrix.isInitialized) {
            if (orientation == LEFT_TO_RIGHT) {
                // Integer step: a 400 px view moves 100 px per frame and, once past 800, wraps to
                // -400.
                offsetX += viewWidth / 4
                if (offsetX > viewWidth * 2) offsetX = -viewWidth.toFloat()
            } else {
                offsetX -= viewWidth / 4
                if (offsetX < viewWidth * -2) offsetX = viewWidth.toFloat()
            }
            gradientMatrix.setTranslate(offsetX, 0f)
            linearGradient.setLocalMatrix(gradientMatrix)
            postInvalidateDelayed(150)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (viewWidth == 0) viewWidth = measuredWidth

        // Builds a gradient spanning half the width, and CLAMP repeats the end colors beyond it. A
        // zero width leaves both lateinit fields unset, so onDraw skips the animation.
        if (viewWidth > 0) {
            // 底部渐变色或图片衬底
            linearGradient = LinearGradient(0f,
                0f,
                viewWidth / 2f,
                0f,
                intArrayOf(-0x1, -0x777778, -0x1),
                null,
                Shader.TileMode.CLAMP)
            paint.shader = linearGradient
            gradientMatrix = Matrix()
        }
    }

    fun setOrientation(@Orientation orientation: Int) {
        this.orientation = orientation
        // Right-to-left starts from the right edge, while left-to-right keeps the current offset.
        if (orientation == RIGHT_TO_LEFT) offsetX = viewWidth.toFloat()
        invalidate()
    }
}
