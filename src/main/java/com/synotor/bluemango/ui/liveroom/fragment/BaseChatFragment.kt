/*
 * Base screen for live-room chat fragments. It attaches to the hosting LiveRoomActivity's binding
 * and toolbar, listens for room events through a BaseChatDecorator, and keeps a RoomState plus a
 * map of UserData by user id. initArguments must run before the view is created, because
 * onViewCreated registers with baseChatDecorator, and the toolbar and popup code read videoChat
 * and payload. Room events replace payload and re-pick the pinned stream, which decides the
 * toolbar title. The more button opens a popup that is built on first use; its resolution, mode,
 * add-member and reset items all come back through onClick. Subclasses supply getFragmentTag, and
 * the tag "MainChatFragment" changes the toolbar color, title and margins.
 */
package com.synotor.bluemango.ui.liveroom.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityMultiLiveRoomBinding
import com.synotor.bluemango.databinding.ViewVideoChatToolbarBinding
import com.synotor.bluemango.databinding.WindowVideoChatMorePopupBinding
import com.synotor.bluemango.ui.base.BaseFragment
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.business.BaseChatDecorator
import com.synotor.bluemango.ui.liveroom.business.RoomEventListener
import com.synotor.bluemango.ui.liveroom.business.RoomState
import com.synotor.bluemango.ui.liveroom.model.UserData
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import com.synotor.bluemango.util.CrashReporter
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.UiUtil
import com.synotor.bluemango.util.showFullScreen

import app.liveroom.engine.ResolutionWrapper
import app.liveroom.engine.VideoChatManager

import app.logging.Logger
import dialog.DialogHelper
import com.bytedance.applog.tracker.ClickTracker

/**
 * The fragment is its own click listener for the toolbar buttons and for every popup item, so
 * onClick tells them apart by view id.
 */
abstract class BaseChatFragment : BaseFragment(), RoomEventListener, View.OnClickListener {

    /**
     * These values are shared by all instances. The two mutable ones start as screen width and
     * height, and swapBarHeights puts them in order each time a view is created.
     */
    companion object Holder {
        var statusBarHeight: Int = ScreenHelper.getScreenWidth()
            private set
        var navBarHeight: Int = ScreenHelper.getScreenHeight()
            private set
        /**
         * Read once from the status bar height. updateMarginLayout uses it as the toolbar's top
         * margin for non-main fragments.
         */
        val toolbarTopMargin = ScreenHelper.getStatusBarHeight()

        /** After swapBarHeights the two shared values hold the screen's short and long sides. */
        fun screenShortSide() = statusBarHeight
        fun screenLongSide() = navBarHeight
        /**
         * Returns the same status bar height as toolbarTopMargin.
         */
        fun bottomExtraHeight() = toolbarTopMargin
    }

    /**
     * Keyed by userId and filled from payload.userDataList by loadUserDataMap. This class only
     * adds or overwrites entries, so users missing from a later list keep their old entry.
     */
    val userDataMap = HashMap<String, UserData>()
    val chatEngine = VideoChatManager.getInstance()
    /**
     * Set from outside this class. When true, it lets loadUserDataMap refresh the title and lets
     * onResumed show the full-screen animation.
     */
    var isHandsUpEnabled = false
    /**
     * Becomes true in initArguments and is written to the log when initToolbar finds videoChat
     * missing.
     */
    protected var hasSetArgument = false
        private set
    private var isPracticeRoom = false
    private var isLandscape = false
    private var isFrontCamera = true
    /**
     * Time of the last accepted toolbar tap, used for the 1000 ms debounce in onToolbarTapped.
     */
    private var lastClickTime = 0L
    /**
     * Defaults to 1. Value 1 selects the portrait bottom background, and in updateMarginLayout it
     * shows the overlay for the main fragment.
     */
    private var orientationMode = 1
    val resolutionMode: Int
        get() = orientationMode
    /**
     * Reading this before initArguments throws, because payload is lateinit. Call hasPayload first
     * when that can happen.
     */
    val roomState: RoomState
        get() = payload

