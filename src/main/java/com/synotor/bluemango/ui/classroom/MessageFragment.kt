/*
 * Hosts the H5 message page in a web view with its own toolbar, and starts video lessons when the
 * page asks through the bridge. When the page sends the "enterVideoLesson" message, the payload is
 * parsed into a Lesson and its vendor is forced to trtc. Teachers then pass camera, audio and
 * overlay permission checks. Students pass an optional network pre-check dialog. Each route ends
 * in enterClassroom, which reopens the lesson already running, refuses if another one is busy, or
 * installs the lesson on MainActivity's video chat manager and starts LiveRoomActivity. The view
 * binding and the overridden view properties exist only between view creation and onDestroyView.
 */
package com.synotor.bluemango.ui.classroom

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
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
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.model.Lesson
import com.synotor.bluemango.ui.liveroom.trtc.VideoClassRepository
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.view.NestedWebView
import com.synotor.bluemango.ui.view.dialog.NetworkDialog
import com.synotor.bluemango.ui.web.WebFragment
import com.synotor.bluemango.ui.web.plugin.AttachmentPlugin
import com.synotor.bluemango.util.PermissionHelper
import com.synotor.bluemango.util.PermissionBuilder
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.showFullScreen
import com.uber.autodispose.android.lifecycle.autoDispose
import org.json.JSONObject
import com.synotor.bluemango.data.network.fetchTrtcAuth
import app.liveroom.engine.VideoChatManager
import wendu.webviewjavascriptbridge.WVJBWebView
import timber.log.Timber
import com.bytedance.applog.tracker.Tracker

class MessageFragment : WebFragment() {

    /**
     * The repository supplies the current user, the user id, the debug config, TRTC auth and the
     * pre-check report call.
     */
    private val dataRepository = MainApplication.getInstance().component.appRepository
    /**
     * Read once, when the fragment is built, and later used to choose between the teacher and
     * student routes.
     */
    private val user = dataRepository.getCurrentUser()!!

    /**
     * These four overrides are assigned in onViewReady before super.onViewReady, so the base class
     * must not read them earlier.
     */
    override lateinit var mToolbar: RelativeLayout
    override lateinit var mTvTitle: TextView
    override lateinit var mWebView: NestedWebView
    override lateinit var mWebViewContainer: View
    /**
     * Kept so that enterClassroom, resetClassroom and onDestroyView can dismiss the pre-check
     * dialog.
     */
    private var networkCheckDialog: NetworkDialog? = null

    /** 是否展示全屏 */
    private var fullScreen: Boolean = false

    /**
     * Null until the first enterVideoLesson message arrives; each later message replaces it.
     */
    private var lesson: Lesson? = null
    override val fragmentType = "message"

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws while it is null.
     */
    private var _binding: FragmentClassroomBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * 获取webview视图binding
     * @return WebviewIncludeBinding
     */
    private fun webviewBinding() = binding.classroomWebView

