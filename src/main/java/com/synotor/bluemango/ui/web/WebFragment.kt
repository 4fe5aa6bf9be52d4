/*
 * A base fragment that hosts a bridged WebView page for one tab or business container, and relays
 * messages between the page and the native shell. onViewReady wires everything in order: it
 * creates the bars and the view model, installs inset tracking, calls initWith, and subscribes to
 * push, app-state and domain streams for the life of the view. Pages call the registered bridge
 * handlers to drive tab badges and tab bar visibility. Native events go back to the page through
 * callHandler: visibility, app state, domain changes and bar selections. Lifecycle callbacks save
 * and restore the window soft-input mode, drain stored event configs, and pass activity results to
 * uploaders or plugins.
 */
package com.synotor.bluemango.ui.web

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import app.badge.SubjectInfoGate
import app.web.controller.WebViewController
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.push.PushMessageReceiver
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.base.BaseFragment
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.view.NestedWebView
import com.synotor.bluemango.ui.web.event.WebEvent
import com.synotor.bluemango.util.AttachmentUploader
import com.synotor.bluemango.util.SubjectHolder
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import app.logging.Logger
import org.json.JSONException
import org.json.JSONObject
import com.bytedance.applog.tracker.ClickTracker
import webmodel.WebControllerBuilder
import webpage.WebPage
import wendu.webviewjavascriptbridge.WVJBWebView
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Subclasses supply the container, WebView, toolbar, URL, type and bar factories; the WebPage
 * interface supplies the controller, event and view model slots that this class fills.
 */
abstract class WebFragment : BaseFragment(), WebPage {

    companion object {
        // 用于Push通知消息事件订阅
        private val initSubject: PublishSubject<JSONObject> = PublishSubject.create()
    }

    override lateinit var mWebViewController: WebViewController
    override lateinit var mViewModel: WebViewModel
    override var uploadMediaUtils: AttachmentUploader? = null
    override lateinit var mContext: BaseActivity
    override lateinit var webEvent: WebEvent

