/*
 * Hosts a web page (the schedule page, or the teacher-students page when created through the
 * factory) in a bridge-enabled WebView and lets that page start a live video lesson. The page
 * calls the "enterVideoLesson" bridge handler with lesson JSON. The handler checks the login state
 * and parses the lesson into the shared lesson field. It then gates entry on camera, audio and
 * overlay permissions for teachers, or on an optional network precheck dialog for everyone else.
 * Entry finishes in enterClassroom, which resumes a matching call already in progress or hands the
 * lesson to the activity's video chat manager and opens LiveRoomActivity.
 */
package com.synotor.bluemango.ui.classroom

import android.app.AlertDialog
import android.app.Dialog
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
import app.logging.Logger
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
import com.synotor.bluemango.util.BlueMangoRoutes
import com.synotor.bluemango.util.PermissionHelper
import com.synotor.bluemango.util.PermissionBuilder
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.showFullScreen
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.synotor.bluemango.data.network.fetchTrtcAuth
import app.liveroom.engine.VideoChatManager
import com.bytedance.applog.tracker.ClickTracker
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class ScheduleFragment : WebFragment() {
    var isFullScreen: Boolean = false

    /**
     * Kept so enterClassroom, cancelEnter and onDestroyView can all dismiss the precheck dialog
     * that checkNetworkThenEnter opened.
     */
    private var networkDialog: NetworkDialog? = null
    private val repository = MainApplication.getInstance().component.appRepository
    /**
     * Captures the guest counter when the fragment is constructed, so the handler can tell whether
     * the guest session has changed since then.
     */
    private val sessionId = GuestLoginGate.counter
    private var pageName: String = "schedule"
    private var _binding: FragmentClassroomBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * because of the non-null assertion.
     */
    private val binding: FragmentClassroomBinding get() = _binding!!
    private val classroomWebViewBinding: WebviewIncludeBinding get() = binding.classroomWebView

    /**
     * Written by the bridge handler and read later by the permission dialogs, the network
     * callbacks and enterClassroom, so it holds the most recently requested lesson.
     */
    private var lesson: Lesson? = null


    companion object {
        /**
         * The "teacher_students" flag set here is read by pageUrl to pick the teacher-students
         * route instead of the default URL.
         */
        fun createTeacherStudentsFragment(): ScheduleFragment {
            val fragment = ScheduleFragment()
            val args = Bundle()
            args.putBoolean("teacher_students", true)
            fragment.arguments = args
            return fragment
        }
    }

    // region live room logic



    /**
     * Stops the toolbar's parent from intercepting the toolbar's touch events.
     */
    private fun setupToolbarTouch() {
        // MOVE events are consumed by returning true, while DOWN only blocks parent interception
        // and returns false, so taps on the toolbar still reach normal click handling.
        binding.toolbar.setOnTouchListener { v, event ->
            when {
                event.action == MotionEvent.ACTION_DOWN ->
                    // Disable the parent scroll
                    binding.toolbar.parent.requestDisallowInterceptTouchEvent(true)
                event.action == MotionEvent.ACTION_MOVE -> {
                    binding.toolbar.parent.requestDisallowInterceptTouchEvent(true)
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    /**
     * Sends the precheck outcome with a fixed "false" third argument and ignores the response.
     * Only failures are logged, and the subscription is disposed at the view's ON_DESTROY so it
     * cannot outlive the view.
     */
    private fun reportClassroomPrecheck(chatUuid: String?, success: String?, traceId: String?) {
        repository.reportPrecheckResult(chatUuid, success, "false", traceId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
            }) { throwable ->
                Logger.error(throwable, "classroom_precheck_report_failed trace_id=%s", traceId)
            }
    }

    private fun registerEnterLessonHandler(webView: WVJBWebView) {

        // enter video class - register handler
        webView.registerHandler("enterVideoLesson") { data, callback ->
            if (GuestLoginGate.isGuestSession() && sessionId != GuestLoginGate.counter) {
                return@registerHandler
            }

            val user = repository.getCurrentUser()
            // With no logged-in user, the lesson is not parsed; the login prompt is shown with the
            // schedule path instead.
            if (user == null) {
                GuestLoginGate.promptLogin(requireActivity(), repository, "/student/schedule")
                return@registerHandler
            }

            // The bridge payload must be a JSONObject, because the cast throws for any other type;
            // it is round-tripped through its string form into a Lesson.
            lesson = Gson().fromJson((data as JSONObject).toString(), Lesson::class.java)
            Logger.info("lesson classType = ${lesson?.classType}, map = ${lesson?.resolutionMap}")

            lesson?.currentUserAgoraId = viewModel.getCurrentUserName() ?: ""

            // Evaluated before vendor is overwritten below, so it reflects the lesson as parsed;
            // it is passed on to the network dialog.
            val useTrtc = lesson?.isTRTC() ?: false
            Logger.debug("ScheduleFragment enterClassroom, vendor = trtc")
            lesson?.vendor = "trtc"
            VideoChatManager.getOrCreate().setVideoChatSdk(lesson?.vendor ?: "trtc")

            val isTeacher = user.isTeacher()
            // Teachers need audio and camera first, then overlay permission. Each missing
            // permission opens its own dialog and stops here, and entry resumes from that dialog's
            // callbacks.
            if (isTeacher) {
                val permissionHelper = PermissionHelper
                if (!permissionHelper.hasAudio(requireActivity()) || !permissionHelper.hasCamera(requireActivity())) {
                    showPermissionPrompt()
                    return@registerHandler
                } else if (!permissionHelper.canDrawOverlays(requireContext())) {
                    showOverlayPermissionDialog()
                    return@registerHandler
                } else {
                    enterClassroom()
                }
            } else {
                // Non-teachers run the network precheck only when the lesson config asks for it;
                // otherwise they enter directly.
                if (lesson!!.config.checkNetwork) {
                    val chatUuid = lesson!!.chatUuid
                    val hostUserId = lesson!!.hostUserId
                    val traceId = lesson?.entryTraceId
                    checkNetworkThenEnter(useTrtc, chatUuid, hostUserId, traceId)
                } else {
                    enterClassroom()
                }
            }
        }
    }

    /**
     * Request code 32 must match the check in onActivityResult, which resumes entry once the user
     * returns from the settings screen.
     */
    private fun requestOverlayPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.data = Uri.parse("package:${requireContext().packageName}")
        startActivityForResult(intent, 32)
    }

    /**
     * After camera and audio are granted, overlay permission is checked again because
     * enterClassroom is reached only once all three are present.
     */
    private fun requestClassroomPermissions() {
        val permissionHelper = PermissionHelper
        permissionHelper.requestCameraAndAudio(requireActivity(), PermissionBuilder {
            setOnGranted {
                if (permissionHelper.canDrawOverlays(requireContext())) {
                    enterClassroom()
                } else {
                    showOverlayPermissionDialog()
                }
            }
            setOnDenied {
                Logger.debug("permission denied for class.")
            }
        })
    }

    private fun showPermissionPrompt() {
        // Non-cancelable, so the prompt closes only through OK, which starts the runtime
        // permission request.
        val permissionCheckDialog: Dialog = AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.video_in_call_permissions_alert_title))
                .setMessage(getString(R.string.video_call_permissions_alert))
                .setPositiveButton(R.string.common_alert_ok) { dialogInterface, i ->
                    ClickTracker.trackDialogClick(dialogInterface, i)
                    requestClassroomPermissions()
                    dialogInterface.dismiss()
                }.setCancelable(false).create()
        // The dialog is not shown if the activity is already finishing.
        if (!requireActivity().isFinishing) {
            permissionCheckDialog.show()
            Logger.debug("classroom_permission_prompt trace_id=%s", lesson?.entryTraceId)
        }
    }

    private fun showOverlayPermissionDialog() {
        Logger.debug("showNeedOverlayPermissionDialog")
        val dialog: Dialog = AlertDialog.Builder(requireActivity())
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
                }.setCancelable(Build.VERSION.SDK_INT == Build.VERSION_CODES.O).create()
        if (!requireActivity().isFinishing) {
            dialog.show()
            Logger.debug("classroom_permission_prompt trace_id=%s", lesson?.entryTraceId)
        }
    }

    private fun checkNetworkThenEnter(isTrtc: Boolean, chatUuid: String?, hostUserId: String?, traceId: String?) {
        // A debug setting bypasses the dialog and the precheck report entirely.
        if (repository.getDebugConfig().isClassPreCheckSkipped) {
            enterClassroom()
            return
        }

        Logger.debug("start check network, isTrtc = ${isTrtc}")

        // Takes an auth fetch run under the lesson's trace id, a listener that reports the test
        // result, and a callback that enters the classroom.
        val dialog = NetworkDialog(
            requireActivity(),
            isTrtc,
            hostUserId,
            {
                TraceIdHolder.withTraceId(traceId) {
                    repository.fetchTrtcAuth()
                }
            },
            NetworkDialog.OnNetworkCheckListener {
                Logger.debug("startCheckNetwork, finish network test.")
                reportClassroomPrecheck(chatUuid, it, traceId)
            },
            {
                enterClassroom()
            }
        )
        networkDialog = dialog
        dialog.showFullScreen()
    }

    private fun enterClassroom() {
        // Dismissed first so the precheck dialog closes on every call, including the early returns
        // below.
        networkDialog?.dismiss()

        if (lesson == null) {
            Logger.warn("enterClassroom, lesson is null.")
            return
        }

        // The unchecked cast throws if the fragment is hosted by any activity other than
        // MainActivity.
        val mainActivity = activity as MainActivity
        val videoChatManager = mainActivity.videoChatManager

        if (videoChatManager == null) {
            Logger.warn("enterClassroom, videoChatManager is null.")
            return
        }

        val isChatting = videoChatManager.isChatHandlerBusy()
        Logger.debug("enterClassroom, isChatting = ${isChatting}")
        // While a call is active, only the same chat UUID may re-enter. It reopens through the
        // floating window if that service is connected, or brings the existing LiveRoomActivity to
        // the front; a different lesson shows an error instead.
        if (isChatting) {
            if (lesson!!.chatUuid == videoChatManager.mVideoChat.chatUuid) {
                val isFloatingWindowShowing = mainActivity.isFloatingServiceConnected()
                if (isFloatingWindowShowing) {
                    mainActivity.openLiveRoom()
                } else {
                    val intent = Intent(requireActivity(), LiveRoomActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
            } else {
                showErrorRes(R.string.classroom_already_in_lesson)
            }
        } else {
            // The lesson replaces the manager's current video chat before the room is launched, so
            // LiveRoomActivity starts with this lesson.
            lesson!!.businessType = 1
            videoChatManager.mVideoChat = lesson!!

            val intent = Intent(requireActivity(), LiveRoomActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("sendConnectStatus", true)
            startActivity(intent)
        }

    }
    // endregion

    // region common logic
    override lateinit var mTvTitle: TextView
    override lateinit var mToolbar: RelativeLayout
    override val fragmentType: String
        get() = pageName
    override lateinit var mWebView: NestedWebView
    override lateinit var mWebViewContainer: View

    /**
     * Base handlers are registered first, then the lesson-entry handler, then the attachment
     * plugin, which is added to webEvent's plugins and attached to mWebView.
     */
    override fun registerBridgeHandlers(webView: WVJBWebView) {

        super.registerBridgeHandlers(webView)

        registerEnterLessonHandler(webView)

        AttachmentPlugin(this).let { plugin ->
            this.webEvent.plugins += plugin
            plugin.attachWebView(mWebView)
        }

    }

    override fun createLeftBar(): LinearLayout {
        return binding.llLeftToolbar
    }

    override fun createRightBar(): LinearLayout {
        return binding.llRightToolbar
    }

    /**
     * Checked on each read. Only an explicit true flag selects the teacher-students route; a
     * missing or false flag falls back to the user-policy URL.
     */
    override val pageUrl: String get() {
        if (arguments?.getBoolean("teacher_students") == true) {
            return BlueMangoRoutes.getTeacherStudentsUrl()
        }
        return ServerUrls.getUserPolicyUrl(requireContext())
    }

    /**
     * The lateinit views are assigned before super.onViewReady; reading any of them before
     * assignment throws UninitializedPropertyAccessException.
     */
    override fun onViewReady(view: View) {

        mToolbar = binding.toolbar
        mTvTitle = binding.tvTitle
        mWebView = classroomWebViewBinding.webView
        mWebViewContainer = classroomWebViewBinding.root

        super.onViewReady(view)

        setupToolbarTouch()

        binding.tvLeft.setOnClickListener {
            ClickTracker.trackViewClick(it)
            loadHomePage()
        }

        binding.tvRightFirst.setOnClickListener {
            ClickTracker.trackViewClick(it)
            notifyRightBarItemSelected(0)
        }

        // The second right item is hidden, yet its listener is still attached, so it reports index
        // 1 if it is ever made visible.
        binding.tvRightSecond.visibility = View.GONE
        binding.tvRightSecond.setOnClickListener {
            ClickTracker.trackViewClick(it)
            notifyRightBarItemSelected(1)
        }
    }

    /**
     * Resets the left bar to item 0 and closes any open precheck dialog.
     */
    fun cancelEnter() {
        notifyLeftBarItemSelected(0)
        networkDialog?.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        _binding = FragmentClassroomBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * The binding is cleared last, after the web controller is destroyed and the dialog is
     * dismissed and dropped, so nothing keeps a dialog tied to the old view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        webViewController.destroy2()
        networkDialog?.dismiss()
        networkDialog = null
        _binding = null
    }

    /**
     * The view setup in onViewReady runs here, after the base class's onViewCreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onViewReady(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is ignored and the overlay state is checked again, so a user who still
        // has not granted it gets the dialog again.
        if (requestCode == 32) {
            // SYSTEM_ALERT_WINDOW
            val permissionHelper = PermissionHelper
            if (permissionHelper.canDrawOverlays(requireContext())) {
                enterClassroom()
            } else {
                showOverlayPermissionDialog()
            }
        }
    }

    // endregion
}