    /**
     * Plain accessors for fullScreen; no other code in this class reads or changes the flag.
     */
    fun isFullScreen(): Boolean {
        return fullScreen
    }

    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    /**
     * Assigns the views the base class needs before calling it, then wires the toolbar touch
     * handling and the bar buttons.
     */
    override fun onViewReady(v: View) {
        mToolbar = binding.toolbar
        mTvTitle = binding.tvTitle
        mWebView = webviewBinding().webView
        mWebViewContainer = webviewBinding().root
        super.onViewReady(v)

        // On DOWN and MOVE the parent is told not to intercept, so a drag on the toolbar is not
        // taken by an enclosing scroller. Only MOVE is consumed; every other action returns false
        // and falls through to normal handling.
        binding.toolbar.setOnTouchListener{ _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 按下时，禁止toolbar的父控件拦截事件
                binding.toolbar.parent.requestDisallowInterceptTouchEvent(true)
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // 移动时，继续禁止父控件拦截，并消费事件
                binding.toolbar.parent.requestDisallowInterceptTouchEvent(true)
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
        
        // Each button first passes the click to Tracker and then acts; the left button navigates
        // back.
        binding.tvLeft.setOnClickListener {
            Tracker.onClick(it)
            goBack()
        }
        // The right-bar items are reported to the base class by index, 0 for the first and 1 for
        // the second.
        binding.tvRightFirst.setOnClickListener {
            Tracker.onClick(it)
            this.notifyRightBarItemSelected(0)
        }
        // The second right item is hidden, but it keeps its listener in case it is shown again.
        binding.tvRightSecond.visibility = View.GONE
        binding.tvRightSecond.setOnClickListener {
            Tracker.onClick(it)
            this.notifyRightBarItemSelected(1)
        }
    }

    /**
     * Both bars come from the inflated layout, so they are only valid while the binding exists.
     */
    override fun createLeftBar(): LinearLayout {
        return binding.llLeftToolbar
    }

    override fun createRightBar(): LinearLayout {
        return binding.llRightToolbar
    }

    /**
     * Code 32 matches requestDrawOverlayPermission. resultCode is ignored and the overlay
     * permission is queried again, so a refusal simply shows the explanation dialog once more.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 32) {
            if (PermissionHelper.canDrawOverlays(requireContext())) {
                enterClassroom()
            } else {
                showNeedOverlayPermissionDialog()
            }
        }
    }

    /**
     * Recomputed on every read from the current context, so requireContext fails if the fragment
     * is detached.
     */
    override val pageUrl: String get() {
        return ServerUrls.getH5Url(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        _binding = FragmentClassroomBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * onViewReady is called here, once the binding from onCreateView exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady(view)
    }

    /**
     * The web view controller is torn down and the pre-check dialog dismissed before the binding
     * is dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        webViewController.destroy2()
        networkCheckDialog?.dismiss()
        this.networkCheckDialog = null
        _binding = null
    }

    /**
     * Adds the lesson-entry handler and the attachment plugin on top of the base bridge handlers.
     */
    override fun registerBridgeHandlers(webView: WVJBWebView) {
        super.registerBridgeHandlers(webView)

        webView.registerHandler("enterVideoLesson") { data, responseCallback ->
            val json = data as JSONObject
            // The payload must be a JSONObject; it is re-serialised and mapped onto Lesson with
            // Gson.
            lesson = Gson().fromJson(json.toString(), Lesson::class.java)
            val classType = lesson?.classType
            Timber.d("lesson classType = $classType, map = ${lesson?.resolutionMap}")
            // The repository's user id is stored as the current user's id for the call.
            lesson?.currentUserAgoraId = dataRepository.getUserId() // 当前用户的声网id
            // Read before vendor is overwritten below, so it reflects the lesson as received; it
            // is only passed on to the network check.
            val isTRTC = lesson?.isTRTC() == true
            Timber.i("MessageFragment enterClassroom, vendor = trtc")
            lesson?.vendor = "trtc" // 覆盖原来的vendor值

            // The engine is told the forced vendor; it runs TRTC whatever the payload said.
            VideoChatManager.getOrCreate().setVideoChatSdk(lesson?.vendor ?: "trtc")
            // Teachers go through the permission prompts; students go through the network check,
            // unless the lesson config turns it off.
            if (user.isTeacher) {
                // 老师走权限申请流程
                if (PermissionHelper.hasAudio(requireActivity()) && PermissionHelper.hasCamera(requireActivity())) {
                    if (PermissionHelper.canDrawOverlays(requireContext())) {
                        enterClassroom()
                    } else {
                        showNeedOverlayPermissionDialog()
                    }
                } else {
                    showPermissionDialog()
                }
            } else {
                // 学生走网络检测流程
                if (lesson!!.config.checkNetwork)
                    checkNetworkThenEnter(isTRTC, lesson!!.chatUuid, lesson!!.hostUserId, lesson?.entryTraceId)
                else
                    enterClassroom()
            }
        }

        // The plugin is appended to the web event's plugin list and bound to mWebView, which must
        // already be assigned.
        val plugin = AttachmentPlugin(this)
        val event = webEvent
        event.plugins = event.plugins + plugin
        plugin.attachWebView(mWebView)
    }

    /**
     * 请求悬浮窗权限
     */
    private fun requestDrawOverlayPermission() {
        // Opens the system overlay settings for this package; the outcome comes back in
        // onActivityResult under code 32.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.data = Uri.parse("package:" + requireContext().packageName)
        startActivityForResult(intent, 32)
    }

    /**
     * Once granted, the same overlay check as the other routes runs; a denial is only logged and
     * the user stays on the page.
     */
    private fun requestAudioVideoPermission() {
        PermissionHelper.requestCameraAndAudio(
            requireActivity(),
            PermissionBuilder {
                setOnGranted {
                    if (PermissionHelper.canDrawOverlays(requireContext())) {
                        enterClassroom()
                    } else {
                        showNeedOverlayPermissionDialog()
                    }
                }
                setOnDenied { Timber.i("permission denied for class.") }
            }
        )
    }

    /**
     * 重置左侧栏选中项，并关闭网络检测弹窗。
     */
    fun resetClassroom() {
        // Selects left-bar item 0 and dismisses the pre-check dialog, but keeps the dialog
        // reference.
        notifyLeftBarItemSelected(0)
        networkCheckDialog?.dismiss()
    }

    /** 设置相机和麦克风权限弹窗 */
    private fun showPermissionDialog() {
        // Not cancelable and has only one button, so the user can only go on to the permission
        // request.
        val alert = AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.video_in_call_permissions_alert_title))
            .setMessage(getString(R.string.video_call_permissions_alert))
            .setPositiveButton(R.string.common_alert_ok) { dialogInterface: DialogInterface, i: Int ->
                Tracker.onClick(dialogInterface, i)
                requestAudioVideoPermission()
                dialogInterface.dismiss()
            }
            .setCancelable(false)
            .create()
        // Skipped while the activity is finishing, because showing a dialog on a finishing
        // activity's window fails.
        if (!requireActivity().isFinishing) {
            alert.show()
            Timber.i("classroom_permission_prompt trace_id=%s", lesson?.entryTraceId)
        }
    }

