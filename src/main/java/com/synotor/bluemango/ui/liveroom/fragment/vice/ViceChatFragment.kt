/*
 * Shows a secondary live-room chat screen with a large texture view and a draggable, rounded small
 * window, and decides which stream plays in each. Room events from the base class (stream added or
 * removed, stopped, text message, volume change, load start) funnel into refreshPlayback. After
 * 500 ms it reads secondaryStreamId and pinnedStreamId from the shared payload and takes either
 * the observer path or the participant path. The isHandsUpEnabled flag is cleared in onPause and
 * set by onForeground from onResume, and it stops every refresh while false. The host also gets a
 * stack of fading hands-up notices and a focus button whose label follows the pinned and main
 * streams.
 */
package com.synotor.bluemango.ui.liveroom.fragment.vice

import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.web.controller.RoundOutlineProvider
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.FragmentVideoChatViceBinding
import com.synotor.bluemango.databinding.WindowSingleTextureBinding
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.business.BaseChatDecorator
import com.synotor.bluemango.ui.liveroom.business.RoomState
import com.synotor.bluemango.ui.liveroom.fragment.BaseChatFragment
import com.synotor.bluemango.ui.liveroom.model.UserData
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import com.synotor.bluemango.ui.view.live.TextureViewWrapper
import com.synotor.bluemango.util.CrashReporter
import com.synotor.bluemango.util.dpToPx
import app.liveroom.engine.LiveRoomEngine
import touch.DragTouchController

/**
 * The constructor is private, so instances come only from Factory.create.
 */
class ViceChatFragment private constructor() : BaseChatFragment() {

    companion object Factory {
        /**
         * Creates the fragment and calls initArguments before it is attached, so the video chat
         * and decorator are in place when bindViews checks hasSetArgument.
         */
        fun create(
                videoChat: VideoChat,
                baseChatDecorator: BaseChatDecorator
        ): ViceChatFragment {
            return ViceChatFragment().apply {
                initArguments(videoChat, baseChatDecorator)
            }
        }
    }

    /**
     * Combined with clipToOutline in onViewReady, this clips the small video window to corners of
     * 9 dp.
     */
    private val outlineProvider = RoundOutlineProvider(0, dpToPx(9f))

    /**
     * Returned by getFragmentTag.
     */
    private var tag = "ViceChatFragment"

    override fun getFragmentTag() = tag

    override fun onRoomClosed() {
        super.onRoomClosed()
        // refreshPlayback already returns early when the flag is false, so this check only skips
        // its log line.
        if (isHandsUpEnabled) {
            refreshPlayback()
        }
    }

    //region 数据更新
    override fun onTextMessage(userId: String) {
        super.onTextMessage(userId)
        refreshPlayback()
    }

    override fun onLoadStarted() {
        updateToolbarTitle()
        refreshPlayback()
    }

    /**
     * updateTextureSizes reads resolutionMode and compares it with the Configuration orientation
     * constants, so it runs after the super call.
     */
    override fun setResolutionMode(resolutionMode: Int) {
        super.setResolutionMode(resolutionMode)
        if (isHandsUpEnabled) {
            // touchController is a lateinit set in onViewReady, so a call that reaches this method
            // before the view is ready throws UninitializedPropertyAccessException.
            initToolbar()
        }
        updateTextureSizes()
        touchController.setResolutionMode(resolutionMode)
        updateBottomConstraint(resolutionMode)
    }

    override fun onStreamAdded(videoChatPayload: RoomState) {
        super.onStreamAdded(videoChatPayload)
        if (isHandsUpEnabled) {
            updateToolbarTitle()
        }
        // For the host, the activity releases the video chat UI and this method returns. Only
        // non-hosts replay the streams.
        if (videoChat.isHost) {
            (activity as LiveRoomActivity).releaseVideoChatUi()
            return
        } else {
            refreshPlayback()
        }
        if (videoChat.isHost) {
            if (!videoChatPayload.isPartnerMode) {
                tvSetFocus.visibility = View.VISIBLE
            } else {
                tvSetFocus.visibility = View.GONE
            }
        }
    }

