/*
 * Shows the live room's grid of participant streams and keeps it in step with room events that
 * arrive through the inherited chat-fragment callbacks. The view is inflated in onCreateView,
 * bound to the decorator in onViewCreated and wired in onViewReady, which must run before any
 * callback touches the lateinit gridView. Each callback calls the superclass first, then reads
 * shared inherited state such as isHandsUpEnabled, roomState and videoChat to choose how the grid
 * refreshes. A touch listener on the root view turns drags into clamped vertical grid scrolls and
 * short presses into toolbar toggles. onPause and onResume switch the grid layout off and on
 * through isHandsUpEnabled.
 */
package com.synotor.bluemango.ui.liveroom.fragment.main

import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.logging.Logger
import com.synotor.bluemango.databinding.FragmentMainChatBinding
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.business.BaseChatDecorator
import com.synotor.bluemango.ui.liveroom.business.RoomState
import com.synotor.bluemango.ui.liveroom.fragment.BaseChatFragment
import com.synotor.bluemango.ui.liveroom.model.UserData
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import kotlin.math.abs
import viewutil.GridHeightHelper

class MainChatFragment : BaseChatFragment(), View.OnTouchListener {
    /**
     * Raw screen coordinates of ACTION_DOWN, used with startY to measure the total drag distance
     * of the gesture.
     */
    private var startX = 0f
    /**
     * True from ACTION_DOWN until either axis moves 51 or more from the start; while still true,
     * ACTION_UP counts as a tap.
     */
    private var isTapPending = false
    /**
     * View-relative y of the previous event, so each ACTION_MOVE scrolls only by the step since
     * the last event, not since the press.
     */
    private var lastY = 0
    private var startY = 0f

    private lateinit var gridView: CustomGridView

    private lateinit var binding: FragmentMainChatBinding

    companion object {
        fun newInstance(videoChat: VideoChat, videoChatDecorator: BaseChatDecorator): MainChatFragment {
            val fragment = MainChatFragment()
            fragment.initArguments(videoChat, videoChatDecorator)
            return fragment
        }
    }

    /**
     * Hosts reapply the grid's layout flag from isHandsUpEnabled; every other user has the grid
     * select the stream of userId.
     */
    override fun onTextMessage(userId: String) {
        super.onTextMessage(userId)
        if (videoChat.isHost) {
            gridView.setLayoutEnabled(isHandsUpEnabled)
        } else {
            gridView.setStreamSelected(userId)
        }
    }

    /**
     * Deferred through post, so the toolbar height is read on a later pass of the main loop rather
     * than inside onViewReady.
     */
    private fun postToolbarHeight() {
        gridView.post {
            applyToolbarHeight()
        }
    }

    override fun onRoomClosed() {
        super.onRoomClosed()
        // Refreshes only while the grid is active; after onPause clears the flag, the grid is left
        // as it is.
        if (isHandsUpEnabled) {
            gridView.refreshItems()
        }
    }

    override fun getFragmentTag() = "MainChatFragment"

    override fun onLoadStarted() {
        super.onLoadStarted()
        updateToolbarTitle()
        gridView.refreshItems()
    }

    override fun setResolutionMode(mode: Int) {
        super.setResolutionMode(mode)
        // The toolbar is rebuilt only while active, but the grid gets the new mode in every case.
        if (isHandsUpEnabled) {
            initToolbar()
        }
        gridView.changeOrientation(mode)
    }

    override fun onStreamAdded(videoChatPayload: RoomState) {
        super.onStreamAdded(videoChatPayload)
        if (isHandsUpEnabled) {
            updateToolbarTitle()
        }
        (activity as LiveRoomActivity).updateMuteState(videoChatPayload.isPartnerMode)
        gridView.refreshItems()
    }

    override fun onVolumeChanged(volumeValue: Int) {
        super.onVolumeChanged(volumeValue)
        gridView.refreshItemAt(volumeValue)
    }

