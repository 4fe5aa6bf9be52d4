/*
 * Hosts a web page inside an activity, wiring its toolbar, status bar, window insets, back
 * handling, bridge handlers and activity results around the WebPage members mWebViewController,
 * mWebView and webEvent. onCreate settles type and builds mViewModel before the base class runs,
 * then binds the layout and calls initViews. initViews builds the views, hands the intent, model
 * and headers to initWith, and subscribes to app-state, domain-change and intent streams that are
 * pushed into the page through callHandler. Results move both ways: onActivityResult fans out to
 * webEvent plugins and resultHandler, and finish reports 200 to the parent unless the page itself
 * asked to close. Nothing in this class assigns webEvent or mWebViewController, so they must be
 * set before any method that reads them runs.
 */
package com.synotor.bluemango.ui.web

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import app.logging.Logger
import app.web.controller.WebViewController
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.databinding.ActivityWebBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.view.NestedWebView
import com.synotor.bluemango.ui.web.event.WebEvent
import com.synotor.bluemango.util.AttachmentUploader
import com.synotor.bluemango.util.FileUtils
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.dpToPxInt
import com.uber.autodispose.android.lifecycle.autoDispose
import webmodel.WebViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import webpage.WebPage
import kotlin.math.max
import org.json.JSONObject
import com.bytedance.applog.tracker.ClickTracker
import app.badge.SubjectInfoGate
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Open so subclasses can override initViews, buildHeaders, getCustomHeaders and onFinishResult,
 * and call notifyLeftBarItemSelected.
 */
open class WebActivity : BaseActivity(), WebPage {
    /**
     * Assigned in onCreate before super.onCreate; viewModel below returns this same instance.
     */
    override lateinit var mViewModel: WebViewModel

    /**
     * onConfigurationChanged checks isInitialized before use; the other callers read it directly.
     */
    override lateinit var mWebViewController: WebViewController

    override lateinit var mWebView: NestedWebView

    override lateinit var mWebViewContainer: View

    override lateinit var mToolbar: RelativeLayout

    override lateinit var mTvTitle: TextView

    override var fullscreen = false

    /**
     * Receives results for request codes 33 and 37; while null those results are dropped by the
     * safe calls.
     */
    override var resultHandler: AttachmentUploader? = null

    /**
     * Several values change behaviour: "devices" disables in-page back navigation, four teacher
     * types add the auth plugin, and "student_onboarding_questionnaire" suppresses the 200 close
     * result.
     */
    override var type: String = ""

    override val url: String? get() = pageUrl

    override lateinit var webEvent: WebEvent

    lateinit var binding: ActivityWebBinding

    /**
     * True only between onStart and onStop; each change is pushed to the page.
     */
    var visible: Boolean = false
        private set

    /**
     * Set only by handleFinishLikeCallback, so finish keeps that method's OK result instead of
     * writing 200.
     */
    private var closedByPage = false

    override val activity: BaseActivity = this

    override val viewModel: WebViewModel get() = mViewModel

    override fun showToast(resId: Int) = super<BaseActivity>.showToast(resId)

    override fun onCreate(bundle: Bundle?) {
        enableEdgeToEdge()
        // The model is built before BaseActivity.onCreate, which hands it the activity as its
        // data store, navigator and error handler.
        // type falls back to the intent's MIME type, or "" when there is none, so it is non-null
        // from here on.
        if (type.isEmpty()) {
            val intent = getIntent()
            type = intent?.type ?: ""
        }

        // 创建 ViewModel 并初始化网页
        mViewModel = WebViewModelFactory(this, type!!).create()
        super.onCreate(bundle)
        setContentView(inflateContent(R.layout.activity_web))
        // binding must exist before initViews, which reads its toolbar, title and containers.
        binding = ActivityWebBinding.bind(contentChild)
        initViews()
    }