    /**
     * Stores the mode and picks the bottom container's background: value 1 gives
     * bg_video_chat_bottom_layout, and any other value gives the landscape variant. onViewCreated
     * calls it with the activity's orientation.
     */
    open fun setResolutionMode(value: Int) {
            orientationMode = value
            val bottomLayoutDrawable = if (value == 1) {
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_video_chat_bottom_layout)
            } else {
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_video_chat_bottom_layout_landscape
                )
            }
            getLiveRoomActivity()?.bottomContainer?.background = bottomLayoutDrawable
    }

    open fun slideIn() {}

    open fun slideOut() {}
    /**
     * Runs on the main thread. onDestroyView drops its pending callbacks.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Assigned inside createMoreMenuBinding, so it is set only once the popup binding has been
     * built. The order standard, high, ultimate matches indices 0, 1 and 2 in
     * updateResolutionViews.
     */
    private lateinit var resolutionTextViews: Array<TextView>
    lateinit var tvSetFocus: TextView
    lateinit var llHandsUp: LinearLayout
    lateinit var videoChat: VideoChat
    lateinit var baseChatDecorator: BaseChatDecorator
    /**
     * Checks the lateinit field without throwing. initToolbar uses it to bail out when
     * initArguments has not run yet.
     */
    private val hasVideoChat: Boolean
        get() = this::videoChat.isInitialized
    lateinit var payload: RoomState
    lateinit var toolbar: ViewVideoChatToolbarBinding
    private lateinit var roomBinding: ActivityMultiLiveRoomBinding
    /**
     * Both popup pieces are built on first access, and building them reads videoChat, so they need
     * initArguments first. Touching morePopupWindow also forces moreMenuBinding, and even
     * dismissMorePopup's isShowing check builds both.
     */
    private val moreMenuBinding by lazy {
        createMoreMenuBinding(this)
    }
    private val morePopupWindow by lazy {
        createMorePopupWindow(this)
    }

    /**
     * Reads videoChat directly, so it throws if initArguments has not run.
     */
    val isObserver2: Boolean
        get() = videoChat.isObserver

    fun hasPayload(): Boolean {
        return this::payload.isInitialized
    }

    /**
     * The popup is 200dp wide and wraps its height. It is focusable and dismisses on outside
     * touches. On dismissal it re-locks the activity controllers.
     */
    private fun createMorePopupWindow(fragment: BaseChatFragment): PopupWindow {
        val popupWindow =
            PopupWindow(
                fragment.moreMenuBinding.root, UiUtil.dpToPx(200f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true
            )
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setOnDismissListener {
            onPopupDismissed(fragment)
        }
        return popupWindow
    }

    /**
     * Passes the current isPracticeRoom. A change made with the practice toggle while the popup is
     * open therefore reaches the activity when the popup closes.
     */
    private fun onPopupDismissed(fragment: BaseChatFragment) {
        fragment.getLiveRoomActivity()?.lockControllers(fragment.isPracticeRoom)
    }

    /**
     * Run 10 seconds after a reset, it turns floating back on so the reset item works again.
     */
    private fun restoreActivityState(activity: LiveRoomActivity) {
        activity.setFloatEnabled(true)
    }

    /**
     * Closes the popup first, then asks the decorator to toggle speak permission.
     */
    private fun switchMode() {
        dismissMorePopup()
        baseChatDecorator.toggleSpeakPermission()
    }

    /**
     * Inflated with no parent, since the view belongs to a PopupWindow. Every clickable item
     * routes to the fragment's onClick.
     */
    private fun createMoreMenuBinding(fragment: BaseChatFragment): WindowVideoChatMorePopupBinding {
        val popupView =
            fragment.layoutInflater.inflate(R.layout.window_video_chat_more_popup, null)
        val binding = WindowVideoChatMorePopupBinding.bind(popupView)
        binding.tvStandardResolution.setOnClickListener(fragment)
        binding.tvHighResolution.setOnClickListener(fragment)
        binding.tvUltimateResolution.setOnClickListener(fragment)
        binding.practiceToggle.isChecked = fragment.isPracticeRoom
        binding.practiceToggle.setOnCheckedChangeListener { it, isChecked ->
            onPracticeToggled(fragment, it, isChecked)
        }
        // The add-member row is hidden when businessType is 1, but it still gets the listener.
        if (fragment.videoChat.businessType == 1) {
            binding.tvAddMember.visibility = View.GONE
        }
        binding.tvAddMember.setOnClickListener(fragment)
        binding.tvSwitchMode.setOnClickListener(fragment)
        // The reset row is shown and clickable only when config.isEnableReset is true. Otherwise
        // the practice toggle takes the bg_common_click_last_item background.
        binding.llReset.visibility = if (fragment.videoChat.config.isEnableReset) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (fragment.videoChat.config.isEnableReset) {
            binding.llReset.setOnClickListener(fragment)
        } else {
            binding.practiceToggle.background =
                ContextCompat.getDrawable(
                    popupView.context,
                    R.drawable.bg_common_click_last_item
                )
        }
        // Disabled only when forceHangup's limitMins is exactly 10. When forceHangup is null, null
        // == 10 is false, so the row stays enabled.
        binding.tvUltimateResolution.isEnabled =
            !(fragment.videoChat.forceHangup?.limitMins == 10)
        fragment.resolutionTextViews = arrayOf(
            binding.tvStandardResolution,
            binding.tvHighResolution,
            binding.tvUltimateResolution
        )
        return binding
    }

    /**
     * Records the toggle and stores the flag. It is applied through lockControllers when the popup
     * closes.
     */
    private fun onPracticeToggled(
        fragment: BaseChatFragment,
        it: CompoundButton,
        isChecked: Boolean
    ) {
        ClickTracker.trackToggle(it, isChecked)
        fragment.isPracticeRoom = isChecked
    }

    /**
     * Merges the latest user list into userDataMap. It refreshes the title only when hands-up is
     * enabled.
     */
    private fun loadUserDataMap() {
        payload.userDataList.forEach {
            userDataMap[it.userId] = it
        }
        if (isHandsUpEnabled) {
            updateToolbarTitle()
        }
    }

    private fun bindClickListeners() {
        toolbar.exitFullScreenButton.setOnClickListener(this)
        toolbar.switchCameraButton.setOnClickListener(this)
        toolbar.moreButton.setOnClickListener(this)
    }

    /**
     * Enabled rows use the general text color and disabled rows use the divider color, so a
     * disabled ultimate row looks greyed out.
     */
    private fun setResolutionTextColor(view: TextView) {
        view.setTextColor(if (view.isEnabled) {
            requireActivity().getColor(R.color.all_general_text)
        } else {
            requireActivity().getColor(R.color.all_divide)
        })
    }

    /**
     * Maps the level to a row: "low" gives 0, "medium" gives 1, and anything else, including
     * "high", gives 2.
     */
    private fun updateResolutionViews() {
        val selectedIndex = when (videoChat.config.resolutionLevel) {
            "low" -> 0
            "medium" -> 1
            else -> 2
        }
        resolutionTextViews.forEachIndexed { index, textView ->
            if (index == selectedIndex) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_check_blue),
                    null
                )
                // The selected row's text gets a horizontal gradient across its measured width.
                // For example, text measuring 120px shades from the first color at x=0 to the
                // second at x=120, and is clamped beyond that.
                val textPaint = textView.paint
                val measureText = textPaint.measureText(textView.text.toString())
                val gradient = LinearGradient(
                    0f, 0f,
                    measureText, 0f, requireContext().getColor(R.color.video_chat_resolution_1),
                    requireContext().getColor(R.color.video_chat_resolution_2), Shader.TileMode.CLAMP
                )
                textPaint.shader = gradient
            } else {
                // The shader has to be cleared, or a row selected earlier would keep its gradient
                // after the selection moves.
                textView.paint.shader = null
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                setResolutionTextColor(textView)
            }
        }
    }

    /**
     * Picks which stream to pin. An observer pins mainStreamId when it is non-empty and not the
     * host. Other users pin secondaryStreamId when it is not their own id. Otherwise, if the
     * pinned id is no longer in streamSet, they fall back to the host when the host is present and
     * online. Example: own id "A", secondary "A", pinned "B" missing from streamSet, host "H"
     * online, so the pinned id becomes "H". If the host is absent or offline, the pinned id is
     * left as it was.
     */
    private fun updateTargetUser() {
        if (isObserver2) {
            if (payload.mainStreamId.isNotEmpty() && payload.mainStreamId != videoChat.hostUserId) {
                payload.pinnedStreamId = payload.mainStreamId
                videoChat.targetUserId = payload.mainStreamId
            }
        } else {
            if (payload.secondaryStreamId != videoChat.currentUserAgoraId) {
                payload.pinnedStreamId = payload.secondaryStreamId
                videoChat.targetUserId = payload.secondaryStreamId
            } else {
                if (!payload.streamSet.contains(payload.pinnedStreamId)) {
                    val hostData = userDataMap[videoChat.hostUserId]
                    if (hostData != null && !hostData.isOffline) {
                        payload.pinnedStreamId = videoChat.hostUserId
                        videoChat.targetUserId = videoChat.hostUserId
                    }
                }
            }
        }
        Logger.debug(
            "setTargetUserId, currentUserId = ${payload.secondaryStreamId}, targetUserId = ${payload.pinnedStreamId}"
        )
    }

    /**
     * Hides the more button for non-hosts. The bottom container follows the toolbar's visibility,
     * using INVISIBLE so it keeps its space. Auto-hide is then rescheduled, the color applied and
     * the margins updated.
     */
    private fun setToolbarColor(colorRes: Int) {
        if (!videoChat.isHost) {
            toolbar.moreButton.visibility = View.GONE
        }
        val bottomContainer = getLiveRoomActivity()?.bottomContainer
        if (toolbar.root.visibility == View.VISIBLE) {
            bottomContainer?.visibility = View.VISIBLE
        } else {
            bottomContainer?.visibility = View.INVISIBLE
        }
        getLiveRoomActivity()?.scheduleAutoHide()
        toolbar.root.setBackgroundColor(requireContext().getColor(colorRes))
        updateMarginLayout()
    }

    /**
     * Skipped when the fragment is not added, since it reads the activity's views. isLandscape
     * here comes from ScreenHelper.hasDisplayCutout in onViewCreated.
     */
    private fun updateMarginLayout() {
        if (isAdded) {
            val view = getLiveRoomActivity()?.findViewById<View>(R.id.marginView)
            if (isLandscape) {
                val params = toolbar.root.layoutParams as ConstraintLayout.LayoutParams
                // For the main fragment, the toolbar sits at the top and the overlay and
                // marginView show only when resolutionMode is 1. Other fragments hide the overlay
                // and push the toolbar down by the status bar height.
                if (getFragmentTag() == "MainChatFragment") {
                    if (resolutionMode == 1) {
                        roomBinding.overlay.visibility = View.VISIBLE
                        view?.visibility = View.VISIBLE
                    } else {
                        roomBinding.overlay.visibility = View.GONE
                        view?.visibility = View.GONE
                    }
                    params.topMargin = 0
                } else {
                    roomBinding.overlay.visibility = View.GONE
                    params.topMargin = toolbarTopMargin
                }
                toolbar.root.layoutParams = params
            } else {
                roomBinding.overlay.visibility = View.GONE
                view?.visibility = View.GONE
            }
        }
    }

    /**
     * The window is shown non-focusable while the immersive fullscreen flags are copied to its
     * content. Focusable is then turned back on, and update() applies it so outside taps and back
     * can still dismiss it. The -10dp offset pulls the popup up over the button.
     */
    private fun showMorePopup() {
        with(morePopupWindow) {
            isFocusable = false
            showAsDropDown(toolbar.moreButton, 0, UiUtil.dpToPx(-10f).toInt())
            contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // For navigation bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            isFocusable = true
            update()
        }
        // Mode switching makes no sense for 1v1 or for two or fewer users. For example, with two
        // users in the list the item is disabled and greyed.
        val disableSwitchMode =
            videoChat.is1v1() || payload.userDataList.size <= 2
        moreMenuBinding.tvSwitchMode.isEnabled = !disableSwitchMode
        val color = if (disableSwitchMode) {
            ContextCompat.getColor(
                requireContext(),
                R.color.all_divide
            )
        } else {
            ContextCompat.getColor(
                requireContext(),
                R.color.all_general_text
            )
        }
        moreMenuBinding.tvSwitchMode.setTextColor(color)
        if (videoChat.isPartnerMonitor) {
            moreMenuBinding.tvSwitchMode.visibility = View.GONE
        }
        updateResolutionViews()
        // The label names the mode you would switch to: in partner mode it offers classroom mode.
        moreMenuBinding.tvSwitchMode.text = if (payload.isPartnerMode) {
            getString(R.string.video_call_switch_classroom_mode)
        } else {
            getString(R.string.video_call_switch_partner_mode)
        }
        // Auto-hide is cancelled while the popup is open. dismissMorePopup schedules it again.
        getLiveRoomActivity()?.cancelAutoHide()
    }

    /**
     * In partner mode, a non-host, non-observer viewer sees a muted icon on the right when the
     * user's volume is 0, and otherwise a left icon chosen by micEnable. All other roles always
     * get the left icon chosen by micEnable.
     */
    private fun updateUserView(data: UserData, view: TextView) {
        view.text = data.username
        if (payload.isPartnerMode && !videoChat.isHost && !isObserver2) {
            if (data.volume == 0) {
                view.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_mic_disable
                    ), null
                )
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (data.micEnable) R.drawable.ic_mic_enable else R.drawable.ic_mic_disable
                    ), null, null, null
                )
            }
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    requireContext(),
                    if (data.micEnable) R.drawable.ic_mic_enable else R.drawable.ic_mic_disable
                ), null, null, null
            )
        }
    }

    /**
     * Does nothing when the level is already active, so tapping the current row leaves the popup
     * open. Otherwise it stores the level, starts the device-setting worker, applies the level to
     * the engine with the host flag, and closes the popup.
     */
    private fun changeResolution(level: String) {
        if (videoChat.config.resolutionLevel == level) return
        videoChat.config.resolutionLevel = level
        getLiveRoomActivity()?.startDeviceSettingWorker(level, true)
        chatEngine.applyResolution(
            videoChat.isHost,
            ResolutionWrapper(videoChat.config.resolutionLevel)
        )
        dismissMorePopup()
    }

    /**
     * Makes statusBarHeight the smaller value. For example, 2400 and 1080 become 1080 and 2400.
     * Once they are in order, further calls change nothing.
     */
    private fun swapBarHeights() {
        if (statusBarHeight > navBarHeight) {
            val temp = statusBarHeight
            statusBarHeight = navBarHeight
            navBarHeight = temp
        }
    }

    /**
     * Acts only when the popup is showing. It then reschedules auto-hide and refreshes the status
     * bar.
     */
    private fun dismissMorePopup() {
        if (morePopupWindow.isShowing) {
            morePopupWindow.dismiss()
            getLiveRoomActivity()?.scheduleAutoHide()
            getLiveRoomActivity()?.refreshStatusBar()
        }
    }

    /**
     * Returns null when the fragment is detached. The cast throws if the host activity is of
     * another type.
     */
    private fun getLiveRoomActivity(): LiveRoomActivity? {
        return activity as LiveRoomActivity?
    }

    /**
     * Must be called before onViewCreated. It builds a fresh RoomState from videoChat and copies
     * the practice-room flag.
     */
    open fun initArguments(videoChat: VideoChat, decorator: BaseChatDecorator) {
        this.videoChat = videoChat
        baseChatDecorator = decorator
        payload = RoomState(videoChat)
        hasSetArgument = true
        isPracticeRoom = videoChat.isPracticeRoom()
        Logger.info(
            "chat fragment setArguments $this, hasSetArgument = $hasSetArgument, videoChat init = $hasVideoChat"
        )
    }

    /**
     * If the pinned stream is the main stream, the main stream becomes the user's own id and the
     * user selects themself. Otherwise it selects the pinned id, or secondaryStreamId when the
     * pinned id is empty.
     */
    protected fun selectTargetUser() {
        if (payload.pinnedStreamId == payload.mainStreamId) {
            payload.mainStreamId = videoChat.currentUserAgoraId
            baseChatDecorator.ownerSelectMember(videoChat.currentUserAgoraId)
        } else {
            if (TextUtils.isEmpty(payload.pinnedStreamId)) {
                baseChatDecorator.ownerSelectMember(payload.secondaryStreamId)
            } else {
                baseChatDecorator.ownerSelectMember(payload.pinnedStreamId)
            }
        }
    }

    protected fun updateHandsUpTab() {
        roomBinding.indicator.visibility = View.VISIBLE
        // Selects tab index 1 for the main fragment and 0 for the others.
        roomBinding.indicator.setChoosingIndex(if (getFragmentTag() == "MainChatFragment") 1 else 0)
    }

    /**
     * Partner-monitor takes precedence over partner mode, and the normal title is the fallback.
     */
    private fun getModeTitle(): String {
        val modeResId = when {
            videoChat.isPartnerMonitor -> {
                R.string.video_call_partner_monitor_mode_title
            }
            payload.isPartnerMode -> {
                R.string.video_call_partner_mode_title
            }
            else -> {
                R.string.video_call_normal_mode_title
            }
        }
        return requireContext().getString(modeResId)
    }

    /**
     * The main fragment shows the mode title with no icons. Others show the pinned user if known
     * and online, or else the current user. If neither is in the map, the title stays as it was.
     */
    protected fun updateToolbarTitle() {
        with(toolbar.tvTitle) {
            if (getFragmentTag() == "MainChatFragment") {
                text = getModeTitle()
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                val userData = userDataMap[payload.pinnedStreamId]
                Logger.debug("setToolbarTitle, target userData = $userData")
                if (userData != null && !userData.isOffline) {
                    updateUserView(userData, this)
                } else {
                    val currentUserData = userDataMap[videoChat.currentUserAgoraId]
                    if (currentUserData != null) {
                        updateUserView(currentUserData, this)
                    }
                }
            }
        }
    }

    /**
     * When videoChat is missing, it prints, reports and logs an IllegalStateException and returns
     * without touching the toolbar, instead of crashing. The main fragment gets a black toolbar
     * and the others a transparent one.
     */
    protected fun initToolbar() {
        if (!hasVideoChat) {
            IllegalStateException("videoChat hasn't been init").let {
                it.printStackTrace()
                CrashReporter.recordException(it)
                Logger.error(
                    it,
                    "this = $this, hasSetArgument = $hasSetArgument"
                )
            }
            return
        }
        val color = if (getFragmentTag() == "MainChatFragment") {
            R.color.color1000Black
        } else {
            R.color.colorTransparent
        }
        setToolbarColor(color)
        updateToolbarTitle()
    }

    /**
     * The popup is dismissed before the debounce check, so even a rapid second tap closes it. Taps
     * within 1000 ms of the last accepted one are ignored, and only accepted taps move the
     * timestamp. Example: taps at 0 and 1200 ms are accepted, one at 600 ms is not. A hidden
     * toolbar is rebuilt before the controllers are shown.
     */
    protected fun onToolbarTapped() {
        dismissMorePopup()
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        val liveRoomActivity = getLiveRoomActivity() ?: return
        if (toolbar.root.visibility != View.VISIBLE) {
            initToolbar()
        }
        liveRoomActivity.showControllers()
        liveRoomActivity.scheduleAutoHide()
    }

    override fun onRoomClosed() {
    }

    /**
     * Replaces payload and, for non-hosts, pins the host. It does not touch userDataMap or the
     * target choice.
     */
    override fun onStreamAdded(videoChatPayload: RoomState) {
        payload = videoChatPayload
        Logger.debug("onBusinessModeChanged, isPartner = ${payload.isPartnerMode}")
        Logger.debug("businessMode = ${videoChat.interBusinessMode}, mode = ${videoChat.mode}")
        if (!videoChat.isHost) {
            payload.pinnedStreamId = videoChat.hostUserId
        }
    }

    override fun onVolumeChanged(id: Int) {
    }

    /**
     * The target is re-picked before the new list is merged. The host's online check therefore
     * uses user data from before this event.
     */
    override fun onStreamRemoved(videoChatPayload: RoomState) {
        payload = videoChatPayload
        updateTargetUser()
        loadUserDataMap()
        val payloadDescription = videoChatPayload.describe()
        Logger.info("onUserDataListChanged, receiver = $this, payload = ${payloadDescription}")
    }

    /**
     * Handled the same as onStopped: the target user is picked again.
     */
    override fun onLoadStarted() {
        onStopped()
    }

    override fun onResumed() {
        if (!isHandsUpEnabled) return
        // Runs only when hands-up is enabled. It shows a transparent, undimmed, full-screen dialog
        // holding the stop icon.
        val dialogView: View = View.inflate(requireActivity(), R.layout.dialog_stop_all, null)
        val dialog = Dialog(requireContext())
        dialog.setContentView(dialogView)
        // Uses TYPE_APPLICATION_OVERLAY on Android O and later and TYPE_SYSTEM_ALERT before that.
        // Both are overlay window types, which need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        } else {
            dialog.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }
        //透明全屏
        //设置背景色背景透明
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        //默认情况下dialog在显示时会有一层淡淡的灰色，设置为0去掉灰色的背景
        dialog.window?.setDimAmount(0.0f)
        dialog.showFullScreen()
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window
            ?.addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )

        val imageView = dialogView.findViewById<ImageView>(R.id.ivStop)

        // 创建ObjectAnimator对象
        val objectAnimatorScaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 1.0f, 1.0f, 5.0f)
        // With evenly spaced keyframes, scale stays at 1 for the first two thirds of the 2000 ms
        // run, about 1333 ms, then grows to 5x. Alpha falls from 1 to 0 over the whole run.
        val objectAnimatorScaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 1.0f, 1.0f, 5.0f)
        val objectAnimatorAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.5f, 0.0f)

        // 创建AnimatorSet对象
        val animatorSet = AnimatorSet()
        animatorSet.play(objectAnimatorScaleX).with(objectAnimatorScaleY).with(objectAnimatorAlpha)

        // 设置持续时间
        animatorSet.duration = 2000

        // 启动动画
        animatorSet.start()

        // 添加动画结束监听器
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // Closes the dialog once the combined animation ends.
            override fun onAnimationEnd(animation: Animator) {
                dialog.dismiss()
            }
        })
    }

    /**
     * Re-picks the pinned stream from the current payload.
     */
    override fun onStopped() {
        updateTargetUser()
    }

    /**
     * Points both the secondary and the pinned stream at the sender's id. No view is refreshed
     * here.
     */
    override fun onTextMessage(userId: String) {
        val samplePeerId = userId
        payload.secondaryStreamId = samplePeerId
        payload.pinnedStreamId = samplePeerId
    }

    override fun onUserLeft(streamId: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.info("ChatFragment $this onDestroy")
    }

    /**
     * Also drops a pending restoreActivityState posted by the reset item, so floating is not
     * turned back on if the view is destroyed within those 10 seconds.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Logger.info("ChatFragment $this onDestroyView")
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Returning "MainChatFragment" selects the main-screen toolbar color, title, margins and tab
     * index.
     */
    abstract fun getFragmentTag(): String

    /**
     * Order matters here. The bar heights are swapped and the activity's views bound before
     * onViewReady, and the resolution background is set before this fragment registers with the
     * decorator. The !! calls throw if the fragment is not attached to a LiveRoomActivity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isLandscape = ScreenHelper.hasDisplayCutout(requireActivity())
        val orientation = getLiveRoomActivity()!!.orientation
        swapBarHeights()
        roomBinding = getLiveRoomActivity()!!.mainBinding
        toolbar = roomBinding.toolbar
        toolbar.root.visibility = View.VISIBLE
        tvSetFocus = roomBinding.tvSetFocus
        llHandsUp = roomBinding.llHandsUp
        onViewReady(view)
        setResolutionMode(orientation)
        baseChatDecorator.addObserver(this)
        bindClickListeners()
        getLiveRoomActivity()?.lockControllers(isPracticeRoom)
    }

    /**
     * Each tap is tracked, then dispatched by view id.
     */
    override fun onClick(v: View?) {
        ClickTracker.trackClick(v)
        when (v?.id) {
            R.id.ivExitFullScreen -> {
                Logger.info("user click ExitFullScreen in video chat")
                getLiveRoomActivity()?.exitFullScreen()
            }
            R.id.ivSwitchCamera -> {
                // isFrontCamera starts true, so the first tap passes false to setLocalVideoMirror.
                isFrontCamera = !isFrontCamera
                VideoChatManager.getInstance().setLocalVideoMirror(isFrontCamera)
            }
            R.id.ivMore -> {
                showMorePopup()
            }
            R.id.tvHangup -> {
                baseChatDecorator.hangup()
            }
            R.id.tvStandardResolution -> {
                changeResolution("low")
            }
            R.id.tvHighResolution -> {
                changeResolution("medium")
            }
            R.id.tvUltimateResolution -> {
                changeResolution("high")
            }
            R.id.tvAddMember -> {
                dismissMorePopup()
                baseChatDecorator.showMemberList(videoChat.limit)
            }
            R.id.tvSwitchMode -> {
                switchMode()
            }

            // The reset item works as a 10-second lock. If floating is already off, the tap is
            // ignored. Otherwise it turns floating off, shows a dialog, asks the decorator to
            // change AEC, and turns floating back on after 10000 ms.
            R.id.llReset -> {
                Logger.info("click reset device aec")
                dismissMorePopup()
                val activity = getLiveRoomActivity() ?: return
                if (!activity.isFloatEnabled) return
                activity.setFloatEnabled(false)
                DialogHelper.showDialog(activity)
                baseChatDecorator.changeDeviceAec()
                handler.postDelayed({
                    restoreActivityState(activity)
                }, 10000)
            }
        }
    }

}
