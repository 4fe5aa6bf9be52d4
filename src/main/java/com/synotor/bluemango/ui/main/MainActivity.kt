/*
 * Runs the app's main tabbed screen: a ViewPager2 of fragments mirrored by a TabLayout bottom bar
 * through TabLayoutMediator, acting as the view for an injected MainPresenter that is attached in
 * onCreate and detached in onDestroy. Incoming intents (push payloads, deep links, returns from
 * LiveRoomActivity) are routed into tab switches, postEvent delivery to web fragments, WebActivity
 * launches or video-call handling. intent0, pendingContent, pendingMessage and badgeState carry
 * state between these handlers. onCreate and initMainPage must run first to build tabs and
 * subscribe to streams. onStart creates the videoChatManager that call handling later reads,
 * except in guest sessions, which skip it.
 */
package com.synotor.bluemango.ui.main

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.applog.tracker.ClickTracker
import cn.jpush.android.api.JPushInterface
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.synotor.bluemango.android.R
import com.synotor.bluemango.chat.ChatManager
import com.synotor.bluemango.data.db.DBManager
import com.synotor.bluemango.data.db.UserDBProvider
import com.synotor.bluemango.data.db.model.ClockInState
import com.synotor.bluemango.data.db.model.DeepLink
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.databinding.ActivityMainBinding
import com.synotor.bluemango.databinding.LayoutBottomNavigationTabBinding
import com.synotor.bluemango.push.PushOperatorDispatcher
import com.synotor.bluemango.push.PushMessageReceiver
import com.synotor.bluemango.service.ChatFloatingService
import com.synotor.bluemango.service.job.SyncJobManager
import com.synotor.bluemango.ui.BaseApplication
import com.synotor.bluemango.ui.base.BaseFragment
import com.synotor.bluemango.ui.classroom.ClassroomFragment
import com.synotor.bluemango.ui.classroom.MessageFragment
import com.synotor.bluemango.ui.classroom.ScheduleFragment
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.VideoChatManager
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.me.MeFragment
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.onboarding.GuestOneSignalProvider
import com.synotor.bluemango.ui.onboarding.GuestQuestionnaireUploader
import com.synotor.bluemango.ui.view.dialog.DefaultDialog
import com.synotor.bluemango.ui.view.dialog.ProgressDialog
import com.synotor.bluemango.ui.view.dialog.RatingDialog
import com.synotor.bluemango.ui.view.dialog.VersionUpgradeDialog
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.ui.web.WebFragment
import com.synotor.bluemango.ui.web.plugin.model.OpenWebType
import com.synotor.bluemango.util.AnalyticsEvents as AnalyticsTracker
import com.synotor.bluemango.util.CrashReporter
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.util.NotificationGuideManager
import com.synotor.bluemango.util.PermissionHelper
import com.synotor.bluemango.util.PermissionBuilder
import com.synotor.bluemango.util.RewardEligibility
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.VolcEventHelper
import com.synotor.bluemango.util.BlueMangoRoutes
import com.synotor.bluemango.util.officialAccount.OfficialAccountManager
import com.synotor.bluemango.util.stats.volcengine.VolcElementEventParam
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import display.WindowAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.launch
import app.logging.LoggingInitializer
import app.logging.Logger
import org.json.JSONObject
import app.liveroom.engine.VideoChatManager as VideoEngine
import toast.Toaster
import tracking.BottomTabElementParams