    /**
     * A custom fullscreen page gets a transparent, edge-to-edge status bar; every other page gets
     * the white colour.
     */
    override fun initStatusAndToolbar(enabled: Boolean) {
        if (isCustomFullscreen()) {
            applyCustomStatusBar()
            return
        }
        setStatusBarColor(R.color.color1000White, false)
    }

    /**
     * For "devices" the key goes straight to the default handling. Otherwise the controller sees
     * it first: if onKeyBack returns true, super is skipped and false is returned; if not, super's
     * result is returned.
     */
    override fun onKeyDown(i: Int, event: KeyEvent): Boolean {
        if ("devices" == type) {
            return super.onKeyDown(i, event)
        }
        return !mWebViewController.onKeyBack(i, event) && super.onKeyDown(i, event)
    }

    /**
     * Home steps back in the page history when it can, so the activity closes only at the first
     * page; for "devices" it always closes.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if ("devices" != type && mWebViewController.webView.canGoBack()) {
                mWebViewController.webView.goBack()
                return true
            }
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every close reports result 200, except a close the page asked for (it keeps its OK result)
     * and the login, onboarding-questionnaire and desktop-QR cases. A parent WebActivity treats
     * 200 in onActivityResult as an external web page having closed.
     */
    override fun finish() {
        // The "data" extra equal to "BaseLoginFragment:" is one of the cases that keeps its
        // existing result.
        val stringExtra = intent.getStringExtra("data")
        if (!closedByPage && stringExtra != "BaseLoginFragment:" &&
            type != "student_onboarding_questionnaire" &&
            !intent.getBooleanExtra("desktop_qr_scanner", false)
        ) {
            setResult(200)
        }
        super.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (this::mWebViewController.isInitialized) {
            mWebViewController.webView.invalidate()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.info("WebActivity requestCode = $requestCode, resultCode = $resultCode, data = $data")
        // Every plugin sees every result, whatever the request code; the list built by map is
        // discarded.
        webEvent.plugins.map { it.onActivityResult(requestCode, resultCode, data) }
        // The postEvent extra must hold a JSON object string; a malformed one makes the JSONObject
        // constructor throw here.
        if (requestCode == 100) {
            val postEvent = data?.getStringExtra("postEvent")
            if (postEvent != null) {
                webEvent.postConfig(JSONObject(postEvent))
            }
        }
        // 200 is the code finish sets in a child WebActivity, so any child page closing that way
        // is reported to this page.
        if (resultCode == 200) {
            Logger.verbose("external Web closed")
            webEvent.notifyWebViewClosed()
        }
        if (requestCode == 33) {
            // -1 is RESULT_OK; a missing Intent or any other code sends a cancel, so code 33
            // always ends in exactly one of the two uploader calls.
            if (resultCode == -1 && data != null) {
                resultHandler?.handleSelectMediaResult(data)
            } else {
                resultHandler?.sendCancelResult()
            }
        } else if (requestCode == 37) {
            resultHandler?.onActivityResult(resultCode, data)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        webEvent.handleIntent(intent)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * With AutoDispose's default mapping a subscription made in onResume is disposed at onPause,
     * so close requests are handled only while resumed, and a fresh subscription is made on each
     * resume.
     */
    override fun onResume() {
        super.onResume()
        // 监听关闭当前网页的事件
        SubjectHolder.closeWebPageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe(
                { handleFinishLikeCallback(it) },
                { logCloseError(it) }
            )
    }

    override fun onDestroy() {
        // Clears the shared callback so it no longer points at this activity.
        WebCallbackHolder.getInstance().setCallback(null)
        // The web view is taken out of its container before the controller detaches.
        binding.root.findViewById<FrameLayout>(R.id.fl_web_view_container)
            .removeView(binding.root.findViewById<NestedWebView>(R.id.webView))
        mWebViewController.detach()
        FileUtils.clearScaleVideoDir()
        super.onDestroy()
    }

    /**
     * Runs the subclass hook first, then stores the JSON text, or null, under demo_to_class_result
     * on the activity's own intent and returns it with RESULT_OK. closedByPage must be set before
     * finish, or finish would replace -1 with 200.
     */
    private fun handleFinishLikeCallback(json: JSONObject?) {
        onFinishResult(json)
        val intent = intent
        intent.putExtra(
            "demo_to_class_result",
            if (json != null) json.toString() else null
        )
        setResult(-1, intent)
        Logger.debug("--->>> will finish soon")
        closedByPage = true
        finish()
    }

    /**
     * Empty by default; runs before the result is set, so overrides still see the unchanged
     * intent.
     */
    protected open fun onFinishResult(json: JSONObject?) {
    }

    private fun logCloseError(throwable: Throwable) {
        throwable.printStackTrace()
        Logger.error("closeWebPageError = " + throwable.message)
    }

    /**
     * Order matters: mToolbar is assigned before updateToolbarVisibility reads it, and
     * mWebViewContainer before setupWindowInsets captures its padding.
     */
    protected open fun initViews() {
        initStatusAndToolbar()
        mToolbar = binding.toolbar
        updateToolbarVisibility()

        mTvTitle = binding.titleView
        mWebView = binding.root.findViewById(R.id.webView)
        mWebViewContainer = binding.root.findViewById(R.id.layout_web_view)

        // 处理系统导航栏与 IME（软键盘）的 insets
        setupWindowInsets()

        initWith(getIntent(), this, mViewModel, buildHeaders())

        // 事件订阅：微信回调、应用前后台、域名变更
        val disposeOnDestroy = Lifecycle.Event.ON_DESTROY
        SubjectHolder.wechatRespIntents()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this, disposeOnDestroy)
            .subscribe(
                { handleNewIntent(it) },
                { logWechatRespError(it) }
            )
        SubjectHolder.appStateEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this, disposeOnDestroy)
            .subscribe(
                { onAppStateChange(it) },
                { logAppStateError(it) }
            )
        NetworkCheckManager.domainChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this, disposeOnDestroy)
            .subscribe(
                { onDomainChanged(it) },
                { logDomainChangeError(it) }
            )

        // A true native_share extra adds the share button to the right toolbar.
        val intent2 = getIntent()
        if (intent2 != null && intent2.getBooleanExtra("native_share", false)) {
            addShareButton()
        }
    }

