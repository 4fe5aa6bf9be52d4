/*
 * Java-callable UI helpers: rounded shape backgrounds, rounded dp conversion, drawable
 * rasterising, resource lookups and a half-turn arrow animation. The color and drawable lookups
 * pass no theme and read the resources of MainApplication's app context, not an activity's, so
 * they ignore any activity-level configuration.
 */
package com.synotor.bluemango.util

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.synotor.bluemango.MainApplication
import kotlin.math.roundToInt

object UiUtil {

    fun createShapeDrawable(
        color: Int,
        cornerRadius: Float,
        strokeColor: Int = Color.WHITE,
        strokeWidth: Float = 0f
    ): MaterialShapeDrawable {
        // The one radius is applied to all four corners.
        val shapeAppearanceModifier = ShapeAppearanceModel().toBuilder().setAllCornerSizes(cornerRadius).build()
        val drawable = MaterialShapeDrawable(shapeAppearanceModifier)
        drawable.setFillColor(ColorStateList.valueOf(color))
        // White serves as the "no stroke color" value. Passing Color.WHITE leaves the stroke color
        // unset, so a white stroke cannot be requested this way.
        if (strokeColor != Color.WHITE) {
            drawable.setStrokeColor(ColorStateList.valueOf(strokeColor))
        }
        // A width of 0 returns before setStrokeWidth, so a stroke color alone draws no outline.
        if (strokeWidth == 0f) {
            return drawable
        }
        drawable.setStrokeWidth(strokeWidth)
        return drawable
    }

    @JvmStatic
    fun dpToPx(dp: Float): Float {
        val density = Resources.getSystem().displayMetrics.density
        // Unlike the top-level dpToPx, this rounds to whole pixels before returning a Float: 10 dp
        // at density 2.75 gives 28.0.
        return (dp * density).roundToInt().toFloat()
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // The drawable needs a positive intrinsic size. Drawables without one report -1, which
        // createBitmap rejects.
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        val bitmap = Bitmap.createBitmap(width, height,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // This changes the drawable's own bounds, and they stay set after the method returns.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    @JvmStatic
    fun getColorCompat(@ColorRes colorRes: Int): Int {
        return ResourcesCompat.getColor(MainApplication.getAppContext().resources, colorRes, null)
    }

    @JvmStatic
    fun getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? {
        return ResourcesCompat.getDrawable(MainApplication.getAppContext().resources, drawableRes, null)
    }

    fun rotateArrow(view: View, expanded: Boolean, animationDuration: Long = 200L) {
        // Both animations pivot on the view's centre. Expanding turns from 0 to 180 degrees.
        // Collapsing goes on from 180 to 360, which looks the same as 0.
        val rotateAnimation = if (expanded) {
            RotateAnimation(
                0f,
                180f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
        } else {
            RotateAnimation(
                180f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
        }
        rotateAnimation.duration = animationDuration
        // fillAfter holds the final angle after the animation ends. The view's rotation property
        // itself is not changed.
        rotateAnimation.fillAfter = true
        rotateAnimation.interpolator = LinearInterpolator()
        view.startAnimation(rotateAnimation)
    }
}