/**
 * Also serves as FloatWindowContract.View and MainView, so the presenter, the floating-window
 * service and VideoChatManager call back into the override methods below.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), FloatWindowContract.View, MainView {

    companion object {
        /**
         * Process-wide flag shared by every instance: cleared in onResume and set in onStop, so
         * isInBackground() reports whether the last MainActivity to change state is stopped.
         */
        private var inBackground = false
        fun isInBackground() = inBackground

        // 游客模式下持有的当前实例，onDestroy 时据此判断是否释放全局资源
        private var activityRef: WeakReference<MainActivity?> = WeakReference(null)
    }

    @Inject
    lateinit var presenter: MainPresenter

    private lateinit var binding: ActivityMainBinding
    /**
     * Intent the handlers work on. It is set by onNewIntent (default branch) and
     * handleFloatingIntent, and onResume falls back to getIntent() when it is still null.
     * handleLiveRoomIntent, checkIfNeedEnterLiveRoom, handleDialogType and handleLiveRoomByService
     * dereference it with !!, so it must be set before they run.
     */
    private var intent0: Intent? = null
    /**
     * Written only by onTabSelected. Activity results, web events, badge tracking and back
     * handling use it to find the fragment on the current page.
     */
    private var selectedPosition = 0

    // 我的Tab 刷新节流
    private var lastMeTabClickTime: Long = 0

    /**
     * Time of the last back press that armed the exit timer. A second press within 2000 ms of it
     * exits, as traced in onKeyDown.
     */
    private var lastBackPressTime: Long = 0

    // 视频通话管理器
    var videoChatManager: VideoChatManager? = null
        private set

    // 官方账号管理器
    private var officialAccountManager: OfficialAccountManager? = null

    private var domain: String? = null

    // 悬浮窗服务
    private var chatFloatingService: ChatFloatingService? = null
    /**
     * True only after bindService succeeded in handleLiveRoomIntent. It is reset once
     * releaseFloatingWindow unbinds, and it keeps the connection from being bound or unbound
     * twice.
     */
    private var isServiceBound = false

    /**
     * Each tab fragment is created once by setupTabs, whose isInitialized checks keep refreshTabs
     * from adding duplicates. mClassroomFragment and mScheduleFragment are read without checks
     * elsewhere, so setupTabs must have run first. mTeacherStudentsFragment exists only on
     * DeviceUtils.isJPH devices, and mMessageFragment only outside the guest-login prompt state.
     */
    private lateinit var mClassroomFragment: ClassroomFragment
    private lateinit var mScheduleFragment: ScheduleFragment
    private lateinit var mTeacherStudentsFragment: ScheduleFragment
    private lateinit var mMessageFragment: MessageFragment
    private lateinit var mMeFragment: MeFragment

    /**
     * Maps tab item ids to fragments and positions. Callers treat a negative getPositionById
     * result as an id that has no tab.
     */
    private val pagerAdapter by lazy { ScreenSlidePagerAdapter(this@MainActivity) }

    private lateinit var viewPager: ViewPager2
    private lateinit var navigationView: TabLayout

    /**
     * Cached from presenter.isShowingTogether(). setTabBarVisible compares against it so the tabs
     * are not rebuilt for an unchanged value.
     */
    private var navigationVisible = false

    /**
     * Holds each tab's badge count. The update* setters write to it and the refresh* methods push
     * the stored value into the tab views.
     */
    private var badgeState = BadgeCounts()

    /**
     * Dialogs are built on first access. onDestroy touches loadingDialog, so it is constructed at
     * that point if it was never used.
     */
    private val progressDialog by lazy {
        ProgressDialog(this@MainActivity)
    }

    private val ratingDialog by lazy {
        RatingDialog(this@MainActivity)
    }

    private val loadingDialog by lazy {
        VersionUpgradeDialog(this@MainActivity)
    }

    // 待处理的消息内容
    private var pendingContent: String? = ""

    // 待处理的JSONObject消息内容(用于权限申请回调处理)
    private var pendingMessage = JSONObject()

    /**
     * Order matters here. The layout and binding come first because setupWindowInsets and
     * applyConfigurationLayout read binding. The presenter is attached before anything reads
     * presenter.dataManager. viewPager and navigationView are assigned before initMainPage builds
     * the tabs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A guest instance records itself so that onDestroy can tell whether it is still the
        // instance that owns the shared resources.
        if (GuestLoginGate.isGuestSession()) {
            activityRef = WeakReference(this)
        }
        // 首页添加沉浸式效果
        enableEdgeToEdge()
        // The binding is bound to contentChild after the content view is set, rather than being
        // inflated separately.
        setContentView(inflateContent(R.layout.activity_main))
        // 绑定固定页面布局
        binding = ActivityMainBinding.bind(contentChild)

        // 底部导航栏适配 EdgeToEdge
        setupWindowInsets()
        // The presenter must be attached before initMainPage, which reads presenter.dataManager
        // and calls presenter methods throughout.
        presenter.onAttach(this)

        viewPager = binding.viewPager
        navigationView = binding.bottomNavigationView

        // Applies the tablet width cap once at start. Later changes arrive through
        // onConfigurationChanged.
        applyConfigurationLayout(resources.configuration)

        if (GuestLoginGate.isGuestSession()) {
            // Guest sessions register the stored device UUID as the external user id, because no
            // account id exists yet.
            GuestOneSignalProvider.getInstance().setExternalUserId(
                this@MainActivity,
                presenter.dataManager.deviceUuidInSp
            )
        }
        // This may call jumpToLogin and finish the activity when the user is neither logged in nor
        // a guest. The lines after it still run in that case.
        initMainPage()

        // The official account manager exists only for logged-in users and is dropped in
        // onDestroy.
        if (presenter.dataManager.isLoggedIn) {
            // 初始化官方账号管理器
            officialAccountManager = OfficialAccountManager(this@MainActivity)
        }
    }

    /**
     * Tears down the presenter link and the dialogs first. Process-wide singletons (chat channel,
     * RTM session, user database, task executor, sync jobs) are released only under the gate
     * below.
     */
    override fun onDestroy() {
        presenter.detachView()

        dismissLoadingDialog()

        Logger.error("liveRoom -> main.ondestroy")
        // A non-guest instance always releases. A guest instance releases only when activityRef
        // still points to it, so an older guest instance being destroyed after a newer one was
        // created leaves the shared services running.
        if (!GuestLoginGate.isGuestSession() || activityRef.get() === this) {
            videoChatManager?.let {
                it.exitChatChannel()
                it.setFloatingWindow(null)
                videoChatManager = null
            }

            // 释放 RTM
            ChatManager.getInstance().logout()

            // The database is closed before its cache is cleared.
            val userDBProvider = UserDBProvider.getInstance()
            userDBProvider.closeDatabase()
            userDBProvider.clearCache()

            AppTaskExecutor.getInstance().release()

            SyncJobManager.shutdown()
        }

        officialAccountManager = null

        // super.onDestroy runs last, after every release above, so lifecycle-bound subscriptions
        // are disposed after the manual cleanup.
        super.onDestroy()
    }

    private fun dismissLoadingDialog() {
        loadingDialog.dismiss()
    }

    /**
     * Calls neither super nor writes to outState, so on recreation savedInstanceState carries none
     * of this activity's view or fragment state.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Implements double-back-to-exit. For example, a first press at 10000 ms calls
     * handleBackPress, which arms lastBackPressTime when the bar is visible. A press at 11500
     * (1500 ms later, within 2000) exits, while a press at 12500 (2500 later) goes through
     * handleBackPress again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val date = System.currentTimeMillis()
            // While a call is active, the second press sends the user to the home screen instead
            // of finishing, so the call and its floating window keep running.
            return if (date - lastBackPressTime <= 2000) {
                if (isChatting()) {
                    // ACTION_MAIN with CATEGORY_HOME opens the launcher, which moves this task to
                    // the background.
                    val intent = Intent().apply {
                        action = Intent.ACTION_MAIN
                        addCategory(Intent.CATEGORY_HOME)
                    }
                    startActivity(intent)
                    return true
                }
                //finish()表示直接关掉app
                finish()
                return super.onKeyDown(keyCode, event)
            } else {
                // The Boolean from handleBackPress, which is always true, becomes this method's
                // result, so the system never handles this first press itself.
                handleBackPress(date)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * "switch_pager" and "open_pager" intents are handled directly and leave intent0 alone. Any
     * other type replaces intent0, then runs the push-parsing and extras path.
     */
    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        when (newIntent.type) {
            "switch_pager" -> handlePagerSwitch(newIntent)
            "open_pager" -> openWebActivity(newIntent)
            else -> {
                // handleExtras and its callees read intent0, so it is replaced before they run.
                intent0 = newIntent
                parseIntentData()
                handleExtras()
            }
        }
    }

    /**
     * Runs on every return to the foreground, so the deep link, disk-space, and live-room checks
     * below repeat on each resume.
     */
    override fun onResume() {
        super.onResume()
        inBackground = false

        presenter.reviewSettings()

        if (GuestLoginGate.isGuestSession() && presenter.dataManager.isLoggedIn) {
            // Logged-in guest sessions try the questionnaire upload, with an empty completion
            // callback.
            GuestQuestionnaireUploader.maybeUpload(presenter.dataManager) { }
        }

        // The fallback keeps handleDeepLinkIntent from returning early on a first launch where
        // onNewIntent never set intent0.
        if (intent0 == null) {
            intent0 = intent
        }
        // handleDeepLinkIntent clears intent0's data before acting, so a link is handled on only
        // one resume.
        handleDeepLinkIntent()

        // 检查手机是否因为剩余空间不足了
        if (isDeviceNoSpace()) {
            showDiskFullDialog()
        }

        // Reopens the live room when the manager asks for it. With no manager, as in the guest
        // flow, nothing happens.
        jumpToLiveRoomIfNeeded()
    }

    /**
     * In the guest login-prompt state the method returns early, so videoChatManager stays null and
     * isChatting() stays false for the whole guest session. Otherwise it sets up the call manager
     * and the RTM client and logs in before super.onStart.
     */
    override fun onStart() {
        if (GuestLoginGate.shouldPromptLogin(presenter.dataManager)) {
            super.onStart()
            return // 游客不初始化 RTM、视频等依赖
        }
        val rtmClient = ChatManager.getInstance()
        // The manager is created once per instance and this activity is registered as its floating
        // window. Later starts reuse it.
        if (videoChatManager == null) {
            videoChatManager = VideoChatManager.getOrCreate(this)
            videoChatManager!!.setFloatingWindow(this)
        }
        rtmClient.addUserListener(videoChatManager!!)
        // Creates the RTM client only when none exists, then attaches RtmClientListener for log
        // status.
        if (!rtmClient.hasRtmClient) {
            Logger.info("rtmClient is null, init now")
            rtmClient.createRtmClient()
            rtmClient.setLogStatusListener(RtmClientListener())
        }
        // An RTM client that is not logged in requests a token with argument false to start its
        // login.
        if (!rtmClient.isLoggedIn) {
            Logger.info("rtmClient is not login, login now")
            rtmClient.getAgoraToken(false)
        }
        // Because this runs on each non-guest start, the device-performance dialog can show again
        // on later starts while isShowDevicePoor() stays true.
        checkIfNeedDevicePoorAlert()
        super.onStart()
    }

    /**
     * super.onStop runs first, then the shared background flag is set.
     */
    override fun onStop() {
        super.onStop()

        inBackground = true
    }

    /**
     * Hands the window to WindowAdapter once the activity's window is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WindowAdapter.getInstance().adapt(window)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyConfigurationLayout(newConfig)
    }

    /**
     * Runs only on devices where DeviceUtils.isTab is true, and only after binding exists. It
     * centers the bottom bar between the parent edges and caps its width on wide screens.
     */
    private fun applyConfigurationLayout(config: Configuration) {
        if (!DeviceUtils.isTab) return
        if (!::binding.isInitialized) return

        // 600dp smallest width is the large-screen threshold. For example, 720dp counts as large
        // and 411dp does not.
        val isTabScreen = config.smallestScreenWidthDp >= 600

        // 获取底部导航的布局参数
        val navigation = binding.bottomNavigationView
        val navLayoutParams = navigation.layoutParams as ConstraintLayout.LayoutParams
        // A width of 0 means match-constraint, so the max width set below takes effect. On narrow
        // screens MATCH_PARENT is used and the cap is 0, meaning none.
        navLayoutParams.width = if (isTabScreen) 0 else ViewGroup.LayoutParams.MATCH_PARENT
        navLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        navLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        // 468dp converted to pixels. At density 2.0 that is 936 px, and at density 2.625 it is
        // 1228.5, which rounds to 1229.
        navLayoutParams.matchConstraintMaxWidth =
            if (isTabScreen) (468 * resources.displayMetrics.density).roundToInt() else 0
        navigation.layoutParams = navLayoutParams
    }

    /**
     * 性能较差的设备提示
     */
    private fun checkIfNeedDevicePoorAlert() {
        // Logs the performance level on every check, whether or not the dialog shows.
        val poorDevice = presenter.dataManager.clientConfig.isPoorDevice()
        Logger.debug(
            "checkIfNeedDevicePoorAlert, is poor = $poorDevice, level = " +
                presenter.dataManager.clientConfig.devicePerformance
        )
        // The dialog has no negative button, and hideDevicePoor is called only from the
        // positive button.
        if (poorDevice && presenter.dataManager.isShowDevicePoor()) {
            DefaultDialog(this)
                .setTitleText(getString(R.string.common_alert_tip_title))
                .setMessage(getString(R.string.device_performance_poor_tips))
                .setMessageGravity(Gravity.CENTER)
                .setLeftButtonText(null)
                .setOkText(getString(R.string.clock_in_hint_ok))
                .setRightButtonListener {
                    presenter.dataManager.hideDevicePoor()
                }
                .show()
        }
    }

    /**
     * Requires intent0. It acts only when the intent asks to enter the live room and a call is
     * active. The floating window is dismissed because the full-screen room takes over.
     */
    private fun checkIfNeedEnterLiveRoom() {
        val intent = intent0!!
        if (intent.getBooleanExtra("enterLiveRoomActivity", false) && isChatting()) {
            val liveRoomIntent = Intent(baseContext, LiveRoomActivity::class.java)
            // NEW_TASK is set because the activity is started from baseContext, which is not this
            // activity's context.
            liveRoomIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            baseContext.startActivity(liveRoomIntent)
            Logger.debug("dismissFloatWindow from checkIfNeedEnter")
            dismissFloatingWindow()
        }
    }

    /**
     * 申请音视频权限，授权后再检查悬浮窗权限
     */
    private fun requestVideoPermissions() {
        // Works on pendingMessage, which checkCameraPermission stored before this request. After
        // the grant, overlay permission is still required before the call content is handled.
        PermissionHelper.requestCameraAndAudio(this, PermissionBuilder {
            setOnGranted {
                if (PermissionHelper.canDrawOverlays(this@MainActivity)) {
                    handleVideoChatContent(pendingMessage)
                } else {
                    showNeedOverlayPermissionDialog()
                }
            }
            // On denial the result is only logged. pendingMessage is kept but not acted on.
            setOnDenied {
                Logger.info("denied video permission for MainActivity.")
            }
        })
    }

    private fun setupTabs() {
        // addFragment order fixes tab order: classroom, schedule, message (or a blank placeholder
        // for guests), teacher-students on JPH devices, then me. Each native fragment is added at
        // most once.
        if (!::mClassroomFragment.isInitialized) {
            mClassroomFragment = ClassroomFragment()
            pagerAdapter.addFragment(R.id.item_navigation_classroom, mClassroomFragment)
        }
        if (!::mScheduleFragment.isInitialized) {
            mScheduleFragment = ScheduleFragment()
            pagerAdapter.addFragment(R.id.item_navigation_schedule, mScheduleFragment)
        }
        // 游客态：消息 tab 仅使用占位 Fragment
        if (GuestLoginGate.shouldPromptLogin(presenter.dataManager)) {
            // 占位项保持与 tab 顺序一致，但不加载 H5
            pagerAdapter.addFragment(R.id.item_navigation_message, Fragment())
        } else {
            if (!::mMessageFragment.isInitialized) {
                mMessageFragment = MessageFragment()
                pagerAdapter.addFragment(R.id.item_navigation_message, mMessageFragment)
            }
        }
        // The teacher-students tab exists only on JPH devices, so every other use checks
        // isInitialized first.
        if (DeviceUtils.isJPH && !::mTeacherStudentsFragment.isInitialized) {
            mTeacherStudentsFragment = ScheduleFragment.createTeacherStudentsFragment()
            pagerAdapter.addFragment(R.id.item_navigation_teacher_students, mTeacherStudentsFragment)
        }
        if (!::mMeFragment.isInitialized) {
            mMeFragment = MeFragment()
            pagerAdapter.addFragment(R.id.item_navigation_me, mMeFragment)
        }
        // The adapter and page-change callback are attached once. Later refreshTabs calls only
        // rebuild the tab views.
        if (viewPager.adapter == null) {
            viewPager.adapter = pagerAdapter
            viewPager.registerOnPageChangeCallback(pageChangeListener)
        }

        // Keeping every page off-screen alive means each lateinit fragment keeps its view and
        // WebView while another tab is shown.
        viewPager.offscreenPageLimit = pagerAdapter.itemCount

        // autoRefresh true rebuilds tabs when the adapter changes, and smoothScroll false jumps
        // straight to the page. Each tab is drawn by bindTabView. A new mediator is attached on
        // every refreshTabs call.
        TabLayoutMediator(navigationView, viewPager, true, false) { tab, position ->
            bindTabView(tab, position)
        }.attach()

        // 刷新所有 tab 的红点状态
        refreshAllBadges()
    }

    /**
     * Called by the presenter, by instrument updates, by setTabBarVisible and by initAfterLogin.
     * It rebuilds the tab views and badges without recreating existing fragments.
     */
    override fun refreshTabs() {
        setupTabs()
    }

    /**
     * Draws one tab from the item id the adapter reports for its position, and installs a touch
     * filter used for guest sessions.
     */
    private fun bindTabView(tab: TabLayout.Tab, position: Int) {
        val itemId = pagerAdapter.getItemId(position).toInt()
        // The listener's Boolean result decides whether the tab consumes the touch. It is true
        // only for the message tab in the guest login-prompt state, so TabLayout never selects
        // that tab for a guest and the tap shows the login prompt instead.
        tab.view.setOnTouchListener { _, event ->
            // 游客态：消息 Tab 登录拦截在 ACTION_UP 执行
            val consumeGuestMessageTab =
                itemId == R.id.item_navigation_message &&
                    GuestLoginGate.shouldPromptLogin(presenter.dataManager)
            // The prompt fires only on ACTION_UP, so one tap gives one prompt, even though the
            // DOWN and MOVE events are consumed too.
            if (consumeGuestMessageTab && event.action == MotionEvent.ACTION_UP) {
                handleMessageTabEvent(itemId)
            }
            // For every other tab this returns false, so TabLayout handles the touch as usual.
            consumeGuestMessageTab
        }
        // The custom tab layout, inflated without a parent, supplies the badge dot and badge text
        // views that the badge methods later find inside tab.customView.
        val mediaTab = LayoutBottomNavigationTabBinding.bind(
            layoutInflater.inflate(R.layout.layout_bottom_navigation_tab, null)
        )

        // The mapping also covers ids such as practice, together, discovery and clock-in. Any
        // unmatched id gets the practice icon and sheet title.
        when (itemId) {
            R.id.item_navigation_practice -> {
                // TV builds label the practice tab with the sheet title instead of the app name.
                if (DeviceUtils.isTvProduct()) {
                    mediaTab.tvTitleNavigation.setText(R.string.sheet_tabBar_title)
                } else {
                    mediaTab.tvTitleNavigation.setText(com.synotor.bluemango.android.R.string.app_name)
                }
                mediaTab.ivIcon.setImageResource(R.drawable.ic_navigation_practice)
            }

            R.id.item_navigation_classroom -> {
                mediaTab.tvTitleNavigation.setText(R.string.tabBar_classroom)
                mediaTab.ivIcon.setImageResource(R.drawable.ic_navigation_classroom)
            }

            R.id.item_navigation_together -> {
                mediaTab.tvTitleNavigation.setText(R.string.team_tabbar_item_title)
                mediaTab.ivIcon.setImageResource(R.drawable.ic_navigation_together)
            }

            R.id.item_navigation_discovery -> {
                mediaTab.tvTitleNavigation.setText(R.string.tabBar_discovery)
                mediaTab.ivIcon.setImageResource(R.drawable.ic_navigation_discovery)
            }

            R.id.item_navigation_message -> {
                // 消息Tab
                mediaTab.tvTitleNavigation.setText(R.string.tabBar_message)
                mediaTab.ivIcon.setImageResource(R.drawable.ic_navigation_message)
            }

            R.id.item_navigation_me -> {
                // 我的Tab
                mediaTab.tvTitleNavigation.setText(R.string.my_tabBar)
                mediaTab.ivIcon.setImageResource(R.drawable.ic_navigation_me)
            }

            R.id.item_navigation_schedule -> {
                mediaTab.tvTitleNavigation.setText(R.string.tabBar_schedule)
                mediaTab.ivIcon.setImageResource(R.drawable.ic_navigation_schedule)
            }

            R.id.item_navigation_clock_in -> {
                mediaTab.tvTitleNavigation.setText(R.string.tabBar_clock_in)
                mediaTab.ivIcon.setImageResource(R.drawable.ic_navigation_clock_in)
            }

            R.id.item_navigation_teacher_students -> {
                // 老师学生
                mediaTab.tvTitleNavigation.setText(R.string.tabBar_teacher_students)
                mediaTab.ivIcon.setImageResource(R.drawable.ic_navigation_teacher_students)
            }

            else -> {
                // Fallback for an id with no case above.
                mediaTab.tvTitleNavigation.setText(R.string.sheet_tabBar_title)
                mediaTab.ivIcon.setImageResource(R.drawable.ic_navigation_practice)
            }
        }

        tab.customView = mediaTab.root
    }

    /**
     * 处理 jpush 透传消息中的自定义参数
     */
    private fun handleCustomMessage(intent: Intent) {
        // Routes by intent type, like onNewIntent, but any other type only has its postEvent
        // delivered to a web fragment.
        when (intent.type) {
            "switch_pager" -> handlePagerSwitch(intent)
            "open_pager" -> openWebActivity(intent)
            else -> handleWebViewEvent(intent)
        }
    }

    /**
     * 订阅全局事件，页面销毁时自动解除
     */
    private fun subscribeObservables() {
        // Every stream is observed on the main thread and disposed automatically at ON_DESTROY.
        // Each error handler only logs, and under RxJava an error ends that subscription. Each
        // call adds a fresh set of subscriptions, so this runs once from initMainPage.
        SubjectHolder.getSubjectD().observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        { onDateChanged(it) }
                ) { throwable: Throwable -> onDateChangedLogError(throwable) }

        // Emits (setting type, enabled) pairs that are applied only while a call is active.
        SubjectHolder.eventSubject.observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        { onVideoSettingChanged(it) }
                ) { throwable: Throwable -> onVideoSettingError(throwable) }

        // Domain changes are forwarded to every loaded web fragment.
        NetworkCheckManager.domainChanges().observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        { onDomainChanged(it) }
                ) { throwable: Throwable -> onDomainChangeError(throwable) }
        SubjectHolder.getSubjectQ().observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        { onFlagChanged(it) }
                ) { throwable: Throwable -> onFlagChangeError(throwable) }
        // A new instrument updates the presenter and rebuilds the tabs.
        SubjectHolder.instrumentSubject.observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        { onInstrumentUpdateSuccess(it) }
                ) { throwable: Throwable -> onInstrumentUpdateError(throwable) }
        VersionUpgradeDialog(this)
        // Push payloads delivered as intents go through handleCustomMessage.
        SubjectHolder.getSubjectS().observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        { onJpushWebViewEvent(it) }
                ) { throwable: Throwable -> onJpushWebViewEventError(throwable) }
        // repeatOnLifecycle(CREATED) keeps collectPageEvents running while the lifecycle is at
        // least CREATED and cancels it once the lifecycle drops below CREATED.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectPageEvents(this@MainActivity)
            }
        }
    }

    private fun onDateChanged(date: Date) {
        // Re-initializes logging when the date changes, so that logging moves to a new log file,
        // as the success message states.
        LoggingInitializer.initLogging(this)
        Logger.info("date changed, init new log file success.")
    }

    private fun onDateChangedLogError(throwable: Throwable) {
        Logger.error("date changed, init new log file error.")
    }

    /**
     * Setting changes that arrive with no active call are logged and dropped.
     */
    private fun onVideoSettingChanged(pair: Pair<String, Boolean>) {
        Logger.info("videoChatSetting changed, chatting = " + isChatting())
        if (isChatting()) {
            handleVideoChatSettingChanged(pair.first, pair.second)
        }
    }

    private fun onVideoSettingError(throwable: Throwable) {
        Logger.error("videoChatSetting changed, execute error")
    }

    /**
     * 域名变更时的处理
     */
    private fun onDomainChanged(domain: String) {
        // 通知所有已加载的 WebFragment
        notifyDomainChanged(domain)
        Logger.info("MainActivity domain changed to: $domain")
    }

    private fun onDomainChangeError(throwable: Throwable) {
        Logger.error("domain changed error = $throwable")
    }

    private fun onFlagChanged(flag: Boolean) {

    }

    private fun onFlagChangeError(throwable: Throwable) {

    }

    private fun onInstrumentUpdateSuccess(instrument: String) {
        Logger.info("instrument update success = $instrument")
        presenter.updateUserInstrument(instrument)
        refreshTabs()
    }

    private fun onInstrumentUpdateError(throwable: Throwable) {
        Logger.error("instrument update error = $throwable")
    }

    private fun onJpushWebViewEvent(intent: Intent) {
        Logger.info("jpush custom webview event success = $intent")
        handleCustomMessage(intent)
    }

    private fun onJpushWebViewEventError(throwable: Throwable) {
        Logger.error("jpush custom webview event error = $throwable")
    }

    /**
     * 处理视频语音设置变化事件
     */
    private fun handleVideoChatSettingChanged(type: String, enable: Boolean) {
        // Each known type toggles one audio feature on the engine, passing the current call's
        // matching trtcAudioConfig value, or null when that config is absent. Unknown types do
        // nothing.
        Logger.info("handleVideoChatSettingChanged, type = $type, enable = $enable")
        if (videoChatManager == null) {
            Logger.error("MainActivity handleVideoChatSettingChanged mVideoChatManager is null")
            return
        }
        // Reaching this point requires a non-null videoChatManager, which the check above ensures.
        // The !! below relies on that check.
        when (type) {
            "EVENT_CHANGE_NOISE_SUPPRESS" -> {
                // Noise suppression uses the config's ans value, AGC uses agc, and AEC uses aec.
                VideoEngine.getInstance().changeAudioNoiseSuppress(enable, videoChatManager!!.mVideoChat.trtcAudioConfig?.ans)
            }

            "EVENT_CHANGE_AGC" -> {
                VideoEngine.getInstance().enableAudioAgc(enable, videoChatManager!!.mVideoChat.trtcAudioConfig?.agc)
            }

            "EVENT_CHANGE_AEC" -> {
                VideoEngine.getInstance().enableAudioAec(enable, videoChatManager!!.mVideoChat.trtcAudioConfig?.aec)
            }
        }
    }

    /**
     * Updates only the cached flag and rebuilds the tabs. The bar's actual visibility is set
     * separately by setNavigationVisible.
     */
    override fun setTabBarVisible(visible: Boolean) {
        // 避免重复设置
        if (navigationVisible == visible) return

        navigationVisible = visible

        refreshTabs()
    }

    /**
     * 检查设备是否因为剩余空间不足了
     */
    private fun isDeviceNoSpace(): Boolean {
        return DateUtils.isStorageLow()
    }

    /**
     * 设备存储空间不足
     */
    private fun showDiskFullDialog() {
        // Called from onResume while storage is low, so the warning can appear on every resume.
        // The OK button only records the click, and AlertDialog dismisses on a button press by
        // itself.
        val dialog = AlertDialog.Builder(this@MainActivity)
                .setTitle(R.string.alert_default_warn)
                .setMessage(R.string.disk_no_space)
                .setPositiveButton(R.string.alert_default_ok, DialogInterface.OnClickListener { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                })
                .create()
        // Skips showing a window for an activity that is already finishing.
        if (!isFinishing) {
            dialog.show()
        }

    }

    private fun showForceHangupDialog() {
        val dialog = AlertDialog.Builder(this@MainActivity)
                .setTitle(R.string.video_call_force_hangup_alert_title)
                .setMessage(R.string.video_call_notification_alert_message)
                .setPositiveButton(R.string.video_call_force_hangup_alert_ok, DialogInterface.OnClickListener { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                    dialog.dismiss()
                })
                .create()
        if (!isFinishing) {
            dialog.show()
        }

    }

    /**
     * 通知权限引导弹窗
     */
    private fun showNotificationAlertDialog() {
        // A custom notification prompt: transparent window background so the layout draws its own
        // shape, 50% dim, not cancelable, so only its two buttons close it.
        val view = View.inflate(this, R.layout.dialog_notification_alert, null)
        val dialog = AlertDialog.Builder(this).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.setView(view)
        dialog.setCancelable(false)
        dialog.window?.attributes?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.setDimAmount(0.5f)
        // Width is 90% of the screen. For example, 1080 px gives 972 px, and the height wraps the
        // content.
        dialog.window?.setLayout((ScreenHelper.getScreenWidth() * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        val tvConfirm = view.findViewById<TextView>(R.id.tvConfirm)
        val ivClose = view.findViewById<ImageView>(R.id.ivClose)
        tvConfirm.setOnClickListener { v ->
            ClickTracker.trackViewClick(v)
            AnalyticsTracker.trackEvent(this, "alert_notification_goto_settings")
            // The app-notification settings screen is opened only on API 26 and later. Older
            // versions show showForceHangupDialog instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val settingsIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, baseContext.packageName)
                startActivity(settingsIntent)
                dialog.dismiss()
                return@setOnClickListener
            }
            showForceHangupDialog()
            dialog.dismiss()
        }
        ivClose.setOnClickListener { v ->
            ClickTracker.trackViewClick(v)
            AnalyticsTracker.trackEvent(this, "alert_notification_cancel")
            dialog.dismiss()
        }
        if (!isFinishing) {
            dialog.show()
        }
    }

    override fun checkNotificationAlert() {
        // Shown at most once: the stored flag is set right after the first display, whichever
        // button the user picks.
        if (!presenter.dataManager.isNotificationAlert) {
            showNotificationAlertDialog()
            presenter.dataManager.isNotificationAlert = true
        }
    }

    override fun jumpToLogin() {
        // 带上当前 intent 的 data 跳转登录页
        val intent = Intent(this, LoginMasterActivity::class.java)
        // The launch intent's data, such as a deep link, is carried to the login screen, and this
        // activity then finishes.
        intent.data = getIntent()?.data
        startActivity(intent)
        finish()
    }

    override fun showLogoutDialog(message: String) {
        // Not cancelable, so the only way out is OK, which goes to login and finishes this
        // activity.
        val dialog = AlertDialog.Builder(this@MainActivity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.common_alert_ok) { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                    jumpToLogin()
                }
                .create()
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * A kick-out reuses the logout dialog with the expired-login message.
     */
    override fun onKickedOut() = showLogoutDialog(getString(R.string.login_expired_kicked))

    /**
     * Routes results by request code. 21 comes from startOverlayPermissionSettings, 33 and 37 go
     * to the current tab, and every other code goes to the classroom plus one schedule-type
     * fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        when (requestCode) {
            // On return from overlay settings, the stored call content is resumed if the
            // permission was granted. Otherwise the user is asked again.
            21 -> {
                // 悬浮窗权限回调
                if (PermissionHelper.canDrawOverlays(this)) {
                    handleVideoChatContent(pendingMessage)
                } else {
                    showNeedOverlayPermissionDialog()
                }
                return
            }
            // These codes go only to the current tab's fragment. When the current page has no
            // fragment, nothing receives them.
            33, 37 -> {
                // 交给当前 tab 的 Fragment 处理
                val fragment = pagerAdapter.getFragmentAt(selectedPosition)
                fragment?.onActivityResult(requestCode, resultCode, intent)
                return
            }
        }

        // Other codes always reach the classroom fragment. The schedule fragment also receives
        // them unless the teacher-students tab is current, in which case only that fragment does.
        // For example, code 40 with teacher-students selected reaches classroom and
        // teacher-students only.
        mClassroomFragment.onActivityResult(requestCode, resultCode, intent)
        if (::mTeacherStudentsFragment.isInitialized) {
            val currentFragment = pagerAdapter.getFragmentAt(selectedPosition)
            if (currentFragment == mTeacherStudentsFragment) {
                mTeacherStudentsFragment.onActivityResult(requestCode, resultCode, intent)
                return
            }
        }
        mScheduleFragment.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * A BaseFragment on the current tab gets the result through logActivityResult. Any other
     * fragment gets it through onActivityResult. When no fragment is found, nothing is delivered.
     */
    override fun handlePermissionResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handlePermissionResult(requestCode, resultCode, data)
        Logger.info("MainActivity requestCode = $requestCode, resultCode = $resultCode, data = $data")

        val fragment = pagerAdapter.getFragmentAt(selectedPosition)
        // 当前 tab 回调
        if (fragment is BaseFragment) {
            fragment.logActivityResult(requestCode, resultCode, data)
        } else {
            // 当前 tab 回调
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun initMainPage() {
        // A user who is neither logged in nor a guest is shown a toast, tracked, and sent to
        // login, and nothing below runs.
        if (!presenter.dataManager.isLoggedIn && !GuestLoginGate.isGuestSession()) {
            showToast(R.string.share_not_login)

            // 上报未登录状态
            AnalyticsTracker.trackEvent(this@MainActivity, "share_result_open_no_login")

            // 跳转到登录页面
            jumpToLogin()
            return
        }

        presenter.updateAnalyticsOnUserLoaded()
        // jumpToLogin or an earlier finish makes the activity finishing, and the rest of setup is
        // skipped.
        if (isFinishing) {
            return
        }
        // Ensures a logged-in user has a clock-in row by inserting an empty one for the current
        // user id when none exists.
        if (presenter.dataManager.isLoggedIn && presenter.getClockInState() == null) {
            val state = ClockInState()
            val userId = presenter.dataManager.currentUserId
            state.userId = userId
            DBManager.insert(presenter.dataManager, state)
        }
        // Builds the tabs and selects the classroom before push payloads are parsed and the posted
        // switch runs.
        initAfterLogin()
        val isLogin = presenter.dataManager.isLoggedIn
        // Logged-in users get the notification guide, push setup, which also parses the launch
        // intent, and the default video SDK. Guests only parse the intent.
        if (isLogin) {
            NotificationGuideManager.onColdStart(this)
            initPush()
            VideoEngine.getInstance().setVideoChatSdk()
        } else {
            parseIntentData()
        }
        // Posting to the view pager defers the guest return route and trial-rating switch until
        // after the current layout pass, once the tabs exist.
        viewPager.post {
            handleSwitchPagerAsync()
        }
        // Subscribed last, so emissions are handled only after the tabs and fragments exist.
        subscribeObservables()
    }

    /**
     * Runs after the login check, for both logged-in and guest sessions.
     */
    private fun initAfterLogin() {
        BaseApplication.updateCurrentInstrument(presenter.instrument())
        // The cached flag is set before refreshTabs, so later setTabBarVisible calls compare
        // against the current presenter value.
        navigationVisible = presenter.isShowingTogether()
        domain = presenter.instrument()
        // Swiping is disabled, so pages change only through tab selection.
        binding.viewPager.isUserInputEnabled = false
        refreshTabs()
        // The classroom tab is the starting tab. Later routing may switch away from it.
        jumpToClassroomTab()
    }

    override fun refreshClassroom() {
        // Reloads the classroom WebView, which requires setupTabs to have created the fragment.
        mClassroomFragment.webView.reload()
    }

    /**
     * 初始化 JPush 推送
     */
    private fun initPush() {

        // The JPush registration id is reported to the presenter on every push init.
        val registrationId = JPushInterface.getRegistrationID(this)
        presenter.reportRegistrationId(registrationId)
        Logger.info("registrationId = $registrationId")

        // The alias request is registered in the dispatcher under a random sequence, so the
        // asynchronous getAlias result can be matched back to it by that sequence.
        val aliasRequest = PushOperatorDispatcher.AliasRequest()
        aliasRequest.setAction(5)

        // 以随机序号查询别名
        val sequence = Random.nextInt()
        PushOperatorDispatcher.getInstance().put(sequence, aliasRequest)

        // Starts the asynchronous alias query. The result arrives outside this method.
        JPushInterface.getAlias(this, sequence)

        // Parses the launch intent into pendingContent whenever getIntent() returns an intent.
        if (intent != null) {
            parseIntentData()
        }
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Logger.warn("Notification is not enable!")
        }
    }

    /**
     * 解析 intent 中携带的推送消息内容
     */
    private fun parseIntentData() {
        // Reads getIntent(), which may be null. Candidates are tried in order: data URI string,
        // "JMessageExtra" extra, "extras", then "message". Each is tried only while the previous
        // result is empty.
        val intent = this.intent ?: return

        // Get the intent data
        val uri = intent.data
        var message = uri?.toString()

        if (TextUtils.isEmpty(message) && intent.extras != null) {
            message = intent.extras!!.getString("JMessageExtra")
        }

        if (TextUtils.isEmpty(message)) {
            message = intent.getStringExtra("extras")
        }

        if (TextUtils.isEmpty(message)) {
            message = intent.getStringExtra("message")
        }
        // Overwrites any earlier pendingContent, with null if every source was empty.
        pendingContent = message
        Logger.info("MainActivity onReceive message: $message")
    }

    /**
     * 处理推送的自定义消息，解析失败时提示创建房间失败
     */
    private fun receiveCustomMessage() {
        // Content that is empty, equal to "{}" or contains "lianqin" is skipped, and so is
        // everything while a room is being joined. On this early return pendingContent is kept.
        // The joining check reads videoChatManager, which onStart sets only outside the guest
        // flow; a null manager counts as not joining.
        if (TextUtils.isEmpty(pendingContent) || pendingContent == "{}"
                || pendingContent!!.contains("lianqin") || videoChatManager?.isJoiningRoom() == true) {
            return
        }
        // Reaching here means the content passed the empty, "{}", "lianqin" and joining-room
        // checks.
        Logger.info("receiveCustomMessage, message = $pendingContent")
        // A view refresh is scheduled for any content that gets past the skip checks, before
        // parsing starts.
        presenter.scheduleViewRefresh()
        try {
            // Invalid JSON throws into the catch, which shows the create-room failure toast and
            // hides loading. pendingContent is still cleared afterwards.
            val json = JSONObject(pendingContent!!)

            val extraObject: JSONObject? // 存储 extra的数据类型,后续使用
            val customView: JSONObject? // 存储 content的 数据类型
            val service: String?
            if (json.optJSONObject("n_extras") != null) {
                extraObject = json.optJSONObject("n_extras")
                customView = extraObject?.optJSONObject("content")
                service = extraObject?.optString("service")
            } else {
                customView = json.optJSONObject("content")
                service = json.optString("service")
                extraObject = null
            }

            // The call path needs a non-empty service and a content object. optString returns ""
            // when service is missing, so for example {"content":{...}} without service falls to
            // the else branch and does nothing, because extraObject is null there.
            if (!TextUtils.isEmpty(service) && customView != null) {
                Toaster.show(this, getString(R.string.video_call_joining_chat_room))
                presenter.checkVideoChatStatus(customView, service!!)
            } else if (extraObject != null && extraObject.has("customView")) {
                val intent = Intent()
                // 通知类型过滤的处理
                if (!PushMessageReceiver.shouldHandleForAccount(extraObject, presenter.dataManager.currentUserId)) {
                    pendingContent = null
                    return
                }
                // The push extras are copied into a fresh intent and routed like a "switch_pager"
                // push.
                PushMessageReceiver.putPushExtras(intent, extraObject)
                handlePagerSwitch(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onCreateRoomFailed()
        }
        // 清空内容
        pendingContent = null
    }

    private fun handleDialogType() {
        // Requires intent0. 0 shows the exit dialog, 1 the connect-failure dialog, 3 the
        // create-room failure toast, and a missing extra (-1) or any other value shows nothing.
        when (intent0!!.getIntExtra("dialogType", -1)) {
            0 -> showLiveRoomExitDialog()
            1 -> showVideoConnectFailDialog()
            3 -> onCreateRoomFailed()
        }
    }

    private fun showLiveRoomExitDialog() {
        val dialog = AlertDialog.Builder(this@MainActivity)
                .setMessage(R.string.video_call_end_toast)
                .setPositiveButton(R.string.alert_default_ok) { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                    dialog.dismiss()
                }
                .create()
        if (!isFinishing) {
            dialog.show()
        }
    }

    fun showVideoConnectFailDialog() {
        val dialog = AlertDialog.Builder(this@MainActivity)
                .setMessage(R.string.video_call_connected_fail_alert)
                .setPositiveButton(R.string.video_call_connected_fail_alert_ok) { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                    dialog.dismiss()
                }
                .create()
        if (!isFinishing) {
            dialog.show()
        }

    }

    /**
     * 根据 tab id 设置状态栏颜色
     */
    private fun setStatusBarColorForTab(id: Int) {
        // The clock-in tab uses a black bar with darkMode true. Every other tab uses darkMode
        // false with its own color, and white for unlisted ids.
        when (id) {
            R.id.item_navigation_clock_in -> setStatusBarColor(R.color.color1000Black, true)
            R.id.item_navigation_discovery -> setStatusBarColor(R.color.bg_discovery_color)
            R.id.item_navigation_me -> setStatusBarColor(R.color.bg_practice_record)
            R.id.item_navigation_practice -> setStatusBarColor(R.color.practice_detail_audio_play_bg)
            else -> setStatusBarColor(R.color.color1000White)
        }
    }

    private fun setStatusBarColor(color: Int = R.color.color1000White, darkMode: Boolean = false) {
        // The third base-class argument is always false from this activity.
        super.setStatusBarColor(color, darkMode, false)
    }

    /**
     * 处理切换 tab 的推送
     */
    private fun handlePagerSwitch(intent: Intent) {
        // 判断推送是否是属于当前用户，如果不属于则不处理
        if (intent.hasExtra("recipient_account_uuid")) {
            // A push carrying a recipient id for a different account is ignored entirely. Pushes
            // without that extra are accepted.
            val recipientAccountId = intent.getStringExtra("recipient_account_uuid")
            if (recipientAccountId != presenter.dataManager.currentUserId) {
                return
            }
        }

        // Possible targets: "lesson" goes to the classroom, "me" to me, "history" depends on
        // unfinished lessons, "schedule", "team" and "message" go to their tabs, and anything else
        // is only logged.
        val openWebType = intent.getStringExtra("open_web_type")
        // A guest message push shows the login prompt and stops here, so its postEvent is not
        // delivered. A non-guest message push continues to the message tab below.
        if (openWebType == "message" && handleMessageTabEvent(R.id.item_navigation_message)) {
            return
        }
        // An empty or missing type selects no tab, but the bar is still shown and the postEvent
        // still delivered.
        if (!TextUtils.isEmpty(openWebType)) {
            when (openWebType) {
                "lesson" -> jumpToClassroomTab()
                "me" -> jumpToFragment(R.id.item_navigation_me)
                "history" -> {
                    // 如果有未完成的课程, 则跳到课堂 tab
                    if (presenter.hasUnfinishedLesson()) {
                        // With an unfinished lesson, history pushes open the classroom instead of
                        // the practice tab.
                        jumpToClassroomTab()
                    } else {
                        // jumpToFragment logs and returns when this id has no tab.
                        jumpToFragment(R.id.item_navigation_practice)
                    }
                }

                "schedule" -> {
                    jumpToFragment(R.id.item_navigation_schedule)
                }

                "team" -> {
                    jumpToFragment(R.id.item_navigation_together)
                }

                "message" -> {
                    jumpToFragment(R.id.item_navigation_message)
                }
                else -> {
                    Logger.error("unknown pager type = $openWebType")
                }
            }
        }
        // handle tab position
        setNavigationVisible(true)
        // handle fragment postMessage
        handleWebViewEvent(intent)
    }

    /**
     * 游客点击消息 tab 时拦截并引导登录
     */
    private fun handleMessageTabEvent(id: Int): Boolean {
        // Returns true when the message tab was requested in the guest prompt state. Callers then
        // skip their own navigation. The "/student/messages" route matches a case in
        // handleGuestReturnRoute, so the user lands on messages after login.
        if (id == R.id.item_navigation_message && GuestLoginGate.shouldPromptLogin(presenter.dataManager)) {
            GuestLoginGate.promptLogin(this@MainActivity, presenter.dataManager, "/student/messages")
            return true
        }
        return false
    }

    private fun openWebActivity(intent: Intent) {
        // Like handlePagerSwitch, a push addressed to another account is ignored.
        if (intent.hasExtra("recipient_account_uuid")
                && intent.getStringExtra("recipient_account_uuid") != presenter.dataManager.currentUserId) {
            return
        }
        val openWebType = intent.getStringExtra("open_web_type")
        val postEvent = intent.getStringExtra("postEvent")
        val url = intent.getStringExtra("url")
        Logger.info("jump to WebActivity extras: type = $openWebType, url = $url, postConfig = $postEvent")
        // A URL is required. The open_web_type extra becomes the WebActivity intent type, and
        // postEvent is passed through unchanged. A missing or empty URL shows an error toast.
        if (!url.isNullOrEmpty()) {
            val webIntent = Intent(this, WebActivity::class.java)
            webIntent.type = openWebType
            webIntent.putExtra("postEvent", postEvent)
            webIntent.putExtra("url", url)
            startActivity(webIntent)
            return
        }
        showToast(R.string.webView_error_title)
    }

    private fun handleSwitchPagerAsync() {
        // Runs from a posted runnable, so the activity may have finished or been destroyed in the
        // meantime.
        if (isFinishing || isDestroyed) {
            return
        }
        // The guest return route is handled before the postEvent check, and it reads and removes
        // its own extra.
        handleGuestReturnRoute()
        val postEvent = intent.getStringExtra("postEvent")
        var intentPostEvent: JSONObject? = null
        if (postEvent != null) {
            // Invalid JSON yields null through runCatching, so a malformed postEvent never
            // triggers a switch.
            intentPostEvent = runCatching { JSONObject(postEvent) }.getOrNull()
        }
        // Only a "switch_pager" launch intent whose postEvent is a trial-rating invite is routed
        // here. Other launch postEvents are left for their own paths.
        if (intent.type == "switch_pager" && intentPostEvent != null && PushMessageReceiver.isTrialRatingInvite(intentPostEvent)) {
            handlePagerSwitch(intent)
            // The extra is removed after handling, so the same invite is not replayed.
            intent.removeExtra("postEvent")
        }
    }

    private fun handleGuestReturnRoute() {
        if (!GuestLoginGate.isGuestSession()) {
            return
        }
        // The extra is removed right after reading, so the route is acted on only once even if
        // this runs again.
        val route = GuestLoginGate.sanitizeReturnRoute(intent.getStringExtra("guest_return_route"))
        intent.removeExtra("guest_return_route")
        // Routes that map to native tabs select that tab and return. "/lesson_market" returns
        // without any navigation. Every other route opens the web app.
        when (route) {
            "/me" -> {
                jumpToFragment(R.id.item_navigation_me)
                return
            }
            "/student/schedule" -> {
                jumpToFragment(R.id.item_navigation_schedule)
                return
            }
            "/lesson_market" -> return
            "/student/messages" -> {
                jumpToFragment(R.id.item_navigation_message)
                return
            }
            "/desktop_login_scan" -> {
                // The desktop scan route shows the me tab, then asks MeFragment to start QR login.
                jumpToFragment(R.id.item_navigation_me)
                mMeFragment.requestQrLogin()
                return
            }
        }

        val intent = Intent(this, WebActivity::class.java)
        // Keeps the base URL up to the first '#' and appends the route as the fragment. For
        // example, a base of "A#/home" with route "/x" gives "A#/x".
        val domain = BlueMangoRoutes.baseUrl.substringBefore('#')
        intent.putExtra("url", "$domain#$route")
        intent.type = "student"
        startActivity(intent)
    }

    private fun handleAssistantDeepLink(deepLink: DeepLink) {
        // deepLink.params must be non-null here.
        val sourceUuid = deepLink.params!!.optString("assistant_uuid")
        val param = JSONObject().apply {
            put("version", deepLink.version)
            put("type", deepLink.params!!.optString("type"))
            put("share_link_uuid", deepLink.linkId)
            put("assistant_uuid", sourceUuid)
        }
        // Builds a postEvent {type: "share_jump_to_app", param: {version, type, share_link_uuid,
        // assistant_uuid}} that the classroom H5 page receives.
        val assistantContent = JSONObject().apply {
            put("type", "share_jump_to_app")
            put("param", param)
        }
        Logger.info("postEvent - assistant = $assistantContent")
        // The synthetic intent has no recipient id, so handlePagerSwitch's account check passes,
        // and "lesson" selects the classroom tab.
        val assistantIntent = Intent().apply {
            putExtra("open_web_type", "lesson")
            putExtra("postEvent", assistantContent.toString())
        }
        // Because the intent has no webview_name, handleWebViewEvent sends the event to whichever
        // WebFragment is on the current page.
        handlePagerSwitch(assistantIntent)
    }

    /**
     * 处理 deeplink 跳转
     */
    private fun handleDeepLinkIntent() {
        // Needs intent0 and a data URI. Without either, the method returns without doing anything.
        val iIntent = intent0 ?: return
        val uri = iIntent.data ?: return

        // The data is cleared before handling, so a later onResume does not handle the same link
        // again.
        intent0?.data = null

        // Lesson links are handled before the guest check, so guests can open them too.
        if (uri.scheme == "com.example.classapp.course" && uri.host == "lesson") {
            handleLessonDeepLink(uri)
            return
        }

        // Guests who must log in get the login prompt instead of any other deep link.
        if (GuestLoginGate.shouldPromptLogin(presenter.dataManager)) {
            GuestLoginGate.promptLogin(this@MainActivity, presenter.dataManager)
            return
        }

        // Links with a null or empty path are dropped after the data has been cleared.
        val path = uri.path ?: return

        Logger.debug("deeplink path: $path, \n uri: $uri")

        if (path.isEmpty()) {
            return
        }

        // DeepLink parses the path. Only links for which illegal() returns true and whose type is
        // "assistant" are acted on, and every other link is only logged.
        val deepLink = DeepLink(path)
        Logger.info("deeplink path: $path, type = ${deepLink.type}")
        // 如果是 assistant 类型
        if (deepLink.illegal() && deepLink.type == "assistant") {
            handleAssistantDeepLink(deepLink)
        }
    }

    private fun handleLessonDeepLink(uri: Uri) {
        // Lesson links work only where DeviceUtils.isTab is true. The last path segment must parse
        // as a UUID: a path ending in a valid UUID opens its detail page, and one ending in "abc"
        // is dropped.
        if (!DeviceUtils.isTab) return
        val pathSegments = uri.pathSegments
        // 取最后一段，且必须是合法的 UUID
        val uuid = pathSegments.lastOrNull()?.takeIf { runCatching { UUID.fromString(it) }.isSuccess } ?: return
        val intent = Intent().apply {
            putExtra("open_web_type", "student")
            putExtra("url", BlueMangoRoutes.getLessonDetailUrl(uuid))
        }
        // The intent carries no recipient id, so openWebActivity's account check passes, and it
        // opens as type "student".
        openWebActivity(intent)
    }

    /**
     * 根据名称获取对应的 WebFragment（如果有）
     */
    private fun getWebFragment(webviewName: String): WebFragment? {
        // Only the classroom and message names resolve. The message fragment resolves only once it
        // has been created, and any other name gives null, which drops the event.
        if (webviewName == OpenWebType.CLASSROOM.value) {
            return mClassroomFragment
        }
        if (webviewName == OpenWebType.MESSAGE.value) {
            if (::mMessageFragment.isInitialized) {
                return mMessageFragment
            }
        }
        return null
    }

    /**
     * 将 postEvent 分发给对应的 WebFragment
     */
    private fun handleWebViewEvent(intent: Intent) {
        // A missing postEvent ends the method. Invalid JSON makes the JSONObject constructor
        // throw, and nothing in this method catches it.
        val eventStr = intent.getStringExtra("postEvent") ?: return
        val event = JSONObject(eventStr)
        val webviewName = intent.getStringExtra("webview_name")
        // Events aimed at the "vip" webview are ignored.
        if (webviewName == "vip") return

        // Target priority: a message-type intent goes to the message fragment, otherwise a named
        // webview, otherwise the current page when it is a WebFragment. No match drops the event.
        val webFragment = (if (intent.getStringExtra("open_web_type") == "message") {
            getWebFragment(OpenWebType.MESSAGE.value)
        } else if (webviewName != null) {
            getWebFragment(webviewName)
        } else {
            pagerAdapter.getFragmentAt(selectedPosition) as? WebFragment
        }) ?: return

        // 通常的处理流程
        if (webFragment.hasWebEvent()) {
            // When the web bridge is ready the event is posted now. Otherwise it is stored on the
            // fragment through setEventConfig.
            webFragment.webEvent.postConfig(event)
        } else {
            webFragment.setEventConfig(event)
        }
    }

    private fun onTabSelected(position: Int) {
        // Runs from onPageSelected, so selectedPosition follows both user taps and programmatic
        // selectTab calls.
        selectedPosition = position
        val id = pagerAdapter.getItemId(position).toInt()

        if (position == pagerAdapter.getPositionById(R.id.item_navigation_discovery)) {
            // On the discovery tab, the rating dialog appears only when tryGrantBonus() returns
            // true, and user info is refreshed on every visit.
            if (RewardEligibility.tryGrantBonus()) {
                ratingDialog.show()
            }
            presenter.refreshUserInfo()
        } else if (position == pagerAdapter.getPositionById(R.id.item_navigation_message)) {
            Logger.debug("swithch to message tab，let webview set badge itself")
        } else if (position == pagerAdapter.getPositionById(R.id.item_navigation_me)) {
            val currentTime = System.currentTimeMillis()
            // Me-tab refresh is throttled to once per 1500 ms. The first visit (time 0) refreshes.
            // Visits at 10000 and then 11000 refresh only once, and a visit at 12000 refreshes
            // again.
            if (lastMeTabClickTime == 0L || currentTime - lastMeTabClickTime > 1500L) {
                presenter.refreshUserInfo()
                lastMeTabClickTime = currentTime
                // JPH devices refresh only the presenter's user info, not MeFragment's data.
                if (!DeviceUtils.isJPH) {
                    mMeFragment.refreshData()
                }
            }
        }

        // Status bar color and tracking are applied on every selection, whatever the tab.
        setStatusBarColorForTab(id)
        reportTabSelected()
        val fragment = pagerAdapter.getFragmentAt(position)
        // Tells a WebFragment with a live bridge that it has become visible.
        if (fragment is WebFragment && fragment.hasWebEvent()) {
            fragment.webEvent.notifyWebViewSwitched()
        }
    }

    private fun reportTabSelected() {
        trackBottomNavigationEvent()
    }

    /**
     * 底部导航切换埋点
     */
    private fun trackBottomNavigationEvent() {
        // Tab tracking is skipped in the guest login-prompt state.
        if (GuestLoginGate.shouldPromptLogin(presenter.dataManager)) {
            return
        }
        // Maps the selected tab's id to a tracking name and element params. Ids without a case,
        // such as schedule and teacher-students, are reported as "me".
        val (tabName: String, param: VolcElementEventParam) = when (pagerAdapter.getItemId(selectedPosition).toInt()) {
            R.id.item_navigation_classroom -> {
                // The classroom tab also stores a daily-count user action event.
                trackClassroomTabClick()
                "classroom" to BottomTabElementParams.classroom()
            }
            R.id.item_navigation_clock_in -> "clockIn" to BottomTabElementParams.clockIn()
            R.id.item_navigation_discovery -> "discovery" to BottomTabElementParams.discovery()
            R.id.item_navigation_message -> "message" to BottomTabElementParams.message()
            R.id.item_navigation_practice -> "practice" to BottomTabElementParams.practice()
            R.id.item_navigation_together -> "student_group" to BottomTabElementParams.together()
            else -> "me" to BottomTabElementParams.me()
        }
        Logger.info("bottom navigation event title = $title, value = $tabName")
        // The analytics event carries only tab_name, and the element click is reported against the
        // selected tab's view.
        AnalyticsTracker.trackEventWithParams(this, "bottom_navigation_selected", mapOf("tab_name" to tabName))
        VolcEventHelper.trackElementClick(param, navigationView.getTabAt(selectedPosition)?.view)
    }

    private fun trackClassroomTabClick() {
        // The event is built for the current user, stamped with the stored device UUID, and saved
        // through dataManager.
        val event = Event.getUserActionEvent("classroom_tab_clicked", "daily_count", presenter.dataManager.currentUserId)
        event.deviceId = presenter.dataManager.deviceUuidInSp
        presenter.dataManager.saveEvent(event)
    }

    fun setNavigationVisible(visible: Boolean) {
        // Insets are re-requested only when visibility actually flips, so the listener in
        // setupWindowInsets re-adds or removes the navigation-bar padding.
        val needReLayout = (navigationView.visibility == View.VISIBLE) != visible
        navigationView.visibility = if (visible) View.VISIBLE else View.GONE
        if (needReLayout) {
            ViewCompat.requestApplyInsets(binding.mainContainer)
        }
    }

    private fun setupWindowInsets() {
        // The layout height and bottom padding are captured once here. The listener always
        // computes from these originals, so repeated inset passes do not stack padding.
        val navigation = binding.bottomNavigationView
        val originHeight = navigation.layoutParams.height
        // 保存原始 TabLayout 的 paddingBottom
        val originTabLayoutBottom = navigation.paddingBottom
        // While the bar is visible it grows by the navigation-bar inset. For example, height 150
        // with inset 63 gives 213 and bottom padding 0 + 63. The nav-bar inset is then removed
        // from what children see. While hidden, the originals are restored and insets pass through
        // unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(binding.mainContainer) { _, insets ->
            val padding = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            if (navigation.visibility == View.VISIBLE) {
                val slidingLayoutParams = navigation.layoutParams
                slidingLayoutParams.height = originHeight + padding
                navigation.layoutParams = slidingLayoutParams
                navigation.setPadding(navigation.paddingLeft, navigation.paddingTop, navigation.paddingRight, originTabLayoutBottom + padding)
                // Returning the insets with navigation bars set to NONE keeps children of
                // mainContainer from padding for the nav bar a second time.
                WindowInsetsCompat.Builder(insets)
                    .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.NONE)
                    .build()
            } else {
                // 恢复原始高度和padding
                val tabLayoutParams = navigation.layoutParams
                tabLayoutParams.height = originHeight
                navigation.layoutParams = tabLayoutParams
                navigation.setPadding(navigation.paddingLeft, navigation.paddingTop, navigation.paddingRight, originTabLayoutBottom)
                insets
            }
        }
        ViewCompat.requestApplyInsets(binding.mainContainer)
    }


    private fun notifyDomainChanged(newDomain: String) {
        try {
            // 构建通知消息
            val message = JSONObject().apply {
                // Every loaded fragment gets the same {"domain": newDomain} payload through the
                // "onDomainChanged" JS bridge handler.
                put("domain", newDomain)
            }

            // 构建所有已创建的 WebFragment 列表
            val webFragments = mutableListOf<WebFragment>().apply {
                // Only fragments that have been created are candidates, and of those only ones
                // reporting isLoaded are notified.
                if (::mClassroomFragment.isInitialized) add(mClassroomFragment)
                if (::mScheduleFragment.isInitialized) add(mScheduleFragment)
                if (::mTeacherStudentsFragment.isInitialized) add(mTeacherStudentsFragment)
                if (::mMessageFragment.isInitialized) add(mMessageFragment)
            }

            // 通知所有已加载的 WebFragment
            webFragments.forEach { fragment ->
                if (fragment.isLoaded) {
                    // 向 H5 发送 domain 变更通知
                    fragment.webView.callHandler("onDomainChanged", message)
                    Logger.debug("notifyAllWebFragmentsDomainChanged: ${fragment::class.java.simpleName} -> $newDomain")
                }
            }

            // The logged count is the number of created fragments, including any skipped because
            // they were not loaded.
            Logger.info("notifyAllWebFragmentsDomainChanged: notified ${webFragments.size} fragments")
        } catch (e: Exception) {
            Logger.error("notifyAllWebFragmentsDomainChanged error: ${e.message}")
        }
    }

    /**
     * 底部导航切换监听
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        // Only page selection acts. Scroll callbacks are ignored, since swiping is disabled in
        // initAfterLogin.
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            onTabSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Re-applies every stored count after the tabs are rebuilt, because rebuilt tab views start
     * without badges.
     */
    private fun refreshAllBadges() {
        refreshMeBadge()
        refreshPracticeBadge()
        refreshTogetherBadge()
        refreshClassroomBadge()
        refreshScheduleBadge()
        refreshMessageBadge()
        Logger.debug("resetTabBadge, data = $badgeState")
    }

    /**
     * -1 显示红点，0 隐藏，其它显示数字
     */
    private fun updateBadge(id: Int, count: Int) {
        // Negative values other than -1 go to showBadgeByNum, which hides the text. For example,
        // -5 leaves both the dot and the text hidden.
        when (count) {
            -1 -> showOrHideBadge(id, true)
            0 -> showOrHideBadge(id, false)
            else -> showBadgeByNum(id, count)
        }
    }

    private fun showOrHideBadge(id: Int, show: Boolean) {
        // Ids without a tab are logged and ignored.
        val position = pagerAdapter.getPositionById(id)
        if (position < 0) {
            Logger.error("showOrHideBadge, pos < 0, id = $id")
            return
        }
        val tab = navigationView.getTabAt(position)
        // Prefers the custom view that bindTabView installed, and falls back to the tab's own
        // view.
        val view = tab?.let { it.customView ?: it.view }
        if (view != null) {
            val badgeDot = view.findViewById<ImageView>(R.id.iv_tab_badge_dot)
            val badgeText = view.findViewById<TextView>(R.id.tv_tab_badge_text)
            // The dot is hidden with INVISIBLE, keeping its layout space, and the number text is
            // always hidden on this path.
            badgeDot?.visibility = if (show) View.VISIBLE else View.INVISIBLE
            badgeText?.visibility = View.INVISIBLE
        }
    }

    private fun showBadgeByNum(id: Int, num: Int) {
        val position = pagerAdapter.getPositionById(id)
        if (position < 0) {
            Logger.error("showBadgeByNum, pos < 0, id = $id")
            return
        }
        val tab = navigationView.getTabAt(position)
        val view = tab?.let { it.customView ?: it.view }
        if (view != null) {
            val badgeDot = view.findViewById<ImageView>(R.id.iv_tab_badge_dot)
            val badgeText = view.findViewById<TextView>(R.id.tv_tab_badge_text)
            badgeDot?.visibility = View.INVISIBLE
            badgeText?.visibility = View.VISIBLE
            // Counts above 99 show "99+". For example, 150 shows "99+" and 7 shows "7".
            val text = if (num > 99) "99+" else if (num > 0) num.toString() else ""
            badgeText?.text = text
            // A count of zero or less removes the text with GONE, after the dot was already
            // hidden.
            if (num <= 0) {
                badgeText?.visibility = View.GONE
            }
        }
    }

    private fun refreshClassroomBadge() {
        // getTabAt returns null for a negative position, so a missing classroom tab skips the
        // update.
        val view = navigationView.getTabAt(pagerAdapter.getPositionById(R.id.item_navigation_classroom))?.view
        if (view != null) {
            val badgeDot = view.findViewById<ImageView>(R.id.iv_tab_badge_dot)
            val badgeText = view.findViewById<TextView>(R.id.tv_tab_badge_text)
            // On TV products with no unfinished lesson, the classroom badge stays hidden whatever
            // count is stored.
            if (DeviceUtils.isTvProduct() && !presenter.hasUnfinishedLesson()) {
                badgeText.visibility = View.INVISIBLE
                badgeDot.visibility = View.INVISIBLE
                return
            }
            // Both badge views are cleared before updateBadge applies the stored classroom count.
            badgeText.visibility = View.INVISIBLE
            badgeDot.visibility = View.INVISIBLE
            updateBadge(R.id.item_navigation_classroom, badgeState.getClassroomBadge())
        }
    }

    private fun refreshPracticeBadge() {
        updateBadge(R.id.item_navigation_practice, badgeState.getHistoryTabBadge())
    }

    private fun refreshMessageBadge() {
        updateBadge(R.id.item_navigation_message, badgeState.getMessageBadge())
    }

    private fun refreshMeBadge() {
        // The me tab shows badgeState.getTabBadge(), which updateMeNoticeBadge and
        // updateMeMessageBadge both feed.
        updateBadge(R.id.item_navigation_me, badgeState.getTabBadge())
    }

    private fun refreshScheduleBadge() {
        updateBadge(R.id.item_navigation_schedule, badgeState.getScheduleBadge())
    }

    private fun refreshTogetherBadge() {
        updateBadge(R.id.item_navigation_together, badgeState.getStudentBadge())
    }

    fun updateMeNoticeBadge(count: Int) {
        // Stores the native me-tab count, then re-renders the me badge.
        badgeState.setMyNativeTabBadge(count)
        refreshMeBadge()
    }

    fun updateClassroomBadge(count: Int) {
        badgeState.setClassroomBadge(count)
        refreshClassroomBadge()
    }

    fun setMessageBadgeCount(count: Int) {
        badgeState.setMessageBadge(count)
        refreshMessageBadge()
    }

    fun updateScheduleBadge(count: Int) {
        badgeState.setScheduleBadge(count)
        refreshScheduleBadge()
    }

    fun updateMeMessageBadge(count: Int) {
        // Stores the web me-tab count, then re-renders the same me badge.
        badgeState.setMyWebTabBadge(count)
        refreshMeBadge()
    }

    fun updateMessageBadge(unreadCount: Int) {
        Logger.debug("MainActivity updateMessageBadge: unreadCount=$unreadCount")
        // Logs, then delegates to setMessageBadgeCount.
        setMessageBadgeCount(unreadCount)
    }

    private fun jumpToClassroomTab() {
        Logger.debug("jumpToClassroomTab")
        jumpToFragment(R.id.item_navigation_classroom)
    }

    private fun jumpToFragment(id: Int) {
        // In the guest login-prompt state, a request for the message tab shows the login prompt
        // instead of selecting it.
        if (!handleMessageTabEvent(id)) {
            // An id with no tab is logged and nothing is selected.
            val position = pagerAdapter.getPositionById(id)
            if (position < 0) {
                Logger.error("jumpToFragment fail, position is $position")
                return
            }
            val tab = navigationView.getTabAt(position)
            if (tab != null) {
                // selectTab moves the pager through the mediator, which fires onPageSelected and
                // so onTabSelected.
                navigationView.selectTab(tab)
            }
        }
    }

    private fun jumpToLiveRoomIfNeeded() {
        // A null manager, as in the guest flow, counts as not needing to resume.
        if (videoChatManager?.needResumeLiveRoom() == true) {
            val intent = Intent(this, LiveRoomActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * 处理额外参数（推送指令、直播间返回等）
     */
    private fun handleExtras() {
        // Order: first the live-room return intent, then the enter-live-room request, then push
        // extras. The first two dereference intent0, so it must be set.
        handleLiveRoomIntent()
        checkIfNeedEnterLiveRoom()
        Logger.info("handle new extras = ${intent0?.extras}")
        Logger.info("mExtras = $pendingContent")
        val extras = intent0?.extras ?: return
        // A non-empty command is treated as unknown: it is logged and the method returns without
        // touching pendingContent.
        val command = extras.getString("command", "")
        Logger.info("command from push message is $command")
        if (command != null && command.isNotEmpty()) {
            Logger.error("unknown command [$command] from push message.")
            return
        }
        // Replaces pendingContent with the "message" extra, which may be null.
        // receiveCustomMessage then returns early without clearing it.
        pendingContent = extras.getString("message")
        // receiveCustomMessage is queued on the UI thread through runOnUiThread.
        runOnUiThread { receiveCustomMessage() }
    }

    override fun releaseFloatingWindow() {
        // Dismisses the floating window first, then unbinds only if a binding exists, so calling
        // this twice does not unbind twice.
        Logger.debug("releaseFloatingWindow")
        dismissFloatingWindow()
        if (isServiceBound) {
            unbindService(chatServiceConnection)
            isServiceBound = false
        }
    }

    override fun handleFloatingIntent(intent: Intent) {
        // 保存 intent，等待 chatFloatingService 绑定完成后再处理
        this.intent0 = intent
        // When the service is not bound yet, handleLiveRoomIntent starts the binding, and
        // onServiceConnected later processes the saved intent.
        handleLiveRoomIntent()
    }

    /**
     * 处理从直播间返回的 intent
     */
    private fun handleLiveRoomIntent() {
        // Acts only on intents whose fromActivity extra is LiveRoomActivity's class name.
        val fromActivity = intent0!!.getStringExtra("fromActivity")
        if (!TextUtils.isEmpty(fromActivity) && fromActivity == LiveRoomActivity::class.java.name) {
            // A showDialog intent only shows the dialog chosen by dialogType and skips any
            // floating window.
            if (intent0!!.getBooleanExtra("showDialog", false)) {
                handleDialogType()
                return
            }
            // If bindService returns false the flag stays false, so the next live-room intent
            // tries to bind again.
            if (!isServiceBound) {
                isServiceBound = bindService(Intent(this, ChatFloatingService::class.java), chatServiceConnection, BIND_AUTO_CREATE)
                return
            }
            handleLiveRoomByService()
        }
    }

    private val chatServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Logger.info("chatServiceConnection onServiceConnected name = $name, service = $service")
            // The binder is cast to ChatFloatingService's local binder type.
            val binder = service as ChatFloatingService.ChatFloatingBinder
            // The service reference is kept for the forwarding methods below. Handling then
            // resumes with the intent0 that was saved before binding.
            chatFloatingService = binder.getService()
            handleLiveRoomByService()
        }

        // A lost connection is only logged, and chatFloatingService keeps its last value.
        override fun onServiceDisconnected(name: ComponentName) {
            Logger.error("chatServiceConnection onServiceDisconnected name = $name")
        }
    }

    override fun onReceiveRoomMessage(content: JSONObject, service: String) {
        // Room messages are forwarded to the call manager, or dropped when there is none.
        videoChatManager?.sendServiceMessage(content, service)
    }

    override fun onCreateRoomFailed() {
        // Shows the failure toast and hides any loading indicator.
        showToast(R.string.video_call_toast_create_room_failed)
        hideLoading()
    }

    override fun checkCameraPermission(content: JSONObject, enableMicrophone: Boolean) {
        // 获取传递的参数
        val version = content.optInt("protocol_version")
        // The content is kept so the permission grant callback and the overlay-settings result can
        // resume this call later.
        this.pendingMessage = content

        // A missing vendor defaults to "trtc", and the engine's SDK is set before any permission
        // checks.
        val vendor = content.optString("vendor", "trtc")
        VideoEngine.getInstance().setVideoChatSdk(vendor)

        Logger.info("checkCameraPermission version = $version, content = $pendingMessage")

        // 检查摄像头/麦克风权限是否授权
        if (!PermissionHelper.hasCameraAndAudio(this)) {
            // 权限未授权，显示授权弹窗
            val permissionDialog = AlertDialog.Builder(this@MainActivity)
                    .setTitle(getString(R.string.video_in_call_permissions_alert_title))
                    .setMessage(getString(R.string.video_in_call_permissions_alert))
                    .setPositiveButton(R.string.common_alert_ok) { dialog, which ->
                        ClickTracker.trackDialogClick(dialog, which)
                        // Tapping OK starts the permission request, which continues in
                        // requestVideoPermissions. The dialog is not cancelable, so OK is the only
                        // way out.
                        requestVideoPermissions()
                        dialog.dismiss()
                    }
                    .setCancelable(false)
                    .create()
            // With camera or audio permission missing, the call is not handled until the grant
            // callback runs.
            if (!isFinishing) {
                permissionDialog.show()
            }
            return
        }

        // Overlay permission comes next. Without it the user is asked, and handling resumes
        // through request code 21.
        if (!PermissionHelper.canDrawOverlays(this)) {
            showNeedOverlayPermissionDialog()
            return
        }

        // Checks pass in order: camera and audio, then overlay, then an optional delay.
        if (enableMicrophone) {
            // When the microphone is enabled, handling waits 500 ms on mainContainer's queue
            // before processing the call.
            binding.mainContainer.postDelayed({ handleVideoChatContent(content) }, 500)
            return
        }

        handleVideoChatContent(content)
    }

    fun hasMeFragmentEntry(scope: String, entry: String, shareMode: Int): Boolean {
        // Returns false until MeFragment exists, then MeFragment decides.
        if (!::mMeFragment.isInitialized) return false
        return mMeFragment.checkFeatureAccess(scope, entry, shareMode)
    }

    private fun handleVideoChatContent(object0: JSONObject) {
        // Loading is hidden even when the activity is finishing or no manager exists.
        hideLoading()
        if (!isFinishing) {
            videoChatManager?.onVideoCallReceived(object0)
        }
    }

    fun isChatting(): Boolean {
        // A null manager, as in a guest session or after onDestroy, counts as not chatting.
        return videoChatManager?.isChatHandlerBusy() == true
    }

    fun isFloatingServiceConnected(): Boolean {
        return chatFloatingService != null
    }

    // MARK: - 悬浮窗回调实现

    override fun getUserName(): String {
        // Returns an empty string when there is no current user or no display name.
        return presenter.dataManager.getCurrentUser()?.getDisplayName() ?: ""
    }

    override fun getUserAvatar(): String {
        return presenter.dataManager.getCurrentUser()?.getAvatarUrl() ?: ""
    }

    override fun onScreenCapturePermissionDenied() {
        Logger.info("screenCapturePermissionDenied: chatFloatingService = %s, service = %s", chatServiceConnection, chatFloatingService)
        // Each of these floating-window calls is skipped while no service has connected.
        chatFloatingService?.onScreenCapturePermissionDenied()
    }

    override fun updateFloatingWindowMicStatus(enable: Boolean) {
        Logger.info("updateFloatingWindowMicStatus: chatFloatingService = $chatServiceConnection, enable = $enable, service = $chatFloatingService")
        chatFloatingService?.updateMicStatus(enable)
    }

    override fun showTip(content: String) {
        showToast(content)
    }

    fun openLiveRoom() {
        Logger.info("openLiveRoom chatFloatingService = $chatServiceConnection, service = $chatFloatingService")
        chatFloatingService?.openLiveRoom()
    }

    override fun dismissFloatingWindow() {
        Logger.info("dismissFloatingWindow: chatFloatingService = $chatServiceConnection, service = $chatFloatingService")
        chatFloatingService?.dismissFloatingWindow()
    }

    override fun showForceHangupAlert(alert: String, count: Int) {
        // A plain Dialog with only the OK button visible. The count fills the message template,
        // and the window is 90% of screen width with a transparent background and 50% dim.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_force_hangup_alert)
        dialog.setCancelable(false)
        dialog.window?.setLayout((ScreenHelper.getScreenWidth() * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.decorView?.setBackgroundColor(0)
        dialog.window?.attributes?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.setDimAmount(0.5f)
        val tvContent = dialog.findViewById<TextView>(R.id.tvContent)
        val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
        val tvOk = dialog.findViewById<TextView>(R.id.tvOk)
        val tvCharge = dialog.findViewById<TextView>(R.id.tvCharge)
        // The message comes from baseContext's resources, formatted with count.
        tvContent.text = baseContext.getString(R.string.video_call_end_unlock_alert_tips_message_personal_team, count)
        tvOk.visibility = View.VISIBLE
        tvOk.setOnClickListener { v ->
            ClickTracker.trackViewClick(v)
            dialog.dismiss()
        }
        tvCharge.visibility = View.GONE
        tvCancel.visibility = View.GONE
        if (!isFinishing) {
            // If showing the dialog throws, the failure is reported to CrashReporter instead of
            // crashing.
            runCatching { dialog.show() }.onFailure {
                CrashReporter.recordException(Throwable("force hangup dialog show error."))
            }
        }
    }

    private fun showNeedOverlayPermissionDialog() {
        Logger.info("showNeedOverlayPermissionDialog")
        // The user can go to overlay settings or cancel. The dialog is cancelable only when
        // SDK_INT equals API 26 exactly, and on every other version a button must be chosen.
        val alertDialog = AlertDialog.Builder(this)
                .setMessage(getString(R.string.video_in_call_float_permission_alert))
                .setTitle(getString(R.string.video_in_call_permissions_alert_title))
                .setNegativeButton(getString(R.string.alert_default_cancel)) { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                    dialog.dismiss()
                }
                .setPositiveButton(getString(R.string.video_call_float_permission_alert_accept)) { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                    // Opens overlay settings with request code 21, which onActivityResult handles.
                    startOverlayPermissionSettings()
                    dialog.dismiss()
                }
                .setCancelable(Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                .create()
        // Skips showing the dialog when the activity is finishing.
        if (!isFinishing) {
            alertDialog.show()
        }
    }

    private fun startOverlayPermissionSettings() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        // The package URI opens this app's own overlay permission entry.
        intent.data = Uri.parse("package:" + baseContext.packageName)
        startActivityForResult(intent, 21)
    }

    private fun handleLiveRoomByService() {
        // Without overlay permission, no floating window is shown.
        if (!PermissionHelper.canDrawOverlays(this)) {
            Logger.warn("handleLiveRoomByService: float permission denied, skip showing floating window")
            return
        }
        // 处理 exitFullScreen
        val intent = intent0!!
        // Acts only when the live room reports leaving full screen. Screen sharing adds the
        // screen-share window before the call windows are chosen.
        if (intent.getBooleanExtra("exitFullScreen", false)) {
            val isSharingScreen = intent.getBooleanExtra("isSharingScreen", false)
            if (isSharingScreen) {
                Logger.debug("test, sharing screen, service = $chatFloatingService")
                chatFloatingService?.showScreenShareWindow()
            }

            // Uses VideoChatManager.getOrCreate instead of the videoChatManager field, and shows
            // no window unless a chat handler is set.
            val videoChatManager = VideoChatManager.getOrCreate(this)
            if (videoChatManager.isChatHandlerSet()) {
                // A 1v1 call with a current stream id gets the single-stream window. A 1v1 call
                // without one, and every group call, gets the multi-participant window.
                if (videoChatManager.mVideoChat.is1v1()) {
                    val currentStream = intent.getStringExtra("currentStream")
                    // The mic status defaults to on when the live room did not send one.
                    val currentMicStatus = intent.getBooleanExtra("currentMicStatus", true)
                    if (!TextUtils.isEmpty(currentStream)) {
                        Logger.debug("test, show single texture window, service = $chatFloatingService")
                        chatFloatingService?.showSingleStreamWindow(currentStream!!, currentMicStatus, isSharingScreen)
                    } else {
                        Logger.debug("test, 1v1 mode current stream is empty, service = $chatFloatingService")
                        chatFloatingService?.showMultiParticipantWindow()
                    }
                } else {
                    Logger.debug("test, show multi participant window, service = $chatFloatingService")
                    chatFloatingService?.showMultiParticipantWindow()
                }
            }
        }
    }

    private fun handleBackPress(time: Long): Boolean {
        // While the bar is visible, back only shows the quit toast and arms the exit timer. When
        // it is hidden, back is forwarded to the current tab's web page through goBack and the
        // timer is left unarmed.
        if (navigationView.visibility == View.VISIBLE) {
            showToast(R.string.all_quit_app)
            lastBackPressTime = time
            return true
        }
        // The tab checks run in order: classroom, schedule, teacher-students (only if it exists),
        // then message.
        if (navigationView.selectedTabPosition == pagerAdapter.getPositionById(R.id.item_navigation_classroom)) {
            mClassroomFragment.goBack()
            return true
        }
        if (navigationView.selectedTabPosition == pagerAdapter.getPositionById(R.id.item_navigation_schedule)) {
            mScheduleFragment.goBack()
            return true
        }
        if (::mTeacherStudentsFragment.isInitialized &&
            navigationView.selectedTabPosition == pagerAdapter.getPositionById(R.id.item_navigation_teacher_students)
        ) {
            mTeacherStudentsFragment.goBack()
            return true
        }
        if (navigationView.selectedTabPosition == pagerAdapter.getPositionById(R.id.item_navigation_message)) {
            mMessageFragment.goBack()
            return true
        }
        // Any other tab falls back to the quit toast and arms the timer. Every path returns true.
        showToast(R.string.all_quit_app)
        lastBackPressTime = time
        return true
    }
}