    override fun onVolumeChanged(uid: Int) {
        super.onVolumeChanged(uid)
        if (isHandsUpEnabled) {
            // The uid is used as an index into userDataList, so it must be a valid position in
            // that list.
            val userData = payload.userDataList[uid]
            if (userData.userId == payload.pinnedStreamId) {
                bindUserName(userData)
            }
            if (videoChat.isHost) {
                // Each volume event adds a new notice while the user's handsUp is set, and the
                // notice stack keeps at most eight.
                if (userData.handsUp) {
                    addHandsUpView(userData)
                }
            }
            refreshPlayback()
        }
    }

    override fun onStopped() {
        super.onStopped()
        if (isHandsUpEnabled) {
            updateToolbarTitle()
        }
        // Skips replaying when the pair last passed to playStreams still matches the payload. For
        // example, after playing ("a", "b") with the payload still at ("a", "b"), nothing is
        // restarted. The observer path never updates this pair.
        if (!(currentStreamId == payload.secondaryStreamId && targetStreamId == payload.pinnedStreamId)) {
            refreshPlayback()
        }
    }

    override fun onStreamRemoved(videoChatPayload: RoomState) {
        super.onStreamRemoved(videoChatPayload)
        refreshPlayback()
        updateFocusState()
    }

    /**
     * Runs only on the first call after onPause clears the flag. Later calls do nothing until the
     * next pause.
     */
    fun onForeground() {
        if (!isHandsUpEnabled) {
            isHandsUpEnabled = true
            updateHandsUpTab()
            initToolbar()
            refreshPlayback()
            updateFocusState()
            if (videoChat.isHost) {
                llHandsUp.visibility = View.VISIBLE
            }
        }
    }
    //endregion

    private var currentStreamId: String = ""
    private var targetStreamId: String = ""

    //region Main content
    private var permissionPass = true

    /**
     * The flag is checked before posting and again inside the runnable, because onPause may clear
     * it during the 500 ms wait and the payload may not exist yet. Each call posts its own
     * runnable, so several events in quick succession replay several times.
     */
    private fun refreshPlayback() {
        Logger.info("on current stream changed, is foreground = $isHandsUpEnabled, isPermissionPass = $permissionPass")
        if (!isHandsUpEnabled) return
        handler.postDelayed({
            if (!isHandsUpEnabled || !hasPayload()) {
                return@postDelayed
            }
            val currentStream = payload.secondaryStreamId
            val targetId = payload.pinnedStreamId
            if (!permissionPass) return@postDelayed
            if (isObserver2) {
                playObserverStream()
            } else {
                playStreams(currentStream, targetId)
            }
        }, 500)
    }

    /**
     * The large view always plays the secondary stream. If the host is offline, the pinned stream
     * takes the large view and the small window hides, because the two ids passed are equal.
     * Otherwise the small window plays the pinned stream when either id contains the host prefix,
     * and the host's own id when neither does. For example, with secondary "x", pinned "y" and
     * neither holding the prefix, the small window plays hostUserId.
     */
    private fun playObserverStream() {
        val currentStream = payload.secondaryStreamId
        val targetId = payload.pinnedStreamId
        // Stream ids of the host contain this prefix of the host user id
        val hostUidPrefix = videoChat.hostUserId.substring(0, 36)
        Logger.debug("playObserverStream, currentStream: $currentStream, hostUserId = ${videoChat.hostUserId}" +
                ", targetUserId = $targetId")
        // With no entry for the host in userDataMap, nothing is played.
        val hostUser = userDataMap[videoChat.hostUserId] ?: return
        if (hostUser.isOffline) {
            playWithFallback(targetId, targetId)
        } else {
            var targetPlayingStreamId = currentStream
            if (currentStream.contains(hostUidPrefix) || targetId.contains(hostUidPrefix)) {
                targetPlayingStreamId = targetId
            } else {
                targetPlayingStreamId = videoChat.hostUserId
            }
            playWithFallback(currentStream, targetPlayingStreamId)
        }
    }

    /**
     * The small window is shown only for a non-empty target that differs from the large stream.
     * Otherwise it is hidden and the large stream's user name is shown instead.
     */
    private fun playWithFallback(currentStream: String, targetId: String) {
        playStream(currentStream, textureViewWrapper.textureView)
        if (!TextUtils.isEmpty(targetId) && targetId != currentStream) {
            smallTextureViewWrapper.visibility = View.VISIBLE
            playStream(targetId, smallTextureViewWrapper.textureView)
        } else {
            showSingleUser(currentStream)
        }
    }

