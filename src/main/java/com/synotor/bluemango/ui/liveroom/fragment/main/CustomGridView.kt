/*
 * Lays out video-chat participant tiles in a grid sized from a RoomState and scrolls that grid
 * vertically by touch. updatePayload picks the column and row counts from the participant count,
 * recomputes the tile size, adds or removes children to match, and binds each GridItemView.
 * onMeasure and onLayout place tiles only while layoutEnabled is true. gridItemViews is a pool of
 * tiles kept index-aligned with the children, and relayoutItems lets later layout passes skip
 * tiles whose width has not changed. dispatchTouchEvent scrolls the content itself with scrollBy,
 * clamped at the top and bottom, and sends children a cancel during vertical drags so a drag does
 * not end as a tile click.
 */
package com.synotor.bluemango.ui.liveroom.fragment.main

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Scroller
import androidx.core.view.children
import app.logging.Logger
import com.synotor.bluemango.ui.liveroom.business.RoomState
import com.synotor.bluemango.ui.liveroom.fragment.BaseChatFragment
import com.synotor.bluemango.ui.liveroom.model.UserData
import kotlin.math.abs
import kotlin.math.ceil

class CustomGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * Tile size in pixels, set by updateItemSize. It feeds the new layout params, the rects from
     * computeItemRect and the measured height.
     */
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0
    /**
     * View-relative y of the previous touch event; each move scrolls by the difference from it.
     */
    private var lastTouchY: Int = 0
    private var touchDownScrollY: Int = 0
    /**
     * Gates onMeasure, onLayout and updateItemsData. While false, measuring falls back to
     * ViewGroup defaults and no tile is positioned.
     */
    private var layoutEnabled: Boolean = false
    private var itemClickListener: ItemClickListener? = null

    private var toolbarHeightCallback: ToolbarHeightCallback? = null

    /**
     * Cleared once a gesture moves 51 px or more on either axis; on ACTION_UP a cleared flag
     * suppresses the click.
     */
    private var isTapCandidate: Boolean = false
    private var touchDownRawX: Float = 0f
    private var touchDownRawY: Float = 0f

    /**
     * Last payload given to updatePayload, reused by changeOrientation and setVolumeByUserId.
     */
    private var videoChatPayload: RoomState? = null

    var userDataList: ArrayList<UserData> = ArrayList()

    /**
     * Pool of tiles indexed by grid position; updatePayload trims it back to childCount so pool
     * index i is child i.
     */
    private var gridItemViews: ArrayList<GridItemView> = ArrayList()
    private var rowCount: Int = 1
    private var columnCount: Int = 2
    var orientation: Int = Configuration.ORIENTATION_PORTRAIT

    companion object {
    }

    fun setLayoutEnabled(enable: Boolean) {
        layoutEnabled = enable
        updateItemsData()
    }

    /**
     * Grid shape by count: 2 users give 1 column and 2 rows; 5 give 2 columns and ceil(2.5) = 3
     * rows; 8 give 3 columns and ceil(8/3) = 3 rows.
     */
    fun updatePayload(payload: RoomState) {
        if (payload.userDataList.size <= 6) {
            if (payload.userDataList.size == 2) {
                columnCount = 1
                rowCount = 2
            } else {
                columnCount = 2
                rowCount = ceil(payload.userDataList.size / 2.0).toInt()
            }
        } else {
            columnCount = 3
            rowCount = ceil(payload.userDataList.size / 3.0).toInt()
        }
        // An empty list yields ceil(0) = 0 rows, clamped so the measured height is still one tile.
        if (rowCount < 1) rowCount = 1
        updateItemSize(payload)
        if (userDataList.isEmpty() || gridItemViews.isEmpty()) {
            addViewsFrom(payload, 0)
        } else if (payload.userDataList.size < childCount) {
            removeViews(payload.userDataList.size, childCount - payload.userDataList.size)
        } else {
            // Growing appends children for the new indices, reusing pooled tiles where the pool
            // already has them.
            val offset = childCount
            if (payload.userDataList.size > offset) {
                addViewsFrom(payload, offset)
            }
        }
        userDataList = payload.userDataList
        videoChatPayload = payload
        // Relies on the pool holding a tile for every participant index.
        for (i in userDataList.indices) {
            val itemView = gridItemViews[i]
            val userData = userDataList[i]
            itemView.bind(payload, userData)
            itemView.setSize(itemWidth, itemHeight)
            itemView.update()
        }
        if (gridItemViews.size > childCount) {
            gridItemViews.subList(childCount, gridItemViews.size).clear()
        }
    }

    /**
     * Refreshes the given tile and always tile 0 as well; index must be within the pool.
     */
    fun refreshItemAt(index: Int) {
        gridItemViews[index].refreshAll()
        gridItemViews[0].refreshAll()
    }

    /**
     * Portrait with up to 2 users: long side 2000 gives height 1000 and width 710. Otherwise short
     * side 1080 over 2 columns gives width 540 and height 540 / 0.71 = 760. Landscape derives
     * height as width * 0.71.
     */
    private fun updateItemSize(info: RoomState?) {
        if (isPortrait()) {
            if (info != null && info.userDataList.size <= 2) {
                itemHeight = BaseChatFragment.screenLongSide() / 2
                itemWidth = (itemHeight * 0.71f).toInt()
            } else {
                itemWidth = BaseChatFragment.screenShortSide() / columnCount
                itemHeight = (itemWidth / 0.71f).toInt()
            }
        } else {
            itemWidth = if (info != null && info.userDataList.size <= 2) {
                BaseChatFragment.screenLongSide() / 2
            } else {
                BaseChatFragment.screenLongSide() / columnCount
            }
            itemHeight = (itemWidth * 0.71f).toInt()
        }
        // A new size invalidates the skip set, so the next onLayout positions every tile again.
        relayoutItems.clear()
    }

    /**
     * Passing -1 as `to` makes addView append at the end.
     */
    private fun addViewAt(index : Int, to: Int) {
        val itemView = obtainGridItemView(index)
        val lp = generateDefaultLayoutParams()
        lp.width = itemWidth
        lp.height = itemHeight
        addView(itemView, to, lp)
    }

    private fun addViewsFrom(payload: RoomState, from: Int) {
        Logger.log("addViewAndSetItemLayoutParams, start = $from, payload = ${payload.describe()}")
        for (index in from until payload.userDataList.size) {
            addViewAt(index, -1)
        }
    }

    /**
     * Returns null for an index past the children or a child that is not a GridItemView.
     */
    private fun getGridItemAt(index : Int): GridItemView? {
        if (index >= childCount) return null
        val view = getChildAt(index)
        return if (view is GridItemView) {
            view
        } else {
            null
        }
    }

    /**
     * Reuses the pooled tile at forIndex after resetViews. Otherwise it creates a tile with the
     * current listener, so setItemClickListener must run before tiles are created for them to
     * receive it.
     */
    private fun obtainGridItemView(forIndex: Int): GridItemView {
        if (forIndex < gridItemViews.size) {
            return gridItemViews[forIndex].apply {
                resetViews()
            }
        }
        val view = GridItemView(context, listener = itemClickListener)
        gridItemViews.add(view)
        return view
    }

    private fun computeItemRect(index : Int, childCount: Int): Rect {
        val left: Int
        val top: Int
        val right: Int
        val bottom: Int
        // With up to 2 children, portrait stacks the tiles horizontally centered (top = index *
        // itemHeight), and landscape places them side by side, vertically centered.
        if (childCount <= 2) {
            left = if (isPortrait()) {
                (BaseChatFragment.screenShortSide() - itemWidth) / 2
            } else itemWidth * index
            top = if (isPortrait()) index * itemHeight
            else (BaseChatFragment.screenShortSide() - itemHeight) / 2
            right = left + itemWidth
            bottom = top + itemHeight
            return Rect(left, top, right, bottom)
        }
        // Example with 3 columns: index 4 gives row 1, column 1, so left = itemWidth and top =
        // itemHeight.
        val row = index / columnCount
        val column = index % columnCount

        //三个时第三个居中
        left = if (childCount == 3 && index == 2) {
            if (isPortrait()) {
                (BaseChatFragment.screenShortSide() - itemWidth) / 2
            } else {
                (BaseChatFragment.screenLongSide() - itemWidth) / 2
            }
        } else {
            // Other tiles sit at column * itemWidth with no centering, so a row narrower than the
            // screen leaves its spare space on the right.
            itemWidth * column
        }
        top = row * itemHeight
        right = left + itemWidth
        bottom = top + itemHeight
        return Rect(left, top, right, bottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (layoutEnabled) {
            // When every pooled tile is recorded as already placed, positioning is skipped and
            // only refresh runs.
            val allChildLayout = relayoutItems.size == gridItemViews.size
            var index = 0
            for (view in children) {
                // Every child must be a GridItemView; the unchecked cast throws otherwise.
                val itemView = view as GridItemView
                if (!allChildLayout) {
                    val rect = computeItemRect(index, childCount)
                    val oldWidth = itemView.width
                    view.layout(rect.left, rect.top, rect.right, rect.bottom)
                    val newWidth = rect.right - rect.left
                    // A tile is recorded only on a pass without size change where its width stayed
                    // the same.
                    if (!changed && newWidth == oldWidth) {
                        relayoutItems.add(itemView)
                    }
                } else {
                    Logger.log("CustomGridView onLayout, all children layout")
                }
                // Tiles past the participant list are laid out but not refreshed.
                if (index < userDataList.size) {
                    itemView.refresh()
                }
                index++
            }
        }
    }

    private fun isPortrait() = orientation == Configuration.ORIENTATION_PORTRAIT

    /**
     * Pushes the current tile size into every child tile.
     */
    private fun applyItemSize() {
        for (i in 0 until childCount) {
            getGridItemAt(i)?.setSize(itemWidth, itemHeight)
        }
    }

    /**
     * Only pooled tiles that have a participant are updated.
     */
    private fun updateItemsData() {
        if (layoutEnabled) {
            for (i in gridItemViews.indices) {
                val itemView = gridItemViews[i]
                if (i < userDataList.size) {
                    itemView.update()
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!layoutEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Height covers all rows, for example 3 rows of 760 = 2280. This can exceed the screen,
        // and the touch scrolling moves over that range.
        var height: Int = itemHeight * rowCount
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && childCount <= 2) {
            height = BaseChatFragment.screenShortSide()
        }
        for (i in 0 until childCount) {
            // Children are measured with the parent's specs; their actual size comes from setSize
            // and the layout rects.
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec)
        }
        setMeasuredDimension(width, height)
    }

    /**
     * computeScroll follows this scroller, and a move aborts any running animation.
     */
    private val scroller: Scroller = Scroller(context)

    //computeScrollOffset()会重新判断scroller是否已经停止了滑动，没有，则返回true，并把当前的x,y以及
    //其他信息都设置为新的值
    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.currY)
            postInvalidate()
        }
    }

    /**
     * Tiles already placed at their current width since the last size change.
     */
    private val relayoutItems: MutableSet<GridItemView> = mutableSetOf()

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val y = event.y.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = y
                touchDownScrollY = scrollY
                touchDownRawX = event.rawX
                touchDownRawY = event.rawY
                isTapCandidate = true
            }
            MotionEvent.ACTION_MOVE -> {
                // Distances are measured from the down point in raw screen coordinates.
                val deltaYPlusTopToolBar = abs(touchDownRawY - event.rawY)
                val deltaXPlusTopToolBar = abs(touchDownRawX - event.rawX)
                var disallowed = false
                if (deltaXPlusTopToolBar >= 51f || deltaYPlusTopToolBar >= 51f) isTapCandidate = false
                // For a small, horizontal-dominant move, the parent may intercept again once the
                // horizontal distance reaches 51 px. Any vertical-dominant move, or one of 51 px
                // vertically, blocks parent interception.
                if (deltaYPlusTopToolBar < 51f && deltaYPlusTopToolBar <= deltaXPlusTopToolBar) {
                    if (deltaXPlusTopToolBar >= 51f && deltaXPlusTopToolBar > deltaYPlusTopToolBar) {
                        requestDisallowInterceptTouchEvent(false)
                    }
                } else {
                    requestDisallowInterceptTouchEvent(true)
                    disallowed = true
                }
                if (!scroller.isFinished) {
                    scroller.abortAnimation()
                }
                // Positive sy means the finger moved up and the content scrolls down. From scrollY
                // 30 with sy -50, the clamp below gives sy -30 and lands at 0.
                var sy = lastTouchY - y
                //不能滑过顶部
                if (scrollY <= 0 && sy < 0) {
                    sy = 0
                } else if (scrollY > 0 && sy < 0 && scrollY + sy < 0) {
                    sy = -scrollY
                }
                // Viewport height is the screen's long side in portrait and its short side in
                // landscape.
                val viewSizeV = if (isPortrait()) {
                    BaseChatFragment.screenLongSide()
                } else {
                    BaseChatFragment.screenShortSide()
                }

                // Toolbar height extends the bottom limit so the last row can scroll clear of the
                // toolbars.
                val toolbarsHeight = if (toolbarHeightCallback != null) toolbarHeightCallback!!.getToolbarHeight() else 0

                //到达底部后不再向上滑动
                if (scrollY > this.height - viewSizeV +
                    BaseChatFragment.bottomExtraHeight() + toolbarsHeight && sy > 0
                ) {
                    sy = 0
                }
                // The bottom check tests scrollY before adding sy, so one move can pass the limit.
                // With height 2280, viewport 2000 and no extras, scrollY 270 plus sy 50 reaches
                // 320; later upward moves are then zeroed.
                scrollBy(0, sy)
                lastTouchY = y
                // During a vertical drag the move is consumed and children get a cancel instead.
                if (disallowed) {
                    cancelChildTouch(event)
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                // Once the finger has moved past the 51 px limit, the UP is consumed and children
                // get a cancel instead, so no item click fires.
                if (!isTapCandidate) {
                    cancelChildTouch(event)
                    return true
                }
            }
            else -> Unit
        }
        // Down events, allowed moves and taps reach the children normally.
        return super.dispatchTouchEvent(event)
    }

    /**
     * Sends a copy of the event with its action set to ACTION_CANCEL through the plain ViewGroup
     * dispatch, which skips the scroll handling above, then recycles the copy.
     */
    private fun cancelChildTouch(event: MotionEvent) {
        val cancel = MotionEvent.obtain(event)
        cancel.action = MotionEvent.ACTION_CANCEL
        super.dispatchTouchEvent(cancel)
        cancel.recycle()
    }

    fun refreshItems() {
        updateItemsData()
    }

    override fun requestLayout() {
        super.requestLayout()
    }

    /**
     * Resizes the tiles from the last payload. In portrait it clamps the scroll using the height
     * from before relayout: with height 2280, screen 2000 and scrollY 500, the 1780 px remaining
     * is less than a screen, so it scrolls to 280. Landscape keeps scrollY.
     */
    fun changeOrientation(toOrientation: Int) {
        orientation = toOrientation
        updateItemSize(videoChatPayload)
        applyItemSize()
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (height < BaseChatFragment.screenLongSide()) {
                scrollTo(0, 0)
            } else {
                //剩余高度不足一屏时滚动到底部
                if (height - scrollY < BaseChatFragment.screenLongSide()) {
                    scrollTo(0, height - BaseChatFragment.screenLongSide())
                }
            }
        }
        Logger.log("CustomGridView orientationChanged to $toOrientation, requestLayout")
        requestLayout()
    }

    /**
     * An empty userId targets tile 0 for the host and tile 1 otherwise. A non-empty userId sets
     * the network level on every tile whose user matches.
     */
    fun setVolumeByUserId(userId: String?, volume: Int) {
        if (videoChatPayload != null) {
            val videoChat = videoChatPayload!!.videoChat
            if (videoChat != null) {
                if (TextUtils.isEmpty(userId)) {
                    val view = getGridItemAt(if (videoChat.isHost) 0 else 1)
                    view?.setNetworkLevel(volume)
                } else {
                    for (i in 0 until childCount) {
                        val itemView = getGridItemAt(i)
                        if (itemView != null && userId == itemView.userData.userId) {
                            itemView.setNetworkLevel(volume)
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the selected id into each tile's payload, then has the tile redraw its selection.
     */
    fun setStreamSelected(userId: String) {
        for (i in 0 until childCount) {
            val view = getGridItemAt(i)
            if (view != null) {
                view.videoChatPayload?.secondaryStreamId = userId
                view.refreshSelection()
            }
        }
    }

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    fun setToolbarHeightCallback(callback: ToolbarHeightCallback) {
        toolbarHeightCallback = callback
    }

    /**
     * Unlike setLayoutEnabled, it refreshes every child tile fully and does not limit the refresh
     * to bound participants.
     */
    fun enableLayout() {
        layoutEnabled = true
        for (i in 0 until childCount) {
            getGridItemAt(i)?.refreshAll()
        }
    }

    fun disableLayout() {
        layoutEnabled = false
    }

    /**
     * Stops playback on every tile whose user id matches.
     */
    fun resetStream(userId: String) {
        for (i in 0 until childCount) {
            val view = getGridItemAt(i)
            if (view != null && userId == view.userData.userId) {
                view.stopPlaying()
            }
        }
    }

    /**
     * The stream id is compared against each tile's user id, and every match gets the volume.
     */
    fun setVolumeByStreamId(streamId: String, volume: Int) {
        for (i in 0 until childCount) {
            val view = getGridItemAt(i) ?: continue
            if (streamId == view.userData.userId) {
                view.setVolume(volume)
            }
        }
    }

    /**
     * Handed to each tile when the tile is created.
     */
    interface ItemClickListener {
        fun onItemClick(userData: UserData)

        fun onItemLongClick(userData: UserData)
    }

    /**
     * Queried on every move to extend the bottom scroll limit.
     */
    interface ToolbarHeightCallback {
        fun getToolbarHeight(): Int
    }

}
