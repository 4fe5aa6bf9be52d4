/*
 * Hosts a web page that can ask to join a video lesson, and then opens the live room for it. The
 * page calls the "enterVideoLesson" bridge handler, which parses the lesson into the lesson field.
 * Teachers then pass camera, microphone and overlay permission checks, and other users pass an
 * optional network check, before enterClassroom runs. enterClassroom reads that stored lesson. It
 * either brings an ongoing chat for the same lesson back to the front, or hands the lesson to the
 * activity's video chat manager and starts LiveRoomActivity. The view binding and the network
 * dialog exist only between onCreateView and onDestroyView.
 */
package com.synotor.bluemango.ui.classroom

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.google.gson.Gson
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.TraceIdHolder
import com.synotor.bluemango.databinding.FragmentClassroomBinding
import com.synotor.bluemango.databinding.WebviewIncludeBinding
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.view.NestedWebView
import com.synotor.bluemango.ui.view.dialog.NetworkDialog
import com.synotor.bluemango.ui.web.WebFragment
import com.synotor.bluemango.ui.web.plugin.AttachmentPlugin
import com.synotor.bluemango.util.PermissionHelper
import com.synotor.bluemango.util.PermissionBuilder
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.showFullScreen

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import com.synotor.bluemango.data.network.fetchTrtcAuth

import app.data.AppRepository

import com.bytedance.applog.tracker.ClickTracker

import app.liveroom.engine.VideoChatManager

import app.logging.Logger

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

class ClassroomFragment : WebFragment() {
    companion object {
        /**
         * Request code for the overlay settings screen; onActivityResult matches on it to resume
         * entering the lesson.
         */
        private const val CLASSROOM_REQUEST_OVERLAY_PERMISSION_RESULT = 32
    }

    /**
     * Only stored and returned through isToolbarHidden and setToolbarHidden; nothing in this class
     * acts on it.
     */
    private var toolbarHidden: Boolean = false
    override lateinit var mWebViewContainer: View
    /**
     * The network check dialog currently shown, if any; enterClassroom, finishClassroom and
     * onDestroyView dismiss it.
     */
    private var dialog: NetworkDialog? = null
    private var _binding: FragmentClassroomBinding? = null
    private val accountManager: AppRepository = MainApplication.getInstance().component.repository
    /**
     * Snapshot taken once, when the fragment object is constructed, not each time its view is
     * recreated.
     */
    private val launchTime = GuestLoginGate.counter
    /**
     * Replaced on every accepted bridge call and read by enterClassroom. onDestroyView does not
     * clear it.
     */
    private var lesson: Lesson? = null
    override lateinit var mToolbar: RelativeLayout
    override lateinit var mTvTitle: TextView
    override lateinit var mWebView: NestedWebView

    /**
     * Throws if read before onCreateView or after onDestroyView, because onDestroyView sets
     * _binding back to null.
     */
    private val binding get() = _binding!!
    private val webViewBinding: WebviewIncludeBinding get() = binding.classroomWebView
    private var pageType: String = "lesson"

    private fun setupTouchListener() {
        // Keeps the parent from intercepting toolbar gestures. DOWN returns false so the toolbar's
        // own touch handling still sees the press, MOVE returns true so moves are consumed here,
        // and every other action returns false.
        binding.toolbar.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    binding.toolbar.parent.requestDisallowInterceptTouchEvent(true)
                    false
                }