    /**
     * Subclasses may return null in place of the default headers.
     */
    protected open fun buildHeaders(): Map<String, String>? = getCustomHeaders()

    /**
     * Starts from a mutable copy of the user manager's headers, then overrides two keys. For
     * example, {a=1} with token "t" and position "p" yields {a=1, x-access-token=t, position=p};
     * an empty or missing token or position leaves its key untouched.
     */
    protected open fun getCustomHeaders(): Map<String, String> {
        val extra = intent.getStringExtra("token")
        val headers: MutableMap<String, String> =
            mViewModel.userManager.getHeaders().toMutableMap()
        if (!TextUtils.isEmpty(extra)) {
            headers["x-access-token"] = extra!!
        }
        val user = mViewModel.userManager.getCurrentUser()
        if (user != null && !TextUtils.isEmpty(user.position)) {
            headers["position"] = user.position!!
        }
        return headers
    }

    private fun handleNewIntent(intent: Intent?) {
        if (intent != null) {
            onNewIntent(intent)
        }
    }

    /**
     * Both conditions must hold: the intent's MIME type is "custom" and its fullscreen extra is
     * true.
     */
    private fun isCustomFullscreen(): Boolean {
        return intent?.type == "custom" &&
                intent?.getBooleanExtra("fullscreen", false) == true
    }

    private fun applyCustomStatusBar() {
        val statusBarIcon = resolveStatusBarIcon()
        // Content is drawn under the system bars; setupWindowInsets adds only bottom padding, so
        // the page reaches the top edge.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setStatusBarColor(R.color.colorTransparent, "light" == statusBarIcon, true)
        WindowCompat.getInsetsController(window, window.decorView)
            .isAppearanceLightStatusBars = "dark" == statusBarIcon
        Logger.info("custom fullscreen WebActivity: statusBarIcon=" + statusBarIcon)
    }