    /**
     * If the secondary stream is the user's own id, the local camera goes to the large view. The
     * pinned user then goes to the small window unless the pinned id is empty, is the user's own,
     * or belongs to a known offline user. A user missing from userDataMap counts as online. In
     * every other case the local view moves to the small window and the secondary stream takes the
     * large view.
     */
    private fun playStreams(streamId: String, targetId: String) {
        Logger.info("play stream streamId = $streamId, myId = ${videoChat.currentUserAgoraId}")
        val remoteView = textureViewWrapper.textureView
        if (videoChat.currentUserAgoraId == streamId) {
            chatEngine.setLocalView(remoteView)
            chatEngine.setRemoteTextureView(remoteView)
            if (TextUtils.isEmpty(targetId) || targetId == videoChat.currentUserAgoraId) {
                showSingleUser(videoChat.currentUserAgoraId)
            } else {
                val user = userDataMap[targetId]
                if (user != null && user.isOffline) {
                    showSingleUser(videoChat.currentUserAgoraId)
                } else {
                    smallTextureViewWrapper.visibility = View.VISIBLE
                    playStream(targetId, smallTextureViewWrapper.textureView)
                }
            }
        } else {
            smallTextureViewWrapper.visibility = View.VISIBLE
            chatEngine.setLocalView(smallTextureViewWrapper.textureView)
            chatEngine.setRemoteTextureView(smallTextureViewWrapper.textureView)
            playStream(streamId, remoteView)
        }
        currentStreamId = streamId
        targetStreamId = targetId
    }

    /**
     * The stream is bound to the view through both engine calls. Streams the payload reports as
     * current switch the engine to HostRole. All others only set the engine's user id.
     */
    private fun playStream(streamId: String, view: TextureView) {
        chatEngine.startRemoteView(streamId, view)
        chatEngine.setRemoteView(streamId, view)
        val isShared = payload.isCurrentStream(streamId)
        Logger.info("real play stream sharing = $isShared")
        if (isShared) {
            chatEngine.switchRole(LiveRoomEngine.RoomRole.HostRole, streamId)
        } else {
            chatEngine.setUserId(streamId)
        }
    }

    /**
     * An id missing from userDataMap leaves the label and toolbar title showing the previous user.
     */
    private fun showSingleUser(currentStream: String) {
        smallTextureViewWrapper.visibility = View.GONE
        val user = userDataMap[currentStream]
        if (user != null) {
            singleTextureBinding.tvUsername.text = user.username
            bindUserName(user)
        }
    }
    //endregion