                MotionEvent.ACTION_MOVE -> {
                    binding.toolbar.parent.requestDisallowInterceptTouchEvent(true)
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Reports the network test JSON with "false" as the third argument. The subscription is
     * disposed when the view lifecycle reaches ON_DESTROY. Success is ignored and failures are
     * only logged with the trace id.
     */
    private fun submitPrecheck(chatUuid: String?, jsonResult: String, traceId: String?) {
        accountManager.reportPrecheckResult(
            chatUuid,
            jsonResult,
            false.toString(),
            traceId
        )
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                )
            )
            .subscribe({ }, { error ->
                Logger.error(error, "classroom_precheck_report_failed trace_id=%s", traceId)
            })
    }

    private fun registerEnterLessonHandler(wvjbWebView: WVJBWebView) {
        // register JS handler
        wvjbWebView.registerHandler(
            "enterVideoLesson"
        ) { data, bridgeCallback ->
            // ignore the call when the guest session changed since this fragment was created
            if (GuestLoginGate.isGuestSession() && launchTime != GuestLoginGate.counter) return@registerHandler

            // Without a signed-in user the handler shows the login prompt and returns before the
            // lesson field is touched.
            val currentUser = accountManager.getCurrentUser()
            if (currentUser == null) {
                GuestLoginGate.promptLogin(requireActivity(), accountManager, "/lesson_market")
                return@registerHandler
            }

            // The bridge data must be a JSONObject, or the cast throws. Gson re-parses its string
            // form into a new Lesson that replaces any earlier one.
            val jsonObj = data as JSONObject
            lesson = Gson().fromJson(
                jsonObj.toString(),
                Lesson::class.java
            )
            Logger.debug("lesson classType = ${lesson?.classType}, map = ${lesson?.resolutionMap}")

            lesson?.currentUserAgoraId = viewModel.getCurrentUserName() ?: ""
            // Computed from the parsed data before the vendor is forced to "trtc" below. It falls
            // back to false if lesson is null.
            val isTRTC = lesson?.run { isTRTC() } ?: false

            Logger.info("ClassroomFragment enterClassroom, vendor = trtc")
            lesson?.vendor = "trtc"
            VideoChatManager.getOrCreate().setVideoChatSdk(lesson?.vendor ?: "trtc")

            // Teachers skip the network check. Each missing permission shows a dialog and stops
            // here, and the flow resumes later from requestPermissions' onGranted or from
            // onActivityResult.
            if (currentUser.isTeacher) {
                if (!PermissionHelper.hasAudio(requireActivity()) || !PermissionHelper.hasCamera(
                        requireActivity()
                    )
                ) {
                    showPermissionDialog()
                    return@registerHandler
                }
                if (!PermissionHelper.canDrawOverlays(requireContext())) {
                    showOverlayPermissionDialog()
                    return@registerHandler
                }
                enterClassroom()
                return@registerHandler
            }

            // For non-teachers the lesson's own config decides whether the network test runs
            // before entering.
            if (this@ClassroomFragment.lesson!!.config.checkNetwork) {
                checkNetworkBeforeEnter(
                    isTRTC,
                    this@ClassroomFragment.lesson!!.chatUuid,
                    this@ClassroomFragment.lesson!!.hostUserId,
                    lesson?.entryTraceId
                )
            } else {
                this@ClassroomFragment.enterClassroom()
            }
        }
    }

    private fun showPermissionDialog() {
        // Not cancelable, so the only way out is OK, which asks for camera and audio.
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.video_in_call_permissions_alert_title))
            .setMessage(getString(R.string.video_call_permissions_alert))
            .setPositiveButton(R.string.common_alert_ok) { dialog: DialogInterface, which: Int ->
                ClickTracker.trackDialogClick(dialog, which)
                requestPermissions()
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
        // When the activity is finishing, nothing is shown and the lesson is not entered.
        if (!requireActivity().isFinishing) {
            dialog.show()
            Logger.info("classroom_permission_prompt trace_id=%s", lesson?.entryTraceId)
        }
    }

    private fun showOverlayPermissionDialog() {
        Logger.info("showNeedOverlayPermissionDialog")
        // Cancel only closes the dialog. The dialog can be dismissed by back or outside touch only
        // when the device runs exactly API 26 (O).
        val dialog = AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.video_call_float_permission_alert))
            .setTitle(getString(R.string.video_in_call_permissions_alert_title))
            .setNegativeButton(getString(R.string.alert_default_cancel)) { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                dialog.dismiss()
            }
            .setPositiveButton(getString(R.string.video_call_float_permission_alert_accept)) { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                requestOverlayPermission()
                dialog.dismiss()
            }
            .setCancelable(Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            .create()

        if (!requireActivity().isFinishing) {
            dialog.show()
            Logger.info("classroom_permission_prompt trace_id=%s", lesson?.entryTraceId)
        }
    }

    private fun requestOverlayPermission() {
        // Opens the system overlay settings for this package. Returning from it lands in
        // onActivityResult with the request code above.
        startActivityForResult(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${requireContext().packageName}")),
            CLASSROOM_REQUEST_OVERLAY_PERMISSION_RESULT
        )
    }

    private fun requestPermissions() {
        // Once camera and audio are granted, the overlay check still runs before entering, so the
        // order matches the teacher path in the bridge handler.
        PermissionHelper.requestCameraAndAudio(requireActivity(), PermissionBuilder {
            setOnGranted {
                // all permissions are granted
                if (!PermissionHelper.canDrawOverlays(requireContext())) {
                    showOverlayPermissionDialog()
                } else {
                    enterClassroom()
                }
            }
            setOnDenied {
                // the permissions are denied
                Logger.info("permission denied for class.")
            }
        })
    }

    private fun checkNetworkBeforeEnter(isTrtc: Boolean, chatUuid: String?, classroomOwner: String?, lessonTraceId: String?) {
        // A debug setting bypasses the network test entirely and enters at once.
        if (accountManager.getDebugConfig().isClassPreCheckSkipped) {
            enterClassroom()
            return
        }
        Logger.info("start check network, isTrtc = $isTrtc")
        // The dialog gets an auth fetch wrapped with the lesson's trace id, a result callback that
        // reports through submitPrecheck, and a trailing lambda that calls enterClassroom. The
        // dialog is stored so it can be dismissed later.
        dialog = NetworkDialog(
            requireActivity(),
            isTrtc,
            classroomOwner,
            { TraceIdHolder.withTraceId(lessonTraceId) { accountManager.fetchTrtcAuth() } },
            { jsonResult: String ->
                Logger.info("startCheckNetwork, finish network test.")
                submitPrecheck(chatUuid, jsonResult, lessonTraceId)
            }) {
            enterClassroom()
        }
        dialog!!.showFullScreen()
    }

    private fun enterClassroom() {
        // Dismissed first, so the dialog closes even when one of the checks below returns early.
        dialog?.dismiss()

        if (lesson == null) {
            Logger.warning("enterClassroom, lesson is null.")
            return
        }

        // The cast throws if this fragment is hosted by any activity other than MainActivity.
        val mainActivity = activity as MainActivity
        val videoChatManager = mainActivity.videoChatManager

        // check if a video chat is going on
        if (videoChatManager == null) {
            Logger.warning("enterClassroom, videoChatManager is null.")
            return
        }
        val isChatting = videoChatManager.isChatHandlerBusy()
        Logger.info("enterClassroom, isChatting = $isChatting")

        // A busy chat blocks a new entry. For example, if chat "A" is running and the page sends
        // lesson "B", an error is shown and the manager is left unchanged. Only a matching
        // chatUuid reopens the room.
        if (isChatting) {
            if (lesson!!.chatUuid == videoChatManager.mVideoChat.chatUuid) {
                // With the floating service connected, MainActivity reopens the room itself.
                // Otherwise LiveRoomActivity is brought forward with REORDER_TO_FRONT.
                if (mainActivity.isFloatingServiceConnected()) {
                    mainActivity.openLiveRoom()
                } else {
                    // 重新进入直播间
                    val intent = Intent(requireActivity(), LiveRoomActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
            } else {
                showErrorRes(R.string.classroom_already_in_lesson)
            }
            return
        }

        // The same Lesson object, not a copy, becomes the manager's current chat, with
        // businessType set to 1.
        lesson!!.businessType = 1
        videoChatManager.mVideoChat = lesson!!
        val intent = Intent(requireActivity(), LiveRoomActivity::class.java)
        // NEW_TASK for a fresh entry. Re-entry above uses REORDER_TO_FRONT instead.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // This extra is set only on a fresh entry, never on re-entry.
        intent.putExtra("sendConnectStatus", true)
        startActivity(intent)
    }

    /**
     * Selects left bar item 0 and closes any network dialog; the dialog field keeps its reference.
     */
    fun finishClassroom() {
        notifyLeftBarItemSelected(0)
        dialog?.dismiss()
    }

    override fun createLeftBar(): LinearLayout? {
        return binding.llLeftToolbar
    }

    override fun createRightBar(): LinearLayout? {
        return binding.llRightToolbar
    }

    fun isToolbarHidden(): Boolean {
        return toolbarHidden
    }

    fun setToolbarHidden(hidden: Boolean) {
        toolbarHidden = hidden
    }

    override val fragmentType: String get() {
        return pageType
    }

    /**
     * The base handlers are registered first, then the lesson handler. The attachment plugin is
     * appended to a new plugin list and attached to mWebView, so mWebView must already be
     * assigned.
     */
    override fun registerBridgeHandlers(wvjbWebView: WVJBWebView) {
        super.registerBridgeHandlers(wvjbWebView)
        registerEnterLessonHandler(wvjbWebView)

        val attachmentPlugin = AttachmentPlugin(this)
        webEvent.plugins = webEvent.plugins + attachmentPlugin
        attachmentPlugin.attachWebView(mWebView)
    }

    /**
     * The overridden lateinit views are assigned before super.onViewReady; reading any of them
     * earlier would throw UninitializedPropertyAccessException.
     */
    override fun onViewReady(rootView: View) {
        binding.let {
            mToolbar = it.toolbar
            mTvTitle = it.tvTitle
        }
        mWebView = webViewBinding.webView
        mWebViewContainer = webViewBinding.root
        super.onViewReady(rootView)
        setupTouchListener()
        binding.tvLeft.setOnClickListener {
            ClickTracker.trackClick(it)
            loadHomePage()
        }
        binding.tvRightFirst.setOnClickListener {
            ClickTracker.trackClick(it)
            notifyRightBarItemSelected(0)
        }
        // The second right item is hidden but still wired, and it would report index 1 if shown.
        binding.tvRightSecond.visibility = View.GONE
        binding.tvRightSecond.setOnClickListener {
            ClickTracker.trackClick(it)
            notifyRightBarItemSelected(1)
        }
    }

    fun notifyCallEnd() {
        // Notifies the page through its "onCallEnd" handler only when the web view is ready;
        // otherwise the event is just logged.
        if (isWebViewReady()) {
            webView.callHandler("onCallEnd")
        } else {
            Logger.warning("web view controller is not initialized.")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the overlay request is handled here. If permission is still missing, the dialog
        // reappears, which repeats until the user grants it or cancels.
        if (requestCode == CLASSROOM_REQUEST_OVERLAY_PERMISSION_RESULT) {
            if (PermissionHelper.canDrawOverlays(requireContext())) {
                enterClassroom()
            } else {
                showOverlayPermissionDialog()
            }
            return
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentClassroomBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webViewController.destroy2()
        // The dialog and binding are released after the web view controller, so later binding
        // access throws.
        dialog?.dismiss()
        dialog = null
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewReady is the single setup path and runs after the base class's onViewCreated.
        onViewReady(view)
    }

    override val pageUrl: String get() {
        // Needs the fragment to be attached, since requireContext throws otherwise.
        return ServerUrls.getLoginUrl(requireContext())
    }

}
