/*
 * Renders one cell of a live-room video grid: it binds a RoomState plus one participant's
 * UserData, shows that participant's local or remote video through the shared VideoChatManager,
 * and draws name and host labels, the mic icon, the focus tag, the hands-up icon and the border.
 * Call bind() before anything else, since most private methods read videoChatPayload with !!.
 * refresh() replays the video choice, refreshAll() replays the labels and overlays, and update()
 * does both. Taps go through a GestureHelper listener to the optional ItemClickListener. setSize()
 * resizes the cell and posts the inner layout until later.
 */
package com.synotor.bluemango.ui.liveroom.fragment.main

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.liveroom.engine.LiveRoomEngine
import app.liveroom.engine.VideoChatManager
import gesture.GestureHelper
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ItemTextureviewBinding
import com.synotor.bluemango.ui.liveroom.business.RoomState
import com.synotor.bluemango.ui.liveroom.model.UserData
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import com.synotor.bluemango.ui.view.NetworkView
import com.synotor.bluemango.ui.view.live.TextureViewWrapper
import com.synotor.bluemango.util.dpToPx
import com.synotor.bluemango.util.UiUtil.getColorCompat

class GridItemView @JvmOverloads constructor(
    context: Context,
    private val listener: CustomGridView.ItemClickListener? = null
) : ConstraintLayout(context) {


    /**
     * Stays null until bind(); refresh, refreshSelection and updateUserView return early while it
     * is null.
     */
    var videoChatPayload: RoomState? = null
    /**
     * Cached in bind(); setBorderColor applies the hands-up border only when this is true.
     */
    private var isPractiseHost = false
    /**
     * Cached in bind(); decides whether networkView becomes VISIBLE or GONE each time video is
     * shown.
     */
    private var isNetWorkUiOn = false
    private var isPartnerMonitor = false

    var userData: UserData = UserData()

    private val player: VideoChatManager = VideoChatManager.getInstance()
    private val binding: ItemTextureviewBinding

    private val textureViewWrapper: TextureViewWrapper
    private val bgNameView: TextView
    private val hasQuestion: ImageView
    private val focusView: HandsUpView
    private val networkView: NetworkView
    private val audioModeView: TextView

    private val gestureDetector: GestureHelper
    /**
     * Throws a NullPointerException if read before bind() has set videoChatPayload.
     */
    private val videoChat: VideoChat
        get() = videoChatPayload!!.videoChat

    init {
        binding = ItemTextureviewBinding.inflate(LayoutInflater.from(context), this, true)
        textureViewWrapper = binding.itemTextureViewWrapper
        bgNameView = binding.tvBgName
        hasQuestion = binding.ivHandsUp
        focusView = binding.tvHostHandsUp
        networkView = binding.networkView
        audioModeView = binding.tvVolume
        // Only onDown claims the event. A confirmed single tap reports onItemClick and a double
        // tap reports onItemLongClick, each with the userData current at tap time.
        gestureDetector = GestureHelper(context, object : GestureHelper.Listener {
            override fun onDown(e: MotionEvent): Boolean = true

            override fun onShowPress(e: MotionEvent?) = Unit

            override fun onSingleTapUp(e: MotionEvent?): Boolean = false

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent?) = Unit

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean = false

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                listener?.onItemClick(userData)
                return false
            }

            override fun onDoubleTap(e: MotionEvent?): Boolean {
                listener?.onItemLongClick(userData)
                return false
            }

            override fun onDoubleTapEvent(e: MotionEvent?): Boolean = false
        })
        // Called after gestureDetector is assigned, because the touch listener forwards every
        // event to it.
        setupTouch()
    }


    /**
     * In partner mode, when videoChat is neither host nor observer, a volume of 0 also shows the
     * disabled icon. For example, micEnable true with volume 0 gives ic_mic_disable there but
     * ic_mic_enable elsewhere.
     */
    private fun updateMicIcon() {
        val micIcon =
            if (videoChatPayload!!.isPartnerMode && videoChat.isHost.not() && videoChat.isObserver.not()) {
                when {
                    userData.volume == 0 || userData.micEnable.not() -> R.drawable.ic_mic_disable
                    else -> R.drawable.ic_mic_enable
                }
            } else {
                when {
                    userData.micEnable.not() -> R.drawable.ic_mic_disable
                    else -> R.drawable.ic_mic_enable
                }
            }
        binding.ivMic.setImageResource(micIcon)
    }

    /**
     * bgNameView becomes INVISIBLE rather than GONE, so it still takes up layout space; the
     * texture view is constrained to it in applyLayoutSize.
     */
    private fun showLeaveForAWhile() {
        textureViewWrapper.visibility = View.GONE
        binding.clLeaveForAWhile.visibility = View.VISIBLE
        bgNameView.visibility = View.INVISIBLE
        networkView.visibility = View.GONE
    }


    /**
     * An offline host gets the leave panel; in both cases the host tag and name are shown.
     */
    private fun showHostLabel() {
        if (userData.isOffline) {
            showLeaveForAWhile()
        } else {
            binding.clLeaveForAWhile.visibility = View.GONE
            bgNameView.visibility = View.VISIBLE
            networkView.visibility = if (isNetWorkUiOn) View.VISIBLE else View.GONE
        }

        binding.tvHost.visibility = View.VISIBLE
        binding.tvHost.text = context.getString(R.string.video_call_host)
        binding.layoutName.visibility = View.VISIBLE
        binding.tvName.text = userData.username
    }


    /**
     * If videoChat is host, it only relabels the name. Otherwise it branches on which participant
     * this cell holds: the host, the local user, or another user. Cells of users missing from
     * streamSet return before updateOverlays, so their hands-up icon keeps whatever state it had.
     */
    private fun updateUserView() {
        if (videoChatPayload == null) return
        bgNameView.text = userData.username
        // The border is first set against secondaryStreamId. refreshAll later calls
        // refreshSelection, which sets it again against pinnedStreamId.
        setBgNameSelected(userData.userId == videoChatPayload!!.secondaryStreamId)
        if (videoChat.isHost) {
            binding.tvHost.visibility = View.GONE
            if (userData.userId == videoChat.currentUserAgoraId) {
                binding.tvName.text =
                    "${context.getString(R.string.my_tabBar)} - ${context.getString(R.string.video_call_host)}"
            } else {
                binding.tvName.text = userData.username
            }
        } else {
            when (userData.userId) {
                videoChat.hostUserId -> {
                    showHostLabel()
                }
                videoChat.currentUserAgoraId -> {
                    binding.tvHost.visibility = View.GONE
                    binding.layoutName.visibility = View.VISIBLE
                    binding.tvName.text = context.getString(R.string.my_tabBar)
                }
                else -> {
                    // A long host id is matched by its first 36 characters
                    if (videoChat.hostUserId.length > 36 && userData.userId.contains(
                            videoChat.hostUserId.substring(
                                0,
                                36
                            )
                        )
                    ) {
                        // A prefix match counts as the host, so it gets the host label and
                        // overlays, and the streamSet check below is skipped.
                        showHostLabel()

                        updateOverlays()
                        return
                    }

                    // Only users in streamSet keep a visible name. Others have their video, name
                    // and focus tag hidden.
                    if (videoChatPayload!!.streamSet.contains(userData.userId)) {
                        binding.tvHost.visibility = View.GONE
                        binding.layoutName.visibility = View.VISIBLE
                        binding.tvName.text = userData.username

                    } else {
                        binding.tvHost.visibility = View.GONE
                        textureViewWrapper.visibility = View.GONE
                        binding.layoutName.visibility = View.GONE
                        binding.tvFocus.visibility = View.GONE

                        return
                    }

                }
            }
        }
        updateOverlays()
    }


    /**
     * Hides the icon 10000 ms (10 s) after the call. The icon shows again on the next
     * updateOverlays while handsUp is still true.
     */
    private fun scheduleHandsUpHide() {
        hasQuestion.postDelayed({
            hideHandsUpIcon()
        }, 10000)
    }

    private fun hideHandsUpIcon() {
        hasQuestion.visibility = View.GONE
    }

    /**
     * Only a viewer who is not host gets the automatic hide.
     */
    private fun updateHandsUp() {
        if (userData.handsUp && !videoChat.isHost) {
            scheduleHandsUpHide()
        }
    }

    private fun showSelfVideo() {
        textureViewWrapper.visibility = View.VISIBLE
        networkView.visibility = if (isNetWorkUiOn) View.VISIBLE else View.GONE
        audioModeView.visibility = View.GONE
        renderTexture()
    }

    /**
     * Renders only once the wrapper has a non-zero laid-out size; before layout, nothing is
     * attached until a later refresh. destroy() runs before the texture is attached.
     */
    private fun renderTexture() {
        if (textureViewWrapper.width > 0 && textureViewWrapper.height > 0) {
            player.destroy()
            player.setRemoteTextureView(textureViewWrapper.textureView)
        }
    }

    /**
     * Leaves every view unchanged for a user who is absent from streamSet or offline.
     */
    private fun showRemoteVideo() {
        if (videoChatPayload!!.streamSet.contains(userData.userId).not() || userData.isOffline)
            return

        // For a host monitoring partners, the volume label is shown and seeded only while it is
        // not yet visible. Later values arrive through setVolume.
        if (videoChat.isHost && videoChat.isPartnerMonitor && audioModeView.visibility != View.VISIBLE) {
            audioModeView.visibility = View.VISIBLE
            audioModeView.text = userData.volume.toString()
        }

        textureViewWrapper.visibility = View.VISIBLE
        networkView.visibility = if (isNetWorkUiOn) View.VISIBLE else View.GONE

        startPlayback()
    }

    /**
     * Sends the same texture to both startRemoteView and setRemoteView. The user named by
     * isCurrentStream is switched to HostRole; any other user is passed to setUserId.
     */
    private fun startPlayback() {
        player.startRemoteView(userData.userId, textureViewWrapper.textureView)
        player.setRemoteView(userData.userId, textureViewWrapper.textureView)

        if (videoChatPayload!!.isCurrentStream(userData.userId)) {
            player.switchRole(LiveRoomEngine.RoomRole.HostRole, userData.userId)
        } else {
            player.setUserId(userData.userId)
        }
    }


    /**
     * Precedence: selected, then hands-up, then unselected. A hands-up style is still dropped in
     * setBorderColor unless isPractiseHost.
     */
    private fun setBgNameSelected(selected: Boolean) {
        if (selected) {
            setBorderColor(BorderStyle.SelectedBorderStyle)
        } else {
            if (userData.handsUp) {
                setBorderColor(BorderStyle.HandsUpBorderStyle)
            } else {
                setBorderColor(BorderStyle.UnselectedBorderStyle)
            }
        }
    }

    /**
     * An ignored hands-up request leaves the previous background in place. Otherwise a new
     * rectangle is drawn with a stroke of borderWidth and the style's fill.
     */
    private fun setBorderColor(style: BorderStyle) {
        if (style == BorderStyle.HandsUpBorderStyle && isPractiseHost.not()) return
        Logger.logger.debug("set ${userData.username} with border: ${style.javaClass.simpleName}")

        bgNameView.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(borderWidth, getColorCompat(style.strokeColorRes))
            setColor(getColorCompat(style.fillColorRes))
        }
    }


    /**
     * The focus tag marks the main-stream user outside partner mode, except on the host's cell.
     * For example, a host who is mainStreamId still gets GONE.
     */
    private fun updateFocusView() {
        val ifCurrentHost = userData.userId == videoChat.hostUserId
        val isSpeaker = when {
            ifCurrentHost -> false
            else -> {
                videoChatPayload!!.mainStreamId == userData.userId && !videoChatPayload!!.isPartnerMode
            }
        }

        binding.tvFocus.visibility = if (isSpeaker) View.VISIBLE else View.GONE
    }

    /**
     * The texture is inset by the border on every side. With a border of 3 px, a 200×150 cell gets
     * a 194×144 texture.
     */
    private fun applyLayoutSize(itemWidth: Int, itemHeight: Int) {
        val borderWidth = dpToPx(1.5f).toInt()

        bgNameView.layoutParams = bgNameView.layoutParams.apply {
            this.width = itemWidth
            this.height = itemHeight
        }

        // Re-applies the border drawable after the background view changes size.
        refreshSelection()

        // New params are constrained to tvBgName on all four edges, so the video sits inside the
        // drawn stroke.
        textureViewWrapper.layoutParams = ConstraintLayout.LayoutParams(
            itemWidth - (borderWidth * 2),
            itemHeight - (borderWidth * 2)
        ).apply {
            marginStart = borderWidth
            topMargin = borderWidth
            marginEnd = borderWidth
            bottomMargin = borderWidth
            startToStart = R.id.tvBgName
            topToTop = R.id.tvBgName
            endToEnd = R.id.tvBgName
            bottomToBottom = R.id.tvBgName
        }

        binding.clLeaveForAWhile.also { offlineView ->
            offlineView.layoutParams = offlineView.layoutParams.apply {
                this.width = itemWidth
                this.height = itemHeight
            }
        }
    }

    /**
     * For a host viewer, the host's own cell shows the size of userIds on focusView, but only when
     * that size is above 0. The hands-up border is skipped for pinned or secondary streams, whose
     * selection border takes priority.
     */
    private fun updateOverlays() {
        if (videoChat.isHost) {
            val count = videoChatPayload!!.userIds.size
            if (userData.userId == videoChat.hostUserId && count > 0) {
                focusView.visibility = View.VISIBLE
                focusView.setCount(count.toString())
            } else {
                focusView.visibility = View.GONE
            }
        }
        hasQuestion.visibility = if (userData.handsUp) View.VISIBLE else View.GONE
        if (userData.handsUp && userData.userId != videoChatPayload!!.pinnedStreamId && userData.userId != videoChatPayload!!.secondaryStreamId) {
            setBorderColor(BorderStyle.HandsUpBorderStyle)
        }
        updateHandsUp()
    }

    private fun setupTouch() {
        setOnTouchListener { _, event -> onTouchForward(event) }
    }

    /**
     * The detector's return value decides whether the touch counts as consumed.
     */
    private fun onTouchForward(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * The pinned stream gets the selected border; every other cell falls back to hands-up or
     * unselected.
     */
    fun refreshSelection() {
        if (videoChatPayload == null) return
        setBgNameSelected(userData.userId == videoChatPayload!!.pinnedStreamId)
    }

    /**
     * Stores the state, caches the flags, then starts video. Labels and overlays wait for
     * refreshAll() or update().
     */
    fun bind(videoChatPayload: RoomState, userData: UserData) {
        this.videoChatPayload = videoChatPayload
        this.userData = userData
        this.isPractiseHost = videoChat.isPracticeRoom() && videoChat.isHost
        this.isNetWorkUiOn = videoChat.uiConfig.isNetWorkUiOn
        this.isPartnerMonitor = videoChat.isPartnerMonitor

        if (userData.userId == videoChat.currentUserAgoraId) {
            showSelfVideo()
        } else {
            showRemoteVideo()
        }
    }

    /**
     * Repeats bind's video choice against the stored state, without re-reading the cached flags.
     */
    fun refresh() {
        if (videoChatPayload == null) return
        if (userData.userId == videoChat.currentUserAgoraId) {
            showSelfVideo()
        } else {
            showRemoteVideo()
        }
    }

    fun setNetworkLevel(level: Int) = networkView.setNetwork(level)

    /**
     * Only hides the network indicator; the player is not called.
     */
    fun stopPlaying() {
        networkView.visibility = View.GONE
        Logger.logger.debug("current stop play")
    }

    /**
     * Values outside 0..150 are ignored. For example, 151 leaves the previous text.
     */
    fun setVolume(volume: Int) {
        if (volume in 0..150) {
            Logger.logger.info("set current user volume ${volume}")
            audioModeView.text = volume.toString()
        }
    }


    /**
     * Video is refreshed first, then labels, overlays and the border.
     */
    fun update() {
        refresh()
        refreshAll()
    }

    fun refreshAll() {
        updateUserView()
        updateFocusView()
        updateMicIcon()
        refreshSelection()
    }

    /**
     * Clears texts, hides networkView and resets the volume text to "100"; other visibilities are
     * left as they are.
     */
    fun resetViews() {
        binding.tvName.text = ""
        binding.tvBgName.text = ""
        binding.networkView.visibility = View.GONE
        binding.tvVolume.text = "100"
    }


    /**
     * Needs layoutParams to be set already, so the view must be attached to a parent. The inner
     * sizing is posted so it runs after the current message.
     */
    fun setSize(itemWidth: Int, itemHeight: Int) {
        layoutParams.width = itemWidth
        layoutParams.height = itemHeight
        this.layoutParams = layoutParams

        textureViewWrapper.post {
            applyLayoutSize(itemWidth, itemHeight)
        }
    }


    /**
     * Each style pairs a fill color resource with a stroke color resource.
     */
    sealed class BorderStyle private constructor(
        val fillColorRes: Int,
        val strokeColorRes: Int
    ) {
        object UnselectedBorderStyle :
            BorderStyle(R.color.color1000White, R.color.video_chat_grid_unselect_stroke)

        object HandsUpBorderStyle :
            BorderStyle(R.color.color1000Black62Alpha, android.R.color.holo_red_light)

        object SelectedBorderStyle :
            BorderStyle(R.color.color1000Black62Alpha, R.color.video_chat_grid_select_stroke)
    }

    companion object {
        /**
         * Computed once and used as the stroke width in setBorderColor.
         */
        private val borderWidth: Int = dpToPx(1.5f).toInt()
    }

}