    //region Set focus
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.texture_view_wrapper -> onToolbarTapped()
            R.id.small_texture_wrapper -> {
                if (isObserver2) {
                    // The first entry of userDataList is treated as the host, and taps are ignored
                    // while it is offline.
                    val hostUser = payload.userDataList[0]
                    if (hostUser.isOffline) return
                    if (payload.secondaryStreamId != videoChat.hostUserId) {
                        payload.secondaryStreamId = videoChat.hostUserId
                    } else {
                        payload.secondaryStreamId = payload.pinnedStreamId
                    }
                } else {
                    if (payload.secondaryStreamId != videoChat.currentUserAgoraId) {
                        payload.secondaryStreamId = videoChat.currentUserAgoraId
                    } else {
                        val user = userDataMap[payload.pinnedStreamId]
                        // && binds tighter than ||, so the tap is ignored when the pinned id is
                        // empty or belongs to a known offline user.
                        if (TextUtils.isEmpty(payload.pinnedStreamId) || user != null && user.isOffline) {
                            return
                        }
                        payload.secondaryStreamId = payload.pinnedStreamId
                    }
                }
                refreshPlayback()
            }
            R.id.tvSetFocus -> {
                selectTargetUser()
                // Runs after selectTargetUser so the label reflects the new selection.
                updateFocusState()
            }
        }
    }

    /**
     * The button stays untouched in the background. It is hidden in partner mode, for non-hosts,
     * and when the room has two or fewer users. It is also hidden when the pinned stream is the
     * user's own. Otherwise it offers "cancel focus" when the pinned id equals mainStreamId and
     * "set to focus" when it does not. For example, a host in a three-user room with pinned and
     * main both "b" sees the cancel label.
     */
    private fun updateFocusState() {
        Logger.debug("setFocusState, current selected member = ${payload.mainStreamId}" +
                ", currentStreamId = ${payload.secondaryStreamId}" +
                ", targetId = ${payload.pinnedStreamId}")
        if (!isHandsUpEnabled) return
        if (payload.isPartnerMode) {
            tvSetFocus.visibility = View.GONE
            return
        }
        if (videoChat.isHost && payload.userDataList.size > 2) {
            tvSetFocus.visibility = View.VISIBLE
        } else {
            tvSetFocus.visibility = View.GONE
            return
        }
        if (payload.pinnedStreamId == videoChat.currentUserAgoraId) {
            tvSetFocus.visibility = View.GONE
        } else if (payload.pinnedStreamId == payload.mainStreamId) {
            tvSetFocus.text = getString(R.string.video_call_cancel_focus)
            tvSetFocus.setTextColor(resources.getColor(R.color.view_all_text_color, null))
        } else {
            tvSetFocus.text = getString(R.string.video_call_set_to_focus)
            tvSetFocus.setTextColor(resources.getColor(R.color.video_chat_set_to_focus, null))
        }
    }
    //endregion

    //region UI
    private fun bindUserName(user: UserData) {
        // Puts the mic-enabled or mic-disabled icon at the end of the title text.
        val toolbarRoot = toolbar.tvTitle
        toolbarRoot.text = user.username
        toolbarRoot.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(),
                if (user.micEnable) R.drawable.ic_mic_enable else R.drawable.ic_mic_disable), null)
    }

    /**
     * The stack keeps at most eight notices. When full, the oldest at index 0 is removed before
     * adding the new one. Each notice removes itself after 10 s, and every notice except the first
     * gets a 10 dp top margin.
     */
    private fun addHandsUpView(userData: UserData) {
        val textView = TextView(requireActivity())
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        if (llHandsUp.childCount > 0) {
            layoutParams.topMargin = 10f.dpToPx().toInt()
        }
        textView.layoutParams = layoutParams
        textView.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_video_talk_name)
        textView.gravity = Gravity.CENTER
        showHandsUpText(textView, userData)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.tag = userData.userId
        // Older notices are dimmed before the new one is added, so the newest stays at full alpha.
        fadeChildViews()
        if (llHandsUp.childCount < 8) {
            llHandsUp.addView(textView)
        } else {
            llHandsUp.removeViewAt(0)
            llHandsUp.addView(textView)
        }
        handler.postDelayed({ llHandsUp.removeView(textView) }, 10000)
    }

    /**
     * Walks from the last child backwards, lowering alpha by 0.2 per step, with a floor of 0.2.
     * For example, with four existing children the newest gets 0.8, then 0.6, 0.4 and about 0.2. A
     * fifth child would reach about 0 and is clamped to 0.2.
     */
    private fun fadeChildViews() {
        for (i in 0 until llHandsUp.childCount) {
            llHandsUp.getChildAt(llHandsUp.childCount - i - 1)?.alpha = (1 - 0.2f * (i + 1).toFloat()).run {
                if (this > 0) this else 0.2f
            }
        }
    }

    /**
     * The username is formatted into the resource string, and a fixed character sequence is
     * appended. The bold span covers as many leading characters as the username has, which only
     * lines up when the format places the name first. A null username gives length 0.
     */
    private fun showHandsUpText(textView: TextView, userData: UserData) {
        textView.setPadding(8f.dpToPx().toInt(), 4f.dpToPx().toInt(), 8f.dpToPx().toInt(), 4f.dpToPx().toInt())
        val handsUpText = getString(R.string.video_call_hands_up)
        val text = String.format(handsUpText, userData.username) + "\uD83D\uDE4B\u200D\u2642\uFE0F"
        val spannableString = SpannableString(text)
        val lengthFirst = userData.username?.length ?: 0
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color1000White))
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, lengthFirst, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    /**
     * bindViews must run before the lateinit views are touched below. The drag controller is
     * created here and later used by setResolutionMode.
     */
    override fun onViewReady(view: View) {
        initToolbar()
        bindViews()
        binding.textureViewWrapper.setOnClickListener(this)
        binding.clSmallTextureView.smallTextureWrapper.setOnClickListener(this)
        singleTextureBinding.container.visibility = View.GONE
        smallTextureViewWrapper.outlineProvider = outlineProvider
        smallTextureViewWrapper.clipToOutline = true
        clSmallTextureView.isClickable = true
        clSmallTextureView.isFocusable = true
        // The controller listens on both the container and the small window so dragging works from
        // either.
        touchController = DragTouchController(clSmallTextureView, smallTextureViewWrapper)
        smallTextureViewWrapper.setOnTouchListener(touchController)
        clSmallTextureView.setOnTouchListener(touchController)
        tvSetFocus.setOnClickListener(this)
    }

    /**
     * Exactly one bottom anchor is kept: above bottomLayout in portrait, and the bottom of clRoot
     * otherwise. Reassigning layoutParams applies the change.
     */
    private fun updateBottomConstraint(resMode: Int) {
        val layoutParams = tvSetFocus.layoutParams as ConstraintLayout.LayoutParams
        if (resMode == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.bottomToTop = R.id.bottomLayout
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        } else {
            layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            layoutParams.bottomToBottom = R.id.clRoot
        }
        tvSetFocus.layoutParams = layoutParams
    }

    /**
     * Both the small window and the name label are sized 102×144 dp in portrait and 144×102 dp
     * otherwise.
     */
    private fun updateTextureSizes() {
        val textureLayoutParams = smallTextureViewWrapper.layoutParams as ConstraintLayout.LayoutParams
        val largeLayoutParams = singleTextureBinding.tvUsername.layoutParams as ConstraintLayout.LayoutParams
        if (resolutionMode == Configuration.ORIENTATION_PORTRAIT) {
            textureLayoutParams.width = 102f.dpToPx().toInt()
            textureLayoutParams.height = 144f.dpToPx().toInt()
            largeLayoutParams.width = 102f.dpToPx().toInt()
            largeLayoutParams.height = 144f.dpToPx().toInt()
        } else {
            textureLayoutParams.height = 102f.dpToPx().toInt()
            textureLayoutParams.width = 144f.dpToPx().toInt()
            largeLayoutParams.height = 102f.dpToPx().toInt()
            largeLayoutParams.width = 144f.dpToPx().toInt()
        }
        smallTextureViewWrapper.layoutParams = textureLayoutParams
        singleTextureBinding.tvUsername.layoutParams = largeLayoutParams
    }

    private lateinit var binding: FragmentVideoChatViceBinding
    private lateinit var textureViewWrapper: TextureViewWrapper
    private lateinit var singleTextureBinding: WindowSingleTextureBinding
    private lateinit var smallTextureViewWrapper: TextureViewWrapper
    private lateinit var clSmallTextureView: ConstraintLayout
    private lateinit var touchController: DragTouchController

    /**
     * The small-window include supplies the container, wrapper and label. Exceptions are printed
     * and rethrown, so view creation still fails.
     */
    private fun bindViews() {
        try {
            textureViewWrapper = binding.textureViewWrapper
            singleTextureBinding = binding.clSmallTextureView
            smallTextureViewWrapper = singleTextureBinding.smallTextureWrapper
            smallTextureViewWrapper.setBackgroundColor(Color.TRANSPARENT)
            Logger.info("ViceChatFragment onCreateView, hasSetArgument = ${hasSetArgument}, ins = ${this}")
            clSmallTextureView = singleTextureBinding.root
            if (!hasSetArgument) {
                Logger.warn("baseChatDecorator hasn't been init, this = $this")
                CrashReporter.recordException(IllegalStateException("test, baseChatDecorator hasn't been init"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
    //endregion

    //region Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment system attaches the returned root itself.
        binding = FragmentVideoChatViceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.info("ViceChatFragment onViewCreated, hasSetArgument = ${hasSetArgument}, ins = ${this}")
        // Pairs with unregisterSideObserver in onDestroyView.
        baseChatDecorator.bindSideView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        baseChatDecorator.unregisterSideObserver(this)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag makes pending delayed refreshes exit and lets onResume run
        // onForeground again.
        isHandsUpEnabled = false
    }

    override fun onResume() {
        super.onResume()
        onForeground()
    }

    /**
     * Returns the small window to its resting position from wherever it currently is, over 400 ms.
     */
    override fun slideIn() {
        ObjectAnimator.ofFloat(clSmallTextureView, "translationY", clSmallTextureView.translationY, 0f)
                .setDuration(400).start()
    }

    override fun slideOut() {
        // Moves the window up by the toolbar height minus toolbarTopMargin. For example, a 56 px
        // toolbar with a 24 px margin gives −32 px.
        ObjectAnimator.ofFloat(clSmallTextureView, "translationY", 0f,
                0f - this@ViceChatFragment.toolbar.root.height + toolbarTopMargin)
                .setDuration(400).start()
    }
    //endregion
}