    private var leftBar: LinearLayout? = null
    private var rightBar: LinearLayout? = null
    /**
     * Set true in onResume and false in onPause, and reported to the page on every change.
     */
    private var webViewVisible = false
    /**
     * The window's soft-input mode as it was before this fragment first resumed, restored on pause
     * and cleared when the view is destroyed.
     */
    private var savedSoftInputMode: Int? = null
    /**
     * Content padding captured before any inset is applied, so later adjustments add to it instead
     * of stacking.
     */
    private var basePaddingBottom = 0
    private var navigationBarInset = 0
    /**
     * Height in pixels by which the keyboard covers the content, or 0 when below the detection
     * threshold.
     */
    private var keyboardHeight = 0
    private var imeBottom = 0
    /**
     * Reused buffers so each layout pass measures without allocating.
     */
    private val visibleFrame = Rect()
    private val windowLocation = IntArray(2)
    /**
     * Runs on every global layout of the content view, so keyboard height is re-measured even when
     * inset callbacks don't arrive.
     */
    private val layoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            updateKeyboardInset()
        }
    /**
     * Holds a config handed in before the view is ready; onViewReady posts it once and clears it.
     */
    private var pendingEventConfig: JSONObject? = null
    private val disposables = CompositeDisposable()
    /*
     * 获取业务内容显示区
     */
    abstract override val mWebViewContainer: View
    /*
     * 获取页面 URL
     */
    abstract override val pageUrl: String?
    /*
     * 获取业务容器的实际类型
     */
    abstract override val fragmentType: String?
    /**
     * WebView
     */
    abstract override val mWebView: NestedWebView
    /**
     * 导航栏容器
     */
    abstract override val mToolbar: RelativeLayout

    /**
     * Checks the lateinit field so callers can avoid UninitializedPropertyAccessException before
     * initWith has set the controller.
     */
    fun isWebViewReady(): Boolean = this::mWebViewController.isInitialized

    fun hasWebEvent(): Boolean = this::webEvent.isInitialized

    /** Back press on a tab whose page has left its home page: one step back in the web history. */
    fun goBack() = webView.goBack()

    /**
     * 创建左侧导航栏条目组件
     */
    abstract fun createLeftBar(): LinearLayout?

    /**
     * 创建右侧导航栏条目组件
     */
    abstract fun createRightBar(): LinearLayout?

    private fun notifyDomainChanged(domain: String) {
        // Any failure while building or sending the payload is logged rather than thrown, so a
        // domain switch never crashes the fragment.
        try {
            val data = JSONObject()
            data.put("domain", domain)
            webView.callHandler("onDomainChanged", data)
            Logger.info("notifyDomainChanged: $domain")
        } catch (e: Exception) {
            Logger.error("notifyDomainChanged error: ${e.message}")
        }
    }

    /**
     * Returns early when the fragment has no view, since contentView cannot be measured then.
     */
    private fun updateKeyboardInset() {
        val rootView = view ?: return
        requireActivity().window.decorView.getWindowVisibleDisplayFrame(visibleFrame)
        contentView.getLocationInWindow(windowLocation)
        val screenHeight = rootView.rootView.height
        // Obscured height is the content's bottom edge in window coordinates minus the lower of
        // the visible frame bottom and the IME inset edge. Example: screen 2000, content at y=0
        // with height 2000, frame bottom 1200, imeBottom 800 gives 2000 - min(1200, 1200) = 800.
        val bottomObscured = windowLocation[1] + contentView.height -
            minOf(visibleFrame.bottom, screenHeight - imeBottom)
        // Anything at or below one fifth of the screen height counts as no keyboard. With a 2000
        // px screen, 800 is kept, while a 100 px navigation-bar overlap becomes 0.
        val newKeyboardHeight = bottomObscured.coerceAtLeast(0).takeIf { it > (screenHeight / 5) } ?: 0
        // Padding is only recomputed when the height actually changes, which avoids a layout loop
        // from the listener firing on its own padding update.
        if (newKeyboardHeight != keyboardHeight) {
            keyboardHeight = newKeyboardHeight
            updatePaddingBottom()
        }
    }

    private fun registerEntryBadgeHandler(webView: WVJBWebView) {
        // Each of these handlers ignores payloads that are not a JSONObject and returns no
        // response to the page.
        webView.registerHandler("setEntryBadgeUI") { data, _ ->
            if (data is JSONObject) {
                setEntryBadge(data)
            }
        }
    }

    private fun registerTabBarBadgeHandler(webView: WVJBWebView) {
        webView.registerHandler("setTabbarBadgeUI") { data, _ ->
            if (data is JSONObject) {
                setTabBarBadge(data)
            }
        }
    }

    private fun registerTabBarStateHandler(webView: WVJBWebView) {
        webView.registerHandler("setTabbarUIState") { data, _ ->
            if (data is JSONObject) {
                setTabBarState(data)
            }
        }
    }

    private fun setEntryBadge(data: JSONObject) {
        try {
            val scope = data.optString("scope")
            val entry = data.optString("entry")
            val badge = data.optInt("badge", 0)
            // The current user is read inside the try, so a failure there is logged along with any
            // other error.
            val currentUser = mViewModel.userManager.getCurrentUser()
            Logger.info(
                "setEntryBadge: scope=$scope, entry=$entry, badge=$badge"
            )
            if (currentUser == null) {
                Logger.warn("setEntryBadge ignored: current user is null")
                return
            }

            val mainActivity = activity as? MainActivity
            // When the host is not a MainActivity the safe call yields null, the comparison is
            // false, and the request goes on to the gate check.
            if (mainActivity?.hasMeFragmentEntry(scope, entry, badge) == true) {
                return
            }

            // Only a rejection by SubjectInfoGate is logged; an accepted entry falls through
            // without further action here.
            if (!SubjectInfoGate.shouldShowEntry(
                    requireContext(),
                    currentUser,
                    scope,
                    entry,
                    badge
                )
            ) {
                Logger.warn("setEntryBadge ignored: unsupported or invisible entry, data=$data")
            }
        } catch (e: Throwable) {
            Logger.error("setEntryBadge error: ${e.message}")
            e.printStackTrace()
        }
    }
    /**
     * 设置导航栏的显示/隐藏
     */
    private fun setNavigationBarVisibility(isVisible: Boolean) {
        // navigationBar is the inherited toolbar view; GONE removes it from layout instead of just
        // hiding it.
        try {
            navigationBar.visibility = if (isVisible) View.VISIBLE else View.GONE
            Logger.info("setNavigationBarVisibility: isVisible=$isVisible")
        } catch (e: Exception) {
            Logger.error("setNavigationBarVisibility error: ${e.message}")
        }
    }

    /**
     * 设置TabBar标签的红点数量
     */
    private fun setTabBarBadge(data: JSONObject) {
        try {
            // 获取MainActivity
            val mainActivity = activity as? MainActivity ?: run {
                return
            }

            // 解析JS传来的参数
            if (!data.has("tab")) {
                Logger.warn("setTabBarBadge: missing 'tab' parameter")
                return
            }

            val tabType = data.optString("tab")
            // A missing or non-numeric badge is treated as 0, which the activity methods receive
            // like any other count.
            val badgeCount = data.optInt("badge", 0)

            Logger.info("setTabBarBadge: tab=$tabType, badge=$badgeCount")

            // 根据tab参数执行对应的tabbar badge操作
            when (tabType) {
                "lesson" -> {
                    mainActivity.updateClassroomBadge(badgeCount)
                    Logger.info("setTabBarBadge: updated classroom tab badge to $badgeCount")
                }
                "schedule" -> {
                    mainActivity.updateScheduleBadge(badgeCount)
                    Logger.info("setTabBarBadge: updated schedule tab badge to $badgeCount")
                }
                "me" -> {
                    mainActivity.updateMeNoticeBadge(badgeCount)
                    Logger.info("setTabBarBadge: updated me tab badge to $badgeCount")
                }
                "message" -> {
                    mainActivity.updateMessageBadge(badgeCount)
                    Logger.info("setTabBarBadge: updated message tab badge to $badgeCount")
                }
                else -> {
                    Logger.error("setTabBarBadge: unsupported tab type '$tabType'")
                }
            }
        } catch (e: Throwable) {
            Logger.error("setTabBarBadge error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 读取并设置TabBar的UI状态
     */
    private fun setTabBarState(data: JSONObject) {
        try {
            // 获取MainActivity
            val mainActivity = activity as MainActivity

            Logger.info(
                "setTabBarState called with data: $data, " +
                    "fragment type: $fragmentType, " +
                    "visible: $isVisible, resumed: $isResumed"
            )

            // 检查是否包含 display 控制字段
            if (data.has("is_display")) {
                // 只有当前 WebFragment 是用户正在查看的可见 Tab 时，才能控制底部导航栏的显示/隐藏
                if (isResumed && isVisible) {
                    // optBoolean falls back to true when the value cannot be read as a boolean, so
                    // a malformed value shows the bar.
                    val displayState = data.optBoolean("is_display", true)
                    Logger.info(
                        "setTabBarState: setting tabBar display to " +
                            "$displayState, type=$fragmentType"
                    )
                    mainActivity.setNavigationVisible(displayState)
                } else {
                    Logger.info(
                        "setTabBarState display control ignored: Fragment not visible " +
                            "(isResumed=$isResumed, isVisible=$isVisible), type=$fragmentType"
                    )
                }
            }
        } catch (e: Throwable) {
            Logger.error("setTabBarState error: ${e.message}")
            e.printStackTrace()
        }
    }

    private fun handlePushExtras(extrasJson: JSONObject) {
        Logger.info("onNext, extrasJson = $extrasJson")
        // Payloads for another account stop here, before any fragment-type matching.
        if (!PushMessageReceiver.shouldHandleForAccount(
                extrasJson,
                MainApplication.getInstance().component.repository.getAccountId()
            )
        ) {
            return
        }
        val customView = extrasJson.optString("customView")
        // Because every instance receives every push, this comparison is what routes a payload to
        // the single matching container.
        if (fragmentType != customView) {
            return
        }
        val customViewParams = extrasJson.optJSONObject("customViewParams")
        // Pushes without customViewParams or event_config are ignored without a log entry.
        val eventConfig = customViewParams?.optJSONObject("event_config") ?: return
        webEvent.postConfig(eventConfig)
    }

    private fun onAppStateChange(isBackground: Boolean) {
        val state = if (isBackground) "background" else "foreground"
        webView.callHandler("onAppStateChange", state)
        Logger.debug("app state is $state")
    }

    private fun onAppStateError(throwable: Throwable) {
        Logger.error("app state background/foreground error = $throwable")
    }

    private fun onDomainChanged(domain: String) {
        notifyDomainChanged(domain)
        Logger.debug("WebFragment domain changed to: $domain")
    }

    private fun onDomainError(throwable: Throwable) {
        Logger.error("domain changed error = $throwable")
    }

    private fun setupWindowInsets() {
        basePaddingBottom = contentView.paddingBottom
        // The listener records the navigation-bar and IME bottoms and then recomputes. It returns
        // the insets unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { _, insets ->
            navigationBarInset = insets.getInsets(
                WindowInsetsCompat.Type.navigationBars()
            ).bottom
            imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            updateKeyboardInset()
            updatePaddingBottom()
            insets
        }
        // Asks for a first dispatch at once, so padding is correct before any window change.
        ViewCompat.requestApplyInsets(contentView)
        // Removing before adding keeps a single registration if this method runs again for the
        // same view.
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        contentView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun updatePaddingBottom() {
        // The larger of the two insets is used, not their sum, because the keyboard already covers
        // the navigation bar. Example: base 16, nav 48, keyboard 800 gives 816; with the keyboard
        // closed it gives 64.
        val targetPadding = basePaddingBottom + maxOf(navigationBarInset, keyboardHeight)
        // Skipping equal padding avoids a needless relayout, which would fire the global layout
        // listener again.
        if (contentView.paddingBottom == targetPadding) {
            return
        }
        contentView.setPadding(
            contentView.paddingLeft,
            contentView.paddingTop,
            contentView.paddingRight,
            targetPadding
        )
    }

    private fun notifyWebViewVisibility() {
        val data = JSONObject()
        data.put("state", if (webViewVisible) "visible" else "hidden")
        Logger.debug("webView visibility = $webViewVisible, data = $data")
        webView.callHandler("onWebViewVisibilityChange", data)
    }

    fun isWebViewVisible(): Boolean {
        return webViewVisible
    }

    /**
     * 校正tabBar的显示状态，确保在Tab容器主页时tabBar显示（异常页面或跳转后恢复）
     */
    fun correctTabBarVisibility() {
        try {
            // May be called before initWith, for example by the host switching tabs, so an unset
            // controller means nothing to correct.
            if (!isWebViewReady()) {
                return
            }

            val webView = mWebViewController.webView
            val mainActivity = activity as? MainActivity ?: return

            // 检查是否跳转过额外的页面
            if (webView.canGoBack()) {
                val backForwardList = webView.copyBackForwardList()
                val currentIndex = backForwardList.currentIndex

                // 跳回到历史记录的第一项（主页）
                webView.goBackOrForward(-currentIndex)

                // 恢复TabBar的显示
                mainActivity.setNavigationVisible(true)
                this.webView.setBottomMenuDisplay(true)

                Logger.info("correctTabBarVisibility: Jumped back $currentIndex steps to home page for type=$fragmentType")
            } else {
                // 即使没有历史记录，也要恢复TabBar显示
                mainActivity.setNavigationVisible(true)
                this.webView.setBottomMenuDisplay(true)
            }
        } catch (e: Exception) {
            Logger.error("correctTabBarVisibility error: ${e.message}")
        }
    }

    /**
     * 初始化插件集合
     */
    override fun initPlugins() {
        super.initPlugins()
    }

    /*
     * 初始化通信对象
     */
    override fun initWith(intent: Intent?, activity: BaseActivity, viewModel: WebViewModel, shareInfo: Map<*, *>?) {
        super.initWith(intent, activity, viewModel, shareInfo)
    }

    protected fun loadHomePage() {
        // A null pageUrl is passed along as its string form.
        val url = pageUrl.toString()
        // The home page is loaded with the current user's request headers, and both the page's
        // bottom menu and the native tab bar are then forced visible.
        ClickTracker.loadWithHeaders(mWebViewController.webView, url, mViewModel.userManager.getHeaders())
        webView.setBottomMenuDisplay(true)
        val mainActivity = activity as MainActivity
        mainActivity.setNavigationVisible(true)
    }

    override fun changeDomain(domain: String) {
        super.changeDomain(domain)
    }

    /**
     * Only stores the config; it is posted later in onViewReady, when the page side can receive
     * it.
     */
    fun setEventConfig(config: JSONObject) {
        pendingEventConfig = config
    }

    /**
     * Base handlers are registered first, and the tab and badge handlers are added on top of them
     * for the same WebView.
     */
    override fun registerBridgeHandlers(view: WVJBWebView) {
        // 注册基础处理器
        super.registerBridgeHandlers(view)

        // 注册TabBar状态处理器
        registerTabBarStateHandler(view)

        // 注册TabBar数字红点处理器
        registerTabBarBadgeHandler(view)

        // 注册Me页入口数字红点处理器
        registerEntryBadgeHandler(view)
    }

    override fun onViewReady(view: View) {
        // mContext and mViewModel must be set before initWith, which receives both. fragmentType!!
        // throws if a subclass returns null.
        mContext = requireContext() as BaseActivity
        leftBar = createLeftBar()
        rightBar = createRightBar()
        mViewModel = WebControllerBuilder(this, fragmentType!!).build()
        // Inset tracking starts before the page loads, so the first layout already has correct
        // bottom padding.
        setupWindowInsets()
        setNavigationBarVisibility(false) // 默认隐藏导航栏
        initWith(mContext.intent, mContext, mViewModel, null)

        // 本地事件监听
        val lifecycleOwner = viewLifecycleOwner
        // This subscription ends with the view lifecycle, and so do the two below.
        initSubject
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        lifecycleOwner,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe {
                handlePushExtras(it)
            }
        // App状态监听
        SubjectHolder.appStateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        lifecycleOwner,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(
                { isBackground ->
                    onAppStateChange(isBackground)
                },
                { throwable ->
                    onAppStateError(throwable)
                }
            )
        // 域名变化监听
        NetworkCheckManager.domainChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        lifecycleOwner,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(
                { domain ->
                    onDomainChanged(domain)
                },
                { throwable ->
                    onDomainError(throwable)
                }
            )
        // Posted after the subscriptions and initWith, then nulled, so a config set before the
        // view existed is delivered exactly once.
        pendingEventConfig?.let {
            webEvent.postConfig(it)
            pendingEventConfig = null
        }
    }

    /**
     * WebFragment的Activity结果处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.debug("WebFragment onActivityResult: fragment=${javaClass.simpleName}, uploadMediaUtils=$uploadMediaUtils")

        // Media-picker results with request codes 33 and 37 go to the fragment's uploader. When no
        // uploader is set, the result is dropped.
        when (requestCode) {
            33 -> {
                Logger.debug("start handling media result")
                // A cancelled pick or a missing intent still sends a cancel result, so the page is
                // not left waiting.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    uploadMediaUtils?.handleSelectMediaResult(data)
                } else {
                    uploadMediaUtils?.sendCancelResult()
                }
            }

            37 -> {
                uploadMediaUtils?.onActivityResult(resultCode, data)
            }

            else -> {
                // All other codes are fanned out to every plugin, but only once webEvent exists,
                // since reading the lateinit field earlier would throw.
                if (hasWebEvent()) {
                    webEvent.plugins.forEach { plugin ->
                        plugin.onActivityResult(requestCode, resultCode, data)
                    }

                    // Request 100 may carry a JSON string extra that is posted to the page as an
                    // event config.
                    if (requestCode == 100) {
                        val postEventStr = data?.getStringExtra("postEvent")
                        if (postEventStr != null) {
                            val postEventObj = JSONObject(postEventStr)
                            webEvent.postConfig(postEventObj)
                        }
                    }

                    // Checked independently of the request code, so any request finishing with
                    // result 200 notifies the page that a web view closed.
                    if (resultCode == 200) {
                        Logger.debug("web fragment external Web closed")
                        webEvent.notifyWebViewClosed()
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 安全地处理配置变更
        if (view != null && isWebViewReady()) {
            mWebViewController.webView.invalidate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // webEvent.onDestroy is skipped when initWith never ran, because the lateinit field would
        // throw.
        disposables.dispose()
        if (hasWebEvent()) {
            webEvent.onDestroy(this)
        }
    }

    override fun onDestroyView() {
        if (isWebViewReady()) {
            // The controller is detached before the view goes away. The layout listener is then
            // removed so it cannot measure a dead view.
            mWebViewController.detach()
        }
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        // Cleared so the next view captures the window mode afresh on its first resume.
        savedSoftInputMode = null
        super.onDestroyView()
    }

    override fun onPause() {
        // The window's earlier mode is restored before pausing, so the next screen doesn't inherit
        // this fragment's keyboard handling.
        savedSoftInputMode?.let {
            requireActivity().window.setSoftInputMode(it)
        }
        super.onPause()
        webViewVisible = false
        notifyWebViewVisibility()
    }

    override fun onResume() {
        super.onResume()
        val window = requireActivity().window
        // The mode is captured only on the first resume of a view, so later resumes cannot record
        // this fragment's own setting as the original.
        if (savedSoftInputMode == null) {
            savedSoftInputMode = window.attributes.softInputMode
        }
        // API 30 and above resize the window for the keyboard. Older versions leave the window
        // alone, and the inset listener pads the content instead.
        window.setSoftInputMode(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            } else {
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            }
        )

        // 处理之前保存的事件配置
        val eventGlobalKey = "event_config_$fragmentType"
        val eventJsonStr = mViewModel.userManager.getString(eventGlobalKey, "")
        Logger.debug("WebFragment onResume, eventJsonStr = $eventJsonStr")
        if (!TextUtils.isEmpty(eventJsonStr)) {
            try {
                val eventData = JSONObject(eventJsonStr!!)
                webEvent.postConfig(eventData)
                mViewModel.userManager.putString(eventGlobalKey, "")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Plugins are set up again on every resume, not only once.
        initPlugins()
        webViewVisible = true
        notifyWebViewVisibility()

        // 将fragment关联的uploadMediaUtils设置为null
        uploadMediaUtils = null
    }

    protected fun notifyLeftBarItemSelected(position: Int) {
        // Tells the page which left-bar item was tapped; position is the index passed in by the
        // subclass.
        val data = JSONObject()
        data.put("position", position)
        webView.callHandler("leftBarItemSelected", data)
    }

    protected fun notifyRightBarItemSelected(position: Int) {
        val data = JSONObject()
        data.put("position", position)
        webView.callHandler("rightBarItemSelected", data)
    }
}