    /**
     * Only "dark" and "light" pass through; anything else falls back to "dark". For example,
     * "grey" logs a warning and returns "dark", while null or "" returns "dark" silently.
     */
    private fun resolveStatusBarIcon(): String {
        val value = if (getIntent() != null) getIntent().getStringExtra("status_bar_icon") else null
        if ("dark" != value && "light" != value) {
            if (value != null && value.length != 0) {
                Logger.warn("unsupported custom fullscreen status_bar_icon=$value")
            }
            return "dark"
        }
        return value!!
    }

    private fun updateToolbarVisibility() {
        mToolbar.visibility = if (isCustomFullscreen()) View.GONE else View.VISIBLE
    }

    private fun setupWindowInsets() {
        // Captured once, outside the listener, so repeated inset passes add to the original
        // padding instead of stacking on earlier results.
        val basePb: Int = mWebViewContainer.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(mWebViewContainer) { v, insets ->
            applyWindowInsets(basePb, v, insets)
        }
        // Asks for an inset pass now, so the padding is applied without waiting for the next
        // layout change.
        ViewCompat.requestApplyInsets(mWebViewContainer)
    }

    private fun applyWindowInsets(basePb: Int, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
        // With the keyboard shown the larger bottom inset wins: nav 48 and IME 800 give 800, so
        // padding is basePb+800; when hidden it is basePb+48.
        val extraPb = if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
            max(nav.bottom, ime.bottom)
        } else {
            nav.bottom
        }

