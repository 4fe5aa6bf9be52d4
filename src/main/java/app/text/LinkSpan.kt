/*
 * Styles a clickable text span with a color resource and an optional underline, and forwards
 * clicks to a listener. A null listener makes clicks do nothing.
 */
package app.text

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorRes

class LinkSpan(
    private val context: Context,
    @ColorRes private val color: Int,
    private val underlined: Boolean,
    private val listener: View.OnClickListener?
) : ClickableSpan() {

    override fun onClick(widget: View) {
        listener?.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Resolved against the context on each redraw, this overrides the link color set by super.
        ds.color = context.getColor(color)
        ds.isUnderlineText = underlined
    }

    companion object
}
