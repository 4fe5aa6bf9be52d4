/*
 * Draws a gradient band over a TextView and slides it from left to right in a loop. A one-second
 * infinite ValueAnimator drives updateShimmer, which moves the shader's matrix and invalidates.
 * onDraw paints the shaded rectangle on top after the normal text drawing. onSizeChanged builds
 * the gradient for the current width, and setVisibility starts or cancels the animator to match
 * visibility.
 */
package com.synotor.bluemango.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.synotor.bluemango.android.R

/**
 * 从左到右循环移动的渐变高光动画
 *
 * @see BlingTextView
 */
class BlingView @JvmOverloads constructor(cxt: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(cxt, attrs, defStyleAttr) {
    private lateinit var linearGradient: LinearGradient
    private var width = 0
    private var height = 0
    /**
     * Set to -width whenever the width changes, so each cycle begins with the band fully off the
     * left edge.
     */
    private var startX = 0

    private var translateX: Float = 0f
    private val colors: IntArray = intArrayOf(
        Color.WHITE,
        resources.getColor(R.color.clock_in_practice_btn_end),
        Color.WHITE
    )
    private val positions = floatArrayOf(0.0f, 0.5f, 1.0f)

    private val gradientMatrix = Matrix()

    private val paint = Paint()

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { animation -> updateShimmer(this@BlingView, animation) }
    }

    private fun updateShimmer(view: BlingView, valueAnimator: ValueAnimator) {
        val progress = valueAnimator.animatedFraction
        // Runs from startX to startX + 1.9 × width: for a 200 px view, from -200 to 180 px.
        view.translateX = view.startX + progress * view.width * 1.9f
        view.gradientMatrix.setTranslate(view.translateX, 0f)
        // The animator can tick before the first size change, when no gradient exists yet.
        if (view::linearGradient.isInitialized) {
            view.linearGradient.setLocalMatrix(view.gradientMatrix)
        }
        view.invalidate()
    }

    fun stopAnimation() {
        animator.cancel()
    }

    fun startAnimation() {
        // Ignored while not visible; setVisibility restarts it once the view becomes visible.
        if (this.visibility == VISIBLE) {
            animator.start()
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilds only when the measured width changed, so a change in height alone keeps the old
        // gradient and height.
        if (width != measuredWidth) {
            height = measuredHeight
            width = measuredWidth
            startX = -width
            if (width > 0) {
                // 底部渐变色或图片衬底
                linearGradient = LinearGradient(
                    0f, height / 2.0f, width.toFloat(), height / 2.0f,
                    colors, positions, Shader.TileMode.CLAMP
                )
                paint.shader = linearGradient
            }
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }
}