        // 在原有底部 padding 上追加 insets
        val totalPb = basePb + extraPb
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, totalPb)
        // Insets are returned unconsumed, so child views still receive them.
        return insets
    }

    /**
     * Does nothing until webEvent is set; otherwise it appends a new plugin to a new list and
     * attaches it to mWebView.
     */
    private fun registerAuthPlugin() {
        if (this::webEvent.isInitialized) {
            val plugin = AuthWebPlugin(this)
            val event = webEvent
            event.plugins = event.plugins + plugin
            plugin.attachWebView(mWebView)
        }
    }

    /**
     * Inserted at index 0, so it sits first in the right toolbar, shown as the "share" navigation
     * icon with 10dp left and 20dp right padding.
     */
    private fun addShareButton() {
        val shareButton = TextView(this)
        shareButton.textSize = 16f
        shareButton.gravity = Gravity.CENTER
        shareButton.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        shareButton.text = ""
        shareButton.setPadding(
            dpToPxInt(10),
            0,
            dpToPxInt(20),
            0
        )
        shareButton.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(this, WebViewController.navIconResource("share")),
            null,
            null,
            null
        )
        binding.rightToolbar.addView(shareButton, 0)
        shareButton.setOnClickListener { view -> onShareClicked(view) }
    }

    /**
     * The click is recorded by ClickTracker before webEvent.onInit is called.
     */
    private fun onShareClicked(view: View) {
        ClickTracker.onViewClicked(view)
        webEvent.onInit()
    }

    /**
     * The three handlers drop any payload that is not a JSONObject and never call their response
     * callbacks.
     */
    override fun registerBridgeHandlers(view: WVJBWebView) {
        super.registerBridgeHandlers(view)
        // 协议: 设置Tab栏状态
        view.registerHandler("setTabbarUIState") { data: Any?, _: WVJBWebView.WVJBResponseCallback<Any?>? ->
            if (data is JSONObject) {
                setTabBarState(data)
            }
        }
        // 协议: 设置Tab栏角标
        view.registerHandler("setTabbarBadgeUI") { data: Any?, _: WVJBWebView.WVJBResponseCallback<Any?>? ->
            if (data is JSONObject) {
                setTabBarBadge(data)
            }
        }
        // 协议: 设置入口角标
        view.registerHandler("setEntryBadgeUI") { data: Any?, _: WVJBWebView.WVJBResponseCallback<Any?>? ->
            if (data is JSONObject) {
                setEntryBadge(data)
            }
        }
        val type = type
        if ("intent_type_teacher_join" == type || "intent_type_teacher_fund" == type ||
            "intent_type_teacher_subscription" == type || "intent_type_teacher_trial" == type
        ) {
            // Runs for the four teacher types only, after the base handlers are registered.
            registerAuthPlugin()
        }
    }

    /**
     * 设置 Tab 栏状态，目前只记录日志
     */
    private fun setTabBarState(jsonData: JSONObject) {
        Logger.debug("setTabBarState called with data: $jsonData")
    }

    /**
     * 设置 Tab 栏角标，目前只记录日志
     */
    private fun setTabBarBadge(jsonData: JSONObject) {
        Logger.debug("setTabBarBadge called with data: $jsonData")
    }

    /**
     * 设置 entry badge
     * expect param JSONObject: scope,entry,badge
     */
    private fun setEntryBadge(data: JSONObject) {
        try {
            val scope = data.optString("scope")
            val entry = data.optString("entry")
            val badge = data.optInt("badge", 0)
            val user = mViewModel.userManager.getCurrentUser()
            if (user == null) {
                Logger.warn("setEntryBadge ignored: current user is null")
                return
            }
            val shouldShow = SubjectInfoGate.shouldShowEntry(this, user, scope, entry, badge)
            if (!shouldShow) {
                Logger.warn("setEntryBadge ignored: unsupported or invisible entry, data=$data")
            }
        } catch (throwable: Throwable) {
            Logger.error("setEntryBadge error: " + throwable.message)
            throwable.printStackTrace()
        }
    }

    /**
     * Sends {"position": i} to the page's leftBarItemSelected handler.
     */
    protected fun notifyLeftBarItemSelected(i: Int) {
        val jSONObject = JSONObject()
        jSONObject.put("position", i)
        mWebView.callHandler("leftBarItemSelected", jSONObject)
    }

    override fun onStart() {
        super.onStart()
        visible = true
        notifyWebViewVisibility()
    }

    override fun onStop() {
        super.onStop()
        visible = false
        notifyWebViewVisibility()
    }

    /**
     * Sends {"state":"visible"} or {"state":"hidden"} to onWebViewVisibilityChange, using the flag
     * just set by onStart or onStop.
     */
    private fun notifyWebViewVisibility() {
        val jSONObject = JSONObject()
        jSONObject.put("state", if (visible) "visible" else "hidden")
        Logger.info("webView visibility = " + visible + ", data = " + jSONObject)
        mWebView.callHandler("onWebViewVisibilityChange", jSONObject)
    }

    private fun onDomainChanged(domain: String) {
        notifyDomainChanged(domain)
        Logger.info("WebActivity domain changed to: $domain")
    }

    private fun logDomainChangeError(throwable: Throwable) {
        Logger.error("domain changed error = $throwable")
    }

    /**
     * 通知 JS 侧 domain 已变更
     */
    private fun notifyDomainChanged(domain: String) {
        try {
            val jSONObject = JSONObject()
            jSONObject.put("domain", domain)
            mWebView.callHandler("onDomainChanged", jSONObject)
            Logger.debug("WebActivity notifyDomainChanged: $domain")
        } catch (exception: Exception) {
            Logger.error("WebActivity notifyDomainChanged error: " + exception.message)
        }
    }

    /**
     * Unlike the other notifications, the payload is a plain string, "background" or "foreground",
     * not a JSON object.
     */
    private fun onAppStateChange(isBackground: Boolean) {
        val str = if (isBackground) "background" else "foreground"
        mWebView.callHandler("onAppStateChange", str)
        Logger.info("app state is $str")
    }

    private fun logAppStateError(throwable: Throwable) {
        Logger.error("app state background/foreground error = $throwable")
    }

    private fun logWechatRespError(throwable: Throwable) {
        Logger.error("wechatResp error = $throwable")
    }

    companion object
}