    /** 设置悬浮窗权限弹窗 */
    private fun showNeedOverlayPermissionDialog() {
        Timber.i("showNeedOverlayPermissionDialog")
        // Cancel dismisses the dialog without entering; accept opens the overlay settings screen.
        val alert = AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.video_call_float_permission_alert))
            .setTitle(getString(R.string.video_in_call_permissions_alert_title))
            .setNegativeButton(getString(R.string.alert_default_cancel)) { dialogInterface: DialogInterface, i: Int ->
                Tracker.onClick(dialogInterface, i)
                dialogInterface.dismiss()
            }
            .setPositiveButton(getString(R.string.video_call_float_permission_alert_accept)) { dialogInterface: DialogInterface, i: Int ->
                Tracker.onClick(dialogInterface, i)
                requestDrawOverlayPermission()
                dialogInterface.dismiss()
            }
            .setCancelable(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O)
            .create()
        if (!requireActivity().isFinishing) {
            alert.show()
            Timber.i("classroom_permission_prompt trace_id=%s", lesson?.entryTraceId)
        }
    }

    /**
     * 执行网络监测，并进入课堂。
     */
    private fun checkNetworkThenEnter(isTrtc: Boolean, chatUuid: String?, hostUid: String?, traceId: String?) {
        // A debug switch skips the pre-check and enters the classroom at once.
        if (dataRepository.getDebugConfig().isClassPreCheckSkipped) {
            enterClassroom()
            return
        }
        Timber.i("start check network, isTrtc = $isTrtc")
        // Auth is fetched lazily, when the dialog calls the provider, and runs inside the lesson's
        // trace id.
        val tencentAuthProvider: suspend () -> VideoClassRepository.TRTCAuth = {
            TraceIdHolder.withTraceId(traceId) {
                dataRepository.fetchTrtcAuth()
            }
        }
        // The first callback receives the test result and reports it; the second enters the
        // classroom. The dialog is stored so that it can be dismissed later.
        val networkDialog = NetworkDialog(requireActivity(), isTrtc, hostUid, tencentAuthProvider, {
            Timber.i("startCheckNetwork, finish network test.")
            reportPrecheck(chatUuid, it, traceId)
        }, {
            enterClassroom()
        }).also { this.networkCheckDialog = it }
        networkDialog.showFullScreen()
    }

    /**
     * 进入课堂，需要确认当前没有在直播间。
     */
    private fun enterClassroom() {
        // The pre-check dialog is dismissed first on every path, including the early returns.
        networkCheckDialog?.dismiss()
        if (lesson == null) {
            Timber.e("enterClassroom, lesson is null.")
            return
        }
        // The cast requires the host to be MainActivity; the call session lives on its
        // videoChatManager.
        val mainActivity = activity as MainActivity
        val videoChatManager = mainActivity.videoChatManager
        if (videoChatManager == null) {
            Timber.e("enterClassroom, videoChatManager is null.")
            return
        }

        // When the manager is busy, chatUuid decides whether it is this same lesson or another
        // one.
        val isChatting = videoChatManager.isChatHandlerBusy()
        Timber.i("enterClassroom, isChatting = $isChatting")
        if (isChatting) {
            if (lesson!!.chatUuid == videoChatManager.mVideoChat.chatUuid) {
                // 当前课堂就在直播间
                if (mainActivity.isFloatingServiceConnected()) {
                    mainActivity.openLiveRoom()
                } else {
                    val intent = Intent(requireActivity(), LiveRoomActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
            } else {
                // 当前正在直播间其他会议，提示用户
                showToast(R.string.classroom_already_in_lesson)
            }
        } else {
            // 当前未在会议中，正常进入课堂
            lesson!!.businessType = 1
            // The lesson gets businessType 1 and is installed on the manager before
            // LiveRoomActivity starts.
            videoChatManager.mVideoChat = lesson!!
            val intent = Intent(requireActivity(), LiveRoomActivity::class.java)
            // The activity is started in a new task, with sendConnectStatus set to true.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // 发送连接状态消息
            intent.putExtra("sendConnectStatus", true)
            startActivity(intent)
        }
    }

    /**
     * 上报网络检测结果。
     */
    private fun reportPrecheck(chatUuid: String?, result: String, traceId: String?) {
        // The report stops at the view's ON_DESTROY; success is ignored and failure is only logged
        // with the trace id.
        dataRepository.reportPrecheckResult(chatUuid, result, "false", traceId)
            .autoDispose(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
            .subscribe(
                { },
                { throwable -> Timber.w(throwable, "classroom_precheck_report_failed trace_id=%s", traceId) }
            )
    }

    companion object
}
