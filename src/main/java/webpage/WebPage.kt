/*
 * Gives the activity and the tab fragments that host a bridged web view one shared set of
 * accessors and one setup path. Most accessors come in pairs whose getters read each other. An
 * implementer must therefore override at least one of each pair, or the two getters call each
 * other until the stack overflows. initWith builds the controller, picks the web event from the
 * page type, binds it, attaches plugins and bridge handlers, and then loads the page.
 * attachWebView repeats the handler and plugin step when the web view is replaced.
 */
package webpage

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import app.web.controller.WebViewController
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.view.NestedWebView
import com.synotor.bluemango.ui.web.WebViewModel
import com.synotor.bluemango.ui.web.event.WebEvent
import com.synotor.bluemango.util.AttachmentUploader
import webmodel.WebViewModelFactory
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * A page that hosts a bridged WebView: WebActivity and the WebFragment tabs. Where the two name
 * one thing differently (mWebView / webView, mToolbar / navigationBar, type / fragmentType,
 * activity / mContext), each implementer overrides one name and the other reads it.
 */
interface WebPage {
    /**
     * initWith takes its view model as a parameter and does not assign this field; every viewModel
     * accessor below reads this field.
     */
    var mViewModel: WebViewModel
    /**
     * Assigned by initWith, so a second call replaces the controller.
     */
    var mWebViewController: WebViewController
    /**
     * Assigned by initWith from the page type. Plugins, intent handling and the lifecycle observer
     * all come from it.
     */
    var webEvent: WebEvent

    /**
     * activity, mContext, context and activity() all resolve to whichever of the first two the
     * implementer overrides.
     */
    val activity: BaseActivity get() = mContext
    val mContext: BaseActivity get() = activity
    val context: BaseActivity get() = activity
    fun activity(): BaseActivity = activity

    val mWebView: NestedWebView get() = webView
    val webView: NestedWebView get() = mWebView
    val mWebViewContainer: View get() = contentView
    val contentView: View get() = mWebViewContainer
    val mToolbar: RelativeLayout get() = navigationBar
    val navigationBar: RelativeLayout get() = mToolbar
    val toolbar: RelativeLayout get() = navigationBar
    /**
     * Looked up under the navigation bar on every access, so the bar must contain a tvTitle view.
     */
    val mTvTitle: TextView get() = navigationBar.findViewById(R.id.tvTitle)
    val titleView: TextView get() = mTvTitle
    val type: String? get() = fragmentType
    val fragmentType: String? get() = type
    val url: String? get() = pageUrl
    /**
     * Null when the activity has no intent or the intent has no url extra.
     */
    val pageUrl: String? get() = activity.intent?.getStringExtra("url")
    val fullscreen: Boolean get() = false

    val viewModel: WebViewModel get() = mViewModel
    val viewModel2: WebViewModel get() = mViewModel
    fun viewModel(): WebViewModel = mViewModel
    val controller: WebViewController get() = mWebViewController
    val webViewController: WebViewController get() = mWebViewController

    /** The uploader of the attachment picked last; the page hands it the picker's result. */
    var resultHandler: AttachmentUploader?
        get() = uploadMediaUtils
        set(value) { uploadMediaUtils = value }
    /**
     * Follows the same pair rule: get and set each forward to the other unless one of them is
     * overridden.
     */
    var uploadMediaUtils: AttachmentUploader?
        get() = resultHandler
        set(value) { resultHandler = value }
    fun getAttachmentUploader(): AttachmentUploader? = resultHandler
    fun setAttachmentUploader(uploader: AttachmentUploader?) { resultHandler = uploader }

    /** True once the web view has loaded the whole page. */
    val isLoaded: Boolean get() = webView.progress == 100
    fun getPageTitle(): String? = titleView.text?.toString()
    fun setPageTitle(title: String) { titleView.text = title }
    fun showToast(resId: Int) = activity.showToast(activity.getString(resId))
    /**
     * The web event also serves as the page's lifecycle observer, so registering this hooks the
     * event to the page's lifecycle.
     */
    fun getLifecycleObserver(): DefaultLifecycleObserver = webEvent

    /**
     * Builds the controller over the page's web view, binds the event the page type names and
     * registers the handlers; a tab loads its own page (url), a page of its own loads the
     * intent's url with the given headers.
     */
    fun initWith(intent: Intent?, activity: BaseActivity, viewModel: WebViewModel, shareInfo: Map<*, *>?) {
        // The controller gets the page's container view, mWebViewContainer, rather than the web
        // view itself.
        mWebViewController = WebViewController(activity, mWebViewContainer, viewModel)
        // A null type picks DefaultEvent.
        webEvent = WebViewModelFactory.event(type)
        // Binding passes the page itself, so the event can use any accessor above.
        webEvent.bindWebPage(this)
        initPlugins()
        registerBridgeHandlers(webView)
        // A tab fragment loads its url right away with the user manager's headers and ignores the
        // intent and shareInfo. A null url loads nothing.
        if (this is androidx.fragment.app.Fragment) url?.let { com.bytedance.applog.tracker.ClickTracker.loadUrlWithHeaders(webView, it, viewModel.userManager.getHeaders()) }
        // An activity started without an intent stops here with nothing loaded.
        if (this is androidx.fragment.app.Fragment || intent == null) return
        intent.getStringExtra("title")?.let { titleView.text = it }
        webEvent.handleIntent(intent)
        // The intent's url extra wins over url. With neither, nothing loads, although the title
        // and intent handling above have already run.
        val target = intent.getStringExtra("url") ?: url ?: return
        // as? checks only that shareInfo is a Map, so any non-null map is sent as the headers in
        // place of the user manager's headers.
        @Suppress("UNCHECKED_CAST")
        val headers = (shareInfo as? Map<String, String>) ?: viewModel.userManager.getHeaders()
        com.bytedance.applog.tracker.ClickTracker.loadUrlWithHeaders(webView, target, headers)
    }

    /** The event's plugins (again) take their handlers on the current web view. */
    fun initPlugins() {
        // Uses the current webView; attachWebView does the same for a given replacement view.
        webEvent.plugins.forEach { it.attachWebView(webView) }
    }

    /** The current page is told its API domain changed. */
    fun changeDomain(domain: String) {
        // Sends a JSON object with a single key, domain, to the page's onDomainChanged handler.
        webView.callHandler("onDomainChanged", org.json.JSONObject().put("domain", domain))
    }

    /** Handlers the page itself answers; implementers add theirs after calling this. */
    fun registerBridgeHandlers(view: WVJBWebView) {
    }

    /** A fresh web view took the old one's place (WebViewController's recovery): its handlers are registered. */
    fun attachWebView(view: NestedWebView) {
        // Handlers are registered before plugins attach, which is the same order initWith follows.
        registerBridgeHandlers(view)
        webEvent.plugins.forEach { it.attachWebView(view) }
    }

    /** The event has set its handlers on the web view. */
    fun bindWebView(view: WVJBWebView) {
    }
}

/** The plugin callbacks the web event forwards. */
interface WebPluginListener {
    fun onReceivedTitle(title: String)
    fun onProgressChanged(view: android.webkit.WebView, newProgress: Int)
    fun onPageStarted(view: android.webkit.WebView, url: String)
}