    override fun onViewReady(view: View) {
        // gridView is assigned first because every later call here and in the room callbacks
        // dereferences it.
        gridView = binding.gridViewMainChat
        gridView.orientation = resolutionMode
        postToolbarHeight()
        updateHandsUpTab()
        initToolbar()
        gridView.setItemClickListener(object : CustomGridView.ItemClickListener {
            override fun onItemClick(userData: UserData) {
                // While the toolbar is hidden, a tap on any tile only toggles the toolbar and
                // selects no one.
                if (toolbar.root.visibility != View.VISIBLE) {
                    onToolbarTapped()
                    return
                }
                if (!userData.isOffline) {
                    // Only hosts can be in partner mode here. A host with roomState.isPartnerMode
                    // true may select their own tile; a non-host never can.
                    val isPartnerMode = videoChat.isHost && (roomState
                        .isPartnerMode || videoChat.isPartnerMonitor)
                    if (videoChat.currentUserAgoraId != userData.userId || isPartnerMode) {
                        // A non-host passes a user on only if that id is in roomState.streamSet;
                        // hosts pass on any online user.
                        if (videoChat.isHost || roomState.streamSet.contains(userData.userId)) {
                            baseChatDecorator.updateUserData(userData)
                        }
                    }
                }
            }

            override fun onItemLongClick(userData: UserData) {
                if (videoChat.isHost) {
                    // Set focus only when there are more than 2 users and partner mode is off
                    if (roomState.userDataList.size > 2 && !roomState
                            .isPartnerMode
                    ) {
                        // Both ids are set to the pressed user before selectTargetUser runs, and
                        // the grid refreshes afterwards. With two users or fewer, or in partner
                        // mode, a long press does nothing.
                        roomState.secondaryStreamId = userData.userId
                        roomState.pinnedStreamId = userData.userId
                        selectTargetUser()
                        Logger.info("onItemDoubleClick, set focus to ${roomState.pinnedStreamId}")

                        gridView.refreshItems()
                    }
                }
            }
        })

        gridView.setToolbarHeightCallback(object : CustomGridView.ToolbarHeightCallback {
            override fun getToolbarHeight(): Int {
                // A hidden toolbar reports 0, so the grid can use the full height.
                return if (toolbar.root.visibility == View.VISIBLE
                ) toolbar.root.height else 0
            }
        })

        // The root must be clickable to keep receiving the gesture after ACTION_DOWN, so onTouch
        // sees the MOVE and UP events.
        view.isClickable = true
        view.isFocusable = true
        view.setOnTouchListener(this)
        (activity as LiveRoomActivity).bottomContainer.visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMainChatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        baseChatDecorator.unregisterMainObserver(this)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag is what lets refreshGridLayout run its setup again from onResume.
        isHandsUpEnabled = false
        gridView.disableLayout()
    }

    override fun onResume() {
        super.onResume()
        refreshGridLayout()
        tvSetFocus.visibility = View.GONE
        llHandsUp.visibility = View.GONE
    }

