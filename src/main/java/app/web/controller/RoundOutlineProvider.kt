/*
 * Reads the view's current size on each call. Example: a 100 x 60 view with inset 4 gets the
 * rectangle from 4, 4 to 96, 56.
 */
package app.web.controller

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips a view to a rounded rectangle: inset px in from each edge, corners of radius px.
 */
class RoundOutlineProvider(private val inset: Int, private val radius: Float) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(inset, inset, view.width - inset, view.height - inset, radius)
    }
}
