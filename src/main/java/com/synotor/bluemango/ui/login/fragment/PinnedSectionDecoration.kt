/*
 * Draws section headers for a RecyclerView whose rows are grouped by ids from a Callback.
 * getItemOffsets leaves a 24dp gap above the first row of each group. onDrawOver paints the header
 * into that gap and keeps it pinned at the top while the group scrolls. A header is pushed up when
 * its group's last visible row leaves. Rows with a negative group id get no header. Any other row
 * that does not start a group gets an inset divider line along its top edge.
 */
package com.synotor.bluemango.ui.login.fragment

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synotor.bluemango.android.R
import com.synotor.bluemango.util.UiUtil
import kotlin.math.max

class PinnedSectionDecoration : RecyclerView.ItemDecoration {

    private val callback: Callback

    interface Callback {
        /**
         * Must answer for every adapter position, including the next position past a visible row.
         */
        fun getGroupId(position: Int): Long

        fun getGroupTitle(position: Int): String
    }

    constructor(callback: Callback) : super() {
        this.callback = callback
    }

    private val backgroundPaint = Paint().apply {
        color = UiUtil.getColorCompat(R.color.color_login_choose_way_bg)
    }

    private val headerHeight = UiUtil.dpToPx(24f).toInt()

    private val fontMetrics = Paint.FontMetrics()

    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = UiUtil.dpToPx(12f)
        color = UiUtil.getColorCompat(R.color.all_general_text)
        getFontMetrics(fontMetrics)
    }

    private val dividerPaint = Paint().apply {
        isAntiAlias = true
        color = UiUtil.getColorCompat(R.color.all_divide)
        strokeWidth = UiUtil.dpToPx(1f)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // A negative id leaves the offset at the zero set by super, so that row has no header gap.
        if (callback.getGroupId(position) < 0) {
            return
        }
        if (position == 0 || isGroupStart(position)) {
            outRect.top = headerHeight
        } else {
            outRect.top = 0
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // The adapter's item count is used only to check whether a following position exists.
        val count = state.itemCount
        val childCount = parent.childCount
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        // this prevent same groupId block from duplicate rendering
        var preGroupId: Long = -1
        // Children are walked in layout order, so the first visible row of a group draws that
        // group's header.
        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val adapterPosition = parent.getChildAdapterPosition(view)
            val groupId = callback.getGroupId(adapterPosition)
            // Only the first visible child of each group draws a header. Later rows of the same
            // group, and rows with negative ids, fall through to the divider branch.
            if (groupId >= 0 && groupId != preGroupId) {
                val groupTitle = callback.getGroupTitle(adapterPosition).uppercase()
                if (!TextUtils.isEmpty(groupTitle)) {
                    val viewBottom = view.bottom
                    // Clamps so the header does not fly off screen unknowingly
                    var headerBottom: Int = max(headerHeight, view.top)

                    // pushes the header up when the next item starts another group
                    if (adapterPosition + 1 < count &&
                        callback.getGroupId(adapterPosition + 1) != groupId &&
                        viewBottom < headerBottom
                    ) {
                        // Continuing the example: if the group ends at this row and its bottom is
                        // 15, headerBottom becomes 15 and the header is drawn from -9 to 15.
                        headerBottom = viewBottom
                    }

                    c.drawRect(
                        left.toFloat(),
                        (headerBottom - headerHeight).toFloat(),
                        right.toFloat(),
                        headerBottom.toFloat(),
                        backgroundPaint
                    )

                    // The text starts 24dp in from the left padding, with its baseline 7dp above
                    // the header's bottom edge.
                    c.drawText(
                        groupTitle,
                        left + UiUtil.dpToPx(24f),
                        headerBottom - UiUtil.dpToPx(7f),
                        textPaint
                    )
                }
            } else {
                // The line is inset 24dp from each side and sits on the row's top edge.
                c.drawLine(
                    (left + UiUtil.dpToPx(24f)).toFloat(),
                    view.top.toFloat(),
                    right - UiUtil.dpToPx(24f),
                    view.top.toFloat(),
                    dividerPaint
                )
            }
            preGroupId = groupId
        }

    }

    /**
     * Position 0 always starts a group; any other row starts one when its id differs from the row
     * before it.
     */
    private fun isGroupStart(position: Int): Boolean {
        if (position == 0) {
            return true
        }
        return callback.getGroupId(position - 1) != callback.getGroupId(position)
    }

}