    /**
     * Returns true for a tap on ACTION_UP and for moves where the drag is taken as vertical;
     * ACTION_DOWN returns false.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val currentY = event.y.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = currentY
                startX = event.rawX
                startY = event.rawY
                isTapPending = true
            }

            MotionEvent.ACTION_MOVE -> {
                var intercept = false
                val dy = abs(startY - event.rawY)
                val dx = abs(startX - event.rawX)

                // Example: dx 60 and dy 10 end the pending tap. dy is under 51 and not above dx,
                // so the parent may intercept again and this returns false.
                if (dx >= 51 || dy >= 51) {
                    isTapPending = false
                }

                // Any move with dy above dx, however small, stops the parent from intercepting, so
                // vertical drags stay with the grid.
                if (dy >= 51 || dy > dx) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    intercept = true
                } else if (dx >= 51 && dx > dy) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }

                // Scroll the grid vertically, clamped to its content bounds
                var deltaY = lastY - currentY
                val scrollY = gridView.scrollY

                // Upward clamp example: at scrollY 30 with deltaY -50, nextY is -20, so deltaY
                // becomes -30 and the grid stops exactly at 0.
                if (scrollY <= 0 && deltaY < 0) {
                    deltaY = 0
                } else if (scrollY > 0 && deltaY < 0) {
                    val nextY = scrollY + deltaY
                    if (nextY < 0) {
                        deltaY = 0 - scrollY
                    }
                }

                // One grid item is taken as a full screen side: the long side in portrait and the
                // short side otherwise.
                val targetItemHeight = if (resolutionMode == Configuration.ORIENTATION_PORTRAIT) {
                    screenLongSide()
                } else {
                    screenShortSide()
                }

                val toolbarHeight = if (toolbar.root.visibility == View.VISIBLE) toolbar.root.height else 0

                // Once scrollY passes the grid height minus one item plus the bottom and toolbar
                // extras, further scrolling down stops; scrolling back up still works.
                if (scrollY > gridView.height - targetItemHeight + bottomExtraHeight() + toolbarHeight && deltaY > 0) {
                    deltaY = 0
                }

                gridView.scrollBy(0, deltaY)
                // Updated even when deltaY was clamped to 0, so the next step is measured from
                // this finger position.
                lastY = currentY
                return intercept
            }

            MotionEvent.ACTION_UP -> {
                // A press that never moved 51 or more on either axis toggles the toolbar and
                // consumes the UP.
                if (isTapPending) {
                    onToolbarTapped()
                    return true
                }
            }
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseChatDecorator.bindMainView(binding.root)
    }

    fun hideGridView() {
        // Slides the grid up by the toolbar height over 400 ms, always starting from 0.
        ObjectAnimator.ofFloat(gridView, "translationY", 0f, 0f - toolbar.root.height)
            .setDuration(400).start()
    }

    override fun onStopped() {
        super.onStopped()

        // Non-hosts give the grid the new roomState. If that state makes the current user the main
        // stream and they are not a partner monitor, the mute button is updated with true.
        if (videoChat.isHost) {
            gridView.setLayoutEnabled(isHandsUpEnabled)
        } else {
            gridView.updatePayload(roomState)

            val activity = activity as LiveRoomActivity
            if (roomState.mainStreamId == videoChat.currentUserAgoraId) {
                Logger.debug("current user was selected, isPartnerMonitor = ${videoChat.isPartnerMonitor}")
                if (!videoChat.isPartnerMonitor) {
                    activity.updateMuteButton(true)
                }
            }
        }
    }

    override fun onStreamRemoved(videoChatPayload: RoomState) {
        super.onStreamRemoved(videoChatPayload)
        gridView.updatePayload(videoChatPayload)
    }

    override fun onUserLeft(streamId: String) {
        super.onUserLeft(streamId)
        gridView.resetStream(streamId)
    }

    fun refreshGridLayout() {
        // Guarded so repeated onResume calls run the setup only once. The flag is set first so
        // updateHandsUpTab and initToolbar see the active state.
        if (!isHandsUpEnabled) {
            isHandsUpEnabled = true
            updateHandsUpTab()
            gridView.enableLayout()
            initToolbar()
            gridView.requestLayout()
        }
    }

    fun showGridView() {
        // Starts from the current offset rather than from a fixed value, so it picks up smoothly
        // from a slide that is still running.
        ObjectAnimator.ofFloat(
            gridView, "translationY", gridView.translationY,
            0f
        ).setDuration(400).start()
    }

    private fun applyToolbarHeight() {
        // Called only through postToolbarHeight, after the deferred post.
        GridHeightHelper.setHeight(
            binding.gridViewMainChat,
            toolbar.root.height
        )
    }
}
